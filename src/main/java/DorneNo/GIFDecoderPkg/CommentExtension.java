/*
 * Holds a comment extension's text, read by Util.readDataString right after the comment label.
 */
package DorneNo.GIFDecoderPkg;

import java.io.BufferedInputStream;
import java.io.IOException;

class CommentExtension {
  private String data_;

  public String data() {
    return data_;
  }

  CommentExtension(BufferedInputStream bstream) throws IOException {
    data_ = Util.readDataString(bstream);
  }
}
