package DorneNo.TIFFEncoderPkg;

import java.awt.AWTException;
import java.awt.image.IndexColorModel;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TIFFEncoder implements a baseline TIFF image file encoder.
 * The image data must be organized <I>rows first, leftmost column
 * within the row</I>; the next sequence is from the leftmost to the
 * rightmost column.
 * <P>
 * Image data may be written strip by strip so that the whole image
 * does not have to be held at once, and may be packbits compressed.
 * The image is kept in memory or in a temporary work file.
 * </P>
 */
public class TIFFEncoder
{
    boolean tiledP_ = false;

    int compressionType_ = PACKBITS;

    public static final short NO_COMPRESSION = 1;
    public static final int LZW = 5;
    public static final int PACKBITS = 32773;

    /**
     * The max pixels to automatically to work with in memory.
     * If more than this number of pixels needs to be processed,
     * a temporary work file is used instead.
     */
    public static final int DO_IN_MEMORY_MAX = 5000000;

    private static final int PALETTE      = 3;
    private static final int DIRECT_COLOR = 2;
    private static final int INCH         = 2;
    private static final int CENTIMETER   = 3;

    private static final short LITTLEENDIAN = (short)0x4949;
    private static final short BIGENDIAN    = (short)0x4d4d;
    private static final short TIFFCODE     = 42;

    /*
     * Field length definitions
     */
    private static final short WORD_LENGTH      = 4;
    private static final short SHORT_LENGTH     = 2;
    private static final short LONG_LENGTH      = 4;
    private static final short RATIONAL_LENGTH  = 8;
    private static final short HEADER_LENGTH    = 8;
    private static final short FIELD_LENGTH    = 12;
    private static final short NumFieldsSize     = 2;
    private static final short NextIFDOffsetSize = WORD_LENGTH;

    /*
     * Tag definitions
     */
    /** TIFF Tag Identifier 256: Image width, in pixels */
    private static final short IMAGE_WIDTH                 = 256;
    /** TIFF Tag Identifier 257: Image length (height), in pixels */
    private static final short IMAGE_LENGTH                = 257;
    /** TIFF Tag Identifier 258: Bits Per Sample. */
    private static final short BITS_PER_SAMPLE             = 258;
    /** TIFF Tag Identifier 259: Compression. */
    private static final short COMPRESSION                 = 259;
    /** TIFF Tag Identifier 262: Photometric Interpretation. */
    private static final short PHOTOMETRIC_INTERPRETATION  = 262;


    private static final short STRIP_OFFSETS               = 273;
    private static final short ROWS_PER_STRIP              = 278;
    private static final short STRIP_BYTE_COUNTS           = 279;

    private static final short X_RESOLUTION                = 282;
    private static final short Y_RESOLUTION                = 283;
    private static final short RESOLUTION_UNIT             = 296;

    private static final short COLOR_MAP                   = 320;

    private static final short TILE_WIDTH                  = 322;
    private static final short TILE_LENGTH                 = 323;
    private static final short  TILE_OFFSETS                = 324;
    private static final short  TILE_BYTE_COUNTS            = 325;

    private static final int COPYRIGHT = 33432;

    /*
     * Types of IFD entry data
     */
    private static final short BYTE       = 1;
    private static final short ASCII      = 2;
    private static final short SHORT      = 3;
    private static final short LONG       = 4;
    private static final short RATIONAL   = 5;

    /*
     * Instance variables
     */
    private boolean littleEndian_ = false;

    /**
     * The offset from the start of the stream
     * to the start of the TIFF image data.
     */
    private int offset_ = 0;

    /** The TIFF image width in pixels. */
    private int width_;
    /** The TIFF image height (or length, by TIFF 6.0 naming convention). */
    private int height_;
    /** The TIFF color map for palette colors. */
    private IndexColorModel colorMap_;
    /** Pixels per inch. */
    private int ppi_;
    /** The number of colors from which to choose the pixel colors. */
    private int numColors_;
    /** The number of bits required to represent each pixel. */
    private int bitsPerPixel_;
    /** The number of pixels written so far. */
    private int pixelsProcessed_;

    private int photometricInterpretation_;

    /** The red tristimulus values of the palette colors. */
    private byte[] reds_;
    /** The green tristimulus values of the palette colors. */
    private byte[] greens_;
    /** The blue tristimulus values of the palette colors. */
    private byte[] blues_;
    /** True if the pixel values come in one consecutive set. */
    private boolean pixelsInOneGroupP_;
    /** The offset in the stream of the first byte of the pixel data. */
    private int firstPixelsOffset_;

    /** The index of the next strip to be stored. */
    private int stripIndex_;
    /** The number of bytes used by each strip. */
    private int[] byteCounts_;
    /** The width of a tile. */
    private int tileWidth_;
    /** The height of a tile. */
    private int tileLength_;
    /** The number of rows of tiles. */
    private int tileRows_;
    /** The number of columns of tiles. */
    private int tileColumns_;

    /**
     * Where the strips are temporarily stored when they
     * are not kept in memory.
     */
    private String tempCompressionPathname_ = null;
    /**
     * The stream to the temporary compression work file.
     */
    private OutputStream tempCompressionStream_ = null;
    /**
     * This buffer holds the (possibly compressed) pixels when
     * they are stored in memory.
     */
    private byte[] pixels_ = null;
    /**
     * A row specifying how many rows of pixels are
     * in each strip or tile.
     */
    private int rowsPerStrip_ = 0;
    /**
     * How many strips or tiles will be needed for the entire
     * TIFF image.
     */
    private int strips_;
    /**
     * Once rowsPerStrip_ number of pixels is received,
     * they are processed into pixels_ (therea are width_ * rowsPerStrip_)
     * of them, which is the complete cache we have. This better only hold
     * an integral number of scan lines.
     */
    private byte[][] pixelAccumulator_ = null;
    private int accRowIndex_ = 0;
    private int accColIndex_ = 0;
    private boolean storeInMemory_;
    private String copyrightNotice_ = null;
    private boolean writeHasBegunP_ = false;
    /**
     * The number of fields that will be in the IFD.
     * This will be 12 if this is not a tiled image;
     * it will be 13 if tiledP_ is true;
     * it will be 13 or 14 if there is a copyright notice.
     */
    int numberOfFields_;
    private boolean verbose_ = false;
    
    /**
     * Constructor that specifies image width, length and colormap.
     *
     * @param  width      number of pixels in width of image
     * @param  height     number of pixels in height of image
     * @param  colorModel default colormap
     */
    public TIFFEncoder(int width, int height, IndexColorModel colorModel)
    {
        width_  = width;
        height_ = height;

        stripIndex_ = 0;
        // The product is taken in long, since an int would overflow for very large images.
        if (((long) width_ * height_) <= DO_IN_MEMORY_MAX)
        {
            storeInMemory_ = true;
        }
        else
        {
            storeInMemory_ = false;
        }
        System.out.println("TIFFEncoder.constructor: storeInMemory_="
        		+storeInMemory_);
        // tiledP_ is a field initializer that is still false here, so the tile branch runs only if
        // that initial value changes.
        if (tiledP_)
        {
            setTileParameters();
            byteCounts_ = new int[tileRows_ * tileColumns_];
            pixelsInOneGroupP_ = ((tileRows_ * tileColumns_) == 1);
            numberOfFields_ = 13; // 12 + 1 for tiles
        }
        else
        {
            numberOfFields_ = 12;
        }

        numColors_ = colorModel.getMapSize();
        // The pixels are stored one per byte, so a sample has 8 bits whatever the palette size.
        bitsPerPixel_ = 8;

        reds_   = new byte[numColors_];
        greens_ = new byte[numColors_];
        blues_  = new byte[numColors_];

        colorModel.getReds(reds_);
        colorModel.getGreens(greens_);
        colorModel.getBlues(blues_);

        ppi_          = 72;
        pixelsProcessed_ = 0;
        photometricInterpretation_ = PALETTE;
        tempCompressionPathname_ = "JQTiffBytes";
    }
    
    public void setVerbose(boolean value)
    {
        verbose_ = value;
    }

    /**
     * This sets the resolution of the image to the specified number of
     * pixels per inch, it does not resize it.
     *
     * @param ppi How many pixels are specified for each inch.
     */
    public void setResolution(int ppi)
    {
        ppi_ = ppi;
    }

    /**
     * This sets how many rows of pixels will be processed at one time
     * as strips or tiles and it also sets up the head arrays.
     * <P>
     * This method must be called <I>before</I> any data is written.
     * If not called, a default is set based on
     * {@link #DO_IN_MEMORY_MAX}.
     *
     * @param rowsPerStrip How many rows of pixels are to be cached
     * for each strip or tile.  If this is 0 or less,    rowsPerStrip=height
     */
    public void setStripParameters(int rowsPerStrip)
    {
        if (writeHasBegunP_ == true)
        {
            // Caching has been setup.
            System.err.println("Too late to set rowsPerStrip, "
                +"caching has already started.");
            return;
        }
        if (rowsPerStrip <= 0) rowsPerStrip = height_;
        rowsPerStrip_ = rowsPerStrip;
        // Example: height 1000 with 300 rows per strip gives 4 strips, and the last one holds 100
        // rows.
        strips_ = (int) Math.ceil((float) (height_) / rowsPerStrip_);
        // The accumulator holds exactly one strip of whole rows, and addPixels flushes it each
        // time it fills.
        pixelAccumulator_ = new byte[rowsPerStrip_][width_];
        byteCounts_ = new int[strips_];
        pixelsInOneGroupP_ = (strips_ == 1);
        accRowIndex_ = 0;
        accColIndex_ = 0;
    }

    public void setCompression(int compression)
    {
        if (writeHasBegunP_ == true)
        {
            // Caching has been setup.
            System.err.println("Too late to set compression type, "
                +"caching has already started.");
            return;
        }
        if ( (compression != NO_COMPRESSION)
          && (compression != PACKBITS)
           )
        {
            System.err.println("Tiff Encoder: Attempt to set compression type to "
                +compression);
        }
        else
        {
            compressionType_ = compression;
        }
    }

    /**
     * Sets the copyright notice field for the TIFF data.
     * May be null or empty, in which case it is omitted.
     * @param notice Some sort of copyright notice for the image.
     */
    public void setCopyrightNotice(String notice)
    {
        if( (notice == null)
            ||
            (notice.length() == 0)
          )
        {
            copyrightNotice_ = null;
            if (tiledP_)
            {
                numberOfFields_ = 13;
            }
            else
            {
                numberOfFields_ = 12;
            }
        }
        else
        {
            copyrightNotice_ = notice;
            if (tiledP_)
            {
                numberOfFields_ = 14;
            }
            else
            {
                numberOfFields_ = 13;
            }
        }
    }

    /**
     * Write what we have out to the stream passed in as the first argument.
     * This includes compressing pending pixels for any strips or
     * tiles and concatenating all the data together.
     *
     * @param output      the stream to write to
     * @param pixels      more pixels to written as a TIFF
     * @param startIndex  where in the pixel array to start using byes.
     * @param bytes       How many bytes to process for this file.
     * @return true if all the data was written, false if not all was.
     */
    public boolean write(OutputStream output, byte[] pixels, int startIndex, int bytes)
        throws AWTException, java.io.IOException
    {
        int xres_offset;
        int yres_offset;
        int pixelOffsets_offset;
        int byteCounts_offset;
        int byteCounts_length;
        int copyrightOffset;
        int color_map_offset;
        int IFD_offset;
        boolean padBeforeIFD;
        int pixOffset;
        int pixBytes;

        if (rowsPerStrip_ <= 0)
        {
        	// For a large image, strip height is chosen so one strip holds about DO_IN_MEMORY_MAX
        	// pixels. Example: width 4000 gives 1250 rows per strip, and a width above the limit
        	// still gets 1 row.
        	if(((long) width_ * height_) > DO_IN_MEMORY_MAX)
        	{
        		int rps = DO_IN_MEMORY_MAX/width_;
        		if(rps == 0)
        		{
        			rps = 1;
        		}
                setStripParameters(rps);
            }
            else
            {
                setStripParameters(height_);
            }
        }
        /* Got here, we can't change tiling any more. */
        writeHasBegunP_ = true;
        /* First, process the pixels we are now receiving.
         */
        if( (pixels != null)
            &&
            (pixels.length >= (startIndex + bytes))
          )
        {
            addPixels(pixels, compressionType_, startIndex, bytes);
            pixelsProcessed_ += bytes;
        }
        else if(pixels != null)
        {
            System.err.println("TIFFEncoder.write received pixel array "
                    +"too short for start + length");
        }

        /* Return false whether or not we wrote any bytes to the caller
         * if all the pixels have not been received.
         */
        if(pixelsProcessed_ < (width_ * height_))
        {
            return false;
        }


        /* At this point, the entire image has been cached.
         */
        if( (accColIndex_ > 0)
            ||
            (accRowIndex_ > 0)
          )
        {
            /* We have pixels but not a full strip in the pixel accumulator.
             */
            storeStrip(compressionType_);
        }
        /* At this point, all the pixels are stored
         * in the byte array (or in temporary work files if
         * storeInMemory_ is false (and the temp compression
         * stream has been closed) and the byte count structure
         * is alos filled out.
         */

        if(! storeInMemory_)
        {
            if(tempCompressionStream_ != null)
            {
                tempCompressionStream_.flush();
                tempCompressionStream_.close();
            }
            /* NOTE:
             * The work file is not removed here; it is read back
             * when the pixels are written to the output.
             */
        }

        /* Next, figure out where the optional items go
         * to start creating the image file.
         */
        xres_offset = HEADER_LENGTH;
        yres_offset = xres_offset + RATIONAL_LENGTH;
        pixelOffsets_offset = yres_offset + RATIONAL_LENGTH;

        byteCounts_length = 0;
        if(! pixelsInOneGroupP_)
        {
        	if(tiledP_)
            {
        		byteCounts_length =
                    LONG_LENGTH * tileRows_ * tileColumns_;
            }
        	else
            {
                byteCounts_length = LONG_LENGTH * strips_;
            }
        }
        // The offset and byte-count arrays have the same length, so the count array starts
        // byteCounts_length bytes after the offset array. Both arrays are empty when there is only
        // one strip.
        byteCounts_offset = pixelOffsets_offset + byteCounts_length;
        copyrightOffset   = byteCounts_offset   + byteCounts_length;
        color_map_offset  = copyrightOffset + (copyrightNotice_ == null ? 0
                : copyrightDataLength(copyrightNotice_.getBytes().length));
        IFD_offset        = color_map_offset
                         + colorMapBytes(bitsPerPixel_);

        // IFD_offset is always even here, because every block before it has an even length, so two
        // pad bytes are enough to reach a 4-byte boundary. The same two bytes are written after
        // the color map when padBeforeIFD is true.
        padBeforeIFD = ((IFD_offset % WORD_LENGTH) > 0);
        if(padBeforeIFD)
        {
            IFD_offset += SHORT_LENGTH;
        }

        int firstPixelsOffset = IFD_offset + ifdLength(numberOfFields_);

        writeHeader(output, IFD_offset);
        writeRational(output, ppi_, 1);
        writeRational(output, ppi_, 1);
        if(! pixelsInOneGroupP_)
        {
        	writePixelsOffsetData(output, firstPixelsOffset,
                    byteCounts_);
            writeByteCountData(output, byteCounts_);
        }

        if(copyrightNotice_ != null)
        {
            writeCopyrightData(output, copyrightNotice_);
        }

        writeColors(output, numColors_, bitsPerPixel_, reds_, greens_,
            blues_);

        if(padBeforeIFD)
        {
            writeShort(output, 0);
        }
        writeShort(output, numberOfFields_);

        writeImageWidth(output, width_);
        writeImageHeight(output, height_);
        writeBitsPerPixel(output, bitsPerPixel_);
        writeCompression(output, compressionType_);
        writePhotometric(output, photometricInterpretation_);

        // With one strip, the tag value holds the offset and the count directly. With more strips,
        // the values point to the long arrays written earlier.
        pixOffset = (pixelsInOneGroupP_ ? firstPixelsOffset
        		: pixelOffsets_offset);
        // byteCounts_[0] is only the whole image size when there is a single strip. That is why
        // this depends on pixelsInOneGroupP_.
        pixBytes  = (pixelsInOneGroupP_ ? byteCounts_[0]
               : byteCounts_offset);
        if(! tiledP_)
        {
            writeStripOffsets(output, byteCounts_.length, pixOffset);
            writeRowsPerStrip(output, rowsPerStrip_);
            writeStripByteCounts(output, byteCounts_.length, pixBytes);
        }
        writeXResolution(output, xres_offset);
        writeYResolution(output, yres_offset);
        writeResolutionUnit(output, INCH);

        writeColorMap(output, colorMapLength(bitsPerPixel_),
            color_map_offset);

        if(tiledP_)
        {
        	writeTileWidth(output, tileWidth_);
            writeTileHeight(output, tileLength_);
            writeTileOffsets(output, byteCounts_.length, pixOffset);
            /* mods here for multiple tile offsets need to be added */
            writeTileByteCounts(output, byteCounts_.length, pixBytes);
        }

        if(copyrightNotice_ != null)
        {
            writeCopyrightField(output, copyrightNotice_, copyrightOffset);
        }

        // A next-IFD offset of zero ends the chain, so the file holds a single image.
        writeLong(output, 0);

        writeCompressedPixels(output, tempCompressionPathname_);

        // This reopens the setters, but stripIndex_, pixelsProcessed_ and the buffers are not
        // reset, so one encoder writes only one image.
        writeHasBegunP_ = false;
        return true;
    }


    /**
     * Specifies the width and height of the tiles in terms of the
     * number of image pixels.
     * The whole image is used as a single tile.
     */
    private void setTileParameters()
    {
        if (writeHasBegunP_ == true)
        {
            // Caching has been setup.
            System.err.println("Too late to set tile parameters, "
                +"caching has already started.");
            return;
        }
        tileWidth_  = width_;
        tileLength_ = height_;
        tileRows_       = 1;
        tileColumns_    = 1;
    }

    /**
     * Determines the number of entries in the color map
     * of the passed in bitsPerPixel.
     * @return The length of the color map for a TIFF.
     */
    private int colorMapLength(int bitsPerPixel)
    {
        // One entry set each for red, green and blue. Example: 4 bits gives 3 * 16 = 48 entries,
        // and 8 bits gives 768.
        return 3 * (int) Math.pow(2, bitsPerPixel);
    }

    /**
     * Determines the number of bytes in the color map
     * for the passed in bitsPerPixel.
     * @return The number of bytes used to store the color map of a TIFF
     * for the specified bitsPerPixel.
     */
    private int colorMapBytes(int bitsPerPixel)
    {
        // Each color map entry is a 16-bit SHORT. Example: 8 bits gives 1536 bytes.
        return SHORT_LENGTH * colorMapLength(bitsPerPixel);
    }

    /**
     * Determines the total number of bytes used by the Image File
     * Directory (the field count WORD at its beginning, all fields,
     * and the last 4 bytes which hold the next IFD offset).
     */
    private int ifdLength(int fields)
    {
        // Example: 12 fields gives 2 + 144 + 4 = 150 bytes.
        return NumFieldsSize + FIELD_LENGTH * fields + NextIFDOffsetSize;
    }

    /******************************************************
     *****************
     ***************** Pixel Accumulation Methods
     ****************/
    /**
     * This adds pixels to be written to the TIFF (disk) file.
     * Whenever a full strip has been accumulated it is stored.
     *
     * @exception  java.io.IOException
     * @param  pixels            the pixels to be encoded
     * @param  compressionType   the compression to use for stored strips
     * @param  startIndex        where in pixels to start
     * @param  bytes             how many pixels to add
     */
    private void addPixels(byte[] pixels, int compressionType, int startIndex, int bytes)
        throws java.io.IOException
    {
      int pixIndex;
      for(pixIndex=startIndex; pixIndex < (startIndex+bytes); pixIndex++)
      {
        // Pixels fill the accumulator row by row. Once rowsPerStrip_ rows are full the strip is
        // stored and the row index wraps to 0, so accColIndex_ and accRowIndex_ both being zero
        // means no strip is pending.
        pixelAccumulator_[accRowIndex_][accColIndex_++] = pixels[pixIndex];
        if(accColIndex_ >= width_)
        {
            accColIndex_ = 0;
            accRowIndex_++;
            if(accRowIndex_ >= rowsPerStrip_)
            {
                accRowIndex_ = 0;
                storeStrip(compressionType);
            }
        }
      }
    }//end of addPixels

    /**
     * After pixelAccumulator_[][] contains rowsPerStrip_ number
     * of rows of pixels, they are compressed into the array pixels_
     * depending upon whether the data is to be stored in memory or
     * if a temporary work file is to be used. For a temporary file,
     * the internal tempCompressionStream_ must be setup and ready to write.
     *
     * @param compressionType What type of compression to use,
     *  the legal values are {@link #NO_COMPRESSION} and
     *  {@link #PACKBITS}.
     *
     * @throws java.io.IOException
     */
    private void storeStrip(int compressionType)
      throws java.io.IOException
    {
        int bytesPerStrip;
        int pixIndex;
        int row;
        int i;
        int maxRow;
        int packedBytes;
        int col;

        /* Two modes:
         * 1) pixels are stored in a full image array. (storeInMemory_)
         * 2) pixels are stored in a temporary work file.
         *
         * In either mode the strip is written raw or packbits
         * compressed, and its byte count is recorded in byteCounts_
         * so the data can be copied to the output stream after
         * the header and the strip offsets.
         */
        bytesPerStrip = width_ * rowsPerStrip_;
        maxRow = rowsPerStrip_;

        /* If there are fewer rows left than in rowsPerStrip_,
         * maxRow specifies where to stop.
         */
        if( (height_ - (stripIndex_ * rowsPerStrip_)) < rowsPerStrip_)
        {
            maxRow = height_ - (stripIndex_ * rowsPerStrip_);
        }

        if(compressionType == NO_COMPRESSION)
        {
            // The uncompressed count always uses a full strip, even for a short final strip. The
            // last strip's count can therefore exceed the bytes actually stored.
            byteCounts_[stripIndex_] = bytesPerStrip;
        }
        else
        {
            /* This initialization is needed when using packing. */
            byteCounts_[stripIndex_] = 0;
        }

        if(storeInMemory_)
        {
        	if(pixels_ == null)
            {
        		/* Alloc a big map the first time.
        		 * PackBits takes at most two bytes for one. */
        		pixels_ = new byte[(2 * strips_ * bytesPerStrip)];
            }
            pixIndex = 0;
            if(compressionType == NO_COMPRESSION)
            {
            	 pixIndex = (stripIndex_ * bytesPerStrip);
            }
            else if(compressionType == PACKBITS)
            {
                // Packed strips are variable-length, so the write position is the sum of every
                // earlier strip's packed size.
                for(i=0; i < stripIndex_; i++)
                {
                	pixIndex += byteCounts_[i];
                }
            }

            /* Store the strip: */
            for(row = 0; row < maxRow; row++)
            {
                if(compressionType == NO_COMPRESSION)
                {
                	for(col = 0; col < width_; col++)
                    {
                        pixels_[pixIndex++] = pixelAccumulator_[row][col];
                    }
                }
                else if(compressionType == PACKBITS)
                {
                	packedBytes = packBitsIntoMemory(
                            pixelAccumulator_[row], pixIndex);

                    byteCounts_[stripIndex_] += packedBytes;
                    pixIndex += packedBytes;
                } // end of packbits compression
            } // end of row processing.
        }
        else
        {
            /* This is the mode where work files are used
             * to save the pixels.
             */
            if(tempCompressionStream_ == null)
            {
                getTempOutputStream();
            }
            if(tempCompressionStream_ == null)
            {
                throw new IOException("Tiff Encoder failed to "
                    +"create a work file.");
            }
            for(row = 0; row < maxRow; row++)
            {
                if(compressionType == NO_COMPRESSION)
                {
                    for(col = 0; col < width_; col++)
                    {
                        tempCompressionStream_.write(
                            pixelAccumulator_[row][col]);
                    }
                    if(verbose_ && ((row % 100) == 0))
                    {
                        System.out.println("Cached row "+row+" strip "
                            +stripIndex_);
                    }
                }
                else if(compressionType == PACKBITS)
                {
                    packedBytes = packBitsIntoFile(
                        pixelAccumulator_[row]);

                    if(verbose_ && ((row % 100) == 0))
                    {
                        System.out.println("Packed Bits of row "+row
                        		+" strip "+stripIndex_);
                    }
                    byteCounts_[stripIndex_] += packedBytes;
                }
            }
        }

        /* Have the strip data cached.
         * Prepare for the next one.
         */
        stripIndex_++;
    }


    /**
     * This writes the next bytes into the tempCompressionStream_
     * using the PackBits algorithm.
     * The number of bytes written is returned.
     * Both header and data bytes are counted.
     * This number of raw bytes to package MUST be width_.
     * This it happens to exactly fill in a row.
     *
     * @param rowOfPixels Singe dimensional array of width_ number of  bytes
     * that are 0 to 255, inclusive.
     * @return The number of bytes written to the work file.
     */
    private int packBitsIntoFile(byte[] rowOfPixels)
        throws IOException
    {
        /* Two phases alternate:
         * 1) a run of 2 or more identical bytes is written as
         *       byte_0 = 1 - rep_cnt
         *       byte_1 = the identical value
         * 2) a sequence of literal bytes is written as
         *       byte_0 = cnt - 1
         *       followed by each of those values
         */
        int runStart;
        int current;
        int previous;
        int bound;
        int bytesOut;
        byte runStartByte;
        int i;
        int remainingBytes;
        runStart = 0;
        previous = 0;
        current = 1;
        bytesOut = 0;
        // Each row is packed on its own, so no run crosses a row boundary. Every row is assumed to
        // hold exactly width_ bytes.
        while(current < width_)
        {
            /* Run phase - look for identical bytes to encode.
             */
            runStartByte = rowOfPixels[runStart];
            while( (current < width_)
                    &&
                (runStartByte == rowOfPixels[current])
                )
            {
                current++;
            }
            if( (current - runStart) > 1)
            {
                /* run codes: Can keep only 128 per run.
                 */
                while( (current - runStart) >= 128)
                {
                    /* byte0 == -127 */
                    /* repeat run of 128 */
                    tempCompressionStream_.write(-127);
                    tempCompressionStream_.write(runStartByte);
                    runStart += 128;
                    bytesOut += 2;
                }
                if( (current - runStart) > 1)
                {
                    // The count byte is 1 minus the repeat count. Example: 5 identical bytes give
                    // -4.
                    tempCompressionStream_.write((byte)(runStart - current + 1));
                    tempCompressionStream_.write(runStartByte);
                    runStart = current;
                    bytesOut += 2;
                }
                // The next run starts right after the run just written.
                current = runStart + 1;
            }
            /* Literal bytes mode.
             * Break out when a run of identical bytes starts.
             */
            previous = runStart;
            // The literal scan stops just before two equal neighbours, so a repeat of 2 or more is
            // left for the run phase.
            while( (current < width_)
                &&
                ( (rowOfPixels[previous] != rowOfPixels[current])
                  ||
                  ( ((current + 1) < width_) &&
                    (rowOfPixels[current + 1] !=
                        rowOfPixels[current]
                    )
                  )
                )
              )
            {
                previous = current;
                current++;
            }
            if(current >= width_)
            {
                bound = width_;
            }
            else
            {
                bound = previous;
            }
            if( (bound - runStart) > 0)
            {
                /* literal byte phase.
                 * More than 128 literal bytes must be split into
                 * seperate runs.
                 */
                while( (current - runStart) > 128)
                {
                    /* byte0 == 127 */
                    /* 128 literal bytes next */
                    tempCompressionStream_.write(127);
                    for(i=0; i < 128; i++)
                    {
                        tempCompressionStream_.write(
                            rowOfPixels[runStart++]);
                    }
                    bytesOut += (128+1);
                }
                remainingBytes = (bound - runStart);
                if(remainingBytes > 0)
                {
                    // The count byte is n - 1. Example: 3 literals give 2.
                    tempCompressionStream_.write(
                        (byte)(remainingBytes - 1));
                    for(i=0; i < remainingBytes; i++)
                    {
                        tempCompressionStream_.write(
                            rowOfPixels[runStart++]);
                    }
                    bytesOut += (remainingBytes + 1);
                }
            }
        } // end while
        // A single byte left over at the end of a row is emitted here as one literal (header 0).
        if(runStart == (width_ - 1) )
        {
            /* One byte left to write.
             * Write a header followed by that byte.
             */
            tempCompressionStream_.write(0);
            tempCompressionStream_.write(rowOfPixels[runStart]);
            bytesOut += 2;
        }
        return bytesOut;
    }//end of packBitsIntoFile


    /**
     * This fills the next bytes into the pixels_ array
     * using the PackBits algorithm.
     * The number of bytes packed into memory starting at
     * the array position pixIndex is returned.
     * Both header and data bytes are counted.
     * This number of raw bytes to package MUST be width_.
     * This it happens to exactly fill in a row.
     *
     * @param rowOfPixels Singe dimensional array of width_ number of  bytes
     * that are 0 to 255, inclusive.
     * @param pixIndex Where in the pixels_ array to start storing
     * this latest packed bytes into.
     * @return The number of bytes packed into the memory buffer.
     */
    private int packBitsIntoMemory(byte[] rowOfPixels, int pixIndex)
    {
        /* Two phases alternate:
         * 1) a run of 2 or more identical bytes is written as
         *       byte_0 = 1 - rep_cnt
         *       byte_1 = the identical value
         * 2) a sequence of literal bytes is written as
         *       byte_0 = cnt - 1
         *       followed by each of those values
         */
        int runStart;
        int current;
        int previous;
        int bound;
        int bytesOut;
        byte runStartByte;
        int i;
        int remainingBytes;
        runStart = 0;
        previous = 0;
        current = 1;
        bytesOut = 0;
        while(current < width_)
        {
            /* Run phase - look for identical bytes to encode.
             */
            runStartByte = rowOfPixels[runStart];
            while( (current < width_)
                    &&
                (runStartByte == rowOfPixels[current])
                )
            {
                current++;
            }
            if( (current - runStart) > 1)
            {
                /* run codes: Can keep only 128 per run.
                 */
                while( (current - runStart) >= 128)
                {
                    /* byte0 == -127 */
                    /* repeat run of 128 */
                    pixels_[pixIndex++] = -127;
                    pixels_[pixIndex++] = runStartByte;
                    runStart += 128;
                    bytesOut += 2;
                }
                // Same encoding as packBitsIntoFile, but written into pixels_ starting at
                // pixIndex. The two methods must stay byte-for-byte identical so the byte counts
                // agree in both storage modes.
                if( (current - runStart) > 1)
                {
                    /* At least 2 identical in a row */
                    pixels_[pixIndex++] =
                    (byte)(runStart - current + 1);
                    pixels_[pixIndex++] = runStartByte;
                    runStart = current;
                    bytesOut += 2;
                }
                current = runStart + 1;
            }
            /* Literal bytes mode.
             * Break out when a run of identical bytes starts.
             */
            previous = runStart;
            while( (current < width_)
                &&
                ( (rowOfPixels[previous] != rowOfPixels[current])
                  ||
                  ( ((current + 1) < width_) &&
                    (rowOfPixels[current + 1] !=
                        rowOfPixels[current]
                    )
                  )
                )
                )
            {
                previous = current;
                current++;
            }
            if(current >= width_)
            {
                bound = width_;
            }
            else
            {
                bound = previous;
            }
            if( (bound - runStart) > 0)
            {
                /* literal byte phase.
                 * More than 128 literal bytes must be split into
                 * seperate runs.
                 */
                while( (current - runStart) > 128)
                {
                    /* byte0 == 127 */
                    /* 128 literal bytes next */
                    pixels_[pixIndex++] = 127;
                    for(i=0; i < 128; i++)
                    {
                        pixels_[pixIndex++] = rowOfPixels[runStart++];
                    }
                    bytesOut += (128+1);
                }
                remainingBytes = (bound - runStart);
                if(remainingBytes > 0)
                {
                    pixels_[pixIndex++] = (byte)(remainingBytes - 1);
                    for(i=0; i < remainingBytes; i++)
                    {
                        pixels_[pixIndex++] = rowOfPixels[runStart++];
                    }
                    bytesOut += (remainingBytes + 1);
                }
            }
        } // end while
        // Mirrors the single trailing byte case in packBitsIntoFile.
        if(runStart == (width_ - 1) )
        {
            /* One byte left to write.
             * Write a header followed by that byte.
             */
            pixels_[pixIndex++] = 0;
            pixels_[pixIndex++] = rowOfPixels[runStart];
            bytesOut += 2;
        }
        return bytesOut;
    }//end of packBitsIntoMemory

    

    /**
     * This writes the pixel (compressed) data from the strip/tiles to disk.
     * For proper strip/tile location information, byteCounts_ must
     * have been filled in.
     *
     * @param output  the stream to write to
     * @param tempCompressionPathname Where the temporary work file is.
     * @exception  java.io.IOException
     */
    private void writeCompressedPixels(OutputStream output, String tempCompressionPathname)
            throws java.io.IOException
    {
        int i;
        int strip;
        int stripByte;
        InputStream input = null; /* used to read temp compresion file */
        File testExistance;
        if(storeInMemory_)
        {
            System.out.println("Writing pixels in memory to file.");
            i = 0;
            for(strip = 0; strip < strips_; strip++)
            {
                // Strips are copied back-to-back. This matches the offsets from
                // writePixelsOffsetData, which are the first offset plus a running sum of byte
                // counts.
                for(stripByte=0; stripByte < byteCounts_[strip]; stripByte++)
                {
                    output.write(pixels_[i++]);
                }
            }
        }
        else
        {
            System.out.println("Writing pixels in temp file to tiff file.");
            /* Here is where the whole strip/tile array is tossed into
             * the stream.
             * There is a temporary compression stream with the
             * pixels in it that is presumed to be closed at this point.
             */
            try
            {
                input = getTempInputStream();
                if(input == null)
                {
                    throw new IOException("Tiff Encoder failed to "
                        +"open the work file.");
                }
                i = 0;
                for(strip = 0; strip < strips_; strip++)
                {
                    if(verbose_)
                    {
                        System.out.println("  Beginning strip "+strip);
                    }
                    for(stripByte=0; stripByte < byteCounts_[strip]; stripByte++)
                    {
                        // The byte counts were recorded as the file was written, so reading
                        // exactly that many bytes consumes the work file in strip order.
                        output.write(input.read());
                    }
                }
            }
            catch(IOException e)
            {
                System.err.println("TIFF Encoder error retrieving "
                        +"pixel data from temp file:"
                        +(e.getMessage() == null ? e.toString() : e.getMessage()));
                throw e;
            }
            finally
            {
                try
                {
                    // The caller's output stream is closed only in work-file mode. In memory mode
                    // it is left open.
                    output.close();
                }
                catch(IOException ioe)
                {
                    ;
                }
                if(input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch(IOException ioe)
                    {
                        ;
                    }
                }
                try
                {
                    /* This removes the work (compression) stream file. */
                    testExistance = new File(tempCompressionPathname_);
                    // The work file is removed after its bytes have been copied, including when
                    // the copy fails.
                    if(testExistance.exists())
                    {
                        testExistance.delete();
                    }
                }
                catch(Throwable t)
                {
                    ;
                }
            }
        }
        System.out.println("Finished writing pixels.");
    }//end of writeCompressedPixels

    /**
     * Creates, opens and returns a close-able temporary (compression)
     * input stream.
     */
    private InputStream getTempInputStream() throws IOException
    {
        InputStream rtn = null;
        File testExistance;
        try
        {
            testExistance = new File(tempCompressionPathname_);
            if(! testExistance.exists())
            {
                throw new IOException("File DOES NOT EXIST - no read done.");
            }
            rtn = new FileInputStream(tempCompressionPathname_);
            rtn = new BufferedInputStream(rtn);
        }
        catch(Throwable t)
        {
            System.err.println("TIFFEncoder.getTempInputStream "
                +(t.getMessage() == null ? t.toString() : t.getMessage()));
            rtn = null;
        }

        return rtn;
    }


    /**
     * Creates, opens and returns a temporary (compression)
     * output stream.
     * This is an actual file stream.
     * This also removes the old temp file
     * or picks a versioned name so there is a clean file to add.
     *
     * @return an OutputStream of a complete backup file name of
     * tempCompressionPathname_ or null.
     */
    public OutputStream getTempOutputStream()
    {
        File testExistance;
        File tester;
        int count;
        String newPathname;
        try
        {
            // An old work file is deleted, or a versioned name is chosen when it cannot be.
            testExistance = new File(tempCompressionPathname_);
            if(testExistance.exists())
            {
                if(! testExistance.delete())
                {
                    tester = null;
                    count = 1;
                    newPathname = tempCompressionPathname_ + count + ".tmp";
                    while(
                        (tester = new File(newPathname)) .exists()
                            &&
                        (! tester.delete())
                        )
                    {
                        /* Can't even remove it. */
                        newPathname = tempCompressionPathname_ + count + ".tmp";
                        // After about 1000 undeletable versions the search gives up. The exception
                        // is caught below and the method returns null.
                        if(count++ > 1000)
                        {
                            throw new IOException("Excessive backup versions "
                                +"exist - no write done.");
                        }
                    }
                    tempCompressionPathname_ = newPathname;
                }
            }
            tempCompressionStream_ = new FileOutputStream(tempCompressionPathname_);
            tempCompressionStream_ = new BufferedOutputStream(tempCompressionStream_);
        }
        catch(Throwable t)
        {
            System.err.println("TIFFEncoder.getTempOutputStream "
                +(t.getMessage() == null ? t.toString() : t.getMessage()));
            tempCompressionStream_ = null;
        }

        return tempCompressionStream_;
    }

    /**
     * Write byte to the output stream specified.
     *
     * @exception  java.io.IOException
     * @param  output  the stream to write to
     * @param  w       a byte
     */
    private void writeByte(OutputStream output, int w)
        throws java.io.IOException
    {
        output.write(w & 0xFF);
    }

    /**
     * Write short to the output stream specified.
     *
     * @exception  java.io.IOException
     * @param  output  the stream to write to
     * @param  w       a short
     */
    private void writeShort(OutputStream output, int w)
        throws java.io.IOException
    {
        if(littleEndian_)
        {
            output.write(w & 0xFF);
            output.write((w >> 8) & 0xFF);
        }
        else
        {
            output.write((w >> 8) & 0xFF);
            output.write(w & 0xFF);
        }
    }

    /**
     * Write a short length 16-bit value to the output stream as 4
     * bytes.  Used
     * when we want the TIFF members aligned 4-bytes to long words.
     *
     * @exception  java.io.IOException
     * @param  output  the stream to write to
     * @param  w       a short
     */
    private void writeShort4Bytes(OutputStream output, int w)
        throws java.io.IOException
    {
        // A SHORT value inside an IFD entry fills the first two bytes of the 4-byte value field.
        // The padding always comes after the value in both byte orders.
        if(littleEndian_)
        {
            output.write(w & 0xFF);
            output.write((w >> 8) & 0xFF);
            output.write(0);
            output.write(0);
        }
        else
        {
            output.write((w >> 8) & 0xFF);
            output.write(w & 0xFF);
            output.write(0);
            output.write(0);
        }
    }

    /**
     * Write long to the output stream.
     *
     * @exception  java.io.IOException
     * @param  output  the stream to write to
     * @param  w       a long
     */
    private void writeLong(OutputStream output, int w)
        throws java.io.IOException
    {
        if(littleEndian_)
        {
            output.write(w & 0xFF);
            output.write((w >> 8) & 0xFF);
            output.write((w >> 16) & 0xFF);
            output.write((w >> 24) & 0xFF);
        }
        else
        {
            output.write((w >> 24) & 0xFF);
            output.write((w >> 16) & 0xFF);
            output.write((w >> 8) & 0xFF);
            output.write(w & 0xFF);
        }
    }

    /**
     * Write rational number to the output stream.
     *
     * @param  output  the stream to write to
     * @param  n       the enumerator of the rational number
     * @param  d       the denominator of the rational number
     * @exception  java.io.IOException
     */
    private void writeRational(OutputStream output, int n, int d)
        throws java.io.IOException
    {
        writeLong(output, n);
        writeLong(output, d);
    }

    /**
     * Write string to the output stream.
     *
     * @param  output  the stream to write to
     * @param  string  the string to write to the stream
     * @exception  java.io.IOException
     */
    private void writeString(OutputStream output, String string)
        throws java.io.IOException
    {
        int loop;

        // Each char is cut to its low byte, so this is only correct for 8-bit text.
        for(loop=0; loop<string.length(); loop++)
        output.write((byte)string.charAt(loop));
    }

    /**
     * Write header information to the output stream.
     *
     * @param  output  the stream to write to
     * @exception  java.io.IOException
     */
    private void writeHeader(OutputStream output, int ifdOffset)
        throws java.io.IOException
    {
        // The byte order marker and the writers below all follow littleEndian_, so the header and
        // the data always agree.
        int endian = ( littleEndian_ ? LITTLEENDIAN : BIGENDIAN );

        writeShort(output, endian);
        writeShort(output, TIFFCODE);
        writeLong(output, ifdOffset);
    }

    /**
     * Write image width to the output stream.
     *
     * @param  output  the stream to write to
     * @param  w       image width
     * @exception  java.io.IOException
     */
    private void writeImageWidth(OutputStream output, int w)
        throws java.io.IOException
    {
        writeShort(output, IMAGE_WIDTH);
        writeShort(output, LONG);
        writeLong(output, 1);
        writeLong(output, w);
    }

    /**
     * Write image length (height) to the output stream.
     *
     * @param  output  the stream to write to
     * @param  length  image length
     * @exception  java.io.IOException
     */
    private void writeImageHeight(OutputStream output, int length)
        throws java.io.IOException
    {
        writeShort(output, IMAGE_LENGTH);
        writeShort(output, LONG);
        writeLong(output, 1);
        writeLong(output, length);
    }

    /**
     * Write bits per sample for the single palette component
     * to the output stream.
     *
     * @param  output  the stream to write to
     * @param  bitsPerPixel    number of bits per component
     * @exception  java.io.IOException
     */
    private void writeBitsPerPixel(OutputStream output, int bitsPerPixel)
        throws java.io.IOException
    {
        writeShort(output, BITS_PER_SAMPLE);
        writeShort(output, SHORT);
        writeLong(output, 1);
        writeShort4Bytes(output, bitsPerPixel);
    }

    /**
     * Write the type of compression used
     * to the output stream.
     *
     * @param  output  the stream to write to
     * @param  compressionType  the type of compression used
     * @exception  java.io.IOException
     */
    private void writeCompression(OutputStream output, int compressionType)
        throws java.io.IOException
    {
        writeShort(output, COMPRESSION);
        writeShort(output, SHORT);
        writeLong(output, 1);
        writeShort4Bytes(output, compressionType);
    }

    /**
     * Write how the pixels are interpreted/defined to the output stream.
     *
     * @param  output  the stream to write to
     * @param  interpretation how the pixels are to be interpreted Values:
     * <UL>
     * <LI>0 WhiteIsZero - For bilevel and grayscale images:
     *    0 is imaged as white. This allows the combining of all 0 pixels
     *    with another all 0 pixels resulting in another all 0's (white).
     * </LI>
     * <LI>1 BlackIsZero - For bilevel and grayscale images:
     *    0 is imaged as black (ANDing of two will give black).
     * </LI>
     * <LI>2 RGB - Red, greed and blue components.
     * </LI>
     * <LI>3 RGB Palette Color -
     * </LI>
     * <LI>4 Transparency Mask - Not designed for this (minimal baseline TIFF)
     * </LI>
     * </UL>
     * @exception  java.io.IOException
     */
    private void writePhotometric(OutputStream output, int interpretation)
        throws java.io.IOException
    {
        writeShort(output, PHOTOMETRIC_INTERPRETATION);
        writeShort(output, SHORT);
        writeLong(output, 1);
        writeShort4Bytes(output, interpretation);
    }

    /**
     * Writes pixels offset to the output stream.
     *
     * @param  output  the stream to write to
     * @exception  java.io.IOException
     */
    private void writeStripOffsets(OutputStream output,
            int numberOfOffsets, int firstOffset)
        throws java.io.IOException
    {
        writeShort(output, STRIP_OFFSETS);
        writeShort(output, LONG);
        writeLong(output, numberOfOffsets);

        /* value is actually an offset to the first offset long
         * when there is more data than fits in the 4-bytes.
         */
        writeLong(output, firstOffset);
    }

    /**
     * Writes the number of rows in a single strip
     * to the output stream.
     *
     * @param  output  the stream to write to
     * @param  rowsPerStrip
     * @exception  java.io.IOException
     */
    private void writeRowsPerStrip(OutputStream output,
        int rowsPerStrip) throws java.io.IOException
    {
        writeShort(output, ROWS_PER_STRIP);
        writeShort(output, LONG);
        writeLong(output, 1);
        writeLong(output, rowsPerStrip);
    }

    /**
     *  rowsPer... = strip/tile x length in pixels IE; byteCounts per strip/tile.
     * Writes the complete list of strips byte counts to the output
     * stream.
     *
     * @param  output  the stream to write to
     * @param  byteCountsLength
     * @param  positionOfCounts  The location of the array of
     * byte counts for the strips.
     * This value is the byte count itself if byteCountsLength is 1.
     * @exception  java.io.IOException
     */
    private void writeStripByteCounts(OutputStream output,
            int byteCountsLength, int positionOfCounts)
        throws java.io.IOException
    {
        writeShort(output, STRIP_BYTE_COUNTS);
        writeShort(output, LONG);
        writeLong(output, byteCountsLength);
        writeLong(output, positionOfCounts);
    }

    /**
     * Writes pixels per inch to the output stream.
     *
     * @param  output  the stream to write to
     * @param  offset  stream offset to contain the writer rational number
     * for the ppi
     * @exception  java.io.IOException
     */
    private void writeXResolution(OutputStream output, int offset)
        throws java.io.IOException
    {
        writeShort(output, X_RESOLUTION);
        writeShort(output, RATIONAL);
        writeLong(output, 1);
        writeLong(output, offset);
    }

    /**
    * Writes anspect ratio (ppi) to the output stream.
    *
    * @param  output  the stream to write to
    * @param  offset  stream offset to contain the writer rational number
    * for ppi
    * @exception  java.io.IOException
    */
    private void writeYResolution(OutputStream output, int offset)
            throws java.io.IOException
    {
        writeShort(output, Y_RESOLUTION);
        writeShort(output, RATIONAL);
        writeLong(output, 1);
        writeLong(output, offset);
    }

    /**
     * Writes dots per what (unit of length?) to the output stream.
     *
     * @param  output  the stream to write to
     * @param  unitOfLength  length of a dot (CENTIMETER, INCH, ...)
     * @exception  java.io.IOException
     */
    private void writeResolutionUnit(OutputStream output, int unitOfLength)
            throws java.io.IOException
    {
        writeShort(output, RESOLUTION_UNIT);
        writeShort(output, SHORT);
        writeLong(output, 1);
        writeShort4Bytes(output, unitOfLength);
    }

    /**
     * Write location and length of data in file to the output stream.
     *
     * @param  output  the stream to write to
     * @param  entries the number of color map entries
     * @param  offset
     * @exception  java.io.IOException
     */
    private void writeColorMap(OutputStream output, int entries, int offset)
        throws java.io.IOException
    {
        writeShort(output, COLOR_MAP);
        writeShort(output, SHORT);
        writeLong(output, entries);
        writeLong(output, offset);
    }

    
    /**
     * Writes the tile width value to the output stream.
     *
     * @param  output  the stream to write to
     * @param  tileWidth
     * @exception  java.io.IOException
     */
    private void writeTileWidth(OutputStream output, int tileWidth)
        throws java.io.IOException
    {
        writeShort(output, TILE_WIDTH);
        writeShort(output, LONG);
        writeLong(output, 1);
        writeLong(output, tileWidth);
    }

    private void writeTileHeight(OutputStream output, int tileLength)
        throws java.io.IOException
    {
        writeShort(output, TILE_LENGTH);
        writeShort(output, LONG);
        writeLong(output, 1);
        writeLong(output, tileLength);
    }

    /**
     * Writes pixels offset to the output stream.
     *
     * @param  output  the stream to write to
     * @param  numberOfOffsets
     * @param  firstOffset
     * @exception  java.io.IOException
     */
    private void writeTileOffsets(OutputStream output,
        int numberOfOffsets, int firstOffset)
        throws java.io.IOException
    {
        writeShort(output, TILE_OFFSETS);
        writeShort(output, LONG);
        writeLong(output, numberOfOffsets);
        writeLong(output, firstOffset);
    }

    /**
     *  rowsPer... = strip/tile x length in pixels IE; byteCounts per strip/tile.
     * Writes the complete list of tiles byte counts to the output
     * stream.
     *
     * @param  output  the stream to write to
     * @param  byteCountsLength
     * @param  positionOfCounts  The location of the array of
     * byte counts for the tiles.
     * This value is the byte count itself if byteCountsLength is 1.
     * @exception  java.io.IOException
     */
    private void writeTileByteCounts(OutputStream output,
            int byteCountsLength, int positionOfCounts)
        throws java.io.IOException
    {
        writeShort(output, TILE_BYTE_COUNTS);
        writeShort(output, LONG);
        writeLong(output, byteCountsLength);
        writeLong(output, positionOfCounts);
    }

    /**
     * Writes copyright notice field to the output stream.
     *
     * @param  output  the stream to write to
     * @param notice The copyright statement for the data.
     * @param offset Where the copyright string is in the stream.
     * @exception  java.io.IOException
     */
    private void writeCopyrightField(OutputStream output,
            String notice, int offset)
        throws java.io.IOException
    {
        writeShort(output, COPYRIGHT);
        writeShort(output, ASCII);

        // The length here counts the same bytes that write reserves and writeCopyrightData
        // writes, all from getBytes.
        byte[] chars = notice.getBytes();

        /* The length is at least 5, including
         * the trailing zero (so used length of array is chars.length + 1).
         */
        writeLong(output, Math.max(5, (chars.length+1) ) );
        /* value is actually an offset to the copyright string */
        writeLong(output, offset);
    }

    /**
     * Write copyright data to the output stream.
     *
     * @param  output   the stream to write to
     * @param notice The copyright statement for the data.
     * @exception  java.io.IOException
     */
    private void writeCopyrightData(OutputStream output, String notice)
        throws java.io.IOException
    {
        /* Nul-terminated bytes to write.  */
        byte[] chars = notice.getBytes();
        int i;
        for(i=0; i < chars.length; i++)
        {
            output.write(chars[i]);
        }
        /* nul-termnate the string, and pad it to the length reserved in write. */
        int dataLength = copyrightDataLength(chars.length);
        for(; i < dataLength; i++)
        {
            output.write(0);
        }
    }

    /**
     * The bytes the copyright data takes in the stream: the notice's bytes
     * and a trailing zero, at least 5, padded to an even count.
     *
     * @param noticeBytes The number of bytes in the notice itself.
     */
    private int copyrightDataLength(int noticeBytes)
    {
        return 2 * ((Math.max(5, noticeBytes + 1) + 1) / 2);
    }

    /**
     * Write color data to the ouput stream.
     *
     * @param  output  the stream to write to
     * @param numColors
     * @param bitsPerPixel
     * @param reds The red tristimulus values, in order...
     * @param greens The green tristimulus values, in same order as reds
     * @param blues The blue tristimulus values, in same order as reds
     * @exception  java.io.IOException
     */
    private void writeColors(OutputStream output, int numColors, int bitsPerPixel,
            byte[] reds, byte[] greens, byte[] blues)
        throws java.io.IOException
    {
        int i;
        int bytesRequired;
        int value;

        /* How many entries are required for each color of this map. */
        bytesRequired = (int)Math.pow(2.0, bitsPerPixel);

        for(i=0; i < numColors; i++)
        {
            value = reds[i];
            /* Account for signed/unsigned byte. */
            if(value < 0)
            {
                value += 256;
            }
            // Multiplying by 257 scales 0..255 to 0..65535. Example: 255 * 257 = 65535 and 128 *
            // 257 = 32896.
            value *= 257; /* Simulating 16 bits */
            writeShort(output, value);
        }
        /* Ensure bytesRequired number of entries written. */
        for(; i < bytesRequired; i++)
        {
            writeShort(output, 0);
        }

        for(i=0; i < numColors; i++)
        {
            value = greens[i];
            /* Account for signed/unsigned byte. */
            if(value < 0)
            {
                value += 256;
            }
            value *= 257; /* Simulating 16 bits */
            writeShort(output, value);
        }
        /* Ensure bytesRequired number of entries written. */
        for(; i < bytesRequired; i++)
        {
            writeShort(output, 0);
        }

        for(i=0; i < numColors; i++)
        {
            value = blues[i];
            /* Account for signed/unsigned byte. */
            if(value < 0)
            {
                value += 256;
            }
            value *= 257; /* Simulating 16 bits */
            writeShort(output, value);
        }
        /* Ensure bytesRequired number of entries written. */
        for(; i < bytesRequired; i++)
        {
            writeShort(output, 0);
        }
    }

    /**
     * Write the offsets of each strip to the stream.
     * One strip exists whenever the pixels all are
     * contigous (one group).
     *
     * @param  output  the stream to write to
     * @param firstOffset the offset of the first strip
     * @param byteCounts byteCounts_
     * @exception  java.io.IOException
     */
    private void writePixelsOffsetData(OutputStream output,
            int firstOffset, int[] byteCounts)
            throws java.io.IOException
    {
        /* There is no need for this when there is only one
         * strip/-tile offstet - it is included directly in the
         * offset field.
         */
        if(byteCounts.length == 1)
        {
            return;
        }
        int i;
        int totalOffset;
        totalOffset = firstOffset;
        try
        {
            for(i = 0; i < byteCounts.length; i++)
            {
                // Each strip offset is the running sum of the previous counts. Example: first 270
                // with counts 100 and 80 gives 270, 370, 450.
                writeLong(output, totalOffset);
                totalOffset += byteCounts[i];
            }
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
            System.err.println("It is impossible for this exception to happen.  "+ex);
        }
    }//end of writePixelsOffsetData

    /**
     * Write the byte counts of each strip to the stream.
     * One strip (of byte counts) exists whenever the pixels all are
     * contiguous (one group).  IE; one strip.
     *
     * @param  output  the stream to write to
     * @param byteCounts byteCounts_
     * @exception  java.io.IOException
     */
    private void writeByteCountData(OutputStream output,
            int[] byteCounts)
            throws java.io.IOException
    {
        /* There is no need for this when there is only one
         * strip/-tile offstet - it is included directly in the
         * offset field.
         */
        if(byteCounts.length == 1)
        {
            return;
        }
        int i;
        try
        {
            for(i = 0; i < byteCounts.length; i++)
            {
                writeLong(output, byteCounts[i]);
            }
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
            System.err.println("It is impossible for this exception to happen.  "+ex);
        }
    }//end of writeByteCountData

}
