/*
 * Checks GIFEncoder and GIFDecoder against the JDK's ImageIO GIF support in both directions: a
 * picture written by the encoder must read back the same through both decoders, and a picture
 * written by ImageIO must decode to the same indices. A last test splices extension blocks in
 * front of the image to check that they are read past.
 */
package DorneNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import DorneNo.GIFDecoderPkg.GIFDecoder;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GIFCodecTest {
  @Rule public TemporaryFolder folder_ = new TemporaryFolder();

  /** Large and varied enough that the LZW table fills and is cleared several times. */
  @Test public void encodedPictureReadsBackWithImageIOAndGIFDecoder() throws Exception {
    int width = 300, height = 200;
    byte[] pixels = new byte[width * height];
    Random random = new Random(7);
    for (int n = 0; n < pixels.length; n++)
      pixels[n] = (byte) (random.nextInt(4) == 0 ? random.nextInt(256) : (n / 7) % 200);
    byte[] rgb = TestGIFs.rampRGB();
    StringBuilder spec = new StringBuilder("((log_id 1 )");
    while (spec.length() < 700) spec.append("(range 2.5 )");
    File file = folder_.newFile("big.gif");
    TestGIFs.write(file, width, height, pixels, rgb, spec.toString(), 9);

    BufferedImage image = ImageIO.read(file);
    assertEquals(width, image.getWidth());
    assertEquals(height, image.getHeight());
    byte[] imageIOPixels = new byte[pixels.length];
    // The raster's data elements are the colour indices, so they compare directly with the input
    // pixels.
    image.getRaster().getDataElements(0, 0, width, height, imageIOPixels);
    assertArrayEquals(pixels, imageIOPixels);

    GIFDecoder decoder = TestGIFs.read(file);
    assertEquals(width, decoder.width());
    assertEquals(height, decoder.height());
    assertArrayEquals(pixels, decoder.pixelsAsIndices());
    assertArrayEquals(rgb, decoder.globalRGBTable().byteTable);
    // The encoder's application extension identifier "JavaQuat" and code "020" are the two keys
    // that find the spec again.
    assertEquals(spec.toString(), decoder.getApplicationData("JavaQuat", "020"));
    assertEquals(9, decoder.transparentPixelIndex());
  }

  @Test public void imageIOGIFDecodesToTheSamePixels() throws Exception {
    int width = 90, height = 70;
    byte[] rgb = TestGIFs.rampRGB();
    byte[] r = new byte[256], g = new byte[256], b = new byte[256];
    for (int n = 0; n < 256; n++) {
      r[n] = rgb[3 * n];
      g[n] = rgb[3 * n + 1];
      b[n] = rgb[3 * n + 2];
    }
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED,
        new IndexColorModel(8, 256, r, g, b));
    byte[] pixels = new byte[width * height];
    Random random = new Random(3);
    for (int n = 0; n < pixels.length; n++)
      pixels[n] = (byte) (n % 5 == 0 ? random.nextInt(256) : n / 50);
    image.getRaster().setDataElements(0, 0, width, height, pixels);
    // ImageIO interlaces by default; GIFDecoder gives rows in the order stored.
    ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
    String format = metadata.getNativeMetadataFormatName();
    IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree(format);
    ((IIOMetadataNode) tree.getElementsByTagName("ImageDescriptor").item(0))
        .setAttribute("interlaceFlag", "FALSE");
    // The edited tree takes effect only once it is set back into the metadata.
    metadata.setFromTree(format, tree);
    File file = folder_.newFile("imageio.gif");
    ImageOutputStream out = ImageIO.createImageOutputStream(file);
    writer.setOutput(out);
    writer.write(new IIOImage(image, null, metadata));
    out.close();

    GIFDecoder decoder = TestGIFs.read(file);
    assertEquals(width, decoder.width());
    assertArrayEquals(pixels, decoder.pixelsAsIndices());
  }

  /** A graphic control, then a plain text extension, before the picture: the text is picture 0. */
  @Test public void plainTextAfterAGraphicControlIsReadPast() throws Exception {
    byte[] pixels = {1, 2, 3, 4, 5, 6};
    File file = folder_.newFile("text.gif");
    TestGIFs.write(file, 3, 2, pixels, TestGIFs.rampRGB(), null, -1);
    byte[] gif = Files.readAllBytes(file.toPath());
    // The file has no spec and no transparency, so the image descriptor follows the 256-entry
    // colour table directly.
    int image = 6 + 7 + 768; // after the header, screen descriptor and colour table
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(gif, 0, image);
    // A graphic control extension with its flags, display time and transparent index all zero.
    out.write(new byte[] {0x21, (byte) 0xf9, 4, 0, 0, 0, 0, 0});
    // Plain text extension: label 1, a 12-byte header block, one 2-byte sub-block holding "Hi" and
    // the zero terminator.
    out.write(new byte[] {0x21, 1, 12, 0, 0, 0, 0, 3, 0, 2, 0, 1, 2, 0, 1, 2, 'H', 'i', 0});
    out.write(gif, image, gif.length - image);
    Files.write(file.toPath(), out.toByteArray());

    assertArrayEquals(pixels, TestGIFs.read(file).pixelsAsIndices(1));
  }
}
