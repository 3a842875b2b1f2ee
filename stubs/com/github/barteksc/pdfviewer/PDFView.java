// Stand-in for com.github.barteksc.pdfviewer.PDFView (the PDF viewer library can't be had here): a
// RelativeLayout showing the pages of a PDF file one under the other in a ScrollView, each rendered at
// the view's width through android.graphics.pdf.PdfRenderer; draw listeners draw over each page and a
// tap on a link of the page goes to the link handler.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends RelativeLayout {

    /** Collects the settings of one document; load() loads it. */
    public class Configurator {
        private final File file;
        private LinkHandler linkHandler;
        private OnDrawListener onDrawListener;

        private Configurator(File file) {
            this.file = file;
        }

        /** A no-op: PdfRenderer draws what it draws. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator linkHandler(LinkHandler handler) {
            linkHandler = handler;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDrawListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    private final LinearLayout pages;
    private final int spacing;
    private Configurator config;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int pageCount;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
        ScrollView scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    private void load(Configurator configurator) {
        close();
        pages.removeAllViews();
        config = configurator;
        // The file is opened and every page measured right here on the calling thread, and a file
        // that cannot be opened throws, whereas the library decodes in the background and sends
        // errors to its error listener.
        open();
        pageCount = renderer.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            PdfRenderer.Page page = renderer.openPage(i);
            Size size = new Size(page.getWidth(), page.getHeight());
            page.close();
            pages.addView(new PageView(getContext(), i, size));
        }
    }

    private void open() {
        if (renderer != null) {
            return;
        }
        try {
            descriptor = ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException e) {
            close();
            throw new IllegalStateException("cannot open PDF " + config.file, e);
        }
    }

    private void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
            descriptor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        close();
        for (int i = 0; i < pages.getChildCount(); i++) {
            ((PageView) pages.getChildAt(i)).bitmap = null;
        }
    }

    /** One page: its bitmap at the view's width, its links, and a gap below it. */
    private class PageView extends View {
        private final int index;
        private final Size size;
        private final List<PdfDocument.Link> links = new ArrayList<>();
        private final int touchSlop;
        private Bitmap bitmap;
        private float downX;
        private float downY;

        PageView(Context context, int index, Size size) {
            super(context);
            this.index = index;
            this.size = size;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private float scale() {
            return getWidth() / (float) size.getWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Each page is fitted to the view's width with no zoom, whereas the library also lets
            // the user pinch or double tap to zoom.
            setMeasuredDimension(width, width * size.getHeight() / Math.max(1, size.getWidth()) + spacing);
        }

        private void render() {
            open();
            bitmap = Bitmap.createBitmap(getWidth(), getHeight() - spacing, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            PdfRenderer.Page page = renderer.openPage(index);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            links.clear();
            try {
                for (PdfPageLinkContent link : page.getLinkContents()) {
                    for (RectF bounds : link.getBounds()) {
                        // Only links that carry a URI are collected here, while the library's
                        // links can also point to a page of the document.
                        links.add(new PdfDocument.Link(bounds, link.getUri().toString()));
                    }
                }
            } catch (RuntimeException | LinkageError e) {
                // Links of pages need the PDF extension of Android 15; without it pages have none.
            }
            page.close();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getWidth() == 0 || getHeight() <= spacing) {
                return;
            }
            if (bitmap == null || bitmap.getWidth() != getWidth()) {
                render();
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (config.onDrawListener != null) {
                config.onDrawListener.onLayerDrawn(canvas, bitmap.getWidth(), bitmap.getHeight(), index);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                // Without a link handler, taps on links are ignored in this stub, whereas the
                // library falls back to a default handler that opens the link.
                return config.linkHandler != null && !links.isEmpty();
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                float x = event.getX() / scale();
                float y = event.getY() / scale();
                for (PdfDocument.Link link : links) {
                    if (link.getBounds().contains(x, y)) {
                        config.linkHandler.handleLinkEvent(new LinkTapEvent(link));
                        return true;
                    }
                }
            }
            return true;
        }
    }
}
