/*
 * Base address of a paged feed ending in page=, and seven key names matching EngAnimeApi's fields,
 * including ESubInfo.
 */
package mm.anime.sub.moe.api;

public class EngConfig {
    public static final String DATA_EURL = "http://feeds.example/Data/Efeed.php?page=";
    public static final String TAG_ENAME = "EName";
    public static final String TAG_EUrll = "EUrll";
    public static final String TAG_EInfo = "EInfo";
    public static final String TAG_ESubInfo = "ESubInfo";
    public static final String TAG_ESublist = "ESublist";
    public static final String TAG_EEncoderr = "EEncoderr";
    public static final String TAG_EReUrl = "EReUrl";
}
