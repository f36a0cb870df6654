/*
 * Holder for six book strings, each null until its setter is called. The field names match the key
 * values in BConfig, so each tag names the field it fills.
 */
package mm.anime.sub.moe.api;

public class BookApi {
    private String Bname, Binfo, Btran,Bsub,Bcho,BRUrll;

    public String getBname() {
        return Bname;
    }

    public void setBname(String bname) {
        Bname = bname;
    }

    public String getBtran() {
        return Btran;
    }

    public void setBtran(String btran) {
        Btran = btran;
    }

    public String getBinfo() {
        return Binfo;
    }

    public void setBinfo(String binfo) {
        Binfo = binfo;
    }

    public String getBsub() {
        return Bsub;
    }

    public void setBsub(String bsub) {
        Bsub = bsub;
    }

    public String getBcho() {
        return Bcho;
    }

    public void setBcho(String bcho) {
        Bcho = bcho;
    }

    public String getBRUrll() {
        return BRUrll;
    }

    public void setBRUrll(String BRUrll) {
        this.BRUrll = BRUrll;
    }
}
