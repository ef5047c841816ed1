/*
 * Holds one saved picture's record for the WORK table. It keeps the file paths of the pattern,
 * painted layer, snapshot and thumbnail, along with display and lock flags and the creation and
 * update times. The full constructor sets every field. Getters return the stored references
 * directly, so a caller that changes a returned Date changes this entity too.
 */
package data;

import java.util.Date;

/**
 * Entity mapped to table "WORK": one saved picture, its pattern, painted layer and snapshot.
 */
public class Work {
    /**
     * A Long rather than a long, so an entity can carry no id at all.
     */
    private Long id;
    private String patternPath;
    private String paintPath;
    private String snapshotPath;
    private String thumbPath;
    /**
     * Each flag changes only through its own setter or the constructor; nothing here ties one flag
     * to another.
     */
    private boolean hasModified;
    private boolean showInGallery;
    private boolean isGallery;
    private boolean show;
    private boolean lock;
    /**
     * The Date objects passed in are held as they are, not copied.
     */
    private Date createdAt;
    private Date updatedAt;

    public Work(Long id, String patternPath, String paintPath, String snapshotPath, String thumbPath,
                boolean hasModified, boolean showInGallery, boolean isGallery, boolean show, boolean lock,
                Date createdAt, Date updatedAt) {
        this.id = id;
        this.patternPath = patternPath;
        this.paintPath = paintPath;
        this.snapshotPath = snapshotPath;
        this.thumbPath = thumbPath;
        this.hasModified = hasModified;
        this.showInGallery = showInGallery;
        this.isGallery = isGallery;
        this.show = show;
        this.lock = lock;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPatternPath() {
        return patternPath;
    }

    public void setPatternPath(String patternPath) {
        this.patternPath = patternPath;
    }

    public String getPaintPath() {
        return paintPath;
    }

    public void setPaintPath(String paintPath) {
        this.paintPath = paintPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public boolean getHasModified() {
        return hasModified;
    }

    public void setHasModified(boolean hasModified) {
        this.hasModified = hasModified;
    }

    public boolean getShowInGallery() {
        return showInGallery;
    }

    public void setShowInGallery(boolean showInGallery) {
        this.showInGallery = showInGallery;
    }

    public boolean getIsGallery() {
        return isGallery;
    }

    public void setIsGallery(boolean isGallery) {
        this.isGallery = isGallery;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean getLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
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

    /**
     * Setting a date leaves every other field alone; updatedAt changes only when a caller sets it.
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
