package snap.snapster.photo.editor;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
