/*
 * Base address of a paged feed ending in page=, and key names, each equal to a DataApi field name.
 */
package mm.anime.sub.moe.api;

public class DataConfig {
    public static final String DATA_DURL = "http://feeds.example/Data/datafeed.php?page=";
    public static final String TAG_DNAME = "DName";
    public static final String TAG_DUrll = "DUrll";
    public static final String TAG_DInfo = "DInfo";
    public static final String TAG_DSublist = "DSublist";
    public static final String TAG_DEncoderr = "DEncoderr";
    public static final String TAG_DReUrl = "DReUrl";
}
