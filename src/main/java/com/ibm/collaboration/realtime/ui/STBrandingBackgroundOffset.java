package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.graphics.Point;

/**
 * Supplies where the branding background image is placed.
 */
public interface STBrandingBackgroundOffset {
	
	/**
	 * Returns the (x, y) offset of the branding background image.
	 * 
	 * @return (x, y) offset of background image
	 * */
	public Point getOffset();

}
