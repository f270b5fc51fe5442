package DorneNo.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A GIF colour table: entries RGB triples, red first, in byteTable.
 */
public class RGBxSizeSequence {
  public byte[] byteTable;

  public RGBxSizeSequence(BufferedInputStream bstream, int entries) throws IOException {
    // Three bytes per entry, so 256 entries take 768 bytes.
    byteTable = new byte[3 * entries];
    bstream.readNBytes(byteTable, 0, byteTable.length);
  }
}
