/*
 * Describes a status decoration by name, with a flag for whether it goes on top and an optional
 * image. The predefined constants carry no image, so their getImage returns null, while the public
 * constructor lets callers supply one. toString returns the name, which is how each extension is
 * identified as text.
 */
package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.graphics.Image;

public class StatusExtension {

	public static final StatusExtension EXT_ALERT_ME_WHEN = new StatusExtension(true, "alertMeWhen");
	public static final StatusExtension EXT_MOBILE = new StatusExtension(false, "mobile");		
	public static final StatusExtension EXT_EXTERNAL = new StatusExtension(false,"external");		
	public static final StatusExtension EXT_EXTERNAL_OFFLINE = new StatusExtension(false,"external-offline");
	public static final StatusExtension EXT_VOICEJAM = new StatusExtension(false,"voicejam");
	public static final StatusExtension EXT_TYPING = new StatusExtension(true,"istyping");	
	
	private Image img;
	private final boolean isOnTop;	
	private final String name;
	
	private StatusExtension(boolean isOnTop, String name) {
		this.isOnTop = isOnTop;
		this.name = name;
	}
	
	public StatusExtension(Image img, boolean isOnTop, String name) {
		this.img = img;
		this.isOnTop = isOnTop;
		this.name = name;
	}
	
	public Image getImage() {
		return img;
	}
	
	public boolean isOnTop() {
		return isOnTop;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
