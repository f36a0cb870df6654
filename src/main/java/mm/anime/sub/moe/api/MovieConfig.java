/*
 * Base address of the paged movie feed ending in page=, and key names matching MovieApi's five
 * fields, whose values use MovieApi's lowercase spelling.
 */
package mm.anime.sub.moe.api;

public class MovieConfig {
    public static final String DATA_VDURL = "http://feeds.example/Movie/feed.php?page=";
    public static final String TAG_VDNAME = "Vdname";
    public static final String TAG_VDUrll = "Vdurl";
    public static final String TAG_VDInfo = "Vdinfo";
    public static final String TAG_VDEncoderr = "Vdencoder";
    public static final String TAG_VDlink = "Vdlink";


}
