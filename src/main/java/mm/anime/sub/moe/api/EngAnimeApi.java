/*
 * Holder for seven E-prefixed strings; it adds ESubInfo to the anime field set. Every value stays
 * null until its setter is called. Each field name equals a key value in EngConfig, so the keys
 * map one to one onto the setters.
 */
package mm.anime.sub.moe.api;

public class EngAnimeApi {
    private String EName, EUrll, EInfo,ESubInfo,ESublist,EEncoderr,EReUrl;

    public String getEName() {
        return EName;
    }

    public void setEName(String EName) {
        this.EName = EName;
    }

    public String getEUrll() {
        return EUrll;
    }

    public void setEUrll(String EUrll) {
        this.EUrll = EUrll;
    }

    public String getEInfo() {
        return EInfo;
    }

    public void setEInfo(String EInfo) {
        this.EInfo = EInfo;
    }

    public String getESubInfo() {
        return ESubInfo;
    }

    public void setESubInfo(String ESubInfo) {
        this.ESubInfo = ESubInfo;
    }

    public String getESublist() {
        return ESublist;
    }

    public void setESublist(String ESublist) {
        this.ESublist = ESublist;
    }

    public String getEEncoderr() {
        return EEncoderr;
    }

    public void setEEncoderr(String EEncoderr) {
        this.EEncoderr = EEncoderr;
    }

    public String getEReUrl() {
        return EReUrl;
    }

    public void setEReUrl(String EReUrl) {
        this.EReUrl = EReUrl;
    }
}
