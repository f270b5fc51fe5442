/*
 * Checks that CMReplacer rewrites a picture GIF with the colour table of a map GIF, moving each
 * picture colour to the nearest map colour, and that the output keeps the picture's spec or else
 * takes the map's. Each test writes both sources into a temporary folder through writeSources,
 * then replace runs the replacer and decodes what it wrote.
 */
package DorneNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DorneNo.GIFDecoderPkg.GIFDecoder;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CMReplacerTest {
  @Rule public TemporaryFolder folder_ = new TemporaryFolder();

  private static final byte[] MAP_RGB = {
      (byte) 250, (byte) 250, (byte) 250, 100, 100, 100, 0, 0, (byte) 255, (byte) 255, 0, 0};
  /**
   * Picture colours 0, 1, 2 and 3 lie nearest to map colours 1, 0, 2 and 3, which gives the
   * expected index mapping below.
   */
  private static final byte[] PICTURE_RGB = {
      10, 10, 10, (byte) 240, (byte) 240, (byte) 240, 20, 20, (byte) 200, (byte) 200, 30, 30};

  private File map_, picture_;
  private FractalSpec mapSpec_ = new FractalSpec();
  private FractalSpec pictureSpec_ = new FractalSpec();

  /** Writes the map and the picture; the picture carries pictureSpec_ unless it is null. */
  private void writeSources() throws Throwable {
    // Depth 77 makes the map's spec differ from the picture's, so equal_p shows which spec reached
    // the output.
    mapSpec_.depth = 77;
    map_ = folder_.newFile("map.gif");
    // The map is 2x2, all index 0, with transparent index 2; the picture below has no
    // transparency, so a 2 in the output comes from the map.
    TestGIFs.write(map_, 2, 2, new byte[4], MAP_RGB, mapSpec_.toString(1, "map"), 2);
    picture_ = folder_.newFile("picture.gif");
    TestGIFs.write(picture_, 4, 2, new byte[] {0, 1, 2, 3, 3, 2, 1, 0}, PICTURE_RGB,
        pictureSpec_ == null ? null : pictureSpec_.toString(1, "picture"), -1);
  }

  private GIFDecoder replace() throws Throwable {
    writeSources();
    File destination = new File(folder_.getRoot(), "out.gif");
    new CMReplacer(map_.getPath(), picture_.getPath(), destination.getPath()).replaceColorMap();
    return TestGIFs.read(destination);
  }

  @Test public void pictureTakesTheNearestColorsAndTableOfTheMapAndKeepsItsSpec() throws Throwable {
    pictureSpec_.depth = 55;
    GIFDecoder decoder = replace();
    // (10,10,10) is nearest (100,100,100), not the wrapped (250,250,250).
    assertArrayEquals(new byte[] {1, 0, 2, 3, 3, 2, 0, 1}, decoder.pixelsAsIndices());
    assertArrayEquals(MAP_RGB, decoder.globalRGBTable().byteTable);
    assertEquals(2, decoder.transparentPixelIndex());
    assertTrue(TestGIFs.spec(decoder).equal_p(pictureSpec_));
  }

  @Test public void pictureWithNoSpecTakesTheSpecOfTheMap() throws Throwable {
    pictureSpec_ = null;
    assertTrue(TestGIFs.spec(replace()).equal_p(mapSpec_));
  }

  /**
   * The destination already exists, so the replacer must leave its bytes as they were.
   */
  @Test public void existingDestinationIsNotOverwritten() throws Throwable {
    writeSources();
    File destination = folder_.newFile("taken.gif");
    Files.write(destination.toPath(), "keep".getBytes());
    new CMReplacer(map_.getPath(), picture_.getPath(), destination.getPath()).replaceColorMap();
    assertEquals("keep", new String(Files.readAllBytes(destination.toPath())));
  }
}
