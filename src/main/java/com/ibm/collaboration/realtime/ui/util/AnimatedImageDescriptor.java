/*
 * Describes an image made by drawing one animation frame over a background at the frame's own x
 * and y offsets, with the background setting the size. The background-pixel and logical-size
 * setters only store their values in fields.
 */
package com.ibm.collaboration.realtime.ui.util;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

@SuppressWarnings("restriction")
public class AnimatedImageDescriptor  extends CompositeImageDescriptor {
    ImageData back;
    ImageData front; 
    int width;
    int height;
    int backgroundPixel;
    
    public AnimatedImageDescriptor(ImageData back, ImageData front) {
        this.back = back;
        this.front = front;
    }
    
    @Override
    protected void drawCompositeImage(int width, int height) {
        // draw background
        this.drawImage(back, 0, 0);
        
        // draw the current animation frame
        this.drawImage(front, front.x, front.y);
    }

    @Override
    protected Point getSize() {
        return new Point(back.width, back.height);
    }
    
    public void setBackgroundPixel(int pixel) {
        backgroundPixel = pixel;
    }
    
    public void setLogicalSize(int logicalWidth, int logicalHeight) {
        width = logicalWidth;
        height = logicalHeight;
    }
}
