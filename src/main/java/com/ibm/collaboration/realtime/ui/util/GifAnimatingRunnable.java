package com.ibm.collaboration.realtime.ui.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * TimerTask that draws GIF frames onto a canvas through an off-screen buffer, honouring each
 * frame's delay and disposal method.
 */
public class GifAnimatingRunnable extends TimerTask {

  // Frames of the animation
  private ImageData frames[];
  private int currentFrameNumber = 0;
  private boolean drawing = true;

  // Hint the animator about the size of the container
  private int height;
  private int width;

  private Display display;
  private Color backgroundColor;
  private Canvas theCanvas;

  // Buffering objects
  private Image offScreenImage = null;
  private GC offScreenGC = null;
  private Image currentImage;

  private ImageLoader loader ;
  
  // GC of the canvas onto which the final image is drawn
  private GC imageCanvasGC = null;

  public int xpos = 0;
  public int ypos = 0;
 
  private String file;

  private boolean setup = false;
  
private static final Logger logger = Logger.getLogger(GifAnimatingRunnable.class.getName());
  
/**
 * Animating runnable that takes in a GIF file name along with its respective canvas control
 * 
 * @param file
 * @param display
 * @param theCanvas
 * @param xpos
 * @param ypos
 */
  public GifAnimatingRunnable(String file, Display display, Canvas theCanvas, int xpos, int ypos) {
	  this.file = file;
    	this.display = display;
    	this.theCanvas = theCanvas;
    	this.xpos = xpos;
    	this.ypos = ypos;
    	this.loader = new ImageLoader();	
    }
  
  public GifAnimatingRunnable(ImageData imageData[], Display display, Canvas theCanvas, ImageLoader loader) {
    	this.height = loader.logicalScreenHeight;
    	this.width = loader.logicalScreenWidth;	
    	this.frames = imageData;	
    	this.display = display;
    	this.theCanvas = theCanvas;
    	this.loader = loader;
    	initializeStuffThatNeedsUIThread();
    	inited = initialize();
    	
    }
  
  public GifAnimatingRunnable(ImageData imageData[], Display display, Canvas theCanvas, ImageLoader loader, int xpos, int ypos) {
  	this.height = loader.logicalScreenHeight;
  	this.width = loader.logicalScreenWidth;	
  	this.frames = imageData;	
  	this.display = display;
  	this.theCanvas = theCanvas;
  	this.loader = loader;
  	this.xpos = xpos;
  	this.ypos = ypos;
  	initializeStuffThatNeedsUIThread();
  	inited = initialize();
  }
  
  

  public GifAnimatingRunnable(ImageData imageData[], Display display, Canvas theCanvas, int height, int width, int xpos, int ypos) {
    	this.height = height;
    	this.width = width;	
    	this.frames = imageData;	
    	this.display = display;
    	this.theCanvas = theCanvas;
    	this.loader = new ImageLoader();
    	this.xpos = xpos;
    	this.ypos = ypos;
    	initializeStuffThatNeedsUIThread();
    	inited = initialize();
    	
    }
  
  /**
   * Leaves every field unset; setup must be called before the task is scheduled.
   */
  public GifAnimatingRunnable() {
	  
  }
  
  public GifAnimatingRunnable(String file, Canvas theCanvas, int xpos, int ypos){
	  this.file = file;
	  this.theCanvas = theCanvas;
	  this.loader = new ImageLoader();	
	  this.display = Display.getDefault();
	  this.xpos = xpos;
	  this.ypos = ypos;
	  
  }
  
  /**
   * Only the first call sets file, canvas and loader; later calls just move the drawing position.
   */
  public void setup(String file, Canvas theCanvas, int xpos, int ypos) {
	  // just in case the users uses this to set up the objects twice or more,
	  // only set the necessary Swt objects once
	  if ( !setup ) {
		  this.file = file;
		  this.theCanvas = theCanvas;
		  this.loader = new ImageLoader();	
		  this.display = Display.getDefault();
		  setup = true;
	  }

	  this.xpos = xpos;
	  this.ypos = ypos;  
  }
  

  /**
   * Test harness; the GIF paths point at a local workspace.
   */
  public static void main(String[] args) {
	  
	  try {
	  
	    Display display = new Display ();
	    
	    Shell shell = new Shell(display);
	    shell.setSize(300,400);
	    shell.setLayout(new FillLayout());
	    CLabel label = new CLabel(shell, SWT.BORDER);
	    CLabel label2 = new CLabel(shell, SWT.BORDER);
	    label2.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
	    
	    ImageLoader loader = new ImageLoader();
	    ImageLoader loader2 = new ImageLoader();
	    ImageLoader loader3 = new ImageLoader();
	    
	    ImageData[] imageData = loader.load("C:\\stuff\\workspaces\\m6\\com.ibm.collaboration.realtime.palettes\\smileys\\EmoticonCrying.gif");
	    ImageData[] imageData2 = loader2.load("C:\\stuff\\workspaces\\m6\\com.ibm.collaboration.realtime.palettes\\smileys\\EmoticonTongue.gif");
	    ImageData[] imageData3 = loader3.load("C:\\stuff\\workspaces\\m6\\com.ibm.collaboration.realtime.palettes\\smileys\\EmoticonWink.gif");
	    
	    String thumbsUpFile = "C:\\stuff\\workspaces\\m6\\com.ibm.collaboration.realtime.palettes\\smileys\\EmoticonThumbsUp.gif";
	
	    shell.open();
	    
	    Timer t = new Timer();
	    GifAnimatingRunnable r1 = new GifAnimatingRunnable(imageData, display, label, loader, 100, 100);
	    GifAnimatingRunnable r2 = new GifAnimatingRunnable(imageData2, display, label2, loader2, 0, 100);
	    t.schedule(r1, 0, 10); 
	    t.schedule(r2, 0, 10); 
	    t.schedule(new GifAnimatingRunnable(imageData3, display, label, loader3, 50, 100), 0, 10); 
	   
	    t.schedule(new GifAnimatingRunnable(thumbsUpFile, label, 75, 100), 0, 10); 
	    
	    while (!shell.isDisposed()) {
	      if (!shell.getDisplay().readAndDispatch()) shell.getDisplay().sleep();
	    }
	    t.cancel();
	  } catch (Exception e) {
		  
		  if(logger.isLoggable(Level.WARNING))
			   logger.log(Level.WARNING, e.getMessage(), e);
	  }
  }
  
   
  int currentFrameDelay = 10;
  int currentDelay = 10;
  boolean inited = false;
  public boolean isVisible = false;
  public void run() {
	  // On carbon the work is done synchronously on the UI thread; elsewhere it runs on the timer
	  // thread.
	  if (SWT.getPlatform().equals("carbon")) {
		  display.syncExec(new Runnable() {
			  public void run() {
				  runInternal();		  }
			  
		  });
	  }
	  else{
		  runInternal();
	  }
	  
  }
  private void runInternal() {
	  if (!inited) {
		  try {
			  initializeStuffThatNeedsUIThread();
			  // This local shadows the field, which is set to true after the block; a failed or
			  // throwing initialization cancels the task instead.
			  boolean inited = initialize();
			  if (!inited) {
				  cancel();
				  AnimatedGifTimer.cancelTask(theCanvas, this);
				  return;
			  }
		  }
		  catch (Throwable t) {
			  if(logger.isLoggable(Level.WARNING))
				   logger.log(Level.WARNING, t.getMessage(), t);
			  cancel();
			  AnimatedGifTimer.cancelTask(theCanvas, this);
			  return;
		  }
		  inited = true;
	  }
	  
	  // Each tick adds 10 ms until currentDelay equals the frame delay; a 250 ms frame draws after
	  // 24 skipped ticks when scheduled every 10 ms.
	  if (currentDelay != getFrameDelayinMs() ) {
		  currentDelay += 10;
		  return;
	  }
	  
	  if (isDrawing() && isVisible) {
		  drawNextFrame();
	  } else {
		  // When not drawing or not visible, the canvas is only asked to repaint.
		  Display.getDefault().asyncExec(new Runnable() {
			  
			  public void run() {
				  theCanvas.redraw();
			  }
		  });
	  } 
	  
	  
  }
  
  /**
   * GC creation and widget access must happen on the UI thread, hence syncExec; disposing the
   * canvas cancels this task.
   */
  private void initializeStuffThatNeedsUIThread() {
	  Runnable initializer = new Runnable() {
		  public void run() {
			  backgroundColor = theCanvas.getBackground();
			  imageCanvasGC = new GC(theCanvas);
			  theCanvas.addDisposeListener( new DisposeListener() {
				  
	    		public void widgetDisposed(DisposeEvent e) {
	    			cancel();
	    			AnimatedGifTimer.cancelTask(theCanvas, GifAnimatingRunnable.this);
	    			
				}
	    	});
		  }
	  };
	  display.syncExec(initializer);  
  }
  
  /**
   * With delayTime 5 the result is 100, not 50; delayTime 25 gives 250.
   */
  private long getFrameDelayinMs() {
    // The time is in hundredths of a second in the file, so multiply by 10 for milliseconds; at least 100 ms
	  return Math.max(100, frames[currentFrameNumber].delayTime * 10);
  }
  
  /**
   * This method controls whether or not the canvas will 
   * redraw the next image in the set of frames.
   * 
   * @return boolean
   * Returns true if the canvas will draw the next frame of animation.
   */
  public synchronized boolean isDrawing() { return drawing; }
  
  /** 
   * This method controls whether or not the canvas will 
   * redraw the next image in the set of frames.
   * 
   * This call can be used to stop the animation.
   */ 
  public synchronized void stopDrawing() { 
	this.drawing = false; 
  }
  
  /**
   * This method takes the current frame and disposes of the 
   * state required for <code>disposalMethod</code> value
   * for the current frame.
   *
   */
  private void eraseFrame()  {  
    
	  // If the disposal method is RESTORE_TO_BACKGROUND then erase
    // the old image by filling the GIF area with the 
    // background color.
    if ( frames[currentFrameNumber].disposalMethod == SWT.DM_FILL_BACKGROUND ) {    
      
    	// Set the background color based on the colour specified in the GIF.
      Color bgColor = null;
      
      // Create a background colour only if the GIF defines a background pixel.
      int gifBgColor = loader.backgroundPixel;
      // -1 means the GIF defines no background pixel, so the canvas background is used.
      if ( gifBgColor != -1 ) {
  		  RGB bg = frames[currentFrameNumber].palette.getRGB(gifBgColor);
        bgColor = new Color(null,bg);
      }
      
      try { 
        
    	  offScreenGC.setBackground(bgColor != null ? bgColor : backgroundColor);
        offScreenGC.fillRectangle(frames[currentFrameNumber].x,frames[currentFrameNumber].y,frames[currentFrameNumber].width,frames[currentFrameNumber].height);    
      
      } finally {
      	// The temporary colour is released even if filling fails.
      	if ( bgColor!= null )
      		bgColor.dispose();
      }
      
    } else 
      // If the disposal method is RESTORE_TO_PREVIOUS then draw
      // the current image again.
      if ( frames[currentFrameNumber].disposalMethod == SWT.DM_FILL_PREVIOUS )
        offScreenGC.drawImage(currentImage, 0, 0, frames[currentFrameNumber].width, frames[currentFrameNumber].height, frames[currentFrameNumber].x, frames[currentFrameNumber].y, frames[currentFrameNumber].width, frames[currentFrameNumber].height); 
      else
        // If DisposalMethod is DM_FILL_NONE or DM_UNSPECIFIED, keep
        // the current image drawn in the buffer.
        if ( ( frames[currentFrameNumber].disposalMethod == SWT.DM_UNSPECIFIED ||
             frames[currentFrameNumber].disposalMethod == SWT.DM_FILL_NONE ) &&
             !currentImage.isDisposed()) {
        
        	offScreenGC.drawImage(currentImage, 0, 0, frames[currentFrameNumber].width, frames[currentFrameNumber].height, frames[currentFrameNumber].x, frames[currentFrameNumber].y, frames[currentFrameNumber].width, frames[currentFrameNumber].height); 
          
        }
  }
  
  
  /**
   * This method draws the next frame in the current set of images.
   *
   */
  private synchronized void drawNextFrame() {
	  // cleanup, which holds the same lock, may have released the buffers meanwhile
	  if (offScreenGC == null)
		  return;
	  // The outgoing frame is disposed of before the index advances, since eraseFrame reads the
	  // current frame.
	  eraseFrame();
	  // Change the frame number
	  
	  currentFrameNumber = (currentFrameNumber+1) % frames.length;
	  currentFrameDelay = frames[currentFrameNumber].delayTime;
	  // Restarts the tick counter for the new frame's delay.
	  currentDelay = 10;
	  
	  // MAKE SURE YOU DISPOSE OF PREVIOUS IMAGE
	  currentImage.dispose(); 
	  currentImage = new Image(display, frames[currentFrameNumber]);
    
	  // Now draw it at given X,Y and size in case the size differs
	  // from the overall Logical Screen size
	  offScreenGC.drawImage(currentImage, 0, 0, frames[currentFrameNumber].width, frames[currentFrameNumber].height, frames[currentFrameNumber].x, frames[currentFrameNumber].y, frames[currentFrameNumber].width, frames[currentFrameNumber].height);
	 
	  // A disposed canvas GC stops further drawing instead of failing.
	  if (imageCanvasGC.isDisposed()) {
		  stopDrawing();
	  } else {
		  imageCanvasGC.drawImage(offScreenImage, xpos, ypos);
	  }
  }
  
  /**
   * Disposes of the graphics resources held by the animation.
   *
   */
  
  public void cleanup() {
	  // Resources other than imageCanvasGC are disposed on the calling thread, not while a frame is
	  // drawn; imageCanvasGC is disposed on the UI thread.
	  synchronized (this) {
		  if (loader != null) {
			  loader = null;
		  }
		  
		  if (offScreenGC != null) {	  
			  offScreenGC.dispose();
			  offScreenGC = null;
		  }
		  
		  if (offScreenImage != null) {
			  offScreenImage.dispose();
			  offScreenImage = null;
		  }
		  
		  if (currentImage != null) {
			  currentImage.dispose();
			  currentImage = null;
		  }
	  }
	  
	  if (imageCanvasGC != null) {
		  display.syncExec(new Runnable() {
			  public void run() {
				  if (!imageCanvasGC.isDisposed()) {
					  imageCanvasGC.dispose();
				  }
				  imageCanvasGC = null;
			  }
		  });
	  }

}
  
  /**
   * This method loads the frames if needed and sets up the
   * buffers required for display.
   *
   * @return false if the frames could not be loaded
   */
  private boolean initialize() {
    // Frames are loaded from file only when none were given; a zero-size logical screen counts as
    // a load failure.
    if (frames == null) {
    	if (loader == null) 
    		return false;
    	frames = loader.load(file);
    	// Use the Logical Screen Size of the animation
    	width = loader.logicalScreenWidth; 
    	height = loader.logicalScreenHeight; 
    	
    	if ((width == 0 && height == 0))
    		return false;
    }
    
    // Create the Image into which we'll be drawing each frame
    offScreenImage = new Image(Display.getCurrent(), width, height);
    offScreenGC = new GC(offScreenImage);
    
    
    // Initialise the current image as this will be used in the buffer calculations.
    currentImage = new Image(Display.getCurrent(), frames[currentFrameNumber]);
    
    // Fill the new bufferImage with background colour of animating container
    offScreenGC.setBackground(backgroundColor);
    offScreenGC.fillRectangle(0, 0, width, height);
    
    // Fill in the current frame number variables
    currentFrameDelay = frames[currentFrameNumber].delayTime;
    return true;
  }
  /**
   * Stops drawing and releases resources before removing the task from its timer.
   */
  public boolean cancel() {
	  stopDrawing();
	  cleanup();
	  return super.cancel();
  } 
}
