/*
 * Reads an image descriptor: four two-byte fields for left, top, width and height, then one packed
 * byte holding the local color table flag, the interlace and sort flags and the table size field.
 * GraphicsBlock uses the flag and sizeOfLocalRGBTable to decide whether to read a local color
 * table next, and how many entries it has.
 */
package DorneNo.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

class ImageDescriptor {
  private int leftPosition_;
  private int topPosition_;
  private int width_;
  private int height_;
  private boolean localRGBTableFlag_;
  private boolean interlaceFlag_;
  private boolean sortFlag_;
  private int sizeOfRGBTable_;

  public int leftPosition() {
    return leftPosition_;
  }

  public int topPosition() {
    return topPosition_;
  }

  public int width() {
    return width_;
  }

  public int height() {
    return height_;
  }

  public boolean localRGBTableFlag() {
    return localRGBTableFlag_;
  }

  public boolean interlaceFlag() {
    return interlaceFlag_;
  }

  public boolean sortFlag() {
    return sortFlag_;
  }

  /**
   * @return the number of entries in the local RGBTable() of the image.
   *         This is 2 raised to the size field plus 1.
   */
  public int sizeOfLocalRGBTable() {
    // A size field of n gives 2^(n+1) entries; for example n = 7 gives 256 and n = 0 gives 2.
    return (int) Math.pow(2, sizeOfRGBTable_ + 1);
  }

  /**
   * @return the code size, the size field of the local RGBTable() plus 1.
   */
  public int codesize() {
    // Derived from the color table size field, so n = 7 gives 8.
    return sizeOfRGBTable_ + 1;
  }

  ImageDescriptor(BufferedInputStream bstream) throws IOException {
    byte[] word = new byte[2];
    byte byte1;

    bstream.read(word, 0, 2);
    leftPosition_ = Util.bytesToInt(word);

    bstream.read(word, 0, 2);
    topPosition_ = Util.bytesToInt(word);

    bstream.read(word, 0, 2);
    width_ = Util.bytesToInt(word);

    bstream.read(word, 0, 2);
    height_ = Util.bytesToInt(word);

    byte1 = (byte) bstream.read();
    localRGBTableFlag_ = Util.extractBitBoolean(byte1, 7);
    interlaceFlag_ = Util.extractBitBoolean(byte1, 6);
    sortFlag_ = Util.extractBitBoolean(byte1, 5);
    sizeOfRGBTable_ = Util.extractBitsInt(byte1, 0, 3);
  }

}
