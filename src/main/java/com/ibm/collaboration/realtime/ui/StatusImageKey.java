/*
 * Bundles a base image and its string key with a status, a transparency percent and up to two
 * status extensions, and derives from them the string that getKey returns. Only the base key, the
 * status, the transparency percent and any non-null extensions go into that string. The
 * force-update, cache and offline-overlay flags travel with the key but do not change it, so two
 * keys that differ only in those flags produce the same string.
 */
package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.graphics.Image;

/**
 * Wraps the base status image, status extension info and transparency percent for the
 * purposes of calculating a unique key for the appropriate StatusImageOverlay
 */
public class StatusImageKey{

	private int status;
	private StatusExtension extension=null;
	private StatusExtension extension2=null;
	private boolean cacheImg=true;
	private boolean showOfflineOverlay;
	
	private final String baseImgKey;
	private final Image baseImg;
	
	private boolean forceUpdate;

	private int baseImgTransparencyPercent=100;
	
	/**
	 * The key is interned, so equal base keys share one String instance; a null key throws
	 * NullPointerException here.
	 */
	public StatusImageKey(Image baseImg, String key){
		this.baseImg = baseImg;
		this.baseImgKey = key.intern();
	}

	public String getBaseImgKey(){
		return this.baseImgKey;
	}

	public Image getBaseImage(){
		return baseImg;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Falls back to the other extension when only that one is set, so callers get whichever
	 * extension exists.
	 */
	public StatusExtension getStatusExtension() {
		if((extension==null) && (extension2!=null)){
			return extension2;
		}
		return extension;
	}

	public void setStatusExtension(StatusExtension extension) {
		this.extension = extension;
	}

	public StatusExtension getOtherStatusExtension() {
		return extension2;
	}

	public void setOtherStatusExtension(StatusExtension extension) {
		this.extension2 = extension;
	}

	/**
	 * Joins the parts with colons: base key online, status 1, transparency 100 and no extensions
	 * give online:1:100. Each non-null extension then adds a colon and its string form.
	 */
	public String getKey(){
		StringBuffer sb = new StringBuffer();
		sb.append(baseImgKey);
		sb.append(":");
		sb.append(status);
		sb.append(":");
		sb.append(baseImgTransparencyPercent);
		if(this.extension!=null){
			sb.append(':');
			sb.append(extension);
		}
		if(this.extension2!=null){
			sb.append(':');
			sb.append(extension2);
		}
		return sb.toString();
	}

	public boolean forceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public int getBaseImgTransparencyPercent() {
		return baseImgTransparencyPercent;
	}

	public void setBaseImgTransparencyPercent(int baseImgTransparencyPercent) {
		this.baseImgTransparencyPercent = baseImgTransparencyPercent;
	}

	public boolean cacheImg() {
		return cacheImg;
	}

	public void setCacheImg(boolean cacheforcheckOfflineStatusImage) {
		this.cacheImg = cacheforcheckOfflineStatusImage;
	}

	public boolean showOfflineOverlay() {
		return showOfflineOverlay;
	}

	public void setShowOfflineOverlay(boolean showOfflineOverlay) {
		this.showOfflineOverlay = showOfflineOverlay;
	}
	
}
