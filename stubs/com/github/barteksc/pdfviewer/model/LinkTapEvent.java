// Stand-in for com.github.barteksc.pdfviewer.model.LinkTapEvent (the PDF viewer library can't be had
// here): the link the user tapped.
package com.github.barteksc.pdfviewer.model;

import com.shockwave.pdfium.PdfDocument;

public class LinkTapEvent {

    private final PdfDocument.Link link;

    public LinkTapEvent(PdfDocument.Link link) {
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return link;
    }
}
