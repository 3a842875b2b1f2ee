// Stand-in for me.leolin.shortcutbadger.ShortcutBadger (the library can't be had here):
// keeps the launcher badge count it is given in the SharedPreferences file "shortcutbadger" (key "count").
package me.leolin.shortcutbadger;

import android.content.Context;

public final class ShortcutBadger {
    private ShortcutBadger() {
    }

    public static boolean applyCount(Context context, int badgeCount) {
        context.getSharedPreferences("shortcutbadger", Context.MODE_PRIVATE).edit()
                .putInt("count", badgeCount).apply();
        return true;
    }
}
