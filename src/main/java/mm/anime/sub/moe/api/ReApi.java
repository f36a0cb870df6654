package mm.anime.sub.moe.api;

/**
 * The only constructor takes all three fields, so no no-argument instance can be created.
 */
public class ReApi
{
    private int id;
    private String chlit, chfblink;


    public ReApi(int id, String chlit, String chfblink) {
        this.id = id;
        this.chlit = chlit;
        this.chfblink = chfblink;
    }



    public int getid() {
        return id;
    }

    public void setid(int id) {
        this.id = id;
    }

    public String getchlit() {
        return chlit;
    }

    public void setchlit(String chlit) {
        this.chlit = chlit;
    }

    public String getchfblink() {
        return chfblink;
    }

    public void setchfblink(String chfblink) {
        this.chfblink = chfblink;
    }
}
