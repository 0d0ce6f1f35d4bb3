package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Shell;

/**
 * A custom title bar drawn on a canvas. It shows an icon, the title and a close
 * button; dragging it moves the parent shell.
 */
public class TitleBar extends Canvas {

	Image icon = null;
	String title = null;

	private static final int GAP = 5; // n pixels between elements
	private static final int PAD = 6; // pad size around edges
	private static final int CLOSE_RECT_EDGE = 16; // pixel width/height of button

	private static final int BUTTON_NONE = 0;
	private static final int BUTTON_HOVER = 1;
	private static final int BUTTON_ARMED = 2;

	boolean buttonArmed = false;
	int buttonState = BUTTON_NONE;

	Rectangle closeRect = new Rectangle(0, 0, 0, 0);
	Rectangle lastCloseRect = new Rectangle(0, 0, 0, 0);

	Rectangle iconRect = new Rectangle(0, 0, 0, 0);
	Rectangle lastIconRect = new Rectangle(0, 0, 0, 0);
	Rectangle textRect = new Rectangle(0, 0, 0, 0);
	Rectangle lastTextRect = new Rectangle(0, 0, 0, 0);
	Rectangle clientRect = new Rectangle(0, 0, 0, 0);
	Rectangle lastClientRect = new Rectangle(0, 0, 0, 0);
	boolean movingWindow = false;
	Point startShellLocation = new Point(0, 0);
	Point startMousePoint = new Point(0, 0);

	/**
	 * 
	 * @param parentShell
	 *            The parent shell of the title bar, i.e. the shell that host the
	 *            canvas
	 * @param flags
	 *            There are no flags needed -- use SWT.NONE
	 */
	public TitleBar(Shell parentShell, int flags) {
		super(parentShell, flags);

		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent ev) {
				onPaint(ev);
			}
		});

		this.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent ev) {

				Point mousePoint = new Point(ev.x, ev.y);

				if (closeRect.contains(mousePoint)) {
					handleMouseMove(BUTTON_HOVER);
				} else {
					handleMouseMove(BUTTON_NONE);
				}
			}
		});

		this.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent ev) {
				handleMouseMove(BUTTON_NONE);
			}
		});

		this.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent ev) {
				handleMouseDown(ev);
			}

			public void mouseUp(MouseEvent ev) {
				handleMouseUp(ev);
			}
		});
	}

	/**
	 * Called for both hover changes and drags; while a drag is active the button state is ignored
	 * and the shell follows the cursor instead.
	 */
	private void handleMouseMove(int eventButtonState) {
		if (movingWindow) {
			Point currentMousePoint = getDisplay().getCursorLocation();

			Point shellLocation = new Point(0, 0);
			// Uses screen coordinates from the display, not event coordinates, because moving the
			// shell shifts the canvas under the mouse. Example: shell at (100,50), pressed at
			// (300,60), now at (320,75) gives (120,65).
			shellLocation.x = startShellLocation.x + (currentMousePoint.x - startMousePoint.x);
			shellLocation.y = startShellLocation.y + (currentMousePoint.y - startMousePoint.y);

			getShell().setLocation(shellLocation);
		} else {
			// Repaints only when the state changes, so plain mouse motion over the bar does not
			// redraw on every event.
			if (eventButtonState != this.buttonState) {
				this.buttonState = eventButtonState;

				GC gc = new GC(this);
				this.redrawElements(gc);
				gc.dispose();
			}
		}
	}

	private void handleMouseDown(MouseEvent ev) {
		Point mousePt = new Point(ev.x, ev.y);
		// A press on the button arms it; any other press starts a window drag from the current
		// shell location.
		if (closeRect.contains(mousePt)) {
			this.buttonArmed = true;

			this.buttonState = BUTTON_ARMED;

			GC gc = new GC(this);
			this.redrawElements(gc);
			gc.dispose();
		} else {
			this.movingWindow = true;
			startShellLocation = getShell().getLocation();
		}

		// Recorded on both branches; only a drag reads it.
		startMousePoint = getDisplay().getCursorLocation();
	}

	private void handleMouseUp(MouseEvent ev) {
		Point mousePt = new Point(ev.x, ev.y);
		// The shell closes only when the release lands on the button, whether or not the press
		// started there.
		if (closeRect.contains(mousePt)) {
			this.buttonState = BUTTON_HOVER;

			GC gc = new GC(this);
			this.redrawElements(gc);
			gc.dispose();

			this.getShell().dispose();
		} else {
			// After a drag no repaint is needed; otherwise the hover highlight is cleared.
			if (!this.movingWindow) {
				this.buttonState = BUTTON_NONE;
				GC gc = new GC(this);
				this.redrawElements(gc);
				gc.dispose();
			}
		}

		// Both flags are reset on every release so the next move is not treated as a drag.
		this.movingWindow = false;
		this.buttonArmed = false;
	}

	/**
	 * Sets an icon for the title bar. This icon shows before the text.
	 * 
	 * @param icon
	 *            the image to use in the title bar
	 */
	public void setIcon(Image icon) {
		// A null icon is ignored, so an icon once set cannot be cleared through this method.
		if (icon == null)
			return;
		this.icon = icon;
		this.redraw();
	}

	/**
	 * Sets a title for the title bar. This text is shown after the icon
	 * 
	 * @param title
	 *            the text to use in the title bar
	 */
	public void setTitle(String title) {
		this.title = title;
		// Clears any tooltip left by a previously shortened title; painting sets it again if the
		// new title overflows.
		this.setToolTipText("");

		this.redraw();
	}

	/**
	 * Preferred size: icon plus GAP, text plus GAP, close button, and padding of 6 on each side.
	 * Example: 16-pixel icon, 80-pixel text, 16-pixel button gives 16+5+80+5+16+12 = 134 wide.
	 */
	private Point getTotalSize(GC gc, String title) {
		Point totalSize = new Point(0, 0);
		if (this.icon != null) {
			totalSize.x += this.icon.getBounds().width;
			totalSize.x += TitleBar.GAP;
			totalSize.y += this.icon.getBounds().height;
		}

		if (title != null && title.length() > 0) {

			Point lTextSize = gc.textExtent(title);
			totalSize.x += lTextSize.x;
			totalSize.y = Math.max(totalSize.y, lTextSize.y);

			totalSize.x += TitleBar.GAP;
		} else {
			// With no title the height still covers one line of the current font, so the bar does
			// not collapse.
			totalSize.y = Math.max(totalSize.y, gc.getFontMetrics().getHeight());
		}

		// Include space for the close button:
		totalSize.x += TitleBar.CLOSE_RECT_EDGE;
		totalSize.y = Math.max(totalSize.y, TitleBar.CLOSE_RECT_EDGE);

		// Include the padding on both sides:
		totalSize.x += (2 * TitleBar.PAD);
		totalSize.y += (2 * TitleBar.PAD);
		return totalSize;
	}

	private void onPaint(PaintEvent ev) {
		redrawElements(ev.gc);
	}

	private void redrawElements(GC gc) {
		// Calculate the needed bounding rectangles:
		this.clientRect = getClientArea();

		// Nothing is drawn while the canvas has no size, for instance before layout.
		if (this.clientRect.width == 0 || this.clientRect.height == 0)
			return;

		String displayText = this.title;
		int maxXpos = this.clientRect.width; // the available width for icon, text and close button
		int xPos = TitleBar.PAD;
		int yPos = TitleBar.PAD;

		// Draw the gradient:
		if (!SwtUtils.usingHighContrast()) {
			gc.setForeground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_FROM"));
			gc.setBackground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_TO"));
			gc.fillGradientRectangle(this.clientRect.x, this.clientRect.y, this.clientRect.width,
					this.clientRect.height, true);
		}

		// Draw a dark separator, and a highlight line underneath:
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.drawLine(0, this.clientRect.height - 2, this.clientRect.width, this.clientRect.height - 2);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
		gc.drawLine(0, this.clientRect.height - 1, this.clientRect.width, this.clientRect.height - 1);

		// Draw the icon:
		if (this.icon != null) {
			Rectangle iconBounds = this.icon.getBounds();

			// Centres the icon vertically; clamped to 0 so a taller icon starts at the top instead
			// of being shifted up.
			int yIconOffset = Math.max(0, (this.clientRect.height - iconBounds.height) / 2);
			gc.drawImage(this.icon, xPos, this.clientRect.y + yIconOffset);

			xPos += iconBounds.width;
			xPos += TitleBar.GAP;
		}
		// Draw the text:
		boolean isOverflowing = false;
		// First, we have to test to see if we are overflowing:
		if (this.getTotalSize(gc, displayText).x > maxXpos) {
			isOverflowing = true;
		}

		if (isOverflowing) {
			// Not enough space!
			// We are overflowing. Need a shorter string
			displayText = this.shortenText(gc, this.title, (maxXpos - TitleBar.PAD - xPos - TitleBar.GAP
					- TitleBar.CLOSE_RECT_EDGE - TitleBar.PAD));

			this.getTotalSize(gc, displayText);
		}

		// Show the full title as tooltip when it was shortened
		if (isOverflowing) {

			super.setToolTipText(this.title);
		}

		// Now we are ready to draw the text
		if (displayText != null) {
			gc.getFontMetrics().getHeight();

			gc.setForeground(getForeground());
			gc.drawText(displayText, xPos, yPos + 1, true);

			xPos += TitleBar.GAP;
		}

		drawCloseButton(gc, clientRect);
		gc.setForeground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_TO"));
		// Twice the client height puts the lower rounded corners out of view, so only the top
		// corners appear rounded.
		gc.drawRoundRectangle(this.clientRect.x, this.clientRect.y, this.clientRect.width, this.clientRect.height * 2,
				16, 16);
	}

	private void drawCloseButton(GC gc, Rectangle clientRect) {
		// The button sits PAD plus one pixel from the right edge; its rectangle is rebuilt on
		// every paint, so hit tests follow the latest layout.
		this.closeRect = new Rectangle((clientRect.width - TitleBar.PAD - TitleBar.CLOSE_RECT_EDGE - 1), 5,
				TitleBar.CLOSE_RECT_EDGE, TitleBar.CLOSE_RECT_EDGE);

		// Draw the background of the button:
		gc.drawImage(ImageCache.getImage("images/ST_Close_x_h2.png"), this.closeRect.x, this.closeRect.y);

		// The hover image is drawn over the base image in both hover and armed states.
		if (this.buttonState == BUTTON_HOVER || this.buttonState == BUTTON_ARMED) {
			gc.drawImage(ImageCache.getImage("images/ST_Close_x_h1.png"), this.closeRect.x, this.closeRect.y);
		}
	}

	/**
	 * Drops characters from the end until the rest plus "..." is narrower than maxedLength. If
	 * nothing fits, i reaches 0 and the result is just "...".
	 */
	private String shortenText(GC gc, String text, int maxedLength) {

		if (text == null) {
			return null;
		}

		int ellipsisWidth = gc.textExtent("...").x;
		for (int i = text.length(); i >= 0; i--) {
			String subString = text.substring(0, i);
			if (gc.textExtent(subString).x + ellipsisWidth < maxedLength) {
				text = subString + "...";
				break;
			}
		}
		return text;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// A temporary GC measures the text with the current font; wHint and hHint are not used.
		GC gc = new GC(this);
		Point totalPt = this.getTotalSize(gc, title);
		gc.dispose();
		return totalPt;
	}

}
