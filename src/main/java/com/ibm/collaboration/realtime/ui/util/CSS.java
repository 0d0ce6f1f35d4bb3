/*
 * Builds a small CSS string with text direction, swapped alignment classes, the first shell's
 * background colour and its font, and caches it in a static field. getCSS reads SWT widgets, so it
 * runs on the display thread. getSystemColorsAndFontsToCss posts it there with asyncExec and
 * blocks on a lock until the posted task notifies.
 */
package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * CSS utility to sync same theme color and font in SWT to CSS format
 */
public class CSS {

  private static final Logger logger = Logger.getLogger(CSS.class.getName());
  /**
   * Null until getCSS first succeeds; each later getCSS call overwrites it.
   */
  private static String value = null;

  /**
   * The notify sits in finally, so a waiting caller wakes even when getCSS throws. A null lock
   * just posts the work.
   */
  public static void cacheSystemColorAndFont(final Object lock) {
    Display display = DisplayLoop.getDisplay();
    display.asyncExec(new Runnable() {
      public void run() {
        try {
          getCSS(); // force init value
        } catch (Exception e) {
          if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, "", e);
          }
        } finally {
          if (lock != null) {
            synchronized (lock) {
              lock.notify();
            }
          }
        }
      }
    });
  }

  public static void getSystemColorsAndFontsToCss(PrintWriter out)
    throws IOException {
    out.print(getSystemColorsAndFontsToCss());
  }

  /**
   * Returns the cached string at once when present. If getCSS fails, value stays null and this
   * returns null after the wake-up.
   */
  public static String getSystemColorsAndFontsToCss() {
    if (value != null) {
      return value;
    }

    Object lock = new Object();
    try {
      // posted while the lock is held, so that its notify cannot come before the wait
      synchronized (lock) {
        cacheSystemColorAndFont(lock);
        if (value == null) {
          lock.wait();
        }
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      if (logger.isLoggable(Level.WARNING)) {
        logger.log(Level.WARNING, "", e);
      }
    }

    return value;
  }

  public static String getCSS() {
    String ALIGN_LEFT = "left";
    String ALIGN_RIGHT = "right";
    String DIR = "ltr";

    Display display = DisplayLoop.getDisplay();
    // Needs at least one shell on the display; its background and first font data drive the
    // generated rules.
    final Shell primary = display.getShells()[0];

    // background color of the primary shell
    Color bg = primary.getBackground();

    // font of the primary shell
    FontData font = primary.getFont().getFontData()[0];
    String fontName = font.getName();
    int fontSizeInt = font.getHeight();

    // Right-to-left swaps the two alignment classes, so alignLeft emits right and alignRight emits
    // left.
    if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
        DIR = "rtl";
        ALIGN_RIGHT = "left";
        ALIGN_LEFT = "right";
    }
    
    // For Korean the font family becomes sans-serif and the size grows by one point, e.g. 9
    // becomes 10.
    if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
      fontName = "sans-serif"; // Korean fonts
      fontSizeInt = fontSizeInt + 1;
    }

    // On Mac the point size drops by four, applied after any Korean adjustment.
    if (OSUtils.isMac()) {
      fontSizeInt = fontSizeInt - 4;
    }

    value = ".bodyDir { direction: " + DIR + ";}"
            + " .alignRight{text-align: "+ ALIGN_RIGHT +";}  .alignLeft{text-align: "+ ALIGN_LEFT +";}" +
            " .eclipseDefaultBGColor{ background: rgb(" + bg.getRed() + ", " + bg.getGreen() + ", " + bg.getBlue() + "); }" +
            " .fontSettings {font-family: " + fontName + "; font-size: " + fontSizeInt + "pt;}";

    if (logger.isLoggable(Level.FINE)) {
      logger.fine("run: CSS: " + value);
    }

    return value;
  }
}
