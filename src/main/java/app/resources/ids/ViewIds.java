/*
 * Re-exposes three view ids from the generated R class as constants under shorter names.
 */
package app.resources.ids;

import dortavel.randstad.com.dortavel.R;

public abstract class ViewIds {
  public static final int firstViewId = R.id.view_first;
  public static final int secondViewId = R.id.view_second;
  public static final int thirdViewId = R.id.view_third;
}
