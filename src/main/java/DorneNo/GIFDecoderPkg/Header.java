/*
 * Checks the six-byte signature: the first three bytes must read GIF, else AWTException; the next
 * three set version87_p only for 87a, which GIFDecoder uses to reject extensions.
 */
package DorneNo.GIFDecoderPkg;

import java.awt.AWTException;
import java.io.BufferedInputStream;
import java.io.IOException;

class Header {
  private boolean version87_p_ = false;

  byte[] buf = new byte[3];

  Header(BufferedInputStream bstream) throws IOException, AWTException {
    bstream.read(buf, 0, 3);
    if (!Util.bytesToString(buf).equals("GIF")) throw new AWTException("Invalid File Type, not GIF");

    bstream.read(buf, 0, 3);

    if (Util.bytesToString(buf).equals("87a")) version87_p_ = true;
  }

  boolean version87_p() {
    return version87_p_;
  }

}
