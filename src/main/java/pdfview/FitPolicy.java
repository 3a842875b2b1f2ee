package pdfview;

/**
 * Defines the page fitting policy
 *
 * <ul>
 *     <li><code>HEIGHT</code> Fit to display height</li>
 *     <li><code>WIDTH</code> Fit to the display width</li>
 *     <li><code>BOTH</code> Both height and width should be considered</li>
 * </ul>
 *
 */
public enum FitPolicy {

    /**
     * Width fit policy.
     */
    WIDTH,
    /**
     * Height fit policy.
     */
    HEIGHT,
    /**
     * Fit policy that considers both width and height.
     */
    BOTH
}
