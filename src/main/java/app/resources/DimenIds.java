/*
 * Exposes three dimension resource references, from small to large spacing, as static integer
 * constants.
 */
package app.resources;

import dortavel.randstad.com.dortavel.R;

public abstract class DimenIds{


    public static final int dimenFirst=R.dimen.spacing_small;
    public static final int dimenSecond=R.dimen.spacing_medium;
    public static final int dimenThird=R.dimen.spacing_large;
}
