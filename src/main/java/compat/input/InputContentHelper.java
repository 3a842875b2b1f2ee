/*
 * Gives one interface over the platform InputContentInfo on API 25 and above, and over three
 * stored fields on older versions. The public constructor picks PlatformImpl or LegacyImpl by SDK
 * level, and each accessor forwards to the chosen Impl. On the legacy path requestPermission does
 * nothing and unwrap returns null, so callers below API 25 get neither a permission grant nor a
 * platform object.
 */
package compat.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

/**
 * Compatibility wrapper for InputContentInfo.
 */
public final class InputContentHelper {

    private final Impl impl;

    /**
     * Used only by wrap, which already holds a platform object.
     */
    private InputContentHelper(Impl impl) {
        this.impl = impl;
    }

    /**
     * On API 25 and above the values go into a new InputContentInfo; below that they are kept as
     * given.
     */
    public InputContentHelper(Uri contentUri, ClipDescription description,
                              Uri linkUri) {
        if (Build.VERSION.SDK_INT >= 25) {
            this.impl = new PlatformImpl(contentUri, description, linkUri);
        } else {
            this.impl = new LegacyImpl(contentUri, description, linkUri);
        }
    }

    /**
     * Wraps a platform InputContentInfo. Returns null if null or unavailable.
     */
    public static InputContentHelper wrap(Object object) {
        if (object == null) {
            return null;
        }

        // Below API 25 the platform class is not available, so null is returned even for a
        // non-null argument.
        if (Build.VERSION.SDK_INT >= 25) {
            return new InputContentHelper(new PlatformImpl(object));
        }

        return null;
    }

    public Uri getContentUri() {
        return impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return impl.getDescription();
    }

    public Uri getLinkUri() {
        return impl.getLinkUri();
    }

    public void requestPermission() {
        impl.requestPermission();
    }

    /**
     * Unwraps underlying platform InputContentInfo, or null if unavailable.
     */
    public Object unwrap() {
        return impl.unwrap();
    }

    private interface Impl {
        Uri getContentUri();

        ClipDescription getDescription();

        Uri getLinkUri();

        void requestPermission();

        Object unwrap();
    }

    /**
     * Delegates every call to the held InputContentInfo.
     */
    private static final class PlatformImpl implements Impl {
        final InputContentInfo info;

        /**
         * Casts without a check, so an object that is not an InputContentInfo throws
         * ClassCastException.
         */
        PlatformImpl(Object inputContentInfo) {
            this.info = (InputContentInfo) inputContentInfo;
        }

        PlatformImpl(Uri contentUri, ClipDescription description,
                     Uri linkUri) {
            this.info = new InputContentInfo(contentUri, description, linkUri);
        }

        @Override
        public Uri getContentUri() {
            return info.getContentUri();
        }

        @Override
        public ClipDescription getDescription() {
            return info.getDescription();
        }

        @Override
        public Uri getLinkUri() {
            return info.getLinkUri();
        }

        @Override
        public void requestPermission() {
            info.requestPermission();
        }

        @Override
        public Object unwrap() {
            return info;
        }
    }

    /**
     * Returns the constructor values unchanged and grants no content permission.
     */
    private static final class LegacyImpl implements Impl {
        private final Uri contentUri;
        private final ClipDescription description;
        private final Uri linkUri;

        LegacyImpl(Uri contentUri, ClipDescription description,
                   Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @Override
        public Uri getContentUri() {
            return contentUri;
        }

        @Override
        public ClipDescription getDescription() {
            return description;
        }

        @Override
        public Uri getLinkUri() {
            return linkUri;
        }

        @Override
        public void requestPermission() {
            // Default stub does nothing
        }

        @Override
        public Object unwrap() {
            return null;
        }
    }
}
