// Stand-in for com.github.barteksc.pdfviewer.listener.OnDrawListener under its obfuscated name n0.b_2
// (the PDF viewer library can't be had here).
package n0;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;

public interface b_2 extends OnDrawListener {
}
