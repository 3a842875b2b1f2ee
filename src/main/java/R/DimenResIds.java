package R;

/**
 * Single dimension resource ID, referenced through this constant name.
 */
public abstract class DimenResIds {
  public final static int resourceId = 2131165280;
}
