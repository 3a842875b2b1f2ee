package pdfevent;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

/**
 * A tap on a link of a shown PDF; getLink().getUri() is the link's target.
 */
public class LinkEvent extends LinkTapEvent {

    public LinkEvent(LinkTapEvent event) {
        super(event.getLink());
    }
}
