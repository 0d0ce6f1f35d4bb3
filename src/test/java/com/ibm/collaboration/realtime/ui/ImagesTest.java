/*
 * Builds small solid images and checks how ImageMgr composes status images: a base drawn at a
 * transparency percent, an extension drawn over or under it, and a width widened by the icon
 * offset. Composed images are cached by the StatusImageKey string and reused until forceUpdate is
 * set. Overlaid images are reference-counted by key. The IMHUB community-background preferences
 * set the default transparency. ImageMgr is a shared singleton, so tests that change those
 * preferences or the offset restore them in finally. The last test calls
 * OverlayImageDescriptorWithBase directly to check alpha blending.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/** J21: bundle images, overlays and status images composed through OverlayImageDescriptorWithBase. */
public class ImagesTest {

	private final ImageMgr mgr = ImageMgr.getInstance();

	private static Image solid(int size, int rgb) {
		// A 24-bit direct palette with red, green and blue masks, so setPixel takes 0xRRGGBB and
		// solid(16, 0xFF0000) is pure red.
		ImageData data = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				data.setPixel(x, y, rgb);
			}
		}
		return new Image(Display.getCurrent(), data);
	}

	private static String pixel(ImageData data, int x, int y) {
		RGB rgb = data.palette.getRGB(data.getPixel(x, y));
		// Formats a pixel as r,g,b@alpha, so one assertion covers both colour and opacity.
		return rgb.red + "," + rgb.green + "," + rgb.blue + "@" + data.getAlpha(x, y);
	}

	@Test
	public void statusImageDrawsTheExtensionOverTheTransparentBase() {
		Image base = solid(16, 0xFF0000);
		StatusExtension pin = new StatusExtension(solid(8, 0x0000FF), true, "pin");
		StatusImageKey key = new StatusImageKey(base, "red");
		key.setStatus(1);
		key.setBaseImgTransparencyPercent(40);
		key.setStatusExtension(pin);
		// The key joins name, status, transparency and extension name with ':'.
		assertEquals("red:1:40:pin", key.getKey());

		Image status = mgr.getStatusImage(key);
		ImageData data = status.getImageData();
		// The composed width is the base width plus the icon offset, so column 16 lies in the
		// added strip, which stays fully transparent.
		assertEquals(16 + mgr.getIconOffset(), data.width);
		// the base at 40% transparency: alpha 255 - 102
		assertEquals("255,0,0@153", pixel(data, 1, 1));
		// the extension lands right of centre: x 7..14, y 5..12, opaque
		assertEquals("0,0,255@255", pixel(data, 10, 8));
		// x 15 lies right of the extension's last column, 14, so the base shows there again.
		assertEquals("255,0,0@153", pixel(data, 15, 8));
		assertEquals(0, data.getAlpha(16, 8));

		// The same key returns the same cached Image. forceUpdate makes the next call build a new
		// one.
		assertSame(status, mgr.getStatusImage(key));
		key.setForceUpdate(true);
		assertNotSame(status, mgr.getStatusImage(key));
	}

	@Test
	public void preferencesSetTheTransparencyAndTheOffsetTheWidth() {
		Image base = solid(16, 0x00FF00);
		IEclipsePreferences imhub = InstanceScope.INSTANCE.getNode(ImageMgr.IMHUB_PLUGIN);
		imhub.putBoolean(ImageMgr.IMHUB_PROP_SHOW_COMMUNITY_ICON_BACKGROUND, true);
		imhub.putInt(ImageMgr.IMHUB_PROP_STATUS_IMG_BKGRD_TRANSPARENCY, 40);
		try {
			// Re-reads the IMHUB preferences into the manager. It must follow each put for the new
			// values to take effect.
			mgr.getCommunityIconBackgroundPrefs();
			assertEquals(40, mgr.getDefaultBaseImgTransparencyPercent());
			// BASE_IMG_TRANSPARENCY_UNSPECIFIED takes the default from the preference, so 40%
			// gives alpha 255 - 102 = 153.
			ImageData unspecified = mgr.createImageOverlayAlpha(base, null, ImageMgr.BASE_IMG_TRANSPARENCY_UNSPECIFIED).getImageData();
			assertEquals("0,255,0@153", pixel(unspecified, 3, 3));
			// alpha override: the base is drawn opaque whatever the preference
			assertEquals("0,255,0@255", pixel(mgr.createImageOverlay(base, null).getImageData(), 3, 3));

			imhub.putBoolean(ImageMgr.IMHUB_PROP_SHOW_COMMUNITY_ICON_BACKGROUND, false);
			mgr.getCommunityIconBackgroundPrefs();
			// With the background off, the default is 100, whatever percent is stored.
			assertEquals(100, mgr.getDefaultBaseImgTransparencyPercent());

			mgr.setIconOffset(4);
			// With an offset of 4, the 16-wide base gives an overlay 20 wide.
			assertEquals(20, mgr.createImageOverlay(base, null).getBounds().width);
		} finally {
			imhub.remove(ImageMgr.IMHUB_PROP_SHOW_COMMUNITY_ICON_BACKGROUND);
			imhub.remove(ImageMgr.IMHUB_PROP_STATUS_IMG_BKGRD_TRANSPARENCY);
			// Re-read after the keys are removed, so the singleton does not keep this test's
			// values.
			mgr.getCommunityIconBackgroundPrefs();
			mgr.setIconOffset(1);
		}
	}

	@Test
	public void everyOverlayAndGroupImageIsFound() {
		Image[] images = {mgr.getNotUsingOverlay(), mgr.getExternalOverlay(), mgr.getExternalOfflineOverlay(),
				mgr.getVoiceJamOverlay(), mgr.getTypingOverlay(), mgr.getVoiceJamAwayOverlay(), mgr.getVoiceJamDndOverlay(),
				mgr.getOnlineOverlayMobile(), mgr.getAwayOverlayMobile(), mgr.getInMtgOverlayMobile(),
				mgr.getDndOverlayMobile(), mgr.getMobileOverlay(), mgr.getOfflineOverlay(), mgr.getBlankOverlay(),
				mgr.getOnlineOverlay(), mgr.getAwayOverlay(), mgr.getDndOverlay(), mgr.getInAMeetingOverlay(),
				mgr.getConnectingOverlay(), mgr.getAlertOverlay(), mgr.getDirectoryLookupImage(),
				mgr.getImOfflineOverlay(), mgr.getImPartialOverlay(), mgr.getImOnlineOverlay(),
				mgr.getQuestionOverlay(), mgr.getInvalidOverlay(), mgr.getGroupImage(), mgr.getPublicGroupImage(),
				mgr.getPublicGroupOfflineImage(), mgr.getPublicGroupSubscriptionPendingImage(),
				mgr.getDynamicGroupImage(), mgr.getInvalidGroupImage()};
		// Checks only that each getter finds its image. The index in the message names the one
		// that failed.
		for (int i = 0; i < images.length; i++) {
			assertNotNull(images[i], "image " + i);
		}
	}

	@Test
	public void forcedUpdateUnderAnExtensionOnTopRebuildsAndKeepsTheCachedImage() {
		StatusImageKey key = new StatusImageKey(solid(16, 0xFF0000), "two");
		key.setStatus(1);
		// At 0% the base stays opaque. The extension passed false is drawn under the base and the
		// one passed true over it, as in the first test, where true showed the extension on top.
		key.setBaseImgTransparencyPercent(0);
		key.setStatusExtension(new StatusExtension(solid(4, 0x00FF00), false, "under"));
		key.setOtherStatusExtension(new StatusExtension(solid(8, 0x0000FF), true, "over"));
		Image cached = mgr.getStatusImage(key);
		ImageData first = cached.getImageData();
		key.setForceUpdate(true);
		ImageData updated = mgr.getStatusImage(key).getImageData();
		// Rebuilding with forceUpdate must leave the cached Image undisposed and yield the same
		// pixels and alpha.
		assertFalse(cached.isDisposed());
		assertArrayEquals(first.data, updated.data);
		assertArrayEquals(first.alphaData, updated.alphaData);
	}

	@Test
	public void aReplacedImageStillInUseIsDisposedAtTheKeysLastRelease() {
		Image old = solid(2, 0), replacement = solid(2, 0);
		mgr.putOverlaidImage("replaced", old);
		assertSame(old, mgr.getOverlaidImage("replaced"));
		// The key has now been put twice. The first remove drops one use and disposes nothing, and
		// the second disposes both the old and the replacement image.
		mgr.putOverlaidImage("replaced", replacement);
		mgr.removeOverlaidImage("replaced");
		assertFalse(old.isDisposed() || replacement.isDisposed());
		mgr.removeOverlaidImage("replaced");
		assertTrue(old.isDisposed() && replacement.isDisposed());
	}

	@Test
	public void theBaseKeepsItsOwnAlphaOnEveryDrawAndOverlaysBlendOverIt() {
		ImageData half = new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		half.alphaData = new byte[256];
		for (int i = 0; i < 256; i++) {
			// In each row, the left eight columns are transparent and the right eight opaque.
			half.alphaData[i] = (byte) (i % 16 < 8 ? 0 : 255);
		}
		OverlayImageDescriptorWithBase ovd = new OverlayImageDescriptorWithBase(
				new Image(Display.getCurrent(), half), null, false, 153, null, null, true);
		ovd.alphaOverride = false;
		assertEquals(0, ovd.getImageData().getAlpha(2, 2));
		assertEquals(153, ovd.getImageData().getAlpha(12, 2));

		// half-opaque blue over an opaque black pixel and over an empty one
		ImageData dest = new ImageData(2, 1, 24, new PaletteData(0xFF, 0xFF00, 0xFF0000));
		dest.alphaData = new byte[] {(byte) 255, 0};
		ImageData blue = new ImageData(2, 1, 24, dest.palette);
		blue.alphaData = new byte[] {(byte) 128, (byte) 128};
		blue.setPixel(0, 0, 0xFF0000);
		blue.setPixel(1, 0, 0xFF0000);
		ovd.setImageData(dest);
		ovd.drawImage2(blue, 0, 0);
		// Over opaque black, alpha 128 mixes blue to 255 * 128 / 255 = 128 and the pixel stays
		// opaque. Over an empty pixel, the source colour and its alpha of 128 are taken as they
		// are.
		assertEquals("0,0,128@255", pixel(dest, 0, 0));
		assertEquals("0,0,255@128", pixel(dest, 1, 0));
	}
}
