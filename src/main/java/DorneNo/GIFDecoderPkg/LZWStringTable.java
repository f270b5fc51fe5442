package DorneNo.GIFDecoderPkg;

/**
 * Manages the LZW data structures in java.
 */
class LZWStringTable {
  /**
   * The clear and end codes, which occupy the two codes after the roots.
   */
  private final static int RES_CODES = 2;
  private final static short NEXT_FIRST = -1;

  final static int MAXBITS = 12;
  /**
   * 4096 entries, enough for 12-bit codes.
   */
  private final static int MAXSTR = (1 << MAXBITS);

  byte[] strChr_ = new byte[MAXSTR];
  short[] strNxt_ = new short[MAXSTR];
  short numStrings_;

  byte[] reverseChr_ = new byte[MAXSTR]; // used by FindCharString
  /**
   * The code expanded last time, or NEXT_FIRST right after a clear when no new entry is due.
   */
  short previousFindIndex_ = NEXT_FIRST; // used by FindCharString

  public LZWStringTable() { }

  public short numStrings() {
    return numStrings_;
  }

  public void AddCharString(short index, byte b) {
     // When the table is full, new entries are dropped and decoding continues until a clear code.
     if (numStrings_ >= MAXSTR) {
       System.err.println("GIFDecoder.AddCharString numStrings_ "+numStrings_+
                              " is impossibly large.");
       return;
     }
    // NEXT_FIRST (-1) always passes this check, which is how ClearTable adds root entries.
    if (index >= numStrings_) {
      System.err.println("GIFDecoder.AddCharString index " +
          index + " is larger than numStrings_ " + numStrings_);
      return;
    }

    strChr_[numStrings_] = b;
    strNxt_[numStrings_] = index;
    numStrings_++;
  }

  /**
   * Expands the string of the given code into pixelIndices and adds the
   * next table entry.
   * @param pixelIndices is the array of decompressed pixel index values.
   * @param originalIndex is the index to the end of the first string to be mapped.
   * @return the index after the last filled entry of pixelIndices.
   */
  public int FindCharString(short originalIndex, byte[] pixelIndices, int startFill) {
    int reverseIndex = 0;
    short tableIndex = originalIndex;
    boolean unknownEntryP = false;

    // Out-of-range codes, and a not-yet-defined code right after a clear, write nothing and leave
    // startFill unchanged.
    if (originalIndex < 0 || originalIndex > numStrings_
        || (originalIndex == numStrings_ && previousFindIndex_ == NEXT_FIRST)) {
      System.err.println("GIFDecoder.FindCharString index " +
                         originalIndex + " is too large.");
      return startFill;
    }

    // For example, if the previous string was "ab", this code stands for "aba". Its last byte is
    // still stale here and is fixed through reverseChr_[0] below.
    if (originalIndex == numStrings_ && previousFindIndex_ != NEXT_FIRST) {
      // Code not yet in the table: it is the previous string followed by
      // its own first character.
      unknownEntryP = true;
      strNxt_[numStrings_] = previousFindIndex_; //Fill in the new string entry.
    }


    /* Build up reverseChr_[] of value indices */

    do {
     // Walks the prefix links, collecting bytes from last to first until a root is reached.
     reverseChr_[reverseIndex++] = strChr_[tableIndex];   // The character
    } while ((tableIndex =  strNxt_[tableIndex]) != NEXT_FIRST
             && tableIndex >= 0 && tableIndex < MAXSTR
             && reverseIndex < MAXSTR);

    // Add an entry to the table for any case other that the initial one.
    if (previousFindIndex_ != NEXT_FIRST) {
      // The first byte of the current string; the new entry is the previous string plus this byte.
      byte subsequentChar = reverseChr_[reverseIndex - 1];
      AddCharString(previousFindIndex_, subsequentChar);
      // In the not-yet-defined case, the last byte equals the first byte.
      if (unknownEntryP) reverseChr_[0] = subsequentChar;
    }

    previousFindIndex_ = originalIndex;

    // Place a respresentation of the string in pixelIndices[startFill++]

    while (reverseIndex > 0 && startFill >= 0 && startFill < pixelIndices.length)
        pixelIndices[startFill++] = reverseChr_[--reverseIndex];

    return startFill;
  }


  /**
   * Clear the table by constructing (1 << codesize) + 2 root strings. Set
   * the initial string pointer to be -1
   * 
   * @param codesize
   *          The root code size in bits.
   */
  public void ClearTable(int codesize) {
    int code, rootCodes;

    numStrings_ = 0;
    previousFindIndex_ = NEXT_FIRST;

    // For codesize 8 this gives 258 entries: 256 pixel values plus the clear and end codes. The
    // first added string then gets code 258.
    rootCodes = (1 << codesize) + RES_CODES; // At least the reserved codes.

    // A codesize of 12 would need 4098 roots and is capped at MAXSTR.
    for (code = 0; code < rootCodes && code < MAXSTR; code++)
      AddCharString(NEXT_FIRST, (byte) code);
  }
}
