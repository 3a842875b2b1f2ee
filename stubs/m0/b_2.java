// Stand-in for com.github.barteksc.pdfviewer.link.LinkHandler under its obfuscated name m0.b_2 (the PDF
// viewer library can't be had here): handles the tap event under its obfuscated type o0.a_2.
package m0;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;

import o0.a_2;

public interface b_2 extends LinkHandler {

    void handleLinkEvent(a_2 event);

    @Override
    default void handleLinkEvent(LinkTapEvent event) {
        handleLinkEvent(event instanceof a_2 ? (a_2) event : new a_2(event));
    }
}
