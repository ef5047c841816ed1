/*
 * Plain entity holding one pattern's file paths, two flags for where it came from and its two
 * timestamps; the constructors and accessors only read and write fields, with no checks.
 */
package model;

import java.util.Date;

/**
 * Entity mapped to table "IMAGE_ITEM": one pattern of the list, bundled or downloaded.
 */
public class ImageItem {
    /**
     * Boxed Long, so it can be null while the item has no row id.
     */
    private Long id;
    private String path;
    private String thumbPath;
    private String originalPath;
    /**
     * The two flags are independent: the code lets any mix of builtIn and downloaded be set.
     */
    private boolean builtIn;
    private boolean downloaded;
    private Date createdAt;
    private Date updatedAt;

    /**
     * Leaves every reference field null and both flags false until the setters run.
     */
    public ImageItem() {
    }

    /**
     * Takes every field at once in declaration order; the Date objects are kept by reference, so
     * changing one afterwards also changes this entity.
     */
    public ImageItem(Long id, String path, String thumbPath, String originalPath, boolean builtIn,
                     boolean downloaded, Date createdAt, Date updatedAt) {
        this.id = id;
        this.path = path;
        this.thumbPath = thumbPath;
        this.originalPath = originalPath;
        this.builtIn = builtIn;
        this.downloaded = downloaded;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public boolean getBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
