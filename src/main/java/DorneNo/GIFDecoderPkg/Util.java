package DorneNo.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Byte and bit helpers shared by the GIF block readers.
 */
class Util {

  static String bytesToString(byte[] bytes) {
    return new String(bytes);
  }

  /**
   * Reads data sub-blocks up to the zero-length block terminator and joins
   * their bytes into one String.
   */
  static String readDataString(BufferedInputStream bstream) throws IOException {
    ByteArrayOutputStream joined = new ByteArrayOutputStream();
    int size;

    // read() gives 0 at the terminator and -1 at end of stream, and both end the loop.
    while ((size = bstream.read()) > 0)
      joined.write(bstream.readNBytes(size));
    return joined.toString();
  }

  /** @return bitCount bits of the byte, starting at bit firstBit (0 = lowest). */
  static int extractBitsInt(byte byte1, int firstBit, int bitCount) {
    // The shift keeps a negative byte's sign bits, but the mask drops them: bit 7 of (byte) 0x80
    // gives 1.
    return (byte1 >> firstBit) & ((1 << bitCount) - 1);
  }

  static boolean extractBitBoolean(byte byte1, int bit) {
    return extractBitsInt(byte1, bit, 1) == 1;
  }

  /** @return the unsigned value of two little-endian bytes. */
  static int bytesToInt(byte[] word) {
    // Masking with 0xff undoes sign extension: bytes {0x40, 0x01} give 320.
    return (word[0] & 0xff) | ((word[1] & 0xff) << 8);
  }
}
