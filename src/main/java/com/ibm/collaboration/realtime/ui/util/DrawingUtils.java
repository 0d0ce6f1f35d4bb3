package com.ibm.collaboration.realtime.ui.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Region;

public class DrawingUtils {
	private static final Logger logger = Logger.getLogger(DrawingUtils.class
			.getPackage().getName());

	/**
	 * Builds a rounded rectangle as the union of four corner circles and two overlapping
	 * rectangles. With width 20, height 10 and corner radius 3 the bands are 20x4 and
	 * 14x10.
	 */
	public static Region getRoundRectangleRegion(int x, int y, int width,
			int height, int radius) {

		int w = width;
		int h = height;
		Region r = new Region();
		r.add(DrawingUtils.getCircle(x + radius, y + radius, radius));
		r.add(DrawingUtils.getCircle(x + w - radius, y + radius, radius));
		r.add(x, y + radius, w, h - (2 * radius));
		r.add(x + radius, y, w - (2 * radius), h);
		r.add(DrawingUtils.getCircle(x + radius, y + h - radius, radius));
		r.add(DrawingUtils.getCircle(x + w - radius, y + h - radius, radius));
		return r;
	}

	/**
	 * Returns a polygon of 2*radius points as x,y pairs: the upper arc left to right, then the
	 * lower arc right to left. The loop writes 2*radius+1 points into room for 2*radius, so the
	 * middle slot is written twice.
	 */
	public static int[] getCircle(int xcenter, int ycenter, int radius) {
		// Upper half is filled from the start of the array, lower half from the end
		int[] circlePoly1 = new int[(radius * 2 * 2 * 2)];
		int idx = 0;
		for (int i = 0; i < (radius * 2) + 1; i++) {
			int x = i - radius;
			// Truncation to int makes the arc step inward slightly, so the polygon never extends
			// past the radius.
			int y = (int) Math.sqrt(radius * radius - x * x);

			circlePoly1[idx] = x + xcenter; // upper half
			circlePoly1[idx + 1] = ycenter - y;
			circlePoly1[circlePoly1.length - 1 - (idx + 1)] = x + xcenter; // lower half
			circlePoly1[circlePoly1.length - 1 - idx] = ycenter + y;
			idx += 2;

		}
		return circlePoly1;

	}

	/**
	 * Like getCircle, but four spare ints stay zero at the end, and every point is logged at INFO.
	 */
	public static int[] getCircle2(int xcenter, int ycenter, int radius) {
		// One half is filled from the start of the array, the other half from the end
		int[] circlePoly1 = new int[(radius * 2 * 2 * 2) + 4];
		for (int i = 0; i < (radius * 2) + 1; i++) {
			int x = i - radius;
			int y = (int) Math.sqrt(radius * radius - x * x);
			circlePoly1[i * 2] = xcenter + x;
			circlePoly1[i * 2 + 1] = ycenter + y;
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,
						new StringBuilder().append(xcenter + x).append(", ")
								.append(ycenter + y).toString());

			// Mirror index from the end; with radius 2, i 0 writes slots 14 and 15, i 4 writes
			// slots 6 and 7.
			circlePoly1[radius * 8 - 2 * i - 2] = xcenter + x;
			circlePoly1[radius * 8 - 2 * i - 1] = ycenter - y;
		}
		for (int i = 0; i < circlePoly1.length; i+=2) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, new StringBuilder().append(circlePoly1[i])
						.append(", ").append(circlePoly1[i+1]).toString());

		}
		return circlePoly1;

	}

}
