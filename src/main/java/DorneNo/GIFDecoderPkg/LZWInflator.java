package DorneNo.GIFDecoderPkg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Does the actual LZW decompression; public LZWInflator.inflate() is called
 * <br>
 * from GraphicsBlock to expand the compressed pixel data for each GraphicsBlock.
 */
class LZWInflator {

  /**
   * The static fields belong to inflate() and are shared by all callers. The instance fields below
   * belong to readPixels().
   */
  private static InputStream input_; // input stream - raw codes
  private static int codesize_; // root code size given

  private static short index_; // Current character index

  private static int clearcode_; // Clear the string table code
  private static int endofinfo_; // Information terminator code
  private static int numbits_; // Number of bits to read per data code
  private static int limit_; // Max string index for current bit size
  @SuppressWarnings("unused")
  private static int errcode_;

  private static short prefix_ = -1;

  public static BitFile bitFile_ = null; // Bit reader over the input

  private static LZWStringTable strings_ = null; // LZW string table

  private static boolean freshlyResetP_ = true;

  private static int nextPixel_ = 0; // value;
  
  // Fields for the non-static inflator.
  private InputStream input;
  private int codesize;
  private short index;
  private int clearcode;
  private int endofinfo;
  private int numbits;
  private int limit;
  @SuppressWarnings("unused")
  private int errcode;
  private short prefix = -1;

  private BitFile bitFile;

  private LZWStringTable strings;

  private boolean freshlyResetP = true;

  private int nextPixel = 0; // value;

  /**
   * @param input
   *          Variable length encoded pixel indices.
   * @param codesize
   *          The original number of bits.
   * @param pixels
   *          A buffer to hold the expanded pixel indices. This is a static
   *          version which doesn't use any of the object's fields in favour of
   *          using only static data.
   */
  public static void inflate(InputStream input, int codesize, byte[] pixels)
      throws IOException {
	boolean expectClearcodeP;

    input_ = input;
    codesize_ = codesize;

    bitFile_ = new BitFile(input);

    strings_ = new LZWStringTable();

    // For codesize 8: clear code 256, end code 257, first codes 9 bits wide, limit 511.
    clearcode_ = 1 << codesize;
    endofinfo_ = clearcode_ + 1;
    numbits_ = codesize + 1;
    limit_ = (1 << numbits_) - 1;

    strings_.ClearTable(codesize);
    expectClearcodeP = true;
    nextPixel_ = 0;

    // FindCharString never fills past pixels.length, so this condition never ends the loop.
    // inflate returns only at the end code; otherwise BitFile throws when the data runs out.
    while (nextPixel_ < pixels.length + 1) {
      index_ = (short) bitFile_.ReadBits(numbits_); // Get next data code from
                                            // bitFile_

      if (index_ == clearcode_) {
        // A clear code resets the table and drops the code width back to codesize + 1.
        strings_.ClearTable(codesize_);
        numbits_ = codesize_ + 1;
        limit_ = (1 << numbits_) - 1;
        expectClearcodeP = false;
      } else if (index_ == endofinfo_) {
        // A short or long image is only reported here; unfilled pixels keep their earlier values.
        if (nextPixel_ != pixels.length) {
          System.err.println("GIFDecode.LZWDepress: nextPixel = " + nextPixel_
              + " whereas pixels.length = " + pixels.length);
        }
        return;
      } else {
        // A data code where a clear code was expected is reported but still decoded.
        if (expectClearcodeP)
          System.err.println("GIFDecode.LZWDepress: Expected clearcode. index_="
              + index_);
        // Expand out the string and add it to the string table
        nextPixel_ = strings_.FindCharString(index_, pixels, nextPixel_);
      }

      // The width grows once the table passes the limit: with 9-bit codes and limit 511, the 512th
      // entry switches reading to 10 bits. Once the buffer is full, the width stays put, so the
      // end code is read at the current width.
      if (strings_.numStrings() > limit_ && nextPixel_ < pixels.length) {
        // Codes are capped at 12 bits; the table then stays full until a clear code arrives.
        if (++numbits_ > LZWStringTable.MAXBITS) { // Table is full
          numbits_ = LZWStringTable.MAXBITS;
          expectClearcodeP = true;
        }
        limit_ = (1 << numbits_) - 1;
      }
    }
  }

  /**
   * A LZW Inflator to prevent information from being held in a global state that
   * is inapropriate for multi-threaded use.
   * 
   * @param input
   *          Variable length encoded pixel indices.
   * @param codesize
   *          The original number of bits.
   */
  public LZWInflator(InputStream input, int codesize) throws IOException {
    this.input = input;
    this.codesize = codesize;

    bitFile = new BitFile(input);

    strings = new LZWStringTable();

    clearcode = 1 << codesize;
    endofinfo = clearcode + 1;
    numbits = codesize + 1;
    limit = (1 << numbits) - 1;

    strings.ClearTable(codesize);
    nextPixel = 0;
    freshlyResetP = true;
  }

  /**
   * Read pixels from the input stream until boundExclusive - nextPixel units of
   * raw data are retrieved and fill the pixels buffer. Reset strings at each
   * clear code. Return nextPixel.
   * 
   * @param nextPixel
   *          - The next index that can be set in the pixels buffer
   */
  public int readPixels(byte[] pixels, int nextPixel, int boundExclusive)
      throws IOException {

    // A code's whole string is written, up to pixels.length, so the returned value can exceed
    // boundExclusive.
    while (nextPixel < boundExclusive) {
      index = (short) bitFile.ReadBits(numbits); // Get next data code from
                                                    // bitFile

      if (index == clearcode) {
        strings.ClearTable(codesize);
        numbits = codesize + 1;
        limit = (1 << numbits) - 1;
      } else if (index == endofinfo) {
        if (nextPixel != pixels.length) {
          System.err.println("GIFDecode.LZWDepress: nextPixel = " + nextPixel
              + " whereas boundExclusive = " + boundExclusive);
        }
        return nextPixel;
      } else {
        if (freshlyResetP)
          System.err.println("GIFDecode.LZWDepress: index_2 = " + index
              + " when clearcode_ was expected.");
        // Expand out the string and add it to the string table
        nextPixel = strings.FindCharString(index, pixels, nextPixel);
      }
      // Cleared after every code, clear codes included.
      freshlyResetP = false;

      if (strings.numStrings() > limit) {
        if (++numbits > LZWStringTable.MAXBITS) { // Table is full
          // Codes stay 12 bits wide until the encoder's clear code resets the table.
          numbits = LZWStringTable.MAXBITS;
          freshlyResetP = true;
        }
        limit = (1 << numbits) - 1;
      }
    }
    return nextPixel;
  }
}
