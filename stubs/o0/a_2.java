// Stand-in for com.github.barteksc.pdfviewer.model.LinkTapEvent under its obfuscated name o0.a_2 (the PDF
// viewer library can't be had here): a is getLink.
package o0;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.shockwave.pdfium.PdfDocument;

public class a_2 extends LinkTapEvent {

    public a_2(LinkTapEvent event) {
        super(event.getLink());
    }

    public PdfDocument.Link a() {
        return getLink();
    }
}
