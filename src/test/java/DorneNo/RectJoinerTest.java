/*
 * Checks that RectJoiner joins a grid of panel GIFs, ROWS by COLUMNS, into one GIF or one TIFF
 * with the panels' colour table and a spec sized to the whole picture, and that a missing panel or
 * a panel row of the wrong size is reported and stops the join. Each test asks join to accept the
 * grid and then runs the joiner, while the messenger collects the reports line by line. The TIFF
 * tests read their output back with the JDK's ImageIO TIFF reader.
 */
package DorneNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import DorneNo.GIFDecoderPkg.GIFDecoder;
import DorneNo.TIFFEncoderPkg.TIFFEncoder;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RectJoinerTest {
  @Rule public TemporaryFolder folder_ = new TemporaryFolder();

  static final int ROWS = 2, COLUMNS = 3, WIDTH = TestGIFs.WIDTH, HEIGHT = TestGIFs.HEIGHT;

  private StringBuilder messages_ = new StringBuilder();
  private Messenger messenger_ = message -> messages_.append(message).append('\n');

  private File join(RectJoiner joiner, String name) {
    // join must return true, even for the faulty grids of the later tests, before run writes the
    // file.
    assertTrue(joiner.join(messenger_));
    joiner.run();
    return new File(folder_.getRoot(), name);
  }

  @Test public void joinsTheGridIntoOneGIFWithTheWholePicturesSpec() throws Throwable {
    String source = TestGIFs.writeGrid(folder_.getRoot(), ROWS, COLUMNS);
    File out = join(new RectJoiner(source, 1, ROWS, 1, COLUMNS,
        new File(folder_.getRoot(), "whole.gif").getPath()), "whole.gif");

    GIFDecoder decoder = TestGIFs.read(out);
    assertEquals(COLUMNS * WIDTH, decoder.width());
    assertEquals(ROWS * HEIGHT, decoder.height());
    assertArrayEquals(TestGIFs.joined(1, ROWS, 1, COLUMNS), decoder.pixelsAsIndices());
    assertArrayEquals(TestGIFs.rampRGB(), decoder.globalRGBTable().byteTable);
    FractalSpec spec = TestGIFs.spec(decoder);
    assertEquals(COLUMNS * WIDTH, spec.pix_width);
    assertEquals(ROWS * HEIGHT, spec.pix_height);
    // The joined spec describes a single panel covering the whole picture.
    assertEquals(1, spec.panels);
  }

  @Test public void joinsTheGridIntoOneTIFFPackedOrNot() throws Throwable {
    String source = TestGIFs.writeGrid(folder_.getRoot(), ROWS, COLUMNS);
    byte[] expected = TestGIFs.joined(1, ROWS, 1, COLUMNS);
    byte[] rgb = TestGIFs.rampRGB();
    // Each pass writes the same grid to its own file with one of the two compression settings the
    // test name refers to.
    for (int compression : new int[] {32773, 1}) {
      String name = "whole" + compression + ".tif";
      RectJoiner joiner = new RectJoiner(source, 1, ROWS, 1, COLUMNS,
          new File(folder_.getRoot(), name).getPath());
      joiner.useTiff(true);
      // The rows per strip set here must come back in field 278, and the strip count follows from
      // the joined height split into strips of two rows.
      joiner.setTiffRowsPerStrip(2);
      joiner.setCopyRightNotice("(c) Test Maker");
      joiner.setResolution(300);
      joiner.setTiffCompression(compression);
      File out = join(joiner, name);

      ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
      ImageInputStream in = ImageIO.createImageInputStream(out);
      reader.setInput(in);
      BufferedImage image = reader.read(0);
      TIFFDirectory fields = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
      in.close();
      assertEquals(COLUMNS * WIDTH, image.getWidth());
      assertEquals(ROWS * HEIGHT, image.getHeight());
      assertEquals(2, fields.getTIFFField(278).getAsInt(0)); // rows per strip
      assertEquals(4, fields.getTIFFField(273).getCount()); // strips
      // The resolution and notice set above must come back unchanged in their TIFF fields.
      assertEquals(300.0, fields.getTIFFField(282).getAsDouble(0), 0.0);
      assertEquals("(c) Test Maker", fields.getTIFFField(33432).getAsString(0));
      for (int n = 0; n < expected.length; n++) {
        int index = expected[n] & 0xff;
        // Opaque ARGB of the ramp entry: index 5, for example, takes red, green and blue from
        // rgb[15], rgb[16] and rgb[17].
        int color = 0xff000000 | (rgb[3 * index] & 0xff) << 16 | (rgb[3 * index + 1] & 0xff) << 8
            | (rgb[3 * index + 2] & 0xff);
        assertEquals("pixel " + n, color, image.getRGB(n % image.getWidth(), n / image.getWidth()));
      }
    }
  }

  /**
   * A row of one pixel leaves PackBits a single byte at its end; a notice with a letter of two
   * bytes takes more bytes than letters.
   */
  @Test public void oneColumnWideTIFFReadsBack() throws Throwable {
    TestGIFs.write(new File(folder_.getRoot(), "one1-x1.gif"), 1, 3, new byte[] {7, 8, 9},
        TestGIFs.rampRGB(), null, -1);
    // The pattern's + and * take the row and column numbers, so row 1, column 1 names the
    // one1-x1.gif written above.
    RectJoiner joiner = new RectJoiner(new File(folder_.getRoot(), "one+-x*.gif").getPath(),
        1, 1, 1, 1, new File(folder_.getRoot(), "one.tif").getPath());
    joiner.useTiff(true);
    joiner.setCopyRightNotice("(c) J\u00f6rg");
    // This test leaves compression, rows per strip and resolution at the joiner's defaults.
    BufferedImage image = ImageIO.read(join(joiner, "one.tif"));
    byte[] pixels = new byte[3];
    image.getRaster().getDataElements(0, 0, 1, 3, pixels);
    assertArrayEquals(new byte[] {7, 8, 9}, pixels);
  }

  /** Pixels are stored one per byte, whatever the size of the palette. */
  @Test public void tiffOfASixteenColourPaletteReadsBack() throws Throwable {
    byte[] reds = new byte[16], greens = new byte[16], blues = new byte[16];
    byte[] pixels = new byte[10];
    for (int n = 0; n < 16; n++) {
      reds[n] = (byte) (n * 16);
      greens[n] = (byte) (255 - n * 16);
      blues[n] = (byte) (n * 5);
      if (n < 10) pixels[n] = (byte) (15 - n);
    }
    // An 8-bit model of 16 entries; pixels run from 15 down to 6, so pixel 0 expects red 240,
    // green 15 and blue 75.
    IndexColorModel model = new IndexColorModel(8, 16, reds, greens, blues);
    File file = folder_.newFile("sixteen.tif");
    OutputStream out = new FileOutputStream(file);
    // write takes the pixel range 0 up to the array length and must return true.
    assertTrue(new TIFFEncoder(5, 2, model).write(out, pixels, 0, pixels.length));
    out.close();
    BufferedImage image = ImageIO.read(file);
    for (int n = 0; n < pixels.length; n++)
      assertEquals("pixel " + n, model.getRGB(pixels[n]), image.getRGB(n % 5, n / 5));
  }

  @Test public void missingPanelIsReportedAndStopsTheJoin() throws Throwable {
    String source = TestGIFs.writeGrid(folder_.getRoot(), ROWS, COLUMNS);
    // Row 2, column 2 is missing, so row 2 must never be output.
    new File(folder_.getRoot(), "panel2-x2.gif").delete();
    join(new RectJoiner(source, 1, ROWS, 1, COLUMNS,
        new File(folder_.getRoot(), "whole.gif").getPath()), "whole.gif");
    assertTrue(messages_.toString(), messages_.toString().contains("NOT FOUND"));
    assertFalse(messages_.toString().contains("Outputting row 2"));
  }

  /** Joins the grid with row 2 as the caller rewrote it: the join stops with no GIF trailer. */
  private void assertStopsUnfinished(String source, String report) throws Throwable {
    File out = join(new RectJoiner(source, 1, ROWS, 1, COLUMNS,
        new File(folder_.getRoot(), "whole.gif").getPath()), "whole.gif");
    assertTrue(messages_.toString(), messages_.toString().contains(report));
    byte[] bytes = Files.readAllBytes(out.toPath());
    // 0x3b is the GIF trailer, written last by GIFEncoder.javaQuatWriteFooter, so its absence
    // means the footer was never written.
    assertNotEquals(0x3b, bytes[bytes.length - 1]);
  }

  @Test public void panelRowOfTheWrongWidthIsReported() throws Throwable {
    String source = TestGIFs.writeGrid(folder_.getRoot(), ROWS, COLUMNS);
    // One column wider than the rest makes row 2 wider than row 1 while its height matches.
    TestGIFs.write(new File(folder_.getRoot(), "panel2-x2.gif"), WIDTH + 1, HEIGHT,
        new byte[(WIDTH + 1) * HEIGHT], TestGIFs.rampRGB(), null, -1);
    assertStopsUnfinished(source, "Component row has wrong width.");
  }

  @Test public void panelRowOfAnotherHeightThanTheFirstIsReported() throws Throwable {
    String source = TestGIFs.writeGrid(folder_.getRoot(), ROWS, COLUMNS);
    // Every panel of row 2 is one pixel taller, so the row's width still matches and only its
    // height differs from row 1.
    for (int col = 1; col <= COLUMNS; col++)
      TestGIFs.write(new File(folder_.getRoot(), "panel2-x" + col + ".gif"), WIDTH, HEIGHT + 1,
          new byte[WIDTH * (HEIGHT + 1)], TestGIFs.rampRGB(), null, -1);
    assertStopsUnfinished(source, "Component picture has wrong height");
  }
}
