/*
 * Decodes a device-independent bitmap that begins with a 40-byte info header into an SWT Image,
 * and offers a main that shows a bitmap read from the clipboard through BitmapTransfer. loadbitmap
 * forwards to loadBitmapFromInputStream. That method reads the header fields and then picks a
 * branch by bit count (24, 8, 16, 4 or 32). Each branch reads a palette or colour masks plus the
 * pixel rows, flips the bottom-up rows into top-down order and builds ImageData. computeImageSize
 * and rowPadding derive the pixel-array size and per-row padding when the header leaves them open.
 * Failures are logged and give null, and a bit count outside the five branches also gives null.
 */
package com.ibm.collaboration.realtime.ui.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility class to decode the bitmap.
 */
public class BitmapDecoder {

    /**
     * Named after the package rather than the class; every log call below first checks isLoggable.
     */
    private static final Logger logger = Logger.getLogger(BitmapDecoder.class.getPackage().getName());

    /**
     * Holds no state; all behaviour is in static methods.
     */
    public BitmapDecoder() {
    }

    /**
     * Opens a Display and reads the clipboard through BitmapTransfer, whose nativeToJava decodes
     * CF_DIB bytes with loadbitmap. It then shows the result in a label until the window is
     * closed. The clipboard is disposed right after the read because the Image is already decoded
     * by then.
     */
    public static void main(String[] args) {

        try {
            // get the image data from the clipboard data
            Display display = new Display();
            // create the clipboard
            Clipboard clipboard = new Clipboard(display);
            // get the format and data on the clipboard
            Image image = (Image) clipboard.getContents(BitmapTransfer.getInstance());
            // dispose of the clipboard
            clipboard.dispose();

            // set up the window for the image
            Shell shell = new Shell(display);
            // The size is fixed; FillLayout stretches the single label over the whole shell.
            shell.setSize(300, 400);
            shell.setLayout(new FillLayout());
            // put the image in the label
            Label label = new Label(shell, SWT.NONE);
            label.setImage(image);
            //make the shell visible
            shell.open();
            // spin the event loop
            while (!shell.isDisposed()) {
                // readAndDispatch returns false when no event is pending; sleep then blocks until
                // the next one so the loop does not spin.
                if (!shell.getDisplay().readAndDispatch()) {
                    shell.getDisplay().sleep();
                }
            }
        } catch (Exception e) {
            // Any failure while opening the clipboard, building the window or running the loop
            // ends main after this log.
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     *
     * Create an image from bitmap data in a ByteArrayInputStream object, this
     * is a wrapper for the code below.
     *
     * @param display SWT Display
     * @param stream ByteArrayInputStream of a bitmap image.
     * @return An SWT image.
     */
    public static Image loadbitmap(Display display, final ByteArrayInputStream stream) {
        // Adds no behaviour; the ByteArrayInputStream parameter only narrows what callers may
        // pass.
        return loadBitmapFromInputStream(display, stream);
    }

    /**
     *
     * Create an image from bitmap data in a ByteArrayInputStream object.
     *
     * @param display SWT Display
     * @param iStream InputStream of a bitmap image.
     * @return An SWT image.
     */
    public static Image loadBitmapFromInputStream(Display display, InputStream iStream) {

        // The stream must start directly at this 40-byte header, with no 14-byte file header in
        // front, as in CF_DIB clipboard data.
        final int BFH_SIZE = 40; //Remember, Java integers are signed, and DIB format depends on unsigned 32 bit integers
        int width, height, bitcount, compression, imagesize, colorsused;

        // Stays null for an unsupported bit count, and when the 8-bit or 4-bit branch catches its
        // own failure.
        Image image = null;
        InputStream inputStream = null;

        try {
            inputStream = iStream;
            int headerSize = BFH_SIZE;
            //holds the BITMAPINFOHEADER
            byte header[] = new byte[headerSize];
            // A single read: a short read is only logged and leaves the rest of the header zero.
            // On an empty stream read returns -1, every field decodes to 0, and the width check
            // below throws.
            int bytesRead = inputStream.read(header, 0, headerSize);

            if (bytesRead < headerSize && bytesRead != -1) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Fewer bytes were read than the caller requested.");
                }
            }
            // read the little-endian header fields
            width = ((header[7] & 0xFF) << 24) | ((header[6] & 0xFF) << 16) | (((int) header[5] & 0xFF) << 8) | ((int) header[4] & 0x00FF);
            // Offsets follow the info header layout: width 4-7, height 8-11, bit count 14-15,
            // compression 16-19, image size 20-23, colours used 32-35; planes, resolution and
            // important-colour fields are skipped.
            height = ((header[11] & 0xFF) << 24) | ((header[10] & 0xFF) << 16) | (((int) header[9] & 0xFF) << 8) | ((int) header[8] & 0x00FF);
            bitcount = ((header[15] & 0xFF) << 8) | ((int) header[14] & 0x00FF);
            compression = ((header[19] & 0xFF) << 24) | ((header[18] & 0xFF) << 16) | (((int) header[17] & 0xFF) << 8) | ((int) header[16] & 0x00FF);
            imagesize = ((header[23] & 0xFF) << 24) | ((header[22] & 0xFF) << 16) | (((int) header[21] & 0xFF) << 8) | ((int) header[20] & 0x00FF);
            colorsused = ((header[35] & 0xFF) << 24) | ((header[34] & 0xFF) << 16) | (((int) header[33] & 0xFF) << 8) | ((int) header[32] & 0x00FF);

            // A negative height, which in the DIB format marks top-down rows, is rejected here, so
            // every branch treats the rows as stored bottom-up. An image size of 0 is allowed and
            // computed later, and colours-used 0 means a full palette.
            if (width <= 0 || height <= 0 || imagesize < 0 || colorsused < 0) {
                throw new IllegalArgumentException("Invalid bitmap header");
            }

            // 24 bit case
            // each row is padded with 0 to 3 bytes, pixels are 3 bytes (BGR)
            if (bitcount == 24) {
                int pad;

                // we use the image size field if we have it
                if (imagesize == 0) {
                    // needs bitcount to compute this
                    imagesize = computeImageSize(width, height, bitcount);
                }

                // Example: width 10, height 2 gives a computed image size of 64, so 64 / 2 - 30 =
                // 2 pad bytes per row and a stored row of 32 bytes.
                pad = rowPadding(imagesize, height, 3L * width);
                // must be 0
                if (pad == 4) {
                    pad = 0;
                }
                // Stored row length in the stream, including padding, and used to size the read.
                int rowSize = 3 * width + pad;
                // create an array for the real image data
                byte pixels[] = new byte[rowSize * height];

                // read data in one hit
                bytesRead = inputStream.read(pixels, 0, rowSize * height);

                // After a short read the unread bytes stay zero. They are the last stored rows,
                // which become the top rows after the flip.
                if (bytesRead < rowSize * height && bytesRead != -1) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "Fewer bytes were read than the caller requested.");
                    }
                }

                // Walks the stored bytes in stream order; the padding is skipped at the end of
                // each row.
                int pos = 0;
                Vector<RGB> pal = new Vector<RGB>();
                // Rows are written here at stride 3 * width with no padding, so when pad > 0 the
                // last height * pad bytes stay zero.
                byte data[] = new byte[pixels.length];

                // collect every pixel colour into a vector and copy the
                // bottom-up rows into top-down order without the padding
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        pal.add(new RGB((pixels[pos + 2] & 0xff), (pixels[pos + 1] & 0xff),
                        (pixels[pos] & 0xff)));
                        // Stored row y lands on output row height - y - 1; with height 2, stream
                        // row 0 becomes row 1. The bytes keep their stored blue, green, red order.
                        data[3 * width * (height - y - 1) + x * 3] = pixels[pos];
                        data[3 * width * (height - y - 1) + x * 3 + 1] = pixels[pos + 1];
                        data[3 * width * (height - y - 1) + x * 3 + 2] = pixels[pos + 2];
                        pos = pos + 3;
                    }
                    // Steps over the row padding so pos starts the next stored row.
                    pos = pos + pad;
                }
                ImageData imd = null;

                if (pad == 0) {
                    // With these masks red comes from the third byte of each triple, green from
                    // the second and blue from the first, matching the blue, green, red order
                    // copied above.
                    imd = new ImageData(width, height, bitcount, new PaletteData(0xFF, 0xFF00, 0xFF0000));
                    imd.data = data;
                } else {
                    imd = new ImageData(width, height, bitcount, new PaletteData(0xFF, 0xFF00, 0xFF0000), pad, data);
                }
                // The Image is created on the caller's display.
                image = new Image(display, imd);

                // 8bit case
            } else if (bitcount == 8) {
                int pad, colorCount, pos;
                // 256 entries by default; a colours-used value above that is rejected, and a
                // smaller non-zero one shrinks the palette, e.g. 16 colours read 64 palette bytes.
                colorCount = 1 << bitcount;
                if (colorsused > 0) {
                    if (colorsused > colorCount) {
                        throw new IllegalArgumentException("Invalid bitmap color count: " + colorsused);
                    }
                    colorCount = colorsused;
                }

                if (imagesize == 0) {
                    imagesize = computeImageSize(width, height, bitcount);
                }

                int[] palette = new int[colorCount];
                byte paletteBytes[] = new byte[colorCount * 4], data[];

                // The palette follows the header directly, four bytes per entry in blue, green,
                // red, reserved order.
                bytesRead = inputStream.read(paletteBytes, 0, colorCount * 4);
                if (bytesRead < colorCount * 4 && bytesRead != -1) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "Fewer bytes were read than the caller requested.");
                    }
                }
                Vector<RGB> pal = new Vector<RGB>();
                pos = 0;
                for (int col1 = 0; col1 < colorCount; col1++) {
                    palette[col1] = (0xFF << 24)
                            | ((paletteBytes[pos + 2] & 0xFF) << 16)
                            | ((paletteBytes[pos + 1] & 0xFF) << 8)
                            | (paletteBytes[pos] & 0xFF);
                    // Only the first three bytes of each entry are used; pos + 4 skips the
                    // reserved byte.
                    pal.add(new RGB((paletteBytes[pos + 2] & 0xff), (paletteBytes[pos + 1] & 0xff),
                            (paletteBytes[pos] & 0xff)));
                    pos = pos + 4;
                }
                // One byte per pixel, so the row payload is width. Example: width 10, height 2
                // computes image size 24, so 24 / 2 - 10 = 2 pad bytes.
                pad = rowPadding(imagesize, height, width);
                // Failures in this branch are logged here. image stays null, and the method still
                // closes the stream and returns null.
                try {
                    int pixelBytes = (width + pad) * height;
                    byte pixels[] = new byte[pixelBytes];
                    data = new byte[pixels.length];
                    bytesRead = inputStream.read(pixels, 0, pixelBytes);
                    if (bytesRead < pixelBytes && bytesRead != -1) {
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(Level.FINEST, "Fewer bytes were read than the caller requested.");
                        }
                    }

                    pos = 0;
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            // The same bottom-up to top-down flip, packing rows at stride width
                            // with no padding.
                            data[width * (height - y - 1) + x] = pixels[pos];
                            pos += 1;

                        }
                        pos = pos + pad;
                    }

                    ImageData ID = null;
                    // When pad is 0 the width is a multiple of 4, so packed rows match the 4-byte
                    // scanline the four-argument constructor uses. Otherwise a scanline pad of 1
                    // lets byte-aligned rows of width bytes match the packed data.
                    if (pad == 0) {
                        ID = new ImageData(width, height, bitcount, new PaletteData(pal.toArray(new RGB[pal.size()])));
                        ID.data = data;
                    } else {
                        ID = new ImageData(width, height, bitcount,
                                new PaletteData(pal.toArray(new RGB[pal.size()])), 1, data);
                    }
                    image = new Image(display, ID);
                } catch (Exception e) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, e.getMessage(), e);
                    }
                }

                // 16bit case, two bytes per pixel, array size 2*w*h
                // colors are taken through red/green/blue masks, which default to 5/5/5
                // and are read from the bitfields when present
            } else if (bitcount == 16) {
                // Default 5-5-5 layout: red in bits 10-14, green in bits 5-9, blue in bits 0-4.
                int pad, pos, redMask = 0x7C00, greenMask = 0x3E0, blueMask = 0x1F;

                if (imagesize == 0) {
                    imagesize = computeImageSize(width, height, bitcount);
                }
                // Example: width 3, height 1 computes image size 8, so 8 - 6 = 2 pad bytes.
                pad = rowPadding(imagesize, height, 2L * width);
                if (pad == 4) {
                    pad = 0;
                }
                // create an array for the real image data(short per color)
                byte pixels[] = new byte[((width * 2) + pad) * height], data[];

                // Counts bytes beyond the pixel array. This only equals the data before the pixels
                // when available() reports the whole remainder, as a ByteArrayInputStream does.
                int cur = inputStream.available() - pixels.length;
                if (cur > 0) { // there is data in the stream
                    byte extra[] = new byte[cur];
                    bytesRead = inputStream.read (extra, 0, extra.length);
                    if (bytesRead < extra.length && bytesRead != -1) {
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(Level.FINEST, "Fewer bytes were read than the caller requested.");
                        }
                    }
                    // h'7c00' = 31744, h'03e0' = 992, h'001f' = 31
                    if ((cur == 12) && (compression == 3)) { // has bitfields
                        pos = 0;

                        // Each mask is read little-endian, in red, green, blue order.
                        redMask = ((int) extra[pos+3] & 0xFF) << 24 | ((int) extra[pos+2] & 0xFF) << 16 |
                            ((int) extra[pos+1] & 0xFF) << 8 | ((int) extra[pos] & 0xFF);
                        pos = pos + 4;

                        greenMask = ((int) extra[pos+3] & 0xFF) << 24 | ((int) extra[pos+2] & 0xFF) << 16 |
                            ((int) extra[pos+1] & 0xFF) << 8 | ((int) extra[pos] & 0xFF);
                        pos = pos + 4;

                        blueMask = ((int) extra[pos+3] & 0xFF) << 24 | ((int) extra[pos+2] & 0xFF) << 16 |
                            ((int) extra[pos+1] & 0xFF) << 8 | ((int) extra[pos] & 0xFF);

                    }
                }



                // Reading the extra bytes first leaves the stream positioned at the first pixel
                // row.
                bytesRead = inputStream.read(pixels, 0, ((width * 2) + pad) * height);
                if (bytesRead < ((width * 2) + pad) * height && bytesRead != -1) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "Fewer bytes were read than the caller requested.");
                    }
                }
                pos = 0;
                data = new byte[pixels.length];

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Two bytes per pixel, kept in stored order, with rows packed at stride 2
                        // * width.
                        data[2 * width * (height - y - 1) + x * 2] = pixels[pos];
                        data[2 * width * (height - y - 1) + x * 2 + 1] = pixels[pos + 1];
                        pos = pos + 2;
                    }
                    pos = pos + pad;
                }

                // Direct palette; the masks, default or read from the bit fields, extract each
                // channel.
                PaletteData pData = new PaletteData(redMask, greenMask, blueMask);
                pData.isDirect = true;
                ImageData ID = null;
                if (pad == 0) {
                    ID = new ImageData(width, height, bitcount, pData);
                    ID.data = data;
                } else {
                    ID = new ImageData(width, height, bitcount, pData, pad, data);
                }
                image = new Image(display, ID);

                // 4bit case
            } else if (bitcount == 4) {
                int pad, colorCount, pos;
                // 16 entries by default, with the same colours-used rule as the 8-bit branch.
                colorCount = 1 << bitcount;
                if (colorsused > 0) {
                    if (colorsused > colorCount) {
                        throw new IllegalArgumentException("Invalid bitmap color count: " + colorsused);
                    }
                    colorCount = colorsused;
                }

                if (imagesize == 0) {
                    // needs bitcount to compute this
                    imagesize = computeImageSize(width, height, bitcount);
                }
                // Two pixels share a byte, so a row needs (width + 1) / 2 bytes. Width 5, height 4
                // needs at least 12 bytes. The long cast keeps the product from overflowing.
                if ((long) ((width + 1) / 2) * height > imagesize) {
                    throw new IllegalArgumentException("Invalid bitmap size: " + imagesize);
                }

                byte paletteBytes[] = new byte[colorCount * 4], data[];

                bytesRead = inputStream.read(paletteBytes, 0, colorCount * 4);
                if (bytesRead < colorCount * 4 && bytesRead != -1) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "Fewer bytes were read than the caller requested.");
                    }
                }
                Vector<RGB> pal = new Vector<RGB>();
                pos = 0;
                for (int col2 = 0; col2 < colorCount; col2++) {
                    pal.add(new RGB((paletteBytes[pos + 2] & 0xff), (paletteBytes[pos + 1] & 0xff),
                            (paletteBytes[pos] & 0xff)));
                    pos = pos + 4;
                }
                // Computed inline, not through rowPadding, so a negative value is clamped to 0
                // rather than rejected. Example: width 5, height 4 computes image size 16, so 4 -
                // 3 = 1 pad byte.
                pad = (imagesize / height) - ((width + 1) / 2);
                if (pad < 0) {
                    pad = 0;
                }

                // Catches Throwable, so even an OutOfMemoryError from the imagesize-sized arrays
                // only leaves image null.
                try {
                    // holds all for the whole image
                    byte pixels[] = new byte[imagesize];
                    data = new byte[pixels.length];
                    bytesRead = inputStream.read(pixels, 0, imagesize);
                    if (bytesRead < imagesize && bytesRead != -1) {
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(Level.FINEST, "Fewer bytes were read than the caller requested.");
                        }
                    }
                    pos = 0;
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < (width + 1) / 2; x++) {
                            // Copies whole bytes, keeping each stored pair of pixels together, and
                            // packs rows at (width + 1) / 2 bytes.
                            data[((width + 1) / 2) * (height - y - 1) + x] = pixels[pos];
                            pos += 1;
                        }
                        pos = pos + pad;
                    }

                    ImageData ID = null;
                    // Same scanline choice as the 8-bit branch: a scanline pad of 1 matches the
                    // byte-aligned packed rows.
                    if (pad == 0) {
                        ID = new ImageData(width, height, bitcount, new PaletteData(pal.toArray(new RGB[pal.size()])));
                        ID.data = data;
                    } else {
                        ID = new ImageData(width, height, bitcount,
                                new PaletteData(pal.toArray(new RGB[pal.size()])), 1, data);
                    }
                    image = new Image(display, ID);
                } catch (Throwable e) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, e.getMessage(), e);
                    }
                }

                // 32bit case
            } else if (bitcount == 32) {

                if (imagesize == 0) {
                    imagesize = computeImageSize(width, height, bitcount);
                }
                // A row of 4 * width bytes is already 4-byte aligned, so a computed image size
                // gives pad 0. Only a larger image size in the header gives positive padding.
                int pad = rowPadding(imagesize, height, 4L * width);
                // create an array for the real image data, no palette in this case
                byte pixels[] = new byte[(4 * width + pad) * height], data[];

                // The compression field is not consulted here; any extra bytes are discarded and
                // no masks are read.
                int cur = inputStream.available() - pixels.length;
                // skip any extra data in front of the pixels
                if (cur > 0) {
                    byte extra[] = new byte[cur];
                    bytesRead = inputStream.read (extra, 0, extra.length);
                    if (bytesRead < extra.length && bytesRead != -1) {
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(Level.FINEST, "Fewer bytes were read than the caller requested.");
                        }
                    }
                }


                bytesRead = inputStream.read(pixels, 0, (4 * width + pad) * height);
                if (bytesRead < (4 * width + pad) * height && bytesRead != -1) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "Fewer bytes were read than the caller requested.");
                    }
                }

                data = new byte[pixels.length];
                int pos = 0;
                Vector<RGB> pal = new Vector<RGB>();
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        pal.add(new RGB((pixels[pos + 2] & 0xff), (pixels[pos + 1] & 0xff),
                                (pixels[pos] & 0xff)));
                        // All four bytes of each pixel are copied in stored order, with rows
                        // packed at stride 4 * width.
                        data[4 * width * (height - y - 1) + x * 4] = pixels[pos];
                        data[4 * width * (height - y - 1) + x * 4 + 1] = pixels[pos + 1];
                        data[4 * width * (height - y - 1) + x * 4 + 2] = pixels[pos + 2];
                        data[4 * width * (height - y - 1) + x * 4 + 3] = pixels[pos + 3];

                        pos += 4;
                    }
                    pos = pos + pad;
                }
                ImageData imd = null;

                // The first stored byte maps to blue, the second to green and the third to red;
                // the fourth is not covered by any mask.
                PaletteData pd = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);
                if (pad == 0) {
                    // The constructor needs a positive scanline pad; 4 fits because packed 4-byte
                    // pixels always fill whole 32-bit units.
                    pad = 4;
                }
                imd = new ImageData(width, height, bitcount, pd, pad, data);
                image = new Image(display, imd);

            }

            // Also reached when no branch matched, in which case image is still null.
            inputStream.close();

            return image;
        } catch (Throwable e) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Caught exception in loadbitmap!");
            }
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
            return null;
        }
    }

    /**
     * Rounds each row up to a multiple of 32 bits, then converts to bytes. Example: width 10, 24
     * bits: 240 + 31 = 271, masked to 256 bits, 32 bytes, times height 2 gives 64. Long arithmetic
     * lets sizes above Integer.MAX_VALUE be rejected rather than wrapped.
     */
    private static int computeImageSize(int width, int height, int bitcount) {
        long size = ((((long) width * bitcount + 31) & ~31L) >> 3) * height;
        if (size < 0 || size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid bitmap size: " + size);
        }
        return (int) size;
    }

    private static int rowPadding(int imagesize, int height, long rowBytes) {
        // imagesize / height is an integer division giving stored bytes per row. Example: 64 / 2 -
        // 30 = 2. A row larger than that share throws.
        long pad = (imagesize / height) - rowBytes;
        if (pad < 0) {
            throw new IllegalArgumentException("Invalid bitmap row size: " + rowBytes);
        }
        return (int) pad;
    }
}
