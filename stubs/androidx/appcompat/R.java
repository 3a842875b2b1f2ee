// Stand-in for androidx.appcompat.R (androidx can't be had here): as in a merged build, the library's ids
// are the app's own, so the search view's children carry the ids the app looks them up by.
package androidx.appcompat;

public final class R {

    public static final class id {
        public static final int search_button = dortavel.randstad.com.dortavel.R.id.search_button;
        public static final int search_mag_icon = dortavel.randstad.com.dortavel.R.id.search_mag_icon;
        public static final int search_src_text = dortavel.randstad.com.dortavel.R.id.search_src_text;
        public static final int search_close_btn = dortavel.randstad.com.dortavel.R.id.search_close_btn;
    }
}
