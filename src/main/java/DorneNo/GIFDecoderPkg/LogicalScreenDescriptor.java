package DorneNo.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * The 7 bytes after the Header: screen width and height, the packed
 * global colour table fields, background colour index and aspect ratio.
 */
class LogicalScreenDescriptor {
  private boolean globalRGBTableFlag_;
  private int sizeOfRGBTable_;

  public boolean globalRGBTableFlag() {
    return globalRGBTableFlag_;
  }

  /**
   * @return the number of entries in the global RGBTable.
   *         This is 2 raised to the size field plus 1.
   */
  public int sizeOfRGBTable() {
    // The size field is three bits, 0 to 7, so a table holds 2 to 256 entries; a field of 7 gives
    // 1 << 8 = 256.
    return 1 << (sizeOfRGBTable_ + 1);
  }

  LogicalScreenDescriptor(BufferedInputStream bstream) throws IOException {
    byte[] descriptor = new byte[7];

    // The packed fields byte is descriptor[4], after the two 16-bit sizes; bit 7 is the table flag
    // and the low three bits the size.
    bstream.readNBytes(descriptor, 0, 7);
    globalRGBTableFlag_ = Util.extractBitBoolean(descriptor[4], 7);
    sizeOfRGBTable_ = Util.extractBitsInt(descriptor[4], 0, 3);
  }
}
