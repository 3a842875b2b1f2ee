package pdfview;

/**
 * An enum for the possible positions of a page
 *
 * <br>Several constants are predefined.
 * <ul>
 * <li><code>START</code> Starting edge</li>
 * <li><code>CENTER</code> Centered between start and end</li>
 * <li><code>END</code> End edge</li>
 * <li><code>NONE</code> No specific position</li>
 * </ul>
 *
 */
public enum Alignment {
    /**
     * Starting edge.
     */
    START,
    /**
     * Center between other edges.
     */
    CENTER,
    /**
     * End edge.
     */
    END,
    /**
     * No specified position.
     */
    NONE
}
