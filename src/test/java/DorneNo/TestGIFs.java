package DorneNo;

import DorneNo.GIFDecoderPkg.GIFDecoder;
import DorneNo.GIFDecoderPkg.RGBxSizeSequence;
import DorneNo.GIFEncoderPkg.GIFEncoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

/** Test helper: writes GIFs with the project's encoder and reads them back with its decoder. */
class TestGIFs {

  static RGBxSizeSequence colorMap(byte[] rgb) throws Exception {
    // The number of entries is one per three bytes, so 768 bytes give 256 colours.
    return new RGBxSizeSequence(new BufferedInputStream(new ByteArrayInputStream(rgb)), rgb.length / 3);
  }

  /** A table of 256 colours, entry n being (n, 255 - n, n * 7). */
  static byte[] rampRGB() {
    byte[] rgb = new byte[768];
    for (int n = 0; n < 256; n++) {
      rgb[3 * n] = (byte) n;
      rgb[3 * n + 1] = (byte) (255 - n);
      // The cast keeps the low eight bits, so n = 40 gives 280, stored as 24.
      rgb[3 * n + 2] = (byte) (n * 7);
    }
    return rgb;
  }

  /** Writes pixels (width x height) as a GIF, one javaQuatWritePixels call per row. */
  static void write(File file, int width, int height, byte[] pixels, byte[] rgb, String spec,
      int transparentIndex) throws Exception {
    OutputStream out = new FileOutputStream(file);
    GIFEncoder encoder = new GIFEncoder(width, height, colorMap(rgb));
    encoder.javaQuatWriteHeader(out, spec, false, transparentIndex);
    for (int row = 0; row < height; row++)
      encoder.javaQuatWritePixels(pixels, row * width, (row + 1) * width);
    // The footer is written while out, given to the header, is still open.
    encoder.javaQuatWriteFooter();
    out.close();
  }

  static GIFDecoder read(File file) throws Exception {
    InputStream in = new FileInputStream(file);
    try {
      return new GIFDecoder(in);
    } finally {
      in.close();
    }
  }

  /** The spec record that the GIF carries, read as the tools read it. */
  static FractalSpec spec(GIFDecoder decoder) {
    // Messages from the reader are dropped.
    return new JQArgReader().readArgFile(
        new StringReader(decoder.getApplicationData("JavaQuat", "020")), -1, message -> { });
  }

  static final int WIDTH = 5, HEIGHT = 4; // of a panel

  /**
   * Panel (row, col) of a grid, each value set by its place; a run of three equal values
   * among distinct ones in every line makes the joined rows longer under PackBits.
   */
  static byte[] panel(int row, int col) {
    byte[] pixels = new byte[WIDTH * HEIGHT];
    for (int n = 0; n < pixels.length; n++) {
      int x = n % WIDTH;
      pixels[n] = (byte) (row * 64 + col * 16 + n / WIDTH + (x >= 1 && x <= 3 ? 1 : x));
    }
    return pixels;
  }

  /** Writes the grid panel+-x*.gif, + for rows 1..rows, * for columns 1..columns. */
  static String writeGrid(File folder, int rows, int columns) throws Throwable {
    for (int row = 1; row <= rows; row++)
      for (int col = 1; col <= columns; col++) {
        FractalSpec spec = new FractalSpec();
        spec.pix_width = WIDTH;
        spec.pix_height = HEIGHT;
        spec.panels = rows * columns;
        // Columns map to panel_x and rows to panel_y, both counted from 1.
        spec.panel_x = col;
        spec.panel_y = row;
        write(new File(folder, "panel" + row + "-x" + col + ".gif"), WIDTH, HEIGHT,
            panel(row, col), rampRGB(), spec.toString(1, "panel"), -1);
      }
    return new File(folder, "panel+-x*.gif").getPath();
  }

  /** The panels from (firstRow, firstCol) on, side by side and row under row. */
  static byte[] joined(int firstRow, int rows, int firstCol, int columns) {
    // Two rows of three panels hold 2 * 4 * 3 * 5 = 120 bytes.
    byte[] pixels = new byte[rows * HEIGHT * columns * WIDTH];
    int n = 0;
    for (int row = firstRow; row < firstRow + rows; row++)
      for (int line = 0; line < HEIGHT; line++)
        for (int col = firstCol; col < firstCol + columns; col++)
          for (int x = 0; x < WIDTH; x++)
            pixels[n++] = panel(row, col)[line * WIDTH + x];
    return pixels;
  }
}
