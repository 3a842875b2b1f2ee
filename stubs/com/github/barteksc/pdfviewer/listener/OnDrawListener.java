// Stand-in for com.github.barteksc.pdfviewer.listener.OnDrawListener (the PDF viewer library can't be
// had here): draws over a shown page, on a canvas whose origin is the page's top left corner.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
