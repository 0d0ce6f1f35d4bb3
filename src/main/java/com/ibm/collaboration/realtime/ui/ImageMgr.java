/*
 * Supplies SWT images for presence and group icons. Single icons are loaded lazily from the plugin
 * through ImageCache and kept in fields. Composites of a base image, a status overlay and an
 * optional extension badge are built as new images and kept in a string-keyed, reference-counted
 * map. getStatusImage takes a StatusImageKey, picks the overlay from its status code and an
 * extension image, then reuses or builds a composite through overlayImg and
 * createImageOverlayAlpha. Transparency percents become alpha values, with a default read once
 * from preferences. Composites are released by count through removeOverlaidImage, or all at once
 * by clearOverlayCache.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * A singleton class that manages image resources.
 */
public class ImageMgr {

	/** Class logger */
	protected static final Logger logger = Logger.getLogger(ImageMgr.class
			.getName());

	/**
	 * Created eagerly when the class loads, and the constructor is private, so every caller shares
	 * these icon fields and the overlay cache.
	 */
	private static ImageMgr imgMgr = new ImageMgr();

	/**
	 * Maps a string key to an OverlayCacheImage entry. A composite stays here until its count
	 * reaches zero or clearOverlayCache runs. Replacement and removal lock the map itself.
	 */
	private final HashMap overlayCache = new HashMap();

	/**
	 * Both overlayImg variants hold this lock, so checking for a missing or disposed cached image
	 * and rebuilding it happen as one step.
	 */
	private Object disposeSyncObj = new Object();

	/**
	 * Cache key for getGroupImage's composite. The other group keys below serve their own getters,
	 * and a getter reusing a key would get the image already cached under it.
	 */
	public static final String KEY_GROUP = "baseGroup";

	public static final String KEY_DYNAMIC_GROUP = "dynamicGroup";

	public static final String KEY_INVALID_GROUP = "invalidGroup";

	public static final String KEY_PUBLIC_GROUP = "publicGroup";

	public static final String KEY_PUBLIC_GROUP_OFFLINE = "publicGroupOffline";

	public static final String KEY_PUBLIC_GROUP_SUBSCRIPTION_PENDING = "publicGroupSubscriptionPending";

	/**
	 * Default value for the base image transparency percent
	 */
	public static final int BASE_IMG_TRANSPARENCY_PERCENT_DEFAULT = 100;

	/**
	 * If the base image transparency is set to this then use the default
	 * transparency
	 */
	public static final int BASE_IMG_TRANSPARENCY_UNSPECIFIED = -1;

	// Preferences node and keys of the imhub plugin
	public static final String IMHUB_PLUGIN = "com.ibm.collaboration.realtime.imhub";

	public static final String IMHUB_PROP_STATUS_IMG_BKGRD_TRANSPARENCY = "statusImgBackgroundTransparency"; 

	public static final String IMHUB_PROP_SHOW_COMMUNITY_ICON_BACKGROUND = "showCommunityIconBackground";
	
	/**
	 * Set by getCommunityIconBackgroundPrefs, so getDefaultBaseImgTransparencyPercent reads
	 * preferences only on its first call.
	 */
	private boolean readCommunityIconPrefs = false;
	
	/**
	 * Added to the 16-pixel base width in getIconWidth, so the default of 1 gives 17-pixel-wide
	 * composites.
	 */
	private int iconOffset = 1;
	
	/**
	 * Copied into each new descriptor's drawBase, so a change affects only composites built
	 * afterwards. Cached ones keep how they were drawn.
	 */
	private boolean showChatSystemIcon = true;
	
	private boolean showStatusOverlay = true;

	/**
	 * Default transparency percent. Provides a widget level default for base
	 * image transparency.
	 */
	private int defBaseImgTransparencyPercent = BASE_IMG_TRANSPARENCY_PERCENT_DEFAULT;

	/**
	 * Each icon field stays null until its getter first runs, then keeps the image ImageCache
	 * returned.
	 */
	private Image directoryLookupImage;

	private Image onlineOverlay;

	private Image awayOverlay;

	private Image notUsingOverlay;

	private Image dndOverlay;

	private Image inaMeetingOverlay;

	private Image connectingOverlay;

	private Image offlineOverlay;

	private Image blankOverlay;

	private Image alertOverlay;

	private Image questionOverlay;

	private Image onlineMobileOverlay;

	private Image awayMobileOverlay;

	private Image inMtgMobileOverlay;

	private Image dndMobileOverlay;

	private Image externalOverlay;

	private Image externalOfflineOverlay;

	private Image voicejamOverlay;

	private Image voicejamawayOverlay;

	private Image voicejamdndOverlay;

	private Image invalidOverlay;

	private Image groupImage;

	private Image dynamicGroupImage;

	private Image publicGroupImage;

	private Image publicGroupOfflineImage;

	private Image imOnlineOverlay;

	private Image imPartialOverlay;

	private Image imOfflineOverlay;

	private Image typingOverlay;

	/**
	 * Singleton constructor.
	 */
	private ImageMgr() {
	}

	/**
	 * Get singleton instance.
	 * 
	 * @return The instance
	 */
	public static ImageMgr getInstance() {
		return imgMgr;
	}

	public Image getImage(Plugin plugin, String path) {
		return ImageCache.getImage(plugin, path);
	}

	public Image getImage(String path) {
		return ImageCache.getImage(UiPlugin.getDefault(), path);
	}

	public ImageDescriptor getImageDescriptor(Plugin plugin, String path) {
		return ImageCache.getImageDescriptor(plugin, path);
	}
	
	public boolean showChatSystemIcon()
	{
		return showChatSystemIcon;
	}
	
	public void setShowChatSystemIcon(boolean showChatSystemIcon)
	{
		this.showChatSystemIcon = showChatSystemIcon;
	}
	
	public boolean showStatusOverlay()
	{
		return showStatusOverlay;
	}
	
	public void setShowStatusOverlay(boolean showStatusOverlay)
	{
		this.showStatusOverlay = showStatusOverlay;
	}
	
	public int getIconOffset()
	{
		return iconOffset;
	}

	public void setIconOffset(int iconOffset)
	{
		this.iconOffset = iconOffset;
	}
	
	/**
	 * Get the transparency percent. This is % transparent not %opaque, where 0
	 * is opaque and 100 is transparent.
	 * 
	 * @return <code>transparentPercent</code>, a percentage between 0-100.
	 */
	public int getDefaultBaseImgTransparencyPercent() {
		// Later preference changes are not seen here unless getCommunityIconBackgroundPrefs is
		// called again.
		if(readCommunityIconPrefs == false)
			getCommunityIconBackgroundPrefs();
		return defBaseImgTransparencyPercent;
	}
	
	/**
	 * When the boolean switch under IMHUB_PLUGIN is off, the default stays 100 percent
	 * transparent. When it is on, the stored percent is used, itself defaulting to 100. Each call
	 * re-reads both values and overwrites the default.
	 */
	public void getCommunityIconBackgroundPrefs(){
		IPreferencesService prefs = Platform.getPreferencesService();
		String imhubPluginID = IMHUB_PLUGIN;
		int transparent = BASE_IMG_TRANSPARENCY_PERCENT_DEFAULT;
		// A null context array lets the preferences service search its default scope order.
		if(prefs.getBoolean(imhubPluginID, IMHUB_PROP_SHOW_COMMUNITY_ICON_BACKGROUND, false, null))
			transparent = prefs.getInt(imhubPluginID, IMHUB_PROP_STATUS_IMG_BKGRD_TRANSPARENCY,BASE_IMG_TRANSPARENCY_PERCENT_DEFAULT,null);
		
		setDefaultBaseImgTransparencyPercent(transparent);
		readCommunityIconPrefs = true;
	}

	/**
	 * Set the transparency percent. This is % transparent not %opaque, where 0
	 * is opaque and 100 is transparent.
	 * 
	 * @param defBaseImgTransparencyPercent
	 *            a percentage between 0-100.
	 */
	public void setDefaultBaseImgTransparencyPercent(
			int defBaseImgTransparencyPercent) {
		// createImageOverlayAlpha reads the field directly. A value set here before any preference
		// read is overwritten once the getter triggers that first read.
		this.defBaseImgTransparencyPercent = defBaseImgTransparencyPercent;
	}

	public Image getNotUsingOverlay() {
		if (notUsingOverlay == null) {
			notUsingOverlay = getImage("images/status/ST_Awns_Away.png");
		}
		return notUsingOverlay;
	}

	public Image getExternalOverlay() {
		if (externalOverlay == null) {
			externalOverlay = getImage("images" + File.separator
					+ "external_overlay.png");
		}
		return externalOverlay;
	}

	public Image getExternalOfflineOverlay() {
		if (externalOfflineOverlay == null) {
			externalOfflineOverlay = getImage("images" + File.separator
					+ "external_overlay_offline.png");
		}
		return externalOfflineOverlay;
	}

	public Image getVoiceJamOverlay() {
		if (voicejamOverlay == null) {
			voicejamOverlay = getImage("images" + File.separator
					+ "voicejam_overlay.gif");
		}
		return voicejamOverlay;
	}

	public Image getTypingOverlay() {
		if (typingOverlay == null) {
			typingOverlay = getImage("images" + File.separator
					+ "ST_Typing_Message.png");
		}
		return typingOverlay;
	}

	public Image getVoiceJamAwayOverlay() {
		if (voicejamawayOverlay == null) {
			voicejamawayOverlay = getImage("images" + File.separator
					+ "voicejamaway_overlay.gif");
		}
		return voicejamawayOverlay;
	}

	public Image getVoiceJamDndOverlay() {
		if (voicejamdndOverlay == null) {
			voicejamdndOverlay = getImage("images" + File.separator
					+ "voicejamdnd_overlay.gif");
		}
		return voicejamdndOverlay;
	}

	public Image getOnlineOverlayMobile() {
		if (onlineMobileOverlay == null) {
			onlineMobileOverlay = getImage("images" + File.separator + "status"
					+ File.separator + "ST_Awns_Active_Mobile.png");
		}
		return onlineMobileOverlay;
	}

	public Image getAwayOverlayMobile() {
		if (awayMobileOverlay == null) {
			awayMobileOverlay = getImage("images" + File.separator + "status"
					+ File.separator + "ST_Awns_Away_Mobile.png");
		}
		return awayMobileOverlay;
	}

	public Image getInMtgOverlayMobile() {
		if (inMtgMobileOverlay == null) {
			inMtgMobileOverlay = getImage("images" + File.separator + "status"
					+ File.separator + "ST_Awns_InAMtg_Mobile.png");
		}
		return inMtgMobileOverlay;
	}

	public Image getDndOverlayMobile() {
		if (dndMobileOverlay == null) {
			dndMobileOverlay = getImage("images" + File.separator + "status"
					+ File.separator + "ST_Awns_DND_Mobile.png");
		}
		return dndMobileOverlay;
	}

	public Image getMobileOverlay() {
		if (onlineMobileOverlay == null) {
			onlineMobileOverlay = getImage("images" + File.separator
					+ "mobile_overlay.gif");
		}
		return onlineMobileOverlay;
	}

	public Image getOfflineOverlay() {
		if (offlineOverlay == null) {
			offlineOverlay = getImage("images/status/ST_Awns_Offline.png");
		}
		return offlineOverlay;
	}

	public Image getBlankOverlay() {
		if (blankOverlay == null) {
			blankOverlay = getImage("images/blank_overlay.gif");
		}
		return blankOverlay;
	}

	public Image getOnlineOverlay() {
		if (onlineOverlay == null) {
			onlineOverlay = getImage("images/status/ST_Awns_Active.png");
		}
		return onlineOverlay;
	}

	public Image getAwayOverlay() {
		if (awayOverlay == null) {
			awayOverlay = getImage("images/status/ST_Awns_Away.png");
		}
		return awayOverlay;
	}

	public Image getDndOverlay() {
		if (dndOverlay == null) {
			dndOverlay = getImage("images/status/ST_Awns_DND.png");
		}
		return dndOverlay;
	}

	public Image getInAMeetingOverlay() {
		if (inaMeetingOverlay == null) {
			inaMeetingOverlay = getImage("images/status/ST_Awns_InAMtng.png");
		}
		return inaMeetingOverlay;
	}

	public Image getConnectingOverlay() {
		if (connectingOverlay == null) {
			connectingOverlay = getImage("images/status/ST_Awns_Connecting.png");
		}
		return connectingOverlay;
	}

	public Image getAlertOverlay() {
		if (alertOverlay == null) {
			alertOverlay = getImage("images/alert_overlay.png");
		}
		return alertOverlay;
	}

	public Image getDirectoryLookupImage() {
		if (directoryLookupImage == null) {
			directoryLookupImage = getImage("images/directory.gif");
		}
		return directoryLookupImage;
	}

	public Image getImOfflineOverlay() {
		if (imOfflineOverlay == null) {
			imOfflineOverlay = getImage("images/im_off_overlay.gif");
		}
		return imOfflineOverlay;
	}

	public Image getImPartialOverlay() {
		if (imPartialOverlay == null) {
			imPartialOverlay = getImage("images/im_partial_overlay.gif");
		}
		return imPartialOverlay;
	}

	public Image getImOnlineOverlay() {
		if (imOnlineOverlay == null) {
			imOnlineOverlay = getImage("images/im_on_overlay.gif");
		}
		return imOnlineOverlay;
	}

	public Image getQuestionOverlay() {
		if (questionOverlay == null) {
			questionOverlay = getImage("images/question_overlay.png");
		}
		return questionOverlay;
	}

	public Image getInvalidOverlay() {
		if (invalidOverlay == null) {
			invalidOverlay = getImage("images/invalid_overlay.gif");
		}
		return invalidOverlay;

	}

	public Image getGroupImage() {
		if (groupImage == null) {
			groupImage = getImage("images/ST_Personal_Group.png");
		}
		// The first call builds and caches the composite with no overlay. Later calls return that
		// cached composite.
		return getOverlaidImage(KEY_GROUP, groupImage, null);
	}

	public Image getPublicGroupImage() {
		if (publicGroupImage == null) {
			publicGroupImage = getImage("images/ST_Public_Group.png");
		}
		return getOverlaidImage(KEY_PUBLIC_GROUP, publicGroupImage, null);
	}

	public Image getPublicGroupOfflineImage() {
		if (publicGroupOfflineImage == null) {
			publicGroupOfflineImage = getImage("images/ST_Public_Group_Disabled.png");
		}
		// getOfflineOverlay is evaluated as an argument, so it runs on every call even when the
		// composite is already cached.
		return getOverlaidImage(KEY_PUBLIC_GROUP_OFFLINE,
				publicGroupOfflineImage, getOfflineOverlay());
	}

	public Image getPublicGroupSubscriptionPendingImage() {
		if (publicGroupOfflineImage == null) {
			publicGroupOfflineImage = getImage("images/ST_Public_Group_Disabled.png");
		}
		// Uses the same base as the offline variant but with no overlay and its own key, so the
		// two composites are cached separately.
		return getOverlaidImage(KEY_PUBLIC_GROUP_SUBSCRIPTION_PENDING,
				publicGroupOfflineImage, null);
	}

	public Image getDynamicGroupImage() {
		if (dynamicGroupImage == null) {
			// Loads the same file as getPublicGroupImage, but into a separate field and under
			// KEY_DYNAMIC_GROUP, so the two composites are distinct images.
			dynamicGroupImage = getImage("images/ST_Public_Group.png");
		}
		return getOverlaidImage(KEY_DYNAMIC_GROUP, dynamicGroupImage, null);
	}

	public Image getInvalidGroupImage() {
		if (groupImage == null) {
			groupImage = getImage("images/ST_Personal_Group.png");
		}
		// This reuses the personal group base under a separate key, with the offline overlay.
		return getOverlaidImage(KEY_INVALID_GROUP, groupImage, getOfflineOverlay());
	}

	/**
	 * Returns the cached overlaid image for the key, creating and caching it
	 * first if absent.
	 */
	private Image getOverlaidImage(String key, Image base, Image overlay) {
		// Both lookups count references. A first call creates the entry at 1 and the return lookup
		// raises it to 2. Each later call adds 2 more.
		if (getOverlaidImage(key) == null) {
			// createImageOverlay passes alphaOverride true, so these composites ignore the
			// transparency settings.
			putOverlaidImage(key, createImageOverlay(base, overlay));
		}
		return getOverlaidImage(key);
	}

	/**
	 * Returns the cached composite unless it is missing, disposed or updateImage is set. In those
	 * cases it builds one with the given transparency percent. With cacheImg false the new image
	 * is not stored, so disposing it is left to the caller.
	 */
	private Image overlayImg(String key, Image baseImg, Image overlayImg,
			int transparent, boolean updateImage, boolean cacheImg) {
		synchronized (disposeSyncObj) {
			// This lookup increments the entry's count whenever the key exists, even if the image
			// is then rebuilt.
			Image overlaidImage = getOverlaidImage(key);
			if (overlaidImage == null || overlaidImage.isDisposed()
					|| updateImage) {
				overlaidImage = createImageOverlayAlpha(baseImg, overlayImg,
						transparent);
				if (cacheImg) {
					// Overwriting a key drops one reference from the old entry. An old image still
					// referenced is chained into the new entry.
					putOverlaidImage(key, overlaidImage);
				}
			}
			return overlaidImage;
		}
	}

	/**
	 * Follows the same reuse-or-rebuild rule, adding an extension image and onTop. Transparency is
	 * always applied, because alphaOverride is false and no selection color is passed.
	 */
	private Image overlayImg(String key, Image baseImg, Image overlayImg,
			Image extension, int transparent, boolean updateImage,
			boolean onTop, boolean cacheImg) {
		synchronized (disposeSyncObj) {
			Image overlaidImage = getOverlaidImage(key);
			if (overlaidImage == null || overlaidImage.isDisposed()
					|| updateImage) {
				overlaidImage = createImageOverlayAlpha(baseImg, overlayImg,
						false, transparent, null, extension, onTop);
				if (cacheImg) {
					putOverlaidImage(key, overlaidImage);
				}
			}
			return overlaidImage;
		}
	}

	/**
	 * @param baseImage
	 * @param overlayImage
	 * @return the overlayed image
	 */
	public Image createImageOverlay(Image baseImage, Image overlayImage) {
		// The override skips the percent-to-alpha step, so the -1 reaches the descriptor as its
		// raw alpha.
		return createImageOverlayAlpha(baseImage, overlayImage, true,
				BASE_IMG_TRANSPARENCY_UNSPECIFIED, null);
	}

	/**
	 * @param baseImage
	 * @param overlayImage
	 * @param transparent
	 *            , transparency percent of the base image
	 * @return the overlayed image
	 */
	public Image createImageOverlayAlpha(Image baseImage, Image overlayImage,
			int transparent) {
		// alphaOverride is false, so BASE_IMG_TRANSPARENCY_UNSPECIFIED here falls back to the
		// default percent.
		return createImageOverlayAlpha(baseImage, overlayImage, false,
				transparent, null);
	}

	/**
	 * @param baseImage
	 * @param overlayImage
	 * @param transparent
	 *            , transparency percent of the base image
	 * @param alphaOverride
	 *            , if true, we ignore the transparency factor
	 * @return the overlayed image
	 */
	public Image createImageOverlayAlpha(Image baseImage, Image overlayImage,
			boolean alphaOverride, int transparent, Color selectionColor) {
		// Each shorter overload fills one more parameter with a fixed value (null color, then null
		// extension, then onTop false) and ends in the seven-argument form.
		return createImageOverlayAlpha(baseImage, overlayImage, alphaOverride,
				transparent, selectionColor, null);
	}

	/**
	 * @param baseImage
	 * @param overlayImage
	 * @param transparent
	 *            , transparency percent of the base image
	 * @param alphaOverride
	 *            , if true, we ignore the transparency factor
	 * @param extension
	 *            , applied atop the overlayed image
	 * @return the overlayed image
	 */
	public Image createImageOverlayAlpha(Image baseImage, Image overlayImage,
			boolean alphaOverride, int transparent, Color selectionColor,
			Image extension) {
		return createImageOverlayAlpha(baseImage, overlayImage, alphaOverride,
				transparent, selectionColor, extension, false);
	}

	/**
	 * @param baseImage
	 * @param overlayImage
	 * @param transparent
	 *            , transparency percent of the base image
	 * @param alphaOverride
	 *            , if true, we ignore the transparency factor
	 * @param extension
	 *            , applied atop the overlayed image
	 * @return the overlayed image
	 */
	public Image createImageOverlayAlpha(Image baseImage, Image overlayImage,
			boolean alphaOverride, int transparent, Color selectionColor,
			Image extension, boolean onTop) {
		int lowerRange = 255;

		// With alphaOverride true this raw value reaches the descriptor unchanged.
		int alpha = transparent;

		if (alphaOverride == false) {
			// Only use the custom transparency if not overridden
			if (transparent == BASE_IMG_TRANSPARENCY_UNSPECIFIED) {
				// For example, -1 with the default of 100 becomes 100 percent, which converts to
				// alpha 0.
				transparent = defBaseImgTransparencyPercent;
			}

			// transparent is a percentage from 0 to 100, where 0 = no
			// transparency and 100 = fully transparent. Convert it to the
			// alpha scale of 255 to 0, where 255 is opaque and 0 is
			// transparent.
			alpha = lowerRange - (lowerRange * transparent) / 100;
		}

		// Conversion example: 40 percent gives 255 - 10200/100 = 153, and 0 gives 255. Integer
		// division truncates, so 33 gives 255 - 84 = 171.
		OverlayImageDescriptorWithBase ovd = new OverlayImageDescriptorWithBase(
				baseImage, overlayImage, alphaOverride, alpha, selectionColor,
				extension, onTop);
		ovd.drawBase = showChatSystemIcon;
		ovd.alphaOverride = alphaOverride;
		// Width comes from getIconWidth and height from the base, so a 16x16 base with offset 1
		// gives 17x16. A null baseImage throws a NullPointerException here.
		ovd.setSize(getIconWidth(), baseImage.getBounds().height);
		// Each call returns a new SWT Image, and one not put in the overlay cache must be disposed
		// by its holder.
		return ovd.createImage();
	}

	protected int getIconWidth() {
		return 16 + iconOffset;
	}
	
	/**
	 * Unless the key forces an update, the cached composite for key.getKey() is reused. When
	 * nothing usable is cached and the key has a base image, it is rebuilt from the status
	 * overlay, any extension and the key's transparency. Without a base image the lookup result,
	 * possibly null, is returned unchanged.
	 */
	public Image getStatusImage(StatusImageKey key) {
		Image statusImage = null;
		Image overlayImg = null;
		Image extensionImg = null;
		String imgKey = key.getKey();
		if (!key.forceUpdate()) {
			statusImage = getOverlaidImage(imgKey);
		}
		if ((statusImage == null || statusImage.isDisposed())
				&& key.getBaseImage() != null) {

			Image baseImg = key.getBaseImage();
			overlayImg = getStatusOverlay(key);
			extensionImg = getExtensionOverlay(key);
			int transparent = key.getBaseImgTransparencyPercent();
			boolean cacheImg = key.cacheImg();

			if (extensionImg != null) {
				boolean onTop = key.getStatusExtension().isOnTop();
				// When the current extension is not on top but the other one is, the other
				// extension is drawn first into a temporary uncached image at transparency 100,
				// always built anew, never the cached one. The current extension is then drawn
				// over that result.
				if (!onTop && key.getOtherStatusExtension() != null
						&& key.getOtherStatusExtension().isOnTop()) {
					// the other extension is on top, so draw it first with its onTop setting
					Image img = overlayImg(imgKey, baseImg, overlayImg,
							getOtherExtensionOverlay(key), 100, true, true,
							false);
					// The temporary image serves as the overlay, so the current extension is drawn
					// over a picture that already holds the other one. updateImage true always
					// replaces the cached composite.
					statusImage = overlayImg(imgKey, baseImg, img, extensionImg,
							transparent, true, onTop, cacheImg);
					// The temporary was built with cacheImg false and is not in the cache, so it
					// is disposed once the final composite has been drawn from it.
					img.dispose();
				} else {
					// With a single extension to draw, or the current one on top, a rebuild
					// happens only when the key forces it or nothing usable is cached.
					statusImage = overlayImg(imgKey, baseImg, overlayImg,
							extensionImg, transparent, key.forceUpdate(),
							onTop, cacheImg);
				}
			} else {
				statusImage = overlayImg(imgKey, baseImg, overlayImg,
						transparent, key.forceUpdate(), cacheImg);
			}
		}
		return statusImage;
	}
	
	public Image getStatusImageNoExtention(StatusImageKey key)
	{
		// Builds a fresh, uncached composite on each call from the base and status overlay only,
		// ignoring extensions. The caller owns the result.
		return createImageOverlayAlpha(key.getBaseImage(), getStatusOverlay(key),
					key.getBaseImgTransparencyPercent());
	}
	
	/**
	 * -1 and -2 both give the question overlay, and 0 picks offline or blank by the key's flag.
	 * Any code not listed, such as 11, gives a null overlay.
	 */
	private Image getStatusOverlay(StatusImageKey key) {
		Image overlayImg = null;
		int status = key.getStatus();

		if (-1 == status) {
			overlayImg = getQuestionOverlay();
		} else if (-2 == status){
		
			overlayImg =  getQuestionOverlay();
		} else if (-3 == status) {
			overlayImg = getInvalidOverlay();
		} else if (0 == status) {
			if (key.showOfflineOverlay()) {
				overlayImg = getOfflineOverlay();
			} else {
				overlayImg = getBlankOverlay();
			}
		} else if (1 == status) {
			overlayImg = getOnlineOverlay();
		} else if (3 == status) {
			overlayImg = getDndOverlay();
		} else if (2 == status) {
			overlayImg = getAwayOverlay();
		} else if (4 == status) {
			overlayImg = getNotUsingOverlay();
		} else if (5 == status) {
			overlayImg = getInAMeetingOverlay();
		} else if (9 == status) {
			overlayImg = getConnectingOverlay();
		} else if (6 == status) {
			overlayImg = getOnlineOverlayMobile();
		} else if (7 == status) {
			overlayImg = getAwayOverlayMobile();
		} else if (10 == status) {
			overlayImg = getInMtgOverlayMobile();
		} else if (8 == status) {
			overlayImg = getDndOverlayMobile();
		}
		return overlayImg;
	}

	/**
	 * The extension's own image wins, and only when it has none is a built-in overlay chosen. A
	 * key without an extension gives null, sending getStatusImage down its no-extension path.
	 */
	private Image getExtensionOverlay(StatusImageKey key) {
		Image extensionImg = null;
		StatusExtension ext = key.getStatusExtension();
		if (ext != null) {
			extensionImg = ext.getImage();
			if (extensionImg == null) {
				extensionImg = getExtensionImage(ext);
			}
		}
		return extensionImg;
	}

	/**
	 * Used only when getStatusImage draws the key's other, on-top extension first.
	 */
	private Image getOtherExtensionOverlay(StatusImageKey key) {
		Image extensionImg = null;
		StatusExtension ext = key.getOtherStatusExtension();
		if (ext != null) {
			extensionImg = ext.getImage();
			if (extensionImg == null) {
				extensionImg = getExtensionImage(ext);
			}
		}
		return extensionImg;
	}

	/**
	 * Matches ext against the StatusExtension constants with equals. An extension matching none of
	 * them yields null.
	 */
	private Image getExtensionImage(StatusExtension ext) {
		Image extensionImg = null;
		if (StatusExtension.EXT_ALERT_ME_WHEN.equals(ext)) {
			extensionImg = getAlertOverlay();
		} else if (StatusExtension.EXT_MOBILE.equals(ext)) {
			extensionImg = getMobileOverlay();
		} else if (StatusExtension.EXT_EXTERNAL.equals(ext)) {
			extensionImg = getExternalOverlay();
		} else if (StatusExtension.EXT_EXTERNAL_OFFLINE.equals(ext)) {
			extensionImg = getExternalOfflineOverlay();
		} else if (StatusExtension.EXT_VOICEJAM.equals(ext)) {
			extensionImg = getVoiceJamOverlay();
		} else if (StatusExtension.EXT_TYPING.equals(ext)) {
			extensionImg = getTypingOverlay();
		}
		return extensionImg;
	}

	/**
	 * Each hit increments the entry's count. For the entry to reach zero and be disposed,
	 * removeOverlaidImage must run once per lookup plus once for the reference taken at creation.
	 * An absent key returns null.
	 */
	public Image getOverlaidImage(String key) {
		Image image = null;

		OverlayCacheImage cacheImage = (OverlayCacheImage) overlayCache
				.get(key);
		if (cacheImage != null) {
			cacheImage.incrementCount();
			image = cacheImage.getImage();
		}
		return image;
	}

	public void putOverlaidImage(String key, Image image) {

		// For an existing key, the old entry's count is decremented. The old image is disposed
		// only when nothing else references it. The new entry then replaces it with a count of 1;
		// an old image still referenced goes into the new entry with its count, and is disposed
		// with it.
		if (overlayCache.containsKey(key)) {
			synchronized (overlayCache) {
				OverlayCacheImage old = (OverlayCacheImage) overlayCache.get(key);
				disposeOverlaidImage(key);
				OverlayCacheImage cacheImage = new OverlayCacheImage(key, image);
				if (old.isReferenced()) {
					cacheImage.replaced = old;
					// For example, an old entry at 3 drops to 2 and is kept, so the new entry
					// starts at 1 + 2 = 3. Disposing it later also disposes the old image.
					cacheImage.referenceCount += old.referenceCount;
				}
				overlayCache.put(key, cacheImage);
			}

		} else {
			overlayCache.put(key, new OverlayCacheImage(key, image));
		}
	}

	/**
	 * Release a resource.
	 * 
	 * @param key
	 *            Resource key
	 */
	public void removeOverlaidImage(String key) {
		// Removes one reference per call. An entry created by putOverlaidImage and fetched twice
		// sits at 3, so it needs three calls before its image is disposed and the key removed.
		// Unknown keys are ignored.
		if (overlayCache.containsKey(key)) {
			synchronized (overlayCache) {
				disposeOverlaidImage(key);
			}
		}
	}

	/**
	 * Release all resources in the image cache.
	 */
	public void clearOverlayCache() {
		// Disposes every entry regardless of count, so images handed out earlier become disposed.
		// overlayImg and getStatusImage rebuild missing or disposed entries on their next call.
		synchronized (overlayCache) {
			for (Iterator it = overlayCache.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				// This disposes each entry's image and the replaced images it keeps. A null cached
				// image would throw here.
				((OverlayCacheImage) overlayCache.get(key)).dispose();
			}
			overlayCache.clear();
		}
	}

	/**
	 * Compares by identity and increments every entry holding img, so an image cached under two
	 * keys gains a reference in each.
	 */
	public void tagOverlaidImage(Image img) {

		synchronized (overlayCache) {
			for (Iterator it = overlayCache.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (((OverlayCacheImage) entry.getValue()).getImage() == img) {
					((OverlayCacheImage) entry.getValue()).incrementCount();
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, NLS.bind(LogMessages.tagOverlaidImage, entry.getValue() ) );
					}
				}
			}
		}
	}

	/**
	 * Adds one reference without returning the image. Unknown keys are ignored, and unlike the
	 * Image variant it does not lock the map.
	 */
	public void tagOverlaidImage(String key) {
		OverlayCacheImage cacheImage = (OverlayCacheImage) overlayCache
				.get(key);
		if (cacheImage != null) {
			cacheImage.incrementCount();
			if (logger.isLoggable(Level.FINEST)) {
			    logger.log(Level.FINEST, NLS.bind(LogMessages.tagOverlaidImage, cacheImage ) );
			}
		}
	}

	/**
	 * Removes one reference. At zero it disposes the image with its replaced chain, drops the key
	 * and returns true, otherwise false. Both callers hold the map lock around it.
	 */
	private boolean disposeOverlaidImage(String key) {
		Boolean disposed = false;
		OverlayCacheImage cacheImage = (OverlayCacheImage) overlayCache
				.get(key);
		if (cacheImage != null) {
			cacheImage.decrementCount();

			// value might get destroyed, so record it, assuming ToString()
			// will cause no harm
			String cacheImageStr = cacheImage.toString();

			if (cacheImage.isReferenced() == false) {
				// dispose and remove from map
				cacheImage.dispose();
				overlayCache.remove(key);
				disposed = true;
			}
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, NLS.bind(LogMessages.disposeOverlaidImage, disposed, cacheImageStr ) );
			}
		}
		return disposed;
	}

	/**
	 * Reference counted entry of the overlay cache.
	 */
	private class OverlayCacheImage {
		private String imgKey;

		private Image img;

		private int referenceCount;

		private OverlayCacheImage replaced;

		OverlayCacheImage(String key, Image image) {
			imgKey = key;
			img = image;
			referenceCount = 1;
		}

		public void incrementCount() {
			referenceCount++;
		}

		public void decrementCount() {
			// Clamped at zero, so extra decrements leave the entry unreferenced rather than
			// negative.
			if (referenceCount > 0) {
				referenceCount--;
			}
		}

		public boolean isReferenced() {
			if (referenceCount != 0) {
				return true;
			}
			return false;
		}

		public Image getImage() {
			return img;
		}

		void dispose() {
			// Disposes this image and then every image down the replaced chain, whatever their own
			// counts.
			img.dispose();
			if (replaced != null) {
				replaced.dispose();
			}
		}
		
		/**
		 * This string appears in the FINEST log messages, as [image] Reference Count [2] Key
		 * [baseGroup].
		 */
		public String toString() {
			return new StringBuilder("[")
			.append(img)
			.append("] Reference Count [")
			.append(referenceCount)
			.append("] Key [")
			.append(imgKey)
			.append("]")
			.toString();
		}

	}
	

}
