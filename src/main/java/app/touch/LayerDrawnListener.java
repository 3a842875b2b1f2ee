package app.touch;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;

/**
 * Draws over each page the PDF view shows: onLayerDrawn(canvas, pageWidth, pageHeight, page).
 */
public interface LayerDrawnListener extends OnDrawListener {
}
