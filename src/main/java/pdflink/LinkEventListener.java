package pdflink;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;

import pdfevent.LinkEvent;

/**
 * Receives the links tapped in a PDF view as LinkEvent.
 */
public interface LinkEventListener extends LinkHandler {

    void handleLinkEvent(LinkEvent linkEvent);

    @Override
    default void handleLinkEvent(LinkTapEvent event) {
        handleLinkEvent(new LinkEvent(event));
    }
}
