package DorneNo.GIFDecoderPkg;

import java.awt.AWTException;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * GIFDecoder parses a single GIF File to expose its structure. <br>
 * <br>
 * A GIF is composed of a Header, a LogicalScreenDescriptor, Comment and
 * Application Extensions and GraphicsBlocks. This class exposes this
 * structure by computing Header, LogicalScreenDescriptor, globalRGBTable,
 * ApplicationExtension, CommentExtension and GraphicsBlock instances
 * accessible via accessor methods.<br>
 * <br>
 * Table of accessor methods: <br>
 * <pre>
 * header() - Header from the file.
 * logicalScreenDescriptor() - LogicalScreenDescriptor for the  file.
 * globalRGBTable() - The Global Color Table from the file.
 * initialized_p() - Is this GIFDecoder fully initialized to the contents
 *    of a file? 
 * applicationExtensions() - Returns a Vector of ApplicationExtensions.
 * commentExtensions() - Returns a Vector of CommentExtensions.
 * graphicBlocks() - Returns a Vector of the pictures; its size() is the
 *    number of pictures in this file.
 * GraphicsBlock picture = graphicBlocks().elementAt(int picNum) gets a picture
 * GraphicsControl control = picture.control() (may be null)
 * control.disposalMethod() - How the frame is disposed of.
 * control.userInputFlag() - true iff the viewer should pause animation until the user 
 * responds in some way.
 * control.transparentColorFlag() - true iff there are transparent pixels in the frame
 * control.displayTime() - display time of the frame.
 * control.transparentColorIndex() - the color table index which should be
 *   ignored when the picture is displayed
 *   ie. overlayed on the preceeding frames.
 * </pre>
 * The imageDescriptor() holds additional information about the frame
 * <pre>
 * ImageDescriptor descr = picture.imageDescriptor();
 * descr.leftPosition() - Left position of this frame within the graphic
 * descr.topPosition() - Top position of this frame within the graphic
 * descr.width() - Width of this frame
 * descr.height() - Height of this frame
 * descr.interlaceFlag() - Is the picture interlaced 
 * descr.codesize() - decoding code size
 * descr.sizeOfLocalRGBTable() - size of the local RGB color table
 * descr.sortFlag() - was it sorted &mdash; not used by the implementation
 * </pre>
 * The final data element is the RGBxSizeSequence localRGBTable().
 * 
 * @see Header
 * @see LogicalScreenDescriptor
 * @see ApplicationExtension
 * @see CommentExtension
 * @see GraphicsBlock
 * @see "http://www.w3.org/Graphics/GIF/spec-gif89a.txt"
 */
public class GIFDecoder {
  /**
   * Every constructor path that returns sets this to true; all others throw. A constructed decoder
   * therefore always reports true.
   */
  private boolean initialized_p_ = false;
  private Header header_;
  private LogicalScreenDescriptor logicalScreenDescriptor_;
  private RGBxSizeSequence globalRGBTable_ = null;
  private Vector applicationExtensions_;
  private Vector commentExtensions_;
  private Vector graphicBlocks_;

  /**
   * Block introducers (TRAILER, IMAGE, EXTENSION) and extension labels from GIF89a. ZERO is also
   * treated as an end of stream below.
   */
  final int TRAILER = 0x3B;
  final int ZERO = 0x00;
  final int IMAGE = 0x2c;
  final int EXTENSION = 0x21;
  final int APPLICATION = 0xff;
  final int COMMENT = 0xfe;
  final int CONTROL = 0xf9;
  final int TEXT = 0x01;

  public boolean initialized_p() {
    return initialized_p_;
  }

  public Header header() {
    return header_;
  }

  public LogicalScreenDescriptor logicalScreenDescriptor() {
    return logicalScreenDescriptor_;
  }

  public RGBxSizeSequence globalRGBTable() {
    return globalRGBTable_;
  }

  public Vector applicationExtensions() {
    return applicationExtensions_;
  }

  public Vector commentExtensions() {
    return commentExtensions_;
  }

  public Vector graphicBlocks() {
    return graphicBlocks_;
  }

  // ***********************************************************************
  // the following methods provide an interface for retrieving frame information
  //
  // the forms without a picture number refer to frame # 0
  // ***********************************************************************

  /** Returns the frame width of frame 0 */
  public int getWidth() { return width(); }

  /** Returns the frame width of the given frame */
  public int getWidth(int pictureNumber) { return width(pictureNumber); }

  /** Returns the frame height of frame 0 */
  public int getHeight() { return height(); }

  /** Returns the frame height of the given frame */
  public int getHeight(int pictureNumber) { return height(pictureNumber); }

  /**
   * Returns an array of width*height containing indices into the frame
   * color table (the tables use a 0 origin). The rows are of width width() and there
   * are height() rows in the array. The array is returned as a reference to the
   * actual data &mdash; not a copy of it.
   */
  public byte[] pixelsAsIndices(int pictureNumber) {
    // Only an index past the end returns null. A negative index reaches elementAt, which throws.
    if (pictureNumber >= graphicBlocks_.size()) return null;
    return ((GraphicsBlock) graphicBlocks_.elementAt(pictureNumber)).pixels;
  }

  /**
   * Returns an array of width*height containing indices into the frame 0
   * color table (the tables use a 0 origin). The rows are of width width() and there
   * are height() rows in the array. The array is returned as a reference to the
   * actual data &mdash; not a copy of it.
   */
  public byte[] pixelsAsIndices() {
	int pictureNumber = 0;
    if (pictureNumber >= graphicBlocks_.size()) return null;
    return ((GraphicsBlock) graphicBlocks_.elementAt(pictureNumber)).pixels;
  }

  /** Returns the frame width of the given frame, or -1 if there is none */
  public int width(int pictureNumber) {
    if (pictureNumber >= graphicBlocks_.size()) return -1;
    return ((GraphicsBlock) graphicBlocks_.elementAt(pictureNumber))
        .imageDescriptor().width();
  }

  /** Returns the frame width of frame 0 */
  public int width() {
    int pictureNumber = 0;
    if (pictureNumber >= graphicBlocks_.size()) return -1;
    return ((GraphicsBlock) graphicBlocks_.elementAt(pictureNumber))
        .imageDescriptor().width();
  }

  /** Returns the frame height of the given frame, or -1 if there is none */
  public int height(int pictureNumber) { 
	if (pictureNumber >= graphicBlocks_.size()) return -1;
	return ((GraphicsBlock) graphicBlocks_.elementAt(pictureNumber))
	        .imageDescriptor().height();
  }

  /** Returns the frame height of frame 0 */
  public int height() { 
    int pictureNumber = 0;
    if (pictureNumber >= graphicBlocks_.size()) return -1;
	return ((GraphicsBlock) graphicBlocks_.elementAt(pictureNumber))
	        .imageDescriptor().height();
  }

  /** Is there a transparent pixel present in the given frame? */
  public boolean transparentPixelP(int pictureNumber) {
    if (pictureNumber >= graphicBlocks_.size()) return false;
    GraphicsBlock block = (GraphicsBlock) graphicBlocks_.elementAt(pictureNumber);
    if (block == null) return false;
    if (block.control() == null) return false;
    return block.control().transparentColorFlag();
  }

  /** Is there a transparent pixel present in frame 0? */
  public boolean transparentPixelP() {
	int pictureNumber = 0;
    if (pictureNumber >= graphicBlocks_.size()) return false;
    GraphicsBlock block = (GraphicsBlock) graphicBlocks_.elementAt(pictureNumber);
    if (block == null) return false;
    if (block.control() == null) return false;
    return block.control().transparentColorFlag();
  }
  
  /** Get the index into the color table of the transparent pixel of the
       given frame.
  */
  public int transparentPixelIndex(int pictureNumber) {
    if (pictureNumber >= graphicBlocks_.size()) return -1;
    GraphicsBlock block = (GraphicsBlock) graphicBlocks_.elementAt(pictureNumber);
    // If a control block is present but its transparency flag is clear, this returns 0, not -1.
    // Check transparentPixelP first.
    if (block.control() == null) return -1;
    return block.control().transparentColorIndex();
  }

  /** Get the index into the color table of the transparent pixel of frame 0.
  */
  public int transparentPixelIndex() {
	int pictureNumber = 0;
	if (pictureNumber >= graphicBlocks_.size()) return -1;
    GraphicsBlock block = (GraphicsBlock) graphicBlocks_.elementAt(pictureNumber);
    if (block.control() == null) return -1;
    return block.control().transparentColorIndex();
  }


  // ***********************************************************************
  // Main constructor
  // ***********************************************************************

  /**
   * Constructs a GIFDecoder from a GIF input stream. The only exposed
   * constructor.
   * 
   * @param stream
   *          The GIF input stream to be dissected.
   */
  public GIFDecoder(InputStream stream) throws AWTException, IOException {
    int bb;

    if (stream == null) throw new IOException("File does not exist.");
    applicationExtensions_ = new Vector();
    commentExtensions_ = new Vector();
    graphicBlocks_ = new Vector();

    // All the part parsers must read from this one buffered stream. Reading the raw stream
    // afterwards would skip bytes already held in the buffer.
    BufferedInputStream bstream = new BufferedInputStream(stream);

    // The order follows the file layout: header, logical screen descriptor, then the global table
    // only when its flag is set.
    header_ = new Header(bstream);
    logicalScreenDescriptor_ = new LogicalScreenDescriptor(bstream);
    if (logicalScreenDescriptor_.globalRGBTableFlag()) {
      globalRGBTable_ = new RGBxSizeSequence(bstream,
          logicalScreenDescriptor_.sizeOfRGBTable());
    }

    bb = bstream.read();

    /*
     * Wait for either the TRAILER or a RECORD
     */
    while (bb != TRAILER) {
      switch (bb) {
        case EXTENSION: {
          // Extensions exist only from GIF89a on.
          if (header().version87_p())
            throw new AWTException("Illegal extension in GIF87a file.");

          GraphicsControl control = null;

          bb = bstream.read();

          // A graphic control extension applies to the block that follows it, so it is held and
          // passed on.
          if (bb == CONTROL) {
            control = new GraphicsControl(bstream);
            bb = bstream.read();
            // After a control extension comes either another extension, whose label is read here,
            // or an image separator directly.
            if (bb == EXTENSION) bb = bstream.read(); // the label of the next extension
          }

          switch (bb) {
            case APPLICATION:
              if (control != null)
                throw new AWTException("Control block preceeds "
                    + "Application block.");
              applicationExtensions_.addElement(new ApplicationExtension(
                  bstream));
              break;

            case COMMENT:
              if (control != null)
                throw new AWTException("Control block preceeds "
                    + "Comment block.");
              commentExtensions_.addElement(new CommentExtension(bstream));
              break;

            case TEXT:
              // Plain-text extensions are stored among the pictures, together with any preceding
              // control.
              graphicBlocks_.addElement(new TextExtension(bstream, control));
              break;

            // Reached only when an image separator directly follows a control extension.
            case IMAGE: // GraphicsBlock
              graphicBlocks_.addElement(new GraphicsBlock(bstream, control));
              break;

            default:
              throw new AWTException("Unknown extension label code " + bb);
          }
          break;
        }

        case IMAGE: // GraphicsBlock
        {
          // An image with no preceding control extension; its control() is null.
          graphicBlocks_.addElement(new GraphicsBlock(bstream, null));
          break;
        }

        // A zero byte at block level ends parsing just like the trailer. Any remaining bytes stay
        // unread.
        case ZERO:
          initialized_p_ = true;
          return;

        default:
          throw new AWTException("Unknown block code " + bb);
      }

      bb = bstream.read();
    }

    initialized_p_ = true;
  }

  /**
   * Returns the data of the first application extension whose identifier and authentication code
   * both match, or null. id must not be null; a null authCode never matches.
   */
  public String getApplicationData(String id, String authCode) {
    if (applicationExtensions_ == null)
      return null;
    for (int i = 0; i < applicationExtensions_.size(); i++) {
      ApplicationExtension ae = (ApplicationExtension) applicationExtensions_
          .elementAt(i);
      if (id.equals(ae.identifier())) {
        String aeAuthCode = Util.bytesToString(ae.authenticationCode);
        if (aeAuthCode.equals(authCode)) {
          return ae.data();
        }
      }
    }
    return null;
  }

}
