/*
 * Plain holder for one anime entry: an integer Id and six strings, set together through the
 * constructor and changed one at a time through setters. The constructor takes sublist before
 * info, unlike the order the fields are declared.
 */
package mm.anime.sub.moe.api;

public class AnimeApi {
    private int Id;
    private String Name, Urll, Info,Sublist,Encoderr,ReUrl;

    /**
     * The argument order is id, name, urll, sublist, info, encoderr, reUrl, so callers that swap
     * info and sublist store each in the other's field.
     */
    public AnimeApi(int id, String name, String urll, String sublist, String info, String encoderr, String reUrl) {
        Id = id;
        Name = name;
        Urll = urll;
        Sublist = sublist;
        Info = info;
        Encoderr = encoderr;
        ReUrl = reUrl;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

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
