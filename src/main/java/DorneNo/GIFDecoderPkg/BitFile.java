package DorneNo.GIFDecoderPkg;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads LZW codes of any width from GIF image data. The data comes as sub-blocks, each led by a
 * length byte, and bits are taken least significant first.
 */
class BitFile {
  InputStream input_; // Input handle
  byte[] buffer_; // Local buffer of characters
  int index_; // Index of next byte to be processed in buffer
  int bitsLeft_; // Bits left in buffer.
  int bytesRead_;

  /**
   * Constructor. Sets private variables.
   * 
   * @param input
   *          Input stream for this Bitfile
   */
  public BitFile(InputStream input) {
    input_ = input;
    // A length byte is at most 255, so one sub-block always fits in 256 bytes.
    buffer_ = new byte[256];
    index_ = 0;
    bytesRead_ = 0;
    bitsLeft_ = 8; // Bits remaining in current byte
  }

  /** Read the next value of numbits off the bitFile_. */
  public int ReadBits(int numbits) throws IOException {
    int bitsRead = 0; // Bits read so far.
    int bits; // Bits to be read in this pass.
    int answer = 0; // Return value

    do {
      // Refills once the current sub-block is used up. Because bytesRead_ starts at 0, the first
      // call always reads a block.
      if ((index_ == bytesRead_ - 1 && bitsLeft_ == 0)
          || index_ >= bytesRead_) {
        // Need to read the next block. First get length of block.
        // Need "& 0xff" to get rid of sign extension.
        bytesRead_ = input_.read();
        if (bytesRead_ < 0)
          throw new EOFException("Unexpected end of GIF image data.");
        for (int j = 0; j < bytesRead_; j++) {
          int c = input_.read();
          if (c < 0)
            throw new EOFException("Unexpected end of GIF image data.");
          buffer_[j] = (byte) (c & 0xff);
        }
        index_ = 0;
        bitsLeft_ = 8;
      }

      if (numbits <= bitsLeft_) { // All bits contained in this byte
        // Bits are consumed from the low end of the byte. With bitsLeft_ = 5 and numbits = 3, this
        // shifts right by 3 and masks 0b111, giving bits 3 to 5. The mask also removes the sign
        // extension of the byte.
        bits = (buffer_[index_] >> (8 - bitsLeft_)) &
            ((1 << numbits) - 1);
        // Bits read earlier sit in the lower positions of the result.
        answer |= bits << bitsRead;
        if (bitsLeft_ == numbits) {
          index_++;
          bitsLeft_ = 8;
        } else {
          bitsLeft_ -= numbits;
        }
        // Sets numbits to 0, which ends the loop.
        numbits -= numbits;
      } else { // Bits spread across two or more bytes.
        bits = (buffer_[index_] >> (8 - bitsLeft_)) &
            ((1 << bitsLeft_) - 1);
        answer |= bits << bitsRead;
        bitsRead += bitsLeft_;
        numbits -= bitsLeft_;
        index_++; // Fetch next byte
        bitsLeft_ = 8;
      }
    } while (numbits != 0); // Until all bits have been read
    return answer;
  }

}
