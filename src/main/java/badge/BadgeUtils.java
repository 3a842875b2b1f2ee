package badge;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The launcher icon's badge: the total of unread items.
 */
public abstract class BadgeUtils {
    public static void setBadgeCount(Context context, int count) {
        ShortcutBadger.applyCount(context, Math.max(count, 0));
    }
}
