package com.ibm.collaboration.realtime.ui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

/**
 * Class to extract images off the clipboard.
 *
 */

public class BitmapTransfer extends ByteArrayTransfer {

    public BitmapTransfer() {
        super();
    }

    /**
     * Each call returns a new instance rather than a shared one.
     */
    public static BitmapTransfer getInstance() {
        return new BitmapTransfer();
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#getTypeNames()
     */
    /*
     * This is the Windows CF_DIB clipboard format.
     */
    protected String[] getTypeNames() {
        return new String[] {
                "CF_DIB"
        };
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#getTypeIds()
     */
    protected int[] getTypeIds() {
        // 8 is the predefined Windows clipboard id for CF_DIB.
        final int CF_DIB = 8;
        // outside Windows the clipboard knows a format by the id its name is registered under
        return new int[] {
                SWT.getPlatform().equals("win32") ? CF_DIB : registerType(getTypeNames()[0])
        };
    }

    /**
     * Converts an SWT Image or an array of ImageData to a platform specific
     * representation
     *
     */
    protected void javaToNative(final Object object, final TransferData transferdata) {
        // For a transfer type that is not supported, nothing is written.
        if (isSupportedType(transferdata)) {
            final ImageLoader imageloader = new ImageLoader();
            if (object instanceof Image) {
                final Image image = (Image) object;
                imageloader.data = new ImageData[] {
                    image.getImageData()
                };
            } else if (object instanceof ImageData[]) {
                final ImageData imageDataArray[] = (ImageData[]) object;
                imageloader.data = imageDataArray;
            }
            // Objects other than an Image or an ImageData array leave data null, and nothing is
            // written.
            if (imageloader.data != null) {
                final ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                imageloader.save(bytearrayoutputstream, SWT.IMAGE_BMP);
                final byte bmpBytes[] = bytearrayoutputstream.toByteArray();
                // drop the 14 byte BITMAPFILEHEADER, CF_DIB has none
                final byte dibBytes[] = new byte[bmpBytes.length - 14];
                for (int i = 14; i < bmpBytes.length; i++) {
                    dibBytes[i - 14] = bmpBytes[i];
                }
                super.javaToNative(dibBytes, transferdata);
            }
        }
    }

    /**
     * Converts a platform specific representation of a byte array to an
     * SWT Image
     *
     */
    protected Object nativeToJava(final TransferData transferdata) {
        if (isSupportedType(transferdata)) {
            // Undecodable data also yields null. A returned Image belongs to the default display,
            // and the receiver must dispose it.
            final byte bytes[] = (byte[]) super.nativeToJava(transferdata);
            if (bytes == null) {
                return null;
            }
            final ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(bytes);
            return BitmapDecoder.loadbitmap(Display.getDefault(), bytearrayinputstream);
        }
        return null;
    }

}
