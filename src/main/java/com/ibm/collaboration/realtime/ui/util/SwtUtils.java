package com.ibm.collaboration.realtime.ui.util;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.BidiUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

/**
 * SWT helpers shared by the controls.
 */
public class SwtUtils {

	private static final float BASE_DPI = 96f;

	public static boolean usingHighContrast() {
		return Display.getDefault().getHighContrast();
	}

	/**
	 * @return the screen's scale against the 96 DPI the images are drawn for (1.0 at 96 DPI)
	 */
	public static float getFontScaleOffset() {
		// Only the vertical DPI counts: e.g. 144 DPI gives 1.5, 120 DPI gives 1.25.
		return Display.getDefault().getDPI().y / BASE_DPI;
	}

	/**
	 * @return the image scaled by getFontScaleOffset, or the descriptor itself at scale 1
	 */
	public static ImageDescriptor getScaledImageDescriptor(ImageDescriptor descriptor) {
		float scale = getFontScaleOffset();
		// A null descriptor passes through unchanged.
		if (descriptor == null || scale == 1f) {
			return descriptor;
		}
		// The image data at 100% zoom, scaled below.
		ImageData data = descriptor.getImageData(100);
		// E.g. a 16x16 image at scale 1.5 becomes 24x24; at 1.25 it becomes 20x20.
		return ImageDescriptor.createFromImageData(data.scaledTo(Math.round(data.width * scale), Math.round(data.height * scale)));
	}

	/**
	 * @return whether the platform can show right-to-left text
	 */
	public static boolean isBidiCapable() {
		return BidiUtil.isBidiPlatform();
	}

	/**
	 * @return whether the UI runs right to left
	 */
	public static boolean isRunningBidiUI() {
		return Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT;
	}

	public static void centerShell(Shell parentShell, Shell s) {
		// Without a parent, the shell is centred on the primary monitor's client area.
		Rectangle area = parentShell != null ? parentShell.getBounds() : s.getDisplay().getPrimaryMonitor().getClientArea();
		Point size = s.getSize();
		// E.g. an area at x 0, 1000 wide, and a shell 400 wide give x 300; a shell bigger than the
		// area starts before the area's edge.
		s.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}

	public static String removeMnemonic(String text) {
		return text != null ? LegacyActionTools.removeMnemonics(text) : null;
	}

	/**
	 * @return the tool tips (or texts) of the selected items, as a screen reader names the tool
	 *         bar's current tool
	 */
	public static String getAccessibleTextFromSToolBar(SToolBar bar) {
		// Stays empty when no item is selected.
		StringBuffer text = new StringBuffer();
		SToolItem[] items = bar.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getSelection()) {
				String name = items[i].getToolTipText();
				// An empty tool tip falls back to the item's text.
				if (name == null || name.length() == 0) {
					name = items[i].getText();
				}
				// Names are joined with a comma, e.g. Bold, Italic.
				if (text.length() > 0) {
					text.append(", ");
				}
				text.append(name);
			}
		}
		return text.toString();
	}

	public static void selectAll(Browser browser) {
		browser.execute("document.execCommand('selectAll');");
	}

	/**
	 * @return whether focusControl is, or lies inside, the control that comes just before control
	 *         in its parent's tab order
	 */
	public static boolean isPreviousChild(Control focusControl, Control control) {
		Composite parent = control.getParent();
		if (focusControl == null || parent == null) {
			return false;
		}
		Control[] tabList = parent.getTabList();
		// Starts at 1: the first control in the tab order has no previous one; a control absent
		// from the tab list gives false.
		for (int i = 1; i < tabList.length; i++) {
			if (tabList[i] == control) {
				// Walks up from the focus control to the parent, so a focused descendant of the
				// previous control counts too.
				for (Control c = focusControl; c != null && c != parent; c = c.getParent()) {
					if (c == tabList[i - 1]) {
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}
}
