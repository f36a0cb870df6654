package mm.anime.sub.moe;

public final class BuildConfig {
  public static final boolean DEBUG=false;
}
