/*
 * Reads one image frame: an image descriptor, an optional local color table, then the
 * LZW-compressed pixel indices, which LZWInflator.inflate expands into a width*height byte array.
 * GIFDecoder passes in the preceding graphics control block, or null, and it is kept unchanged.
 */
package DorneNo.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

class GraphicsBlock {
  private GraphicsControl control_ = null; // Can be null.
  private ImageDescriptor imageDescriptor_;
  private RGBxSizeSequence localRGBTable_ = null;

  public GraphicsControl control() {
    return control_;
  }

  public ImageDescriptor imageDescriptor() {
    return imageDescriptor_;
  }

  public RGBxSizeSequence localRGBTable() {
    return localRGBTable_;
  }

  public byte[] pixels = null;

  public int width() {
    return imageDescriptor_.width();
  }

  public int height() {
    return imageDescriptor_.height();
  }

  GraphicsBlock(BufferedInputStream bstream, GraphicsControl control) throws IOException {
    int width, height;
    int LZWMinCodeSize;

    control_ = control;
    imageDescriptor_ = new ImageDescriptor(bstream);

    if (imageDescriptor_.localRGBTableFlag()) {
      localRGBTable_ = new RGBxSizeSequence(bstream, imageDescriptor_
          .sizeOfLocalRGBTable());
    }

    width = imageDescriptor_.width();
    height = imageDescriptor_.height();
    // One byte per pixel, in rows of width; a zero width or height gives an empty array.
    pixels = new byte[width * height];
    LZWMinCodeSize = bstream.read();
    LZWInflator.inflate(bstream, LZWMinCodeSize, pixels);
  }
}
