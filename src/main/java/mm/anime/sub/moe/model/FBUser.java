/*
 * Immutable holder for a single name, set once at construction.
 */
package mm.anime.sub.moe.model;

public class FBUser {

    private String  name;

    public FBUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
