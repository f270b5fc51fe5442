/*
 * Parses a graphic control extension whose label is already consumed: a size byte that must be 4,
 * a packed flags byte, a two-byte display time, a transparent color index and a terminator byte
 * that must be 0. A mismatch in either check throws AWTException.
 */
package DorneNo.GIFDecoderPkg;

import java.awt.AWTException;
import java.io.BufferedInputStream;
import java.io.IOException;

class GraphicsControl {
  private int disposalMethod_;
  private boolean userInputFlag_;
  private boolean transparentColorFlag_;
  private int displayTime_;
  private int transparentColorIndex_ = 0;

  public int disposalMethod() {
    return disposalMethod_;
  }

  public boolean userInputFlag() {
    return userInputFlag_;
  }

  public boolean transparentColorFlag() {
    return transparentColorFlag_;
  }

  public int displayTime() {
    return displayTime_;
  }

  public int transparentColorIndex() {
    return transparentColorIndex_;
  }

  GraphicsControl(BufferedInputStream bstream) throws IOException, AWTException {
    byte[] word = new byte[2];
    byte byte1;

    byte1 = (byte) bstream.read();
    if (byte1 != 4) throw new AWTException("GraphicsControl block size" +
        " should have been 4, was " + byte1);

    byte1 = (byte) bstream.read();

    disposalMethod_ = Util.extractBitsInt(byte1, 2, 3);
    userInputFlag_ = Util.extractBitBoolean(byte1, 1);
    transparentColorFlag_ = Util.extractBitBoolean(byte1, 0);

    bstream.read(word, 0, 2);
    displayTime_ = Util.bytesToInt(word);

    transparentColorIndex_ = bstream.read();

    // The index byte is always consumed to keep the stream aligned, but its value is kept only
    // when the transparency flag is set, so transparentColorIndex() returns 0 otherwise.
    if (!transparentColorFlag_) transparentColorIndex_ = 0;

    byte1 = (byte) bstream.read();
    if (byte1 != 0) throw new AWTException("GraphicsControl end should have "
        + "been 0, was " + byte1);
  }
}
