/*
 * Supplies a TabHost with a new empty View for each tab, whatever the tag, so the tabs carry no
 * content of their own.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class EmptyTabFactory implements TabHost.TabContentFactory {
    Context mContext;

    public EmptyTabFactory(Context context) {
        this.mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        return (new View(mContext));
    }

}
