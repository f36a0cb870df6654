/*
 * Base address of a paged feed, ending in page= so a page number can be appended, plus key names
 * matching BookApi's six fields.
 */
package mm.anime.sub.moe.api;

public class BConfig {
    public static final String EDATA_URL = "http://feeds.example/Comic/Api/feed.php?page=";
    public static final String ETAG_BNAME = "Bname";
    public static final String ETAG_BINFO = "Binfo";
    public static final String ETAG_BTRAN = "Btran";
    public static final String ETAG_BSUB = "Bsub";
    public static final String ETAG_BCHO = "Bcho";
    public static final String ETAG_BRURLL = "BRUrll";
}
