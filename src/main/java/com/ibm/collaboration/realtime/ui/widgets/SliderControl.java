/*
 * A custom SWT canvas that draws a value slider, either vertical or horizontal depending on the
 * VERTICAL bit in the style it is given, and keeps its value in selection between min and max.
 * Mouse drags store the pointer coordinate in currY, and the value is updated only on the next
 * paint: onPaint records trackStart, and getSelectedHeight turns currY into a selection and a
 * filled length. Arrow keys step the value by 5 through setSelection. In high-contrast mode the
 * colours come from system colours, the sizes are scaled, and a gradient circle replaces the knob
 * image. When disposeOnFocusOut is set, the control disposes itself on focus loss, mouse exit or
 * Escape.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.DrawingUtils;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SliderControl extends Canvas 
{
  /**
   * These sizes are static, so all instances share them, and every constructor call rewrites them.
   * SLIDER_HEIGHT is the track length along the drag axis and SLIDER_WIDTH is its thickness;
   * horizontal painting swaps the two.
   */
  static int DEFAULT_HEIGHT = 64; 
  static int DEFAULT_WIDTH = 27; 
  static int SLIDER_WIDTH = 6;
  static int SLIDER_HEIGHT = 52;
  static int SLIDER_DIAMETER = 12;
  
  /**
   * The value is stored exactly as given: setSelection does not clamp it, while drags and key
   * presses clamp it to min and max.
   */
  int selection = 0;
  int max = 100;
  int min = 0;
  Color borderColor = null;
  Color bgTop = null;
  Color bgBottom = null;
  Color selected = null;
  Color slider = null;
  Color sliderTop = null;
  Color sliderBottom = null;
  /**
   * Holds the knob bounds as last painted, and mouseDown hit-tests against it. It stays empty
   * until the first paint, so no drag can start before then.
   */
  Rectangle sliderRect = new Rectangle(0, 0, 0, 0);
  int style = SWT.VERTICAL;
  boolean mouseDown = false;
  /**
   * Holds the pointer coordinate on the drag axis (y when vertical, x when horizontal) during a
   * drag. Any value above 0 makes getSelectedHeight derive the selection from it, and setSelection
   * and each key press reset it to 0.
   */
  int currY = 0;
  // Where the track begins on the drag axis, as last painted (the label image shifts it right).
  private int trackStart = 0;
  private Image sliderImage;
  private ImageDescriptor lblImage;
  /**
   * The knob size is the image bounds, or SLIDER_DIAMETER squared when no image is loaded.
   */
  private int sliderW  =0;
  private int  sliderH = 0;
  private boolean vertical = false;
  private boolean disposeOnFocusOut = false;
  
  private final static Logger logger = Logger.getLogger(SliderControl.class.getName());
  
  /**
   * Opens a demo shell holding one horizontal and one vertical slider, runs the event loop until
   * the shell is disposed, and logs any exception at WARNING.
   */
  public static void main(String[] args)
  {
    Display display = new Display();
    Shell shell = new Shell();
    try
    {
      shell.setLayout(new GridLayout());
      SliderControl widget = new SliderControl(shell, SWT.HORIZONTAL);
      widget.setDisposeOnFocusOut(false);
      widget.setBackgroundGradient(new Color(null, 219, 225, 235), new Color(null, 232, 235, 241));
      widget.setBorderColor(new Color(null, 210, 223, 239));
      widget.setSelection(100);
      SliderControl widget2 = new SliderControl(shell, SWT.VERTICAL);
      widget2.setDisposeOnFocusOut(false);
      widget2.setSelection(30);
      new Button(shell, SWT.PUSH).setText("asdf");
      
      shell.open();

      while (!shell.isDisposed())
      {
        if (!display.readAndDispatch())
          display.sleep();
      }
    }
    catch (Exception e)
    {
      if (logger.isLoggable(Level.WARNING))
          logger.log(Level.WARNING, e.getMessage(), e);
    }
  }
  
  /**
   * The canvas itself is created with SWT.NONE; the caller's style is kept only in the style field
   * and checked for VERTICAL and BORDER.
   */
  public SliderControl(Composite parent, int style) 
  {
    super(parent, SWT.NONE);
    this.style = style;
    
    boolean isHighContrast = Display.getDefault().getHighContrast();
    if (! isHighContrast) {
      borderColor = new Color(null, 127, 142, 173);
      bgTop = new Color(null, 255, 255, 255);
      bgBottom = new Color(null, 232, 232, 240);
      selected = new Color(null, 144, 176, 224);
      slider = new Color(null, 255, 255, 255);
      sliderTop = new Color(null, 255, 255, 255); 
      sliderBottom = new Color(null, 168, 200, 128);
      DEFAULT_HEIGHT = 64;
      DEFAULT_WIDTH = 27;
      SLIDER_WIDTH = 6;
      SLIDER_HEIGHT = 52;
      SLIDER_DIAMETER = 12;
    }
    else {
      // Each colour is a new Color copied from a system colour's RGB, so the dispose listener can
      // release all seven without disposing the shared system colours.
      borderColor = new Color(null, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB());
      bgTop = new Color(null, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
      bgBottom = new Color(null, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
      selected = new Color(null, Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND).getRGB());
      slider = new Color(null, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
      sliderTop = new Color(null, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB());
      sliderBottom = new Color(null, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB()); 
      // The font scale factor multiplies each base size and the int cast truncates; for example, a
      // factor of 1.5 gives 96, 40, 9, 78 and 18.
      DEFAULT_HEIGHT = (int) (64*SwtUtils.getFontScaleOffset());
      DEFAULT_WIDTH = (int) (27*SwtUtils.getFontScaleOffset());
      SLIDER_WIDTH = (int) (6*SwtUtils.getFontScaleOffset());
      SLIDER_HEIGHT = (int) (52*SwtUtils.getFontScaleOffset());
      SLIDER_DIAMETER = (int) (12*SwtUtils.getFontScaleOffset());
    }
    if ((style & SWT.VERTICAL) != 0)
    {
      // No image is loaded in high contrast, which leaves sliderImage null, so drawSliderKnob
      // draws the circle.
      if (! isHighContrast) {
        sliderImage = ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/Volume_Slider_Control_v.png").createImage();
      }
      vertical = true;
    }
    else
    {
      if (! isHighContrast) {
        sliderImage = ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images/Volume_Slider_Control.png").createImage();
      }
    }
    if (sliderImage != null) {
      Rectangle bounds = sliderImage.getBounds();
      sliderW = bounds.width;
      sliderH = bounds.height;
    }
    else {
      sliderW = SLIDER_DIAMETER;
      sliderH = SLIDER_DIAMETER;
    }
    // listeners
    this.addPaintListener(new PaintListener()
    {

      public void paintControl(PaintEvent e)
      {
        onPaint(e.gc);
      }
    });
    this.addDisposeListener(new DisposeListener()
    {

      public void widgetDisposed(DisposeEvent e)
      {
        // Also releases any colours passed to setBackgroundGradient or setBorderColor, because the
        // widget owns them once they are stored.
        if (borderColor != null && ! borderColor.isDisposed()) borderColor.dispose();
        if (bgTop != null && ! bgTop.isDisposed()) bgTop.dispose();
        if (bgBottom != null && ! bgBottom.isDisposed()) bgBottom.dispose();
        if (selected != null && ! selected.isDisposed()) selected.dispose();
        if (slider != null && ! slider.isDisposed()) slider.dispose();
        if (sliderTop != null && ! sliderTop.isDisposed()) sliderTop.dispose();
        if (sliderBottom != null && ! sliderBottom.isDisposed()) sliderBottom.dispose(); 
        if (sliderImage != null && ! sliderImage.isDisposed()) {
            sliderImage.dispose();
            sliderImage = null;
        }
      }
    });
    this.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(MouseEvent e)
      {
        // A drag starts only when the press lands inside the knob as last painted; a press
        // anywhere else on the track does nothing.
        if (sliderRect.contains(e.x, e.y))
        {
          mouseDown = true;
          if (vertical)
            currY = e.y;
          else
            currY = e.x;
        }
      }
      public void mouseUp(MouseEvent e)
      { 
        mouseDown = false; 
      }
    });
    this.addMouseMoveListener(new MouseMoveListener()
    {
      public void mouseMove(MouseEvent e)
      {
        if (mouseDown)
        {
          if (vertical)
            currY = e.y;
          else
            currY = e.x;
          // The redraw runs onPaint, and getSelectedHeight is what actually changes selection from
          // currY.
          redraw();
        }
      }
    });
    this.addKeyListener(new KeyListener()
    {

      public void keyPressed(KeyEvent e)
      {
        boolean rightToLeft = Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT ? true : false;
        
        // Under right-to-left orientation the left and right arrows swap meaning; each press moves
        // the value by 5, clamped to min and max.
        if (e.keyCode == SWT.ARROW_UP || (rightToLeft ? e.keyCode == SWT.ARROW_LEFT : e.keyCode == SWT.ARROW_RIGHT))
        {
          // Clearing currY makes getSelectedHeight use the new selection instead of a stale drag
          // position. For example, with selection 97 and max 100, 102 is not below 100, so the
          // value becomes 100.
          currY = 0;
          int selTemp = selection;
          if (selTemp + 5 < max)
            setSelection(selTemp + 5);
          else
            setSelection(max);
        }
        else if (e.keyCode == SWT.ARROW_DOWN || (rightToLeft ? e.keyCode == SWT.ARROW_RIGHT : e.keyCode == SWT.ARROW_LEFT))
        {
          currY = 0;
          int selTemp = selection;
          if (selTemp - 5 > min)
            setSelection(selTemp - 5);
          else
            setSelection(min);
        }
        else if (e.keyCode == SWT.ESC)
        {
          // Escape only closes the control in popup use; otherwise it is ignored.
          if (disposeOnFocusOut)
            dispose();
        }        
      }

      public void keyReleased(KeyEvent e)
      {
      }
    });
    this.addMouseTrackListener(new MouseTrackListener()
    {
      public void mouseEnter(MouseEvent e)
      {
      
      }
      public void mouseExit(MouseEvent e)
      {
        if (disposeOnFocusOut)
        {
          // In popup use, moving the pointer off the control closes it.
          dispose();
        }
     }
      public void mouseHover(MouseEvent e)
      {
        
      }
    });
    this.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
        // The inFocus flag decides whether drawSliderKnob draws a focus rectangle around the knob.
        inFocus = true;
        redraw();
      }

      public void focusLost(FocusEvent e)
      {
        inFocus = false;
        redraw();
        if (disposeOnFocusOut)
          dispose();
      }
    });
    this.addTraverseListener(new TraverseListener()
    {
      public void keyTraversed(TraverseEvent event)
      {
        // Setting doit lets SWT carry out these traversals. Arrow keys are not listed, so they
        // still arrive in keyPressed.
        switch (event.detail)
        {
          case SWT.TRAVERSE_ESCAPE:
          case SWT.TRAVERSE_RETURN:
          case SWT.TRAVERSE_TAB_PREVIOUS:
          case SWT.TRAVERSE_TAB_NEXT:
          case SWT.TRAVERSE_PAGE_PREVIOUS:
          case SWT.TRAVERSE_PAGE_NEXT:
            event.doit = true;
            break;
        }
      }
    });
    this.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter()
    {
      public void getValue(AccessibleControlEvent e)
      {
        // Screen readers read the current value as decimal text.
        e.result = SliderControl.this.getSelection() + "";
      }
    });
    
    
  }
  
  /**
   * This flag is declared here, but the listeners registered in the constructor also read and
   * write it.
   */
  private boolean inFocus = false;
  void onPaint(GC gc)
  {
    // The background gradient is always drawn; the outer border is drawn when the control is
    // vertical or has the BORDER style.
    Rectangle area = this.getClientArea();
    gc.setForeground(this.bgTop);
    gc.setBackground(this.bgBottom);
    gc.fillGradientRectangle(area.x, area.y, area.width, area.height, true);
    if (vertical || (this.style & SWT.BORDER) != 0 ) {
      gc.setForeground(borderColor);
      gc.drawRoundRectangle(area.x, area.y, area.width - 1, area.height - 1, 6, 6);
    }
    if (vertical)
    {
      int startX = area.x + (area.width - SLIDER_WIDTH) / 2;
      int startY = area.y + (area.height - SLIDER_HEIGHT) / 2;
      // The track start must be set before the getSelectedHeight calls below, because that method
      // measures the drag coordinate from it.
      trackStart = startY;
      gc.setBackground(selected);
      gc.fillRectangle(startX, startY, SLIDER_WIDTH, SLIDER_HEIGHT);
      gc.setBackground(slider);
      // The vertical length is measured from the top and covers the part above the value, so the
      // selected colour stays visible below the knob. For example, selection 30 of 0..100 gives 52
      // × 0.7 = 36.4, truncated to 36.
      gc.fillRectangle(startX, startY, SLIDER_WIDTH, getSelectedHeight());
      gc.setForeground(borderColor);
      gc.drawRoundRectangle(startX, startY, SLIDER_WIDTH, SLIDER_HEIGHT, 4, 4);
      // draw slider
      int x = area.x + (area.width - sliderW) / 2;
      // The knob is centred on the end of the filled part.
      int y = startY + getSelectedHeight() - sliderH / 2;
      drawSliderKnob(gc, x, y);
    }
    else{
      int startX = area.x + (area.width - SLIDER_HEIGHT) / 2;
      int startY = area.y + (area.height - SLIDER_WIDTH) / 2;
      // draw and manipulate the labelImage when it presents
      if ( lblImage != null) {
          // A fresh image is created from the descriptor on each paint and disposed straight after
          // drawing.
          Image lbl = getLblImageDesc().createImage();
          gc.drawImage(lbl, area.x + 5, area.y + (area.height - lbl.getBounds().width) / 2);
          lbl.dispose();
          // With a label, the track moves 5 pixels right of its centred position.
          startX = area.x + 5 + (area.width - SLIDER_HEIGHT) / 2;
      }
      trackStart = startX;
      
      gc.setBackground(slider);
      gc.fillRectangle(startX, startY, SLIDER_HEIGHT, SLIDER_WIDTH);
      gc.setBackground(selected);
      // The horizontal fill runs from the left edge, so selection 100 of 0..100 fills all 52
      // pixels.
      gc.fillRectangle(startX, startY + 1, getSelectedHeight(), SLIDER_WIDTH - 1);
      gc.setForeground(borderColor);
      gc.drawRoundRectangle(startX, startY, SLIDER_HEIGHT, SLIDER_WIDTH, 4, 4);
      // draw slider
      int x = startX + getSelectedHeight() - sliderW / 2;
      int y = area.y + (area.height - sliderH) / 2;
      drawSliderKnob(gc, x, y);
    }
    
  }
  void drawSliderKnob(GC gc, int x, int y) {
    // The circle is drawn in high contrast or when no image is loaded. A clipping region limits
    // the gradient fill to the circle, then clipping is reset and the region disposed before the
    // outline is drawn.
    if (Display.getDefault().getHighContrast() || sliderImage == null) {
      Region region = new Region();
      int[] circle = DrawingUtils.getCircle(x + (SLIDER_DIAMETER/2), y + (SLIDER_DIAMETER/2), SLIDER_DIAMETER/2);
      region.add(circle);
      gc.setClipping(region);
      gc.setForeground(sliderTop);
      gc.setBackground(sliderBottom);
      gc.fillGradientRectangle(x, y, SLIDER_DIAMETER, SLIDER_DIAMETER, true);
      gc.setClipping((Region)null);
      region.dispose();
      gc.setForeground(borderColor);
      gc.drawPolygon(circle);
    }
    else {
      gc.drawImage(sliderImage, x, y);
    }
    // Each paint refreshes the hit area that mouseDown uses to start a drag.
    sliderRect = new Rectangle(x, y, sliderW, sliderH);
    if (inFocus) {
      gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
      gc.drawFocus(sliderRect.x, sliderRect.y, sliderRect.width, sliderRect.height);
    }
  }
  /**
   * Both size hints are ignored. A vertical slider is DEFAULT_WIDTH × DEFAULT_HEIGHT and a
   * horizontal one swaps these. A label 16 pixels wide gives a horizontal width of 64 + 16 + 15 =
   * 95 at unscaled sizes.
   */
  @Override
  public Point computeSize(int wHint, int hHint, boolean changed)
  {
    Point size = new Point(0, 0);
    if (vertical)
    {
      size.x = DEFAULT_WIDTH;
      size.y = DEFAULT_HEIGHT;
    }
    else 
    {
        if ( lblImage != null) {
            Image lbl = getLblImageDesc().createImage();
            size.x = DEFAULT_HEIGHT + lbl.getBounds().width + 15;/*15 pixels between label and slider*/
            lbl.dispose();
        }
        else
            size.x = DEFAULT_HEIGHT;
      size.y = DEFAULT_WIDTH;
    }
    return size;
  }
  public Point computeSize(int wHint, int hHint)
  {
    return computeSize(wHint, hHint, true);
  }
  /**
   * Resets any drag position so the next paint shows this value. A redraw happens only if the
   * widget is not disposed, and while it has focus, accessibility focus is re-sent to the control
   * itself.
   */
  public void setSelection(int sel)
  {
    currY = 0;
    selection = sel;
    if (! isDisposed())
    {
      redraw();
      if (inFocus)
        getAccessible().setFocus(ACC.CHILDID_SELF);
    }
  }
  /**
   * Neither bound setter redraws the control or adjusts the current selection.
   */
  public void setMaximum(int max)
  {
    this.max = max;
  }
  public void setMinimum(int min)
  {
    this.min = min;
  }
  /**
   * Returns the filled length in pixels, from the top for vertical and from the left for
   * horizontal; while currY > 0 it also updates the selection from the drag position, taken from
   * the start of the track.
   */
  int getSelectedHeight()
  {
    // For a vertical slider with trackStart 6, length 52 and range 0..100, currY 32 gives (26 /
    // 52) × 100 = 50, so selection becomes 100 − 50 = 50 and 26 is returned. The int cast
    // truncates toward zero.
    if (currY > 0)
    {
      if (vertical)
        selection = max - (int)(((double)(currY - trackStart) / SLIDER_HEIGHT) * (max - min));
      else
        selection = min + (int)(((double)(currY - trackStart) / SLIDER_HEIGHT) * (max - min));
      // Out-of-range values are clamped and then fall through to the calculation from the value;
      // an in-range value returns the pointer's pixel position on the track directly.
      if (selection < min)
      {
        // For example, a vertical currY of 2 gives −7, so selection becomes 107, is clamped to
        // 100, and the length is then recomputed from the value as 0.
        selection = min;
      }
      else if (selection > max)
      {
        selection = max;
      }
      else
        return currY - trackStart;
    }
    // The vertical length counts from the top: (max − selection) / (max − min) of SLIDER_HEIGHT,
    // for example 52 × 0.7 → 36 for selection 30. A horizontal slider takes the complement, so the
    // same selection fills 16 pixels from the left.
    int height = (int)(SLIDER_HEIGHT * ((double)(max - selection) / (max - min)));
    if (! vertical)
      height = SLIDER_HEIGHT - height;
    return height;
  }
  public int getSelection()
  {
    return selection;
  }
  public void setDisposeOnFocusOut(boolean onFocusOut)
  {
    this.disposeOnFocusOut = onFocusOut;
  }
  /**
   * Takes ownership of both colours. In high contrast it disposes them at once and keeps the
   * system-based colours. Otherwise it disposes the previous pair and stores the new one, which
   * the dispose listener releases later. It does not redraw.
   */
  public void setBackgroundGradient(Color top, Color bottom)
  {
    if (Display.getDefault().getHighContrast()) {
      top.dispose();
      bottom.dispose();
      return;
    }
    if (this.bgTop != null)
    {
      this.bgTop.dispose();
      this.bgTop = null;
    }
    this.bgTop = top;
    if (this.bgBottom != null)
    {
      this.bgBottom.dispose();
      this.bgBottom = null;
    }
    this.bgBottom = bottom;
  }
  /**
   * Has the same ownership rule as setBackgroundGradient: the colour passed in is disposed in high
   * contrast, or else it replaces the old border colour, which is disposed.
   */
  public void setBorderColor(Color color)
  {
    if (Display.getDefault().getHighContrast()) {
      color.dispose();
      return;
    }
    if (this.borderColor != null)
    {
      this.borderColor.dispose();
      this.borderColor = null;
    }
    this.borderColor = color;
  }
  
  /**
   * Only horizontal painting and computeSize use the label, and setting it neither redraws nor
   * re-lays out the control.
   */
  public void setLblImage(ImageDescriptor lblImage) {
      this.lblImage = lblImage;
  }
  
  /**
   * Returns the descriptor after SwtUtils scales it when SwtUtils reports high contrast; otherwise
   * it returns the stored descriptor unchanged.
   */
  public ImageDescriptor getLblImageDesc() {
      ImageDescriptor lblImage = null;
      
      lblImage = this.lblImage;
      if ( SwtUtils.usingHighContrast()) {
          return SwtUtils.getScaledImageDescriptor( lblImage);
      }
      return lblImage;
  }
}
