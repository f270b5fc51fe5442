package DorneNo.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A Plain Text Extension: its header block (text grid position, size,
 * cell size and colours) and the text sub-blocks are read past.
 */
class TextExtension {

  TextExtension(BufferedInputStream bstream, GraphicsControl control) throws IOException {
    // The first byte gives the header block's length, and the whole block is skipped; then the
    // text sub-blocks are read up to their terminator.
    bstream.skipNBytes(bstream.read());
    Util.readDataString(bstream);
  }
}
