package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

/**
 * Image descriptor that draws a base image and up to two overlay images
 * placed at its right side, blending them into a single image.
 */
public class OverlayImageDescriptorWithBase extends CompositeImageDescriptor {
	protected ImageData idBase;
	public int iconOffset = 2;
	protected ImageData overlay;
	protected ImageData another;
	protected int left = 0;
	protected boolean preserveTransparency = false;
	protected int baseAlpha = 255;
	protected boolean ontop = true;
	protected Point size = null;

	public boolean drawBase = true;

	public boolean alphaOverride = true;

	private boolean hasTransparency = false;

	public OverlayImageDescriptorWithBase() {
		
	}


	public OverlayImageDescriptorWithBase(Image bg, Image overlay, boolean alphaOverride, int alpha, Color fontColor,
			Image img2, boolean _ontop) {
		this.baseAlpha = alpha;

		//
		//  -1 means fully opaque
		//
		if (baseAlpha == -1)
		    baseAlpha = 255;
		
		this.ontop = _ontop;

		idBase = bg.getImageData();

		if (overlay != null)
			this.overlay = overlay.getImageData();
		if (img2 != null)
			this.another = img2.getImageData();

		// Centers a 16-pixel-wide icon within the composite width; with a 24-pixel base this gives
		// (24 - 16) / 2 = 4. Calls getSize(), so idBase must already be set.
		left = (getSize().x - 16) / 2;
	}

	protected void drawCompositeImage(int w, int h) {
		// With alphaOverride false, a copy of the base keeps its own per-pixel alpha, scaled by
		// baseAlpha, and is copied over without blending; the stored base stays as given.
		ImageData base = idBase;
		if (!alphaOverride) {
			preserveTransparency = true;
			idBase = (ImageData) base.clone();

			if (idBase.alphaData != null) {
				for (int i = 0; i < idBase.alphaData.length; i++) {
					if ((idBase.alphaData[i] & 0xFF) > 0)
						hasTransparency = true;
				}
			}
			// When the base has no positive alpha at all, every pixel is forced to 255 before
			// scaling, so an empty alpha channel still draws the base.
			for (int h1 = 0; h1 < idBase.width; h1++) {
				for (int v = 0; v < idBase.height; v++) {
					int alpha = idBase.getAlpha(h1, v);
					if (!hasTransparency)
						alpha = 255;

					// scale the pixel alpha by the base alpha
					alpha *= baseAlpha / 255.0;

					idBase.setAlpha(h1, v, alpha);
				}
			}

			// The mask is dropped so that drawImage2 reads the scaled alphaData instead of the
			// mask.
			if (idBase.maskData != null) {
				idBase.maskData = null;
			}
		}

		if (drawBase) {
			drawImage2(idBase, 0, 0);
		}
		idBase = base;

		// preserveTransparency is reset here so the overlays are blended over the base rather than
		// copied.
		if (!alphaOverride) {
			preserveTransparency = false;
		}

		// Draw order decides which overlay lands on top: with ontop the "another" image is painted
		// last. Otherwise it is painted first, 2 pixels further left and 1 pixel higher.
		if (ontop) {
			if (overlay != null) {
				drawImage2(overlay, this.idBase.width + iconOffset - this.overlay.width - 3 + left,
						(this.idBase.height - this.overlay.height) / 2 + 1);
			}
			if (another != null) {
				drawImage2(another, this.idBase.width + iconOffset - this.another.width - 3 + left,
						(this.idBase.height - this.another.height) / 2 + 1);
			}
		} else {
			if (another != null) {
				drawImage2(another, this.idBase.width + iconOffset - this.another.width - 5 + left,
						(this.idBase.height - this.another.height) / 2);
			}
			if (overlay != null) {
				drawImage2(overlay, this.idBase.width + iconOffset - this.overlay.width - 3 + left,
						(this.idBase.height - this.overlay.height) / 2 + 1);
			}
		}
	}

	public void setSize(int w, int h) {
		size = new Point(w, h);
	}

	/**
	 * The size is computed lazily from the base image unless setSize was called first. The value
	 * is cached, so a later base change does not resize.
	 */
	protected Point getSize() {
		if (size == null) {
			size = new Point(idBase.width, idBase.height);
		}
		return size;
	}

	private ImageData imageData;

	/**
	 * Blends the source image data into the composite image data at the given offset.
	 */
	protected final void drawImage2(ImageData src, int xOffset, int yOffset) {
		ImageData dest = imageData;

		/* Check the src transparency */
		boolean maskSrc = false;

		ImageData maskIn = null;
		PaletteData paletteSrc = src.palette;
		int maskIndexSrc = 0, maskOffsetSrc = 0;

		if (src.maskData != null) {
			maskIn = src.getTransparencyMask();
			// For 32-bit sources the alpha bits are whatever lies outside the RGB masks.
			// maskOffsetSrc is the shift down to the lowest alpha bit.
			if (src.depth == 32) {
				maskSrc = true;
				/* 32 bit mask data has the alpha value at the top */
				maskIndexSrc = ~(paletteSrc.redMask | paletteSrc.greenMask | paletteSrc.blueMask);
				while (maskIndexSrc != 0 && ((maskIndexSrc >>> maskOffsetSrc) & 1) == 0)
					maskOffsetSrc++;
			}
		}

		int destY = yOffset;
		for (int y = 0; y < src.height; y++) {
			int destX;

			destX = xOffset;
			for (int x = 0; x < src.width; x++) {
				if (0 <= destX && destX < dest.width) {
					if (0 <= destY && destY < dest.height) {

						int pixel = src.getPixel(x, y);

						int alpha = 0xff;

						if (maskSrc) {
							alpha = (pixel & maskIndexSrc) >>> maskOffsetSrc;
							// A zero alpha field falls back to the transparency mask, so masked
							// 32-bit images without real alpha still show their opaque pixels.
							if (alpha == 0)
								alpha = maskIn.getPixel(x, y) != 0 ? 0xFF : 0;
						} else if (src.maskData != null) {
							if (maskIn.getPixel(x, y) == 0)
								alpha = 0;
						} else if (src.transparentPixel != -1) {
							if (src.transparentPixel == pixel)
								alpha = 0;
						} else if (src.alpha != -1) {
							alpha = src.alpha;
						} else if (src.alphaData != null) {
							alpha = src.getAlpha(x, y);
						}

						/* Do the blend */

						if (alpha != 0) {

							int destPixel, red, green, blue;

							// Direct palettes use negative shifts for a right shift and positive
							// for a left shift, yielding 8-bit channels.
							if (paletteSrc.isDirect) {
								int blend = pixel & paletteSrc.redMask;
								red = paletteSrc.redShift < 0
										? blend >>> -paletteSrc.redShift
												: blend << paletteSrc.redShift;
										blend = pixel & paletteSrc.greenMask;
										green = paletteSrc.greenShift < 0
												? blend >>> -paletteSrc.greenShift
														: blend << paletteSrc.greenShift;
												blend = pixel & paletteSrc.blueMask;
												blue = paletteSrc.blueShift < 0
														? blend >>> -paletteSrc.blueShift
																: blend << paletteSrc.blueShift;
							} else {
								RGB rgb = paletteSrc.getRGB(pixel);
								red = rgb.red;
								green = rgb.green;
								blue = rgb.blue;
							}

							// Opaque pixels, and all pixels while preserveTransparency is on,
							// replace the destination colour and alpha instead of blending.
							if (alpha == 0xFF || preserveTransparency) {

								// The destination is packed as red in the low byte, matching the
								// 0xFF/0xFF00/0xFF0000 palette built in getImageData.
								destPixel = (red & 0xFF) << 0 | (green & 0xFF) << 8 | (blue & 0xFF) << 16;

								/*
								 * Write the pixel data to the destination data array, instead of the
								 * destination graphics context
								 */
								dest.setPixel(destX, destY, destPixel);

								dest.setAlpha(destX, destY, alpha);
								
							} else {

								destPixel = dest.getPixel(destX, destY);
								
								int destAlpha = dest.getAlpha(destX, destY);

								/* Read the destination color and do the blend */
								int r, g, b;
								r = ((destPixel & 0xFF));
								g = (((destPixel & 0xFF00))) >>> 8;
								b = (((destPixel & 0xFF0000))) >>> 16;
								
								// The source over the destination: destAlpha 0 with alpha 128 gives
								// 128, destAlpha 255 stays 255. The destination colour counts by
								// the share aa - alpha that it keeps.
								int aa = alpha + destAlpha * (255 - alpha) / 255;
								
								red = (red * alpha + r * (aa - alpha)) / aa;
								green = (green * alpha + g * (aa - alpha)) / aa;
								blue = (blue * alpha + b * (aa - alpha)) / aa;
								destPixel = (red & 0xFF) << 0 | (green & 0xFF) << 8 | (blue & 0xFF) << 16;

								/*
								 * Write the pixel data to the destination data array, instead of the
								 * destination graphics context
								 */
								dest.setPixel(destX, destY, destPixel);

								/*
								 * Write the alpha data to the destination data array, instead of the
								 * destination graphics context
								 */
								dest.setAlpha(destX, destY, aa);
							}
						}
					}
				}

				destX++;
			}

			destY++;
		}
	}

	@Override
	public ImageData getImageData() {

		Point size = getSize();

		// A 24-bit direct image with a zeroed alpha array, so undrawn areas start fully
		// transparent.
		imageData = new ImageData(size.x, size.y, 24, new PaletteData(0xFF, 0xFF00, 0xFF0000));
		imageData.alphaData = new byte[imageData.width * imageData.height];

		drawCompositeImage(size.x, size.y);

		boolean hasTransparentPixel = false;
		byte[] ad = imageData.alphaData;
		for (int i = 0; i < ad.length; i++) {
			int alpha = ad[i] & 0xFF;
			// partial alpha: keep the full alpha data
			if (alpha != 0 && alpha != 255) {
				return imageData;
			}
			if (!hasTransparentPixel && alpha == 0)
				hasTransparentPixel = true;
		}
		if (hasTransparentPixel) {
			// transparency mask built from the alpha channel
			PaletteData paletteData1 = new PaletteData(new RGB[] { new RGB(0, 0, 0), new RGB(255, 255, 255) });
			ImageData maskData = new ImageData(imageData.width, imageData.height, 1, paletteData1);
			for (int y = 0; y < maskData.height; y++) {
				for (int x = 0; x < maskData.width; x++) {
					maskData.setPixel(x, y, imageData.getAlpha(x, y) == 255 ? 1 : 0);
				}
			}
		} else {
			// A fully opaque result drops alphaData so the image is treated as opaque.
			imageData.alphaData = null;
		}
		return imageData;
	}

	/**
	 * The platform creates the image through this form; the composite is drawn at 100% only.
	 */
	@Override
	public ImageData getImageData(int zoom) {
		return zoom == 100 ? getImageData() : null;
	}

	protected int getTransparentPixel() {
		return 0;
	}

	protected void setImageData(ImageData img) {
		this.imageData = img;
	}
}
