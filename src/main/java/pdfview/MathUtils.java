/*
 * Float rounding, clamping and min/max helpers.
 */
package pdfview;

/**
 * A class for math-related utility functions.
 */
public abstract class MathUtils {

	public static int ceilToInt(float value) {
		return ((int) (value + 16384.999999999996)) - 16384;
	}

	public static int floorToInt(float value) {
		// The 16384 offset keeps the operand positive for inputs above -16384, so the truncating
		// cast floors: -1.5 gives 16382 - 16384 = -2.
		return ((int) (value + 16384.0)) - 16384;
	}

	public static float clamp(float n, float low, float high) {
		if (n <= low) {
			return low;
		} else if (n >= high) {
			return high;
		}
		return n;
	}

	public static float min(float a, float b) {
		return a > b ? b : a;
	}

	public static float max(float a, float b) {
		return a < b ? b : a;
	}

}
