/*
 * Holds one chapter's cname and clink as read from the chapter JSON. Both are set once in the
 * constructor and only read afterwards.
 */
package mm.anime.sub.moe.api;

/**
 * One chapter of a book: its name and the link that BookiAdapter opens.
 */
public class Breapi {
    private String cname, clink;

    public Breapi(String cname, String clink) {
        this.cname = cname;
        this.clink = clink;
    }

    public String getCname() {
        return cname;
    }

    public String getClink() {
        return clink;
    }
}
