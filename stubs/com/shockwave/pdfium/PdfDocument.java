// Stand-in for com.shockwave.pdfium.PdfDocument (pdfium can't be had here): only its Link, a link area
// of a page (in PDF points) and its target.
package com.shockwave.pdfium;

import android.graphics.RectF;

public class PdfDocument {

    /** A link area of a page and its URI. */
    public static class Link {
        private final RectF bounds;
        private final String uri;

        public Link(RectF bounds, String uri) {
            this.bounds = bounds;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public String getUri() {
            return uri;
        }
    }
}
