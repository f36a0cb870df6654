/*
 * Holder for six strings prefixed with D, mirroring the anime fields. It has no explicit
 * constructor, so each value is null until its setter runs. The names equal the key values in
 * DataConfig.
 */
package mm.anime.sub.moe.api;

public class DataApi {
    private String DName, DUrll, DInfo,DSublist,DEncoderr,DReUrl;

    public String getDName() {
        return DName;
    }

    public void setDName(String DName) {
        this.DName = DName;
    }

    public String getDUrll() {
        return DUrll;
    }

    public void setDUrll(String DUrll) {
        this.DUrll = DUrll;
    }

    public String getDInfo() {
        return DInfo;
    }

    public void setDInfo(String DInfo) {
        this.DInfo = DInfo;
    }

    public String getDSublist() {
        return DSublist;
    }

    public void setDSublist(String DSublist) {
        this.DSublist = DSublist;
    }

    public String getDEncoderr() {
        return DEncoderr;
    }

    public void setDEncoderr(String DEncoderr) {
        this.DEncoderr = DEncoderr;
    }

    public String getDReUrl() {
        return DReUrl;
    }

    public void setDReUrl(String DReUrl) {
        this.DReUrl = DReUrl;
    }
}
