/*
 * Exposes a literal int through a static final field named resourceId.
 */
package R;

public abstract class IntegerResIds {
  public final static int resourceId = 2130968935;
}
