/*
 * Reads an application extension whose label byte is already consumed: a block-length byte, an
 * 8-byte identifier, a 3-byte authentication code, then the data sub-blocks through
 * Util.readDataString.
 */
package DorneNo.GIFDecoderPkg;

import java.awt.AWTException;
import java.io.BufferedInputStream;
import java.io.IOException;

class ApplicationExtension {
  private String identifier_;
  private String data_;
  public byte[] authenticationCode;

  public String identifier() {
    return identifier_;
  }

  public String data() {
    return data_;
  }

  ApplicationExtension(BufferedInputStream bstream) throws IOException,
      AWTException {
    byte[] chars = new byte[8];
    authenticationCode = new byte[3];
    byte byte1;

    byte1 = (byte) bstream.read();
    // The 8 identifier bytes plus 3 code bytes make 11, so any other length aborts parsing.
    if (byte1 != 11)
      throw new AWTException("ApplicationExtension block length " +
          "should be 11, was " + byte1);

    bstream.read(chars, 0, 8);
    identifier_ = Util.bytesToString(chars);
    bstream.read(authenticationCode, 0, 3);
    data_ = Util.readDataString(bstream);
  }
}
