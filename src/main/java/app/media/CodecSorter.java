/*
 * Reorders output targets in place: preview targets come first, encoder and MediaCodec targets
 * last, and all others in between. Sorting happens only when a DefaultFeature service is
 * registered; otherwise the list keeps its order.
 */
package app.media;

import android.media.MediaCodec;

import app.services.DefaultFeature;
import app.services.ServiceRegistry;

import camera.EncoderOutput;
import camera.PreviewOutput;

import core.OutputTarget;

import java.util.Collections;
import java.util.List;

public class CodecSorter {

    /**
     * Looked up once, when the sorter is constructed.
     */
    private final boolean hasCodecSupport = ServiceRegistry.getService(DefaultFeature.class) != null;

    // Preview targets sort first, encoder targets last
    private int codecRank(OutputTarget codecInfo) {
        if (codecInfo.getTargetClass() == MediaCodec.class || codecInfo.getTargetClass() == EncoderOutput.class) {
            return 2;
        }
        return codecInfo.getTargetClass() == PreviewOutput.class ? 0 : 1;
    }

    private int compareCodecs(OutputTarget codecInfo1, OutputTarget codecInfo2) {
        // Ranks are 0 to 2, so the subtraction cannot overflow; preview (0) against encoder (2)
        // gives -2, putting the preview first.
        return codecRank(codecInfo1) - codecRank(codecInfo2);
    }

    public void sortCodecs(List<OutputTarget> codecInfoList) {
        if (!hasCodecSupport) {
            return;
        }
        // The sort is stable, so targets of equal rank keep their relative order; the list must be
        // mutable.
        Collections.sort(codecInfoList, (codecInfo1, codecInfo2) -> compareCodecs(codecInfo1, codecInfo2));
    }

}
