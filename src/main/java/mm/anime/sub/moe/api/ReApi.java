/*
 * Holder for an integer id and two strings, chlit and chfblink, set together by the constructor
 * and each replaceable through its own setter.
 */
package mm.anime.sub.moe.api;

public class ReApi
{
    private int id;
    private String chlit, chfblink;


    public ReApi(int id, String chlit, String chfblink) {
        this.id = id;
        this.chlit = chlit;
        this.chfblink = chfblink;
    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChlit() {
        return chlit;
    }

    public void setChlit(String chlit) {
        this.chlit = chlit;
    }

    public String getChfblink() {
        return chfblink;
    }

    public void setChfblink(String chfblink) {
        this.chfblink = chfblink;
    }
}
