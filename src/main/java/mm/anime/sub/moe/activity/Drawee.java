/*
 * Declares an empty class with no fields, methods or constructors.
 */
package mm.anime.sub.moe.activity;

public class Drawee{
}
