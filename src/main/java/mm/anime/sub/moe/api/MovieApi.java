/*
 * Holder for five movie strings that MovieAdapter displays and forwards. Vdname and Vdurl fill the
 * row, and all five are sent on a tap. Each stays null until set.
 */
package mm.anime.sub.moe.api;

public class MovieApi {
    private String Vdname, Vdurl, Vdinfo, Vdencoder, Vdlink;

    public String getVdname() {
        return Vdname;
    }

    public void setVdname(String vdname) {
        Vdname = vdname;
    }

    public String getVdurl() {
        return Vdurl;
    }

    public void setVdurl(String vdurl) {
        Vdurl = vdurl;
    }

    public String getVdinfo() {
        return Vdinfo;
    }

    public void setVdinfo(String vdinfo) {
        Vdinfo = vdinfo;
    }

    public String getVdencoder() {
        return Vdencoder;
    }

    public void setVdencoder(String vdencoder) {
        Vdencoder = vdencoder;
    }

    public String getVdlink() {
        return Vdlink;
    }

    public void setVdlink(String vdlink) {
        Vdlink = vdlink;
    }
}
