package DorneNo.GIFEncoderPkg;

import DorneNo.GIFDecoderPkg.RGBxSizeSequence;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes one GIF89a picture that may be handed over in pieces: the header,
 * then the pixel indices, row by row, in as many javaQuatWritePixels() calls
 * as the caller likes, then the footer. The pixels form one LZW stream
 * across the calls.
 */
public class GIFEncoder {
  private static final int MAXBITS = 12;
  private static final int MAXCODES = 1 << MAXBITS;
  private static final int HSIZE = 5003; // prime, above MAXCODES

  private int width_;
  private int height_;
  private RGBxSizeSequence colorMap_;
  private OutputStream out_;

  private int initCodeSize_; // LZW minimum code size
  private int clearCode_;
  private int endOfInfo_;
  private int codeBits_; // width of the next code written
  private int nextCode_; // next free table entry
  private int prefix_ = -1; // code of the string matched so far
  /**
   * A prefix code is below 4096 and fits in the low 12 bits, so each (pixel, prefix) pair has its
   * own key.
   */
  private int[] hashKeys_ = new int[HSIZE]; // (pixel << 12) | prefix
  private int[] hashCodes_ = new int[HSIZE]; // its code, 0 where free

  private int bitBuffer_ = 0;
  private int bitCount_ = 0;
  private byte[] block_ = new byte[255]; // data sub-block being filled
  private int blockSize_ = 0;

  public GIFEncoder(int width, int height, RGBxSizeSequence colorMap) {
    width_ = width;
    height_ = height;
    colorMap_ = colorMap;
  }

  /**
   * Writes the header, the logical screen descriptor and global colour table,
   * the spec as application extension "JavaQuat" code "020" (when spec is not
   * null), a graphic control extension (when transparentIndex is 0 or more)
   * and the image descriptor.
   *
   * @param sorted_p sets the colour table's sort flag: its entries are in
   *          order of decreasing importance.
   */
  public void javaQuatWriteHeader(OutputStream out, String spec, boolean sorted_p,
      int transparentIndex) throws IOException {
    int tableBits = 1;

    out_ = out;
    // This finds the smallest table of at least the given entries, from 2 up to 256: 16 entries
    // (48 bytes) give 4, and 256 entries give 8.
    while ((3 << tableBits) < colorMap_.byteTable.length && tableBits < 8)
      tableBits++;

    out_.write("GIF89a".getBytes());
    writeWord(width_);
    writeWord(height_);
    // For 256 entries and no sort flag this is 0xF7; the size field is tableBits - 1.
    out_.write(0x80 | ((tableBits - 1) << 4) | (sorted_p ? 0x08 : 0) | (tableBits - 1));
    out_.write(0); // background colour index
    out_.write(0); // pixel aspect ratio
    // The table is padded with zero entries or cut to exactly 2^tableBits entries, as many as the
    // size field tells the decoder to read.
    out_.write(Arrays.copyOf(colorMap_.byteTable, 3 << tableBits));

    if (spec != null) {
      out_.write(0x21);
      out_.write(0xff);
      // Eleven is the 8-byte identifier plus the 3-byte code.
      out_.write(11);
      out_.write("JavaQuat020".getBytes());
      byte[] data = spec.getBytes();
      // Sub-blocks hold at most 255 bytes, so a 700-byte spec goes out as 255, 255 and 190.
      for (int i = 0, size; i < data.length; i += size) {
        size = Math.min(255, data.length - i);
        out_.write(size);
        out_.write(data, i, size);
      }
      out_.write(0);
    }

    if (transparentIndex >= 0) {
      out_.write(0x21);
      out_.write(0xf9);
      // A graphic control block is always 4 bytes; the zero after the index ends it.
      out_.write(4);
      out_.write(1); // transparent colour flag
      writeWord(0); // display time
      out_.write(transparentIndex);
      out_.write(0);
    }

    out_.write(0x2c);
    writeWord(0);
    writeWord(0);
    writeWord(width_);
    writeWord(height_);
    out_.write(0); // no local table, not interlaced

    // GIF needs a minimum code size of at least 2, so a 2-entry table still uses a clear code of 4
    // and an end code of 5.
    initCodeSize_ = Math.max(2, tableBits);
    clearCode_ = 1 << initCodeSize_;
    endOfInfo_ = clearCode_ + 1;
    out_.write(initCodeSize_);
    // Codes start one bit wider than the indices so that the clear and end codes fit.
    codeBits_ = initCodeSize_ + 1;
    // clearTable() writes the clear code, so the data always begins with one.
    clearTable();
  }

  /**
   * LZW-encodes indices[start] up to but not including indices[end].
   */
  public void javaQuatWritePixels(byte[] indices, int start, int end) throws IOException {
    for (int n = start; n < end; n++) {
      int pixel = indices[n] & 0xff;
      // prefix_ is negative only before the first pixel of the picture, and it is never reset, so
      // a match carries over from one call to the next.
      if (prefix_ < 0) {
        prefix_ = pixel;
        continue;
      }
      int key = (pixel << MAXBITS) | prefix_;
      int slot = key % HSIZE;
      while (hashCodes_[slot] != 0 && hashKeys_[slot] != key)
        slot = (slot + 1) % HSIZE;
      if (hashCodes_[slot] != 0) {
        prefix_ = hashCodes_[slot];
        continue;
      }
      // The string plus this pixel is not in the table, so the longest match goes out, and the
      // extended string becomes a new entry.
      writeCode(prefix_);
      // Once all 4096 codes are used the table is cleared instead of extended. The clear code
      // follows the prefix just written, where the decoder expects it.
      if (nextCode_ < MAXCODES) {
        hashKeys_[slot] = key;
        hashCodes_[slot] = nextCode_++;
      } else {
        clearTable();
      }
      prefix_ = pixel;
    }
  }

  /**
   * Writes the last code, the end-of-information code, the block terminator
   * and the trailer, and flushes. The caller closes the stream.
   */
  public void javaQuatWriteFooter() throws IOException {
    // There is no pending string if no pixel was ever written.
    if (prefix_ >= 0) writeCode(prefix_);
    writeCode(endOfInfo_);
    // The last partial byte goes out with its unused high bits set to zero.
    if (bitCount_ > 0) writeByte(bitBuffer_);
    // The partly filled sub-block must go out before the zero-length block that ends the data.
    flushBlock();
    out_.write(0);
    out_.write(0x3b);
    out_.flush();
  }

  /** Sends the clear code, at the current width, and starts a fresh string table. */
  private void clearTable() throws IOException {
    writeCode(clearCode_);
    codeBits_ = initCodeSize_ + 1;
    nextCode_ = clearCode_ + 2;
    // The keys need no reset, because a zero code marks a slot as free.
    Arrays.fill(hashCodes_, 0);
  }

  /**
   * Writes a code of codeBits_ bits, then widens the codes once the table
   * holds every code that width can name, as the decoder does.
   */
  private void writeCode(int code) throws IOException {
    // Codes are packed lowest bit first. Fewer than 8 bits stay buffered between calls, so a
    // 12-bit code shifted by them still fits in an int.
    bitBuffer_ |= code << bitCount_;
    bitCount_ += codeBits_;
    while (bitCount_ >= 8) {
      writeByte(bitBuffer_ & 0xff);
      bitBuffer_ >>= 8;
      bitCount_ -= 8;
    }
    // Widening comes after the write: at 9 bits with nextCode_ 512, the next code goes out in 10
    // bits.
    if (nextCode_ == (1 << codeBits_) && codeBits_ < MAXBITS) codeBits_++;
  }

  private void writeByte(int b) throws IOException {
    block_[blockSize_++] = (byte) b;
    // A data sub-block holds at most 255 bytes.
    if (blockSize_ == 255) flushBlock();
  }

  private void flushBlock() throws IOException {
    // An empty block is never written, because a zero length would end the image data.
    if (blockSize_ == 0) return;
    out_.write(blockSize_);
    out_.write(block_, 0, blockSize_);
    blockSize_ = 0;
  }

  private void writeWord(int value) throws IOException {
    // GIF words are little-endian.
    out_.write(value & 0xff);
    out_.write((value >> 8) & 0xff);
  }
}
