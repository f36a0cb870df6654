/*
 * Holder for the six anime strings with no Id and no explicit constructor, so every field is null
 * until its setter runs. MMSubSeriesAdapter shows Name, Sublist and Urll and passes all six on a
 * tap.
 */
package mm.anime.sub.moe.api;

public class AnimeApi1 {
    private String Name, Urll, Info,Sublist,Encoderr,ReUrl;


    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUrll() {
        return Urll;
    }

    public void setUrll(String urll) {
        Urll = urll;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public String getSublist() {
        return Sublist;
    }

    public void setSublist(String sublist) {
        Sublist = sublist;
    }

    public String getEncoderr() {
        return Encoderr;
    }

    public void setEncoderr(String encoderr) {
        Encoderr = encoderr;
    }

    public String getReUrl() {
        return ReUrl;
    }

    public void setReUrl(String reUrl) {
        ReUrl = reUrl;
    }
}
