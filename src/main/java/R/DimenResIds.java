/*
 * Holds the spacing_default dimension resource id in a static final field.
 */
package R;

import dortavel.randstad.com.dortavel.R;

public abstract class DimenResIds {
  public final static int resourceId = R.dimen.spacing_default;
}
