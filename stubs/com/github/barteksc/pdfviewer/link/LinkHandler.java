// Stand-in for com.github.barteksc.pdfviewer.link.LinkHandler (the PDF viewer library can't be had
// here): handles a tap on a link of the document.
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public interface LinkHandler {

    void handleLinkEvent(LinkTapEvent event);
}
