// Stand-in for androidx.activity.result.PickVisualMediaRequest (androidx can't be had here): the input of
// ActivityResultContracts.PickVisualMedia, naming the kind of media to pick.
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * A request naming the media type to pick; its builder starts at ImageOnly, unlike androidx, whose
 * builder defaults to ImageAndVideo.
 */
public final class PickVisualMediaRequest {
    private final ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType;

    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public ActivityResultContracts.PickVisualMedia.VisualMediaType getMediaType() {
        return mediaType;
    }

    public static final class Builder {
        private ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType =
                ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;

        public Builder setMediaType(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PickVisualMediaRequest build() {
            return new PickVisualMediaRequest(mediaType);
        }
    }
}
