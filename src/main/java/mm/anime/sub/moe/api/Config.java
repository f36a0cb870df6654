/*
 * Base address of the paged anime feed, ending in page= for an appended page number, and the key
 * names matching AnimeApi1's six fields.
 */
package mm.anime.sub.moe.api;

public class Config {
    public static final String DATA_URL = "http://feeds.example/Data/feed.php?page=";
    public static final String TAG_NAME = "Name";
    public static final String TAG_Urll = "Urll";
    public static final String TAG_Info = "Info";
    public static final String TAG_Sublist = "Sublist";
    public static final String TAG_Encoderr = "Encoderr";
    public static final String TAG_ReUrl = "ReUrl";
}
