/*
 * Animates a toolbar icon as a system UI job that reschedules itself once per frame. The first run
 * loads every frame of the bundle image. Each run with more than one frame composes the next frame
 * over the previous composite, stores it as the current descriptor, and asks the toolbar item to
 * refresh its image.
 */
package com.ibm.collaboration.realtime.ui.util;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class AnimatedToolImageJob extends UIJob {
    private ImageDescriptor currentDescriptor;  
    private int currentDelay;
    private ImageData[] imageData = null;
    private int currentFrame = -1;
    private final Bundle bundle; 
    private final IPath path;  
    private IToolBarManager manager;
    private String itemId;
    private ImageLoader loader;

	public AnimatedToolImageJob(Bundle bundle, IPath path) {
		super("animatedJob");
        setSystem(true);
        
        this.bundle = bundle;
        this.path = path;
        URL url = FileLocator.find(bundle, path, null);
        // Until frames are loaded, the descriptor is the plain image at the bundle path.
        this.currentDescriptor = ImageDescriptor.createFromURL(url);
	}

	public ImageDescriptor getCurrentDescriptor() {
		return currentDescriptor;
	}
	
    public IStatus runInUIThread(IProgressMonitor monitor) {
        if (imageData == null) {
            try {
                loader = new ImageLoader();
                InputStream in = FileLocator.openStream(bundle, path, false);
                try {
                    loader.load(in);
                } finally {
                    in.close();
                }
                // A failed load is ignored and leaves imageData null, so the job does not
                // reschedule and the load is tried again only if it is scheduled again.
                imageData = loader.data;
            }
            catch (Exception e) {
            }
        }        

        if (imageData != null && imageData.length > 1) {
            currentDescriptor = getNextDescriptor();
            updateToolBar();
            // GIF delays are in hundredths of a second and schedule takes milliseconds, so a delay
            // of 5 waits 50 ms.
            schedule(currentDelay*10);
        }
        
        return Status.OK_STATUS;
    }

    /**
     * Composes the next animation frame over the current image.
     */
    private ImageDescriptor getNextDescriptor() {
        // currentFrame starts at -1, so the first call shows frame 0, and it wraps to 0 after the
        // last frame.
        currentFrame++;
        
        if (currentFrame >= imageData.length) {
            currentFrame = 0;
        }
        
        ImageData front = imageData[currentFrame];
        // The previous composite is the background, so frames build up over each other rather than
        // over the original image.
        ImageDescriptor back = this.currentDescriptor;

        ImageDescriptor composite = new AnimatedImageDescriptor(back.getImageData(), front);
        
        currentDelay = front.delayTime;
        
        return composite;
        
    }
    public void setToolBarManager(IToolBarManager m) {
    	manager = m;
    }
    public void setContributionItemId(String id) {
    	itemId = id;
    }
    protected void updateToolBar() {
		if (manager != null && itemId != null) {
			IContributionItem item = manager.find(itemId);
			if (item != null) {
				item.update(IAction.IMAGE);
			}
		}
	}
}
