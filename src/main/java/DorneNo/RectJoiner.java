package DorneNo;

import DorneNo.GIFDecoderPkg.GIFDecoder;
import DorneNo.GIFDecoderPkg.RGBxSizeSequence;
import DorneNo.GIFEncoderPkg.GIFEncoder;
import DorneNo.TIFFEncoderPkg.TIFFEncoder;

import java.awt.Canvas;
import java.awt.image.IndexColorModel;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Vector;

/**
 * Joins a grid of GIF panels, row by row, into one GIF or TIFF file. join() only claims the
 * instance. run() does the work and releases the claim when it ends.
 */
public class RectJoiner extends Canvas // rectangular composite.
  implements Runnable
{
  private String inputString_  = null;
  private String outputString_  = null;
  private Vector panelStrings_;             // filenames of sub-pictures to assemble.
  int            vFirst_;                   // row of FIRST picture's X index.
  int            vLast_;                    // row of LAST picture's X index.
  int            hFirst_;                   // column of FIRST picture's Y index.
  int            hLast_;                    // column of LAST picture's Y index.
  private Messenger   messenger_  = null;
  private FractalSpec args_  = null;
  private RGBxSizeSequence color_map_  = null;
  private int     row_count_  = 0;
  private int     col_count_  = 0;
  private int     vIndex_;                  // panel row index 0=top.
  private int     hIndex_;                  // panel column index 0=left.
  private int     totalWidth_  = 0;         // true count of pixels per row.
  private int     row_width_  = 0;
  private int     panel_height_  = 0;       // pixels per column.
  private volatile boolean abort_  = false;
  private GIFEncoder gEncoder_  = null;
  private TIFFEncoder tEncoder_  = null;
  private OutputStream outStream_  = null;
  private Object[] pixels_;                 // index values JAVA Object.
  private int[] widths_;                    // image widths.
  private int height_  = -1;
  private boolean running_p_  = false;
  private boolean transparentPixelP_  = false;
  private int transparentPixelIndex_  = 0;
  private boolean tiffP_  = false;          // true = output TIFF image, default is GIF.
  private int resolution_  = 72;            // output image resolution in dots per inch (DPI).
  private int tiffRowsPerStrip_  = 0;       // (default) 0 = one strip per panel.
  private int tiffCompression_  = TIFFEncoder.PACKBITS; // PackBits compression.
  private String copyRightNotice_  = null;

  RectJoiner(String inputString, int vFirst, int vLast, int hFirst, int hLast, String outputString)
    {
      inputString_ = inputString;
      vFirst_ = vFirst;
      vLast_ = vLast;
      hFirst_ = hFirst;
      hLast_ = hLast;
      outputString_ = outputString;
      // Both ranges are inclusive, so vFirst 2 and vLast 4 give 3 rows.
      row_count_ = vLast_ - vFirst_ + 1;
      col_count_ = hLast_ - hFirst_ + 1;
      System.out.println( "RectJoiner.constructor  row_count_ = " + row_count_
                        + " vLast_ = " + vLast_ + " vFirst_ = " + vFirst_);
    } // end of rectJoiner constructor.

  public void useTiff( boolean value)
  {
    tiffP_ = value;
  }

  public void setResolution (int res) {
    resolution_ = res;
  }

  public void setTiffRowsPerStrip( int value)
  {
    tiffRowsPerStrip_ = value;
  }

  public void setTiffCompression( int value)
  {
    tiffCompression_ = value;
  }

  public void setCopyRightNotice( String value)
  {
    copyRightNotice_ = value;
  }

  /**
   * Starts nothing itself. It records the messenger and marks the joiner busy, and run() clears
   * the mark. It returns false while a join is still marked running.
   */
  public boolean join( Messenger messenger)
  {
    messenger_ = messenger;
    abort_ = false;
    if (running_p_)
    {
      messenger_.message( "** A join is already running.  No action taken.");
      return false;
    }
    running_p_ = true;
    return true;
  } // end of join method.

  public void run()
  {
  System.out.println( " ");
  System.out.println( "Joining " + row_count_ * col_count_ + " pictures.");
  // One slot per column, refilled for each row, so only one row of panels is held at a time.
  pixels_ = new Object [col_count_];
  widths_ = new int [col_count_];
  totalWidth_ = 0;
  PathVector rowPathnames = new PathVector( vFirst_, vLast_, inputString_, "+"); // row filenames.
  try
  {
    // vIndex_ counts from 0; the displayed row number is vFirst_ + vIndex_.
    for (vIndex_ = 0; vIndex_ < row_count_ && ! abort_; vIndex_++) // cycle through X values.
    {
    panelStrings_ = new PathVector( hFirst_, hLast_, // column filenames for this row.
                                    (String) rowPathnames.elementAt( vIndex_), "*");
    row_width_ = 0;
    for (hIndex_ = 0; hIndex_ < col_count_; hIndex_++)  // cycle thru component pictures each row.
    {
      // Each panel starts with abort_ cleared. Any failure in loadGIF sets it again and stops this
      // row and the loop.
      abort_ = false;
      loadGIF( hIndex_);
      if (abort_) { break; }
    }
    if (abort_) { break; }
    messenger_.message( " -- Outputting row " + (vFirst_ + vIndex_));
    // Output is opened only after row 0 has loaded, because the total width and panel height come
    // from that row's panels.
    if (vIndex_ == 0)
    {
      if (tiffP_)
      {
        beginTiffOutput();
      } else {
        beginOutput();
      }
    }
    // Every later row must sum to the width fixed from row 0, or the join stops.
    if (row_width_ != totalWidth_)
    {
      throw new IOException( "Component row has wrong width.");
    }
    attemptOutput();
    } // next vIndex_
  } catch (Throwable e)
  {
    abort_ = true; // finishOutput then writes no footer.
    messenger_.message( "RectJoiner.join: problem: "
                        + (e.getMessage() ==null ? e.toString() : e.getMessage()));
    System.err.println( "RectJoiner.join: problem: "
                        + (e.getMessage() ==null ? e.toString() : e.getMessage()));
    e.printStackTrace();
  }
  finishOutput();
  running_p_ = false;
  System.gc();
  } // end of run method.

  public void abortJoin()
  {
    abort_ = true;
  } // end of abortJoin.

  /**
   * Decodes panel pixIndex of the current row into pixels_ and widths_. Failures are reported and
   * set abort_ instead of propagating.
   */
  public void loadGIF( int pixIndex)
  {
  GIFDecoder gifDecoder = null;
  InputStream stream = null;
  String argsString = null;

  String pathname = (String) panelStrings_.elementAt( pixIndex);
  System.out.println( " ");
  try
  {
    stream = toInputStream( pathname, false);
    if (stream == null)
    {
      throw new IOException( "NOT FOUND: " + pathname);
    }
    gifDecoder = new GIFDecoder( stream);
    // An embedded spec is optional. Without one, args_ stays null and the GIF header is written
    // with no spec text.
    argsString = gifDecoder.getApplicationData( "JavaQuat", "020");
    args_ = null;
    if (argsString != null)
    {
      StringReader argsStream = new StringReader( argsString);
      JQArgReader reader = new JQArgReader();
      args_ = new FractalSpec( reader.readArgFile( argsStream, -1, messenger_));
    }
    if (args_ == null)
    {
      System.out.println( "RectJoiner.loadGIF: Empty spec returned by loadGIF");
    }
    // The first panel of the first row sets the height that every other panel must match, since
    // the output height comes from it.
    if ((pixIndex == 0) && (vIndex_ == 0))
    {
      panel_height_ = gifDecoder.getHeight();
    } else if (panel_height_ != gifDecoder.getHeight())
    {
      throw new IOException( "Component picture has wrong height: "
                             + gifDecoder.getHeight() + ".  Should be "
                             + panel_height_ + " like 1st row component.");
    }
    widths_[pixIndex] = gifDecoder.getWidth();
    row_width_ += widths_[pixIndex];
    System.out.println( "  RectJoiner:  which is image " + pixIndex
                        + " of height " + gifDecoder.getHeight()
                        + " and width " + widths_[pixIndex]
                      );
    pixels_[pixIndex] = gifDecoder.pixelsAsIndices();
    if (pixels_[pixIndex] == null)
    {
      System.out.println( "RectJoiner.loadGIF: Empty pixels_[" + pixIndex + "]");
      abort_ = true;
      throw new IOException( "Empty pixels_ in loadGIF");
    }
  } catch (Throwable e)
  {
    messenger_.message( "RectJoiner.loadGIF"
                        + (e.getMessage() ==null ? e.toString() : e.getMessage()));
    System.out.println( "RectJoiner.loadGIF: catch "
                        + (e.getMessage() ==null ? e.toString() : e.getMessage()));
    e.printStackTrace();
    abort_ = true;
  } finally
  {
    try
    { if (stream !=null) { stream.close(); }} catch (Throwable e) {}
  }

  // The colour table and transparency come only from the first panel of the first row. Every other
  // panel's indices are written against that table unchanged.
  if ((pixIndex == 0) && (vIndex_ == 0) && (gifDecoder != null))
  { // first image loaded ==> set color map & other setup.
    System.out.println( "  Preparing color map.");
    // remark -- only have access to gifDecoder data at this time.
    color_map_ = gifDecoder.globalRGBTable();
    if (color_map_ == null)
    {
      System.err.println( "RectJoiner.loadGIF: Failed to set color_map_.");
      abort_ = true;
    }
    transparentPixelP_ = gifDecoder.transparentPixelP();
    if (transparentPixelP_)
      { transparentPixelIndex_ = gifDecoder.transparentPixelIndex(); }
    else
      { transparentPixelIndex_ = -1; }
  }
} // end of loadGIF method.

/**
 * Never throws. A missing file or an open error returns null and sets abort_.
 */
public InputStream toInputStream( String pathname, boolean testOnly_p)
// First attempts to open a buffered InputStream. aborts on error.
// If testOnly is true, only tests; and stream returned is null.
{
  InputStream stream = null;
  try
  {
    try
    {
      System.out.println( "RectJoiner opening " + pathname);
      File testExistance = new File( pathname);
      if (! testExistance.exists())
      {
        throw new IOException( "File DOES NOT EXIST - no read done.");
      }
      if (testOnly_p)
      {
        stream = null;
      }
      else
      {
        stream = new FileInputStream( pathname);
        stream = new BufferedInputStream( stream);
      }
    } catch (Throwable e)
    {
      System.out.println( "RectJoiner FAILED TO OPEN " + pathname);
      stream = null;
      abort_ = true;
    }
  } catch (Throwable e) {}
  return stream;
} // end of toInputStream method.

/**
 * Refuses to overwrite: an existing path yields null and a message, and nothing is opened.
 */
public OutputStream toOutputStream( String pathname, boolean testOnly_p)
// First checks existance; then if not existing attempts to open a buffered output stream.
// On error reports the problem and returns null.
// If testOnly is true, only tests; and stream returned is null.
{
  OutputStream stream = null;
  try
  {
    try
    {
      System.out.println( "Opening output file " + pathname);
      File testExistance = new File( pathname);
      if (testExistance.exists())
      {
        throw new IOException( "Already Exists or invalid - no write done.");
      }
      if (testOnly_p)
      {
        stream = null;
      }
      else
      {
        stream = new FileOutputStream( pathname);
        stream = new BufferedOutputStream( stream);
      }
    } catch (Throwable e)
    {
      messenger_.message( "RectJoiner.toOutputStream "
                          + (e.getMessage() ==null ? e.toString() : e.getMessage()));
      stream = null;
    }
  } catch (Throwable e) {}
  return stream;
} // end of toOutputStream method.

/**
 * Must run only once per join, since totalWidth_ accumulates. For example, widths 300, 300 and 200
 * give 800.
 */
private void beginOutput() throws Throwable
{ // now we know dimensions... and column widths are in widths_[].
  for (int j = 0; j < col_count_; j++)
    { totalWidth_ += widths_[j]; }
  System.out.println( "Begin writing preparation.");
  FractalSpec outSpec = null;
  if (args_ != null)
  {
    outSpec = new FractalSpec( args_);
    // The composite is a single picture, so the height scales by the row count (240 × 3 = 720) and
    // the panel fields reset to one panel at the origin.
    outSpec.pix_height = args_.pix_height * row_count_;
    outSpec.pix_width = totalWidth_;
    outSpec.panels = 1;
    outSpec.panel_x = 0;
    outSpec.panel_y = 0;
    System.out.println( "RectJoiner.beginOutput outSpec.pix_height = " + outSpec.pix_height
                        + " row_count_ = " + row_count_ + " vLast_ = " + vLast_
                        + " vFirst_ = " + vFirst_);
  }
  outStream_ = toOutputStream( outputString_, false);
  gEncoder_ = new GIFEncoder( totalWidth_, panel_height_ * row_count_, color_map_);
  gEncoder_.javaQuatWriteHeader( outStream_, (args_ != null) ? outSpec.toString( 1, " Rectangular Composite") : null,
					 	 					      false, transparentPixelIndex_);
} // end of beginOutput method.

private void beginTiffOutput() throws Throwable
{ // now we know dimensions... and column widths are in widths_[].
  for (int j = 0; j < col_count_; j++)
    { totalWidth_ += widths_[j]; }
  System.out.println( "Begin TIFF writing preparation.");

// Prepare IndexColorModel table...
  int bitsPerPixel = 8;
  // The TIFF palette always has 256 entries.
  int indexedColors = (1 << bitsPerPixel);
  byte[] reds = new byte[indexedColors];
  byte[] greens = new byte[indexedColors];
  byte[] blues = new byte[indexedColors];

  int height = panel_height_ * row_count_;
  int width = totalWidth_;
  int i = 0;
  // byteTable holds RGB triples, so 48 bytes give 16 colours. The remaining entries are filled
  // with black.
  for (; i < (color_map_.byteTable.length) / 3; i++)
  {
    reds[i] = color_map_.byteTable[(i * 3)];
    greens[i] = color_map_.byteTable[(i * 3) +1];
    blues[i] = color_map_.byteTable[(i * 3) +2];
  }
  for (; i < indexedColors; i++)
  {
    reds[i] = 0; greens[i] = 0; blues[i] = 0;
  }
  outStream_ = toOutputStream( outputString_, false);

  IndexColorModel colorModel = new IndexColorModel( bitsPerPixel, indexedColors, reds, greens, blues);

// Prepare encoder.
  tEncoder_ = new TIFFEncoder( width, height, colorModel);
  tEncoder_.setVerbose( true);
  tEncoder_.setResolution( resolution_);
  if (copyRightNotice_ != null)
  {
    tEncoder_.setCopyrightNotice( copyRightNotice_);
  }
  tEncoder_.setCompression( tiffCompression_);
  // A zero or negative setting gives one strip per panel row.
  if (tiffRowsPerStrip_ > 0)
  {
    tEncoder_.setStripParameters( tiffRowsPerStrip_);
  }
  else
  {
    tEncoder_.setStripParameters( panel_height_); // force output strips to be one per panel.
  }
} // end of beginTiffOutput method.

private void attemptOutput() throws Throwable
{
  System.out.println( "Appending a row of panels.");
  // Output is row-major across panels: scanline ht of every column, left to right, before scanline
  // ht+1.
  for (int ht = 0; ((ht < panel_height_) && ! abort_); ht++)
  { // process pixels of a scanline row from all panels of the row...
    for (int hz = 0; ((hz < col_count_) && ! abort_); hz++)
    {
      int row_width = widths_[hz];
      // Panels are stored row by row, so width 300 and ht 2 start at index 600 and cover 600 to
      // 899.
      int start = row_width * ht;
      if (((byte[])pixels_[hz]).length < (start + row_width))
      {
        throw new IOException( "SMALL COMPONENT ENCOUNTERED:  Y = " + (vFirst_ + vIndex_)
                                                            + " X = " + hz
                                                            + " ht = " + ht
                                                            + " panel_height_ = " + panel_height_
                                                            + " pixels in panel = "
                                                            + ((byte[])pixels_[hz]).length
                                                            + " start = " + start);
      }
      if (tiffP_)
      {
        // The TIFF encoder takes an offset and a length.
        tEncoder_.write( outStream_, (byte[])pixels_[hz], start, row_width);
      }
      else
      {
        // The GIF encoder takes start and end indices, not a length.
        gEncoder_.javaQuatWritePixels( ((byte[])pixels_[hz]), start, start + row_width);
      }
    } // next hz.
    // Progress is reported every 100 TIFF rows or every 10 GIF rows.
    if ((ht > 0) && ( (ht % (tiffP_ ? 100 : 10)) == 0) )
    {
      System.out.println( "  Row " + ht + (tiffP_ ? (" accumulated"): (" written")));
    }
  }
  if (abort_)
  {
    System.err.println( "PANEL ROW WAS ABORTED.");
  }
  else
  {
    System.out.println( "PANEL ROW COMPLETE.");
  }
} // end of attemptOutput method.

private void finishOutput()
{
  // The TIFF path only closes the stream, whether or not the join was aborted.
  if (tiffP_)
  {
    System.err.println( "JOIN IS COMPLETE.");
    try { outStream_.close(); } catch (Throwable e) {}
    return;
  }
  try
  {
    // An aborted GIF gets no footer, and the partial file is left on disk.
    if (abort_)
    {
      System.err.println( "JOIN WAS ABORTED.  DELETE LAST FILE OUTPUT.");
    }
    else
    {
      gEncoder_.javaQuatWriteFooter();
      System.err.println( "JOIN IS COMPLETE.");
    }
  } catch (Throwable e)
  {
    System.err.println( "finishOutput error: "
                        + (e.getMessage() ==null ? e.toString() : e.getMessage()));
    e.printStackTrace();
  } finally
  {
    if (outStream_ != null)
    {
      try { outStream_.close(); } catch (Throwable e) {}
    }
  }
} // end of finishOutput method.

} // end of rectJoiner class.
