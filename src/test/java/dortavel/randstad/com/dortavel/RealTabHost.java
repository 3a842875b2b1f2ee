package dortavel.randstad.com.dortavel;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its own code, so that its tabs are views on the screen that a finger taps
 *  (Robolectric's own shadow keeps them outside the view tree). Named in robolectric.properties. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The same for the tabs' specs. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
