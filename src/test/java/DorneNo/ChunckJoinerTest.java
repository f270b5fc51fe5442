/*
 * Checks that ChunckJoiner cuts a grid of panel GIFs into chunk GIFs named
 * chunky<row>-x<column>.gif, each holding the joined pixels and a spec sized to the chunk, and
 * that a missing or mis-sized panel is reported through the messenger and stops the work.
 */
package DorneNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import DorneNo.GIFDecoderPkg.GIFDecoder;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChunckJoinerTest {
  @Rule public TemporaryFolder folder_ = new TemporaryFolder();

  private StringBuilder messages_ = new StringBuilder();
  /**
   * Collects every message, one per line, so the tests can search the report text.
   */
  private Messenger messenger_ = message -> messages_.append(message).append('\n');

  private void join(String source) {
    ChunckJoiner joiner = new ChunckJoiner(source, 1, 3, 1, 3, 2, 2,
        new File(folder_.getRoot(), "chunk").getPath());
    // prep must return true, even for the faulty grids of the later tests.
    assertTrue(joiner.prep(messenger_));
    joiner.run();
  }

  @Test public void cutsTheGridIntoChunksOfAtMostTwoByTwo() throws Throwable {
    join(TestGIFs.writeGrid(folder_.getRoot(), 3, 3));
    // Each row is chunk row, chunk column, first panel row, panel row count, first panel column
    // and panel column count; the 3x3 grid gives a two-by-two chunk at 0,0, a two-row one-column
    // strip at 0,1, a one-row two-column strip at 1,0 and a single panel at 1,1.
    int[][] chunks = {{0, 0, 1, 2, 1, 2}, {0, 1, 1, 2, 3, 1}, {1, 0, 3, 1, 1, 2}, {1, 1, 3, 1, 3, 1}};
    for (int[] c : chunks) {
      GIFDecoder decoder = TestGIFs.read(new File(folder_.getRoot(),
          "chunky" + c[0] + "-x" + c[1] + ".gif"));
      assertArrayEquals(TestGIFs.joined(c[2], c[3], c[4], c[5]), decoder.pixelsAsIndices());
      assertEquals(c[5] * TestGIFs.WIDTH, decoder.width());
      FractalSpec spec = TestGIFs.spec(decoder);
      assertEquals(c[5] * TestGIFs.WIDTH, spec.pix_width);
      assertEquals(c[3] * TestGIFs.HEIGHT, spec.pix_height);
    }
  }

  @Test public void missingPanelIsReportedAndStopsTheJoin() throws Throwable {
    String source = TestGIFs.writeGrid(folder_.getRoot(), 3, 3);
    // Row 1, column 2 lies in the first chunk, so neither later chunk may be written.
    new File(folder_.getRoot(), "panel1-x2.gif").delete();
    join(source);
    assertTrue(messages_.toString(), messages_.toString().contains("NOT FOUND"));
    assertFalse(new File(folder_.getRoot(), "chunky0-x1.gif").exists());
    assertFalse(new File(folder_.getRoot(), "chunky1-x0.gif").exists());
  }

  /** The first row of a chunk sets its height; a later row of another height stops the join. */
  @Test public void laterRowOfAnotherHeightIsReportedAndLeftWithoutTrailer() throws Throwable {
    String source = TestGIFs.writeGrid(folder_.getRoot(), 3, 3);
    for (int col = 1; col <= 3; col++)
      TestGIFs.write(new File(folder_.getRoot(), "panel2-x" + col + ".gif"), TestGIFs.WIDTH,
          TestGIFs.HEIGHT + 1, new byte[TestGIFs.WIDTH * (TestGIFs.HEIGHT + 1)],
          TestGIFs.rampRGB(), null, -1);
    join(source);
    assertTrue(messages_.toString(), messages_.toString().contains("Component picture has wrong height"));
    byte[] bytes = Files.readAllBytes(new File(folder_.getRoot(), "chunky0-x0.gif").toPath());
    assertNotEquals(0x3b, bytes[bytes.length - 1]);
  }
}
