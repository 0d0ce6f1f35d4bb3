package com.ibm.collaboration.realtime.ui.browser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.events.Event;

/**
 * Right click copy image listener.
 */
public class CopyImageListener extends ImageListener{

    @Override
	public void handleEvent(Event event) {
		String imgPath = getImgSrc(event);
		if (imgPath == null)
			return;
		
		// A local path or an http URL both reach here; the image is read from the file or from the
		// URL's stream.
		Image image = null;
		if (imgPath.indexOf("http") == 0) {
			try {
				InputStream in = new URL(imgPath).openStream();
				image = new Image(getBrowser().getDisplay(), in);
				in.close();
			} catch (IOException e) {
				SWT.error(SWT.ERROR_IO, e);
			}
		} else
			image = new Image(getBrowser().getDisplay(), imgPath);
        Clipboard clipboard = new Clipboard(getBrowser().getDisplay());
        clipboard.setContents(new Object[] {image.getImageData()}, new Transfer[]{ImageTransfer.getInstance()});
        // Clipboard and image are disposed right after the copy, so no native handles outlive the
        // call.
        clipboard.dispose();
        image.dispose();
	}
    
}
