package util;

public class Constants {
    /**
     * Assets folder of the bundled patterns; their thumbnails lie under thumb/ with the same names.
     */
    public static final String ASSETS_DIR = "patterns";
}
