// Stand-in for androidx.appcompat.app.ActionBarDrawerToggle (androidx can't be had here): follows the
// drawer and labels the action bar's home button "open"/"close" to match it; h = syncState.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDescription;
    private final int closeDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    /**
     * Sets only the home button's content description; androidx's syncState also sets the drawer
     * indicator icon to match the drawer.
     */
    public void syncState() {
        setDescription(drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setDescription(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setDescription(false);
    }

    private void setDescription(boolean open) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) bar.setHomeActionContentDescription(open ? closeDescription : openDescription);
    }
}
