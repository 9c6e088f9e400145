/*
 * Static helpers for Euclidean distance, computed in double and narrowed to float, and for
 * rounding half away from zero, e.g. -2.5 gives -3.
 */
package geometry;

public abstract class Geometry {
	public static float distance(float x1, float y1, float x2, float y2) {
		return (float)(Math.sqrt((double)(x1 - x2) * (x1 - x2) + (double)(y1 - y2) * (y1 - y2)));
	}

	public static float distance(int x1, int y1, int x2, int y2) {
		return (float)(Math.sqrt((double)(x1 - x2) * (x1 - x2) + (double)(y1 - y2) * (y1 - y2)));
	}
	
	public static int roundToInt(float coordinate) {
		return (int)(coordinate < 0 ? (coordinate - 0.5f) : (coordinate + 0.5f));
	}
}
