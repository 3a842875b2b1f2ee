/*
 * Holds viewer settings as mutable static fields, so a change anywhere affects every reader; the
 * nested classes hold the zoom and spacing bounds.
 */
package pdfview;

/**
 * Constants used by the library
 */
public abstract class PdfConstants {
	public static float maxTileSize = 256;

	public static float defaultScale = 0.3f;

	public static boolean enabled = false;

	public static int pageSpacing = 20;

	public static abstract class ZoomLimits {
		public static float minZoom = 1F;

		public static float maxZoom = 10F;

	}

	public static abstract class SpacingLimits {

		public static int minSpacing = 8;

		public static int maxSpacing = 120;
	}
}
