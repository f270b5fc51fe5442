package DorneNo.GIFDecoderPkg;

import static org.junit.Assert.assertArrayEquals;

import DorneNo.GIFEncoderPkg.GIFEncoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import org.junit.Test;

public class LZWInflatorTest {
  /** Random pixels fill the string table to 4096 entries again and again before each clear code. */
  @Test public void fullTableKeepsTwelveBitCodesUntilTheClearCode() throws Exception {
    byte[] pixels = new byte[60000];
    new Random(5).nextBytes(pixels);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    GIFEncoder encoder = new GIFEncoder(300, 200,
        new RGBxSizeSequence(new BufferedInputStream(new ByteArrayInputStream(new byte[768])), 256));
    encoder.javaQuatWriteHeader(out, null, false, -1);
    // start also skips the minimum code size byte. LZWInflator is given 8 directly and reads from
    // the first sub-block's length, since no data byte has been flushed yet.
    int start = out.size();
    encoder.javaQuatWritePixels(pixels, 0, pixels.length);
    encoder.javaQuatWriteFooter();

    byte[] decoded = new byte[pixels.length];
    new LZWInflator(new ByteArrayInputStream(out.toByteArray(), start, out.size() - start), 8)
        .readPixels(decoded, 0, decoded.length);
    assertArrayEquals(pixels, decoded);
  }

  /** Codes 4 1 1 4 2 2 5 of three bits, lowest bits first: a clear code while the table has room. */
  @Test public void clearCodeBeforeTheTableIsFullStartsAFreshTable() throws Exception {
    byte[] decoded = new byte[4];
    // 3 is the sub-block length and the final 0 the terminator. A minimum code size of 2 makes the
    // clear code 4 and the end code 5.
    new LZWInflator(new ByteArrayInputStream(new byte[] {3, 0x4c, 0x28, 0x15, 0}), 2)
        .readPixels(decoded, 0, decoded.length);
    assertArrayEquals(new byte[] {1, 1, 2, 2}, decoded);
  }
}
