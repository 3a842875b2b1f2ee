/*
 * Menu row with an icon, a title and an action that can nest child rows. subItems starts as an
 * empty list, so callers can add children without a null check.
 */
package dortavel.randstad.com.dortavel.classes;

import java.util.ArrayList;

public class DrawerRow {
    public int icon;
    public String title;
    public int action;
    public ArrayList<DrawerRow> subItems = new ArrayList<DrawerRow>();
    public boolean isGroup = false;
    public int GroupTag;

    public DrawerRow(){

    }

    public DrawerRow(int icon, String title, int action) {
        super();
        this.action = action;
        this.icon = icon;
        this.title = title;
    }
}
