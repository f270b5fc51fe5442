package DorneNo;

import DorneNo.GIFDecoderPkg.GIFDecoder;
import DorneNo.GIFDecoderPkg.RGBxSizeSequence;
import DorneNo.GIFEncoderPkg.GIFEncoder;

import java.awt.Canvas;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Vector;

/**
 * Joins a grid of panel GIFs into output GIFs of at most vChunk_ rows by hChunk_ columns of panels
 * each, one file per chunk. Pixels are copied as palette indices, so every panel of a chunk is
 * read through the color table of that chunk's top-left panel.
 */
public class ChunckJoiner extends Canvas
			 			    implements Runnable {

  static int count_ = 0;



  /**
  *  Y grows downward, 
    X grows to the right.
  *  (In keeping with drawImage())
  **/

	private String inputString_ = null;
	private String outputStringBase_ = null;
	private String outputString_ = null;
	private Vector panelStrings_;
	int vChunk_;  // vertical Chunk size
	int hChunk_;  // horizontal Chunk size
	int vFirst_overall_;  // this is a range of what we're trying to accomplish here
	int vLast_overall_;
	int hFirst_overall_;
	int hLast_overall_;
	int vFirst_;		// these local values indicate the current GIF being joined
	int vLast_;
	int hFirst_;
	int hLast_;
    private Messenger messenger_ = null;


  /** Spec of the most recently loaded panel.  Set by loadGIF() **/
    private FractalSpec args_ = null;
    private RGBxSizeSequence color_map_ = null;
    private int row_count_ = 0;
    private int col_count_ = 0;

  /** The counters to tell how far along we are **/
	private int vIndex_;
	private int hIndex_;

    private int totalWidth_ = 0;
    private int row_width_ = 0;
    private int panel_height_ = 0;

  /** Abort flag **/

    private volatile boolean abort_ = false;

  /** final product **/

    private GIFEncoder encoder_ = null;
    private OutputStream outStream_ = null;


  /** Source of each panel **/

    private Object[] pixels_;   //  indexed by panel position in the current row

		// each entry is returned from gifDecoder.pixelsAsIndices()
		// it is a pointer to a byte array
		// pixels_ is used in:
		//   run
        //   loadGIF
        //   attemptOutput
  /**  widths of all component images **/

    private int[] widths_;


  private int height_ = -1;

 /** Threading control **/
    private Thread runner_ = null;
    private boolean running_p_ = false;


  /**  Transparent pixel control  **/
	private boolean transparentPixelP_ = false;
	private int transparentPixelIndex_ = 0;



  ChunckJoiner( String inputString, int v1, int vn, int h1, int hn, int ych, int xch,
        			String outputStringIn
        			) {
		inputString_ = inputString;
	
		vChunk_ = ych;
		hChunk_ = xch;
		vFirst_overall_ = v1;
		vLast_overall_ = vn;
		hFirst_overall_ = h1;
		hLast_overall_ = hn;

  	    outputStringBase_ = outputStringIn;
  }

/* -------------------------------- methods -----------------------------------------*/


//========================================
  // Begin Runnable stuff.
//========================================




  /**
   *    Begin the join in a background thread.
   */
  public void join(Messenger messenger) {
	  messenger_ = messenger;
      abort_ = false;
      // Only one join may be active at a time, and only the end of run() clears running_p_.
      if (running_p_) {
          messenger_.message("** A join is already running.  No action taken.");
          return;
      }
      running_p_ = true;
      runner_ = new Thread(this, "chunk-joiner");
      runner_.setPriority(Thread.MIN_PRIORITY);
      runner_.start();
  }



  /**
   *  This "prep()" method is an alternative to join()
   *  for single-threaded operation.
   */
  public boolean prep(Messenger messenger) {
	  messenger_ = messenger;
      abort_ = false;
      if (running_p_) {
          messenger_.message("** A join is already running.  No action taken.");
          return false;
      }
      // Claims the running flag without starting a thread; only run() clears it again.
      running_p_ = true;
      return true;
  }


  /**
   *   Set the abort flag.  This is checked in the join loops.
   */
  public void abortJoin() {
      System.out.println("Abort join.");
      abort_ = true;
  }


  /**
  **  We must handle a GRID of GIF files, not just a column of them.
  **/


  public void run() {

        // Chunk numbers for the file names come from integer division. For example, a first row of
        // 9 with chunk height 4 gives y chunk 2, and each later chunk adds one.
        int yChunk = (int)Math.ceil(vFirst_overall_/vChunk_);
        int firstXChunkNumber = (int)Math.ceil(hFirst_overall_/hChunk_);
        // yMax and xMax only set the digit width of the zero padding. Rows 0 to 99 with chunk
        // height 4 give yMax 25, so y numbers are padded to two digits.
        int yMax = (int)Math.ceil((vLast_overall_-vFirst_overall_+1)/vChunk_);
		int xMax = (int)Math.ceil((hLast_overall_-hFirst_overall_+1)/hChunk_);
		
        // the following initializations are good
        // for all output images of the present run
        pixels_ = new Object[hChunk_]; 
                // must allocate size, not let loadGIF construct it,
                // because pixels are INDEXED quantities!  Image
                // size is GIVEN by indices, not the other way around.
        widths_ = new int[hChunk_];

		vFirst_ = vFirst_overall_;
		while (vFirst_ <= vLast_overall_) {
			// The last chunk in each direction is clamped to the overall range and may hold fewer
			// panels: rows 0 to 9 with chunk height 4 give 0-3, 4-7 and 8-9.
			vLast_ = Math.min(vLast_overall_,vFirst_+vChunk_-1);
			row_count_ = vLast_-vFirst_+1;
			int xChunk = firstXChunkNumber;
			hFirst_ = hFirst_overall_;
			// Abort is checked once per chunk. The outer loop stops only after yChunk is advanced,
			// so no further files are started.
			while (hFirst_ <= hLast_overall_ && !abort_) {
				hLast_ = Math.min(hLast_overall_,hFirst_+hChunk_-1);
				col_count_ = hLast_-hFirst_+1;
				//  outputString_ is as fully enhanced as it can get
				outputString_ = outputStringBase_ 
					 + "y" 
					 + zeroPaddedIntString(yChunk, yMax)
					 + "-x" 
					 + zeroPaddedIntString(xChunk, xMax)
					 + ".gif";
				
			    // joinChunk reports its own errors instead of throwing, and a failed chunk sets
			    // abort_, which stops the remaining ones.
			    joinChunk();
			    xChunk++;
			    hFirst_ = hFirst_ + hChunk_;
			}
			yChunk++;
			if (abort_)
			  break;
			vFirst_ = vFirst_ + vChunk_;
		}

        running_p_ = false;
        System.gc();
        
  }





  /**
  **  Joins the panels of the current chunk into one output GIF.
  **/

  void joinChunk () {
    //****************  FILE level - constantly changing
    System.out.println(" ");
    System.out.println("Beginning Joining "  + outputString_);
    System.out.println("ChunckJoiner.constructor  row_count_ = " + row_count_ + " Y = " + vFirst_
      + " to = " + vLast_ + " X = " + hFirst_ + " to = " + hLast_);

    // beginOutput rebuilds totalWidth_ from the first panel row, and every later row must match
    // it.
    totalWidth_ = 0; // Accumulates the width of the current chunk reading down to rows


    // Must grab the path names of just this chunk file, y and x
	PathVector rowPathnames = new PathVector(vFirst_,vLast_,inputString_,"+");

    // Build pathnames first, open files just before reading them.
    try {
      for (vIndex_ = 0; vIndex_ < row_count_ && !abort_; vIndex_++) {
        panelStrings_ = new PathVector(hFirst_, hLast_, 
			 			    (String) rowPathnames.elementAt(vIndex_),"*" );

        //****************  ROW level - constantly changing
        row_width_ = 0;
        // loadGIF fills slots 0 to col_count_-1 of widths_ and pixels_, overwriting the previous
        // row.
        for (hIndex_ = 0; hIndex_ < col_count_; hIndex_++) { // 0, 1, 2, 3, ... 
          loadGIF(hIndex_ ) ;
          
          if (abort_) {
            break; // absolutely serious
          }
        }//****************  END ROW LEVEL

		if (abort_) {
            break; // this was an error break
        }


		// display some output on the menu screen
		int startTail = outputString_.length()-30;
		// Only the last 30 characters of the output path are shown.
		if (startTail  < 0)
		  startTail = 0;
        messenger_.message("Working on row " + vIndex_ 
            + " of ..." + outputString_.substring( Math.max(0,startTail) ));

		// The output can only start once the first row is loaded, because its widths, height,
		// color table and spec size the file.
		if (vIndex_ == 0 ) {
            beginOutput();
         }

        // For the first row this always holds, since totalWidth_ was just summed from the same
        // widths.
        if (row_width_ != totalWidth_) {
          throw new IOException("Component row has wrong width.");
        }

        attemptOutput() ;

      }//****************  END FILE LEVEL
    } catch(Throwable e) {
	  // Errors are reported here and set abort_, so this file gets no footer and the chunk loop in
	  // run() stops.
	  abort_ = true;
	  messenger_.message(
                "SqJoiner.joinChunk: problem: "
                + ( (e.getMessage() == null)
                    ? e.toString()
                    : e.getMessage() ) );
    	System.err.println(
                "SqJoiner.joinChunk: problem: "
                + ( (e.getMessage() == null)
                    ? e.toString()
                    : e.getMessage() ) );
        e.printStackTrace();
    }
    
    // Runs after success, abort or error, so the output stream is always closed.
    finishOutput();
	
  }// end joinChunk


  /**
  **  Reads one panel GIF of the current row into pixels_ and widths_.
  **  Any problem sets the abort flag.
  **/

  public void loadGIF( int pixIndex ) {
    GIFDecoder gifDecoder = null;
    InputStream stream1 = null;
	String pathname = (String) panelStrings_.elementAt(pixIndex);

    /**
    ** 1.  Open the file and create the GIF decoder.
    **/

    System.out.println(" ");

    try {
      // A missing or unopenable file yields null and has already set abort_.
      stream1 = toInputStream(pathname,false);	
      if (stream1 == null) {
        throw new IOException( "NOT FOUND: " + pathname );
      }

        gifDecoder = new GIFDecoder(stream1);
        // Read in the JavaQuat part of this
        String argsString = gifDecoder.getApplicationData("JavaQuat","020");
        args_ = null;
        if (argsString != null) {
    		StringReader argsStream = new StringReader(argsString);
    		JQArgReader reader = new JQArgReader();
			args_ = new FractalSpec(reader.readArgFile(argsStream, -1, messenger_));
		}
	    if (args_ == null) {
          System.out.println("ChunkJoiner.loadGIF: Empty spec returned by loadGIF");
        }

        // Every panel must match the height of the chunk's first panel, which sizes the output.
        if ((pixIndex == 0) && (vIndex_ == 0)) {
           panel_height_ = gifDecoder.getHeight();
        }else{
          if (panel_height_ != gifDecoder.getHeight()) {
            throw new IOException("Component picture has wrong height: "+gifDecoder.getHeight()
				+".  Should be "+panel_height_+" like 1st row component.");
          }
        }
        widths_[pixIndex] = gifDecoder.getWidth();
        row_width_ += widths_[pixIndex];

        System.out.println("  SqJoiner: "
          + " which is image " + pixIndex
          + " of height " + gifDecoder.getHeight()
          + " and width " + widths_[pixIndex]);


      /**
      **  1b.  pixel collection section
      **/
        pixels_[pixIndex] = gifDecoder.pixelsAsIndices();

        if (pixels_[pixIndex] == null) {
          System.out.println("SqJoiner.loadGIF: Empty pixels_[" + pixIndex + "]");
          abort_ = true;
          throw new IOException("Empty pixels_ in loadGIF");
        }

    }
    catch (Throwable e) {
        messenger_.message("SqJoiner.loadGIF: "
            + ((e.getMessage() == null) ? e.toString() : e.getMessage()));
        System.out.println("SqJoiner.loadGIF: catch "
            + ((e.getMessage() == null)
            ? e.toString()
            : e.getMessage()));
        e.printStackTrace();
        // Any failure sets abort_, which ends the row and file loops in the callers.
        abort_ = true;
    } finally {
        // Just cleanup
        if (stream1 != null) {
          try {
            stream1.close();
          } catch (Throwable e) {}
        }
    }

    /**
    **  2.  Color map and transparency are taken from the first panel.
    **/
	  
    if ((pixIndex == 0) && (vIndex_ == 0) && (gifDecoder != null)) { 
       // Only the top-left panel of a chunk supplies the color table and transparency for the
       // whole output file.
       System.out.println("  Preparing color map.");
       color_map_ = gifDecoder.globalRGBTable();
       if (color_map_ == null) {
         System.err.println("SqJoiner.loadGIF: Failed to set color_map_.");
         abort_ = true;
       }
      // When the top-left panel has no transparent color, -1 is passed to the header.
      transparentPixelP_ = gifDecoder.transparentPixelP();
      if (transparentPixelP_)
        transparentPixelIndex_ = gifDecoder.transparentPixelIndex();
      else
        transparentPixelIndex_ = -1;
    }

  }


  /**
   * Pads valueNow with zeros to the digit count of max: (3, 25) gives "03", (0, 25) gives "00" and
   * (12, 25) gives "12". A value with more digits than max gets no padding, and max 0 gives none
   * either.
   */
  private String zeroPaddedIntString (int valueNow, int max) {
  	StringBuffer buf = new StringBuffer(8);
    int max_digits = (int)Math.floor(Math.log10(max) );
    int digits_now;

    if (valueNow == 0){
      digits_now = 0;
    } else {
      digits_now = (int)Math.floor(Math.log10(valueNow) );
    }

    for (int i = 0; i < (max_digits-digits_now); i++){
      buf.append('0');
    }
    buf.append(valueNow);
    return buf.toString();
  }


  /**
  **  Opens given file pathname, returns the input stream.
  **  DOES NOT ACTUALLY READ THE FILE.
  **/
  public InputStream toInputStream(String pathname1, boolean testOnly_p) {

  	  // Returns null when the file is missing, cannot be opened, or testOnly_p is set. Only abort_
  	  // tells those cases apart.
  	  InputStream stream1 = null;
  	  try {
          try {
            System.out.println("SqJoiner opening "+pathname1);
            // Test if it exists.

            File testExistance = new File(pathname1);
            if (!testExistance.exists())
                throw new IOException ("File DOES NOT EXIST - no read done.");

            if (testOnly_p)
                stream1 = null;
              else {
                stream1 = new FileInputStream(pathname1);
              }
          } catch(Throwable e) {
            System.out.println("SqJoiner FAILED TO OPEN "+pathname1);
            stream1 = null;
            abort_ = true;
          }
          return stream1;
      } catch (Throwable e) {
          return stream1;
      }
  }


  /**
  **  This opens a file that must not exist yet
  **/
   public OutputStream toOutputStream(String pathname1,boolean testOnly_p) {

       // Refuses to overwrite an existing file. It returns null on refusal, on open failure or
       // when testOnly_p is set; failures are reported through messenger_ but do not set abort_.
       OutputStream stream1 = null;
       try{

         try {
            System.out.println("Opening output file "+pathname1);
            // Test if it exists.

            File testExistance = new File(pathname1);
            if (testExistance.exists())
                throw new IOException ("Already Exists or invalid - no write done.");

            if (testOnly_p)
                stream1 = null;
             else {
                stream1 = new FileOutputStream(pathname1);
             }
        } catch(Throwable e) {
            messenger_.message( "SqJoiner.toOutputStream "
             + ( (e.getMessage() == null)
                ? e.toString()
                : e.getMessage() ) );
        stream1 = null;
      }
      return stream1;
    } catch(Throwable e) {
      return stream1;
    }

  }



  /**
  **  Start the output file of the current chunk
  **/
  private void beginOutput() throws Throwable  {    
      // Sums the first row's widths, relying on joinChunk having reset totalWidth_ to zero for
      // this chunk.
      for( int j = 0; j < col_count_; j++) {
        totalWidth_ += widths_[j];
      }

      System.out.println("Begin writing preparation.");

      FractalSpec outSpec = null;
      if (args_ != null) {
          outSpec = new FractalSpec(args_);
          // The output spec covers all rows of the chunk, so 3 rows of panels 200 high give 600.
          outSpec.pix_height = args_.pix_height * row_count_;
          outSpec.pix_width = totalWidth_;
          outSpec.panels = 1;
          outSpec.panel_x = 0;
          outSpec.panel_y = 0;
          System.out.println("SqJoiner.beginOutput outSpec.pix_height = "
                  +outSpec.pix_height+" row_count_ = "+row_count_+" vLast_ = "+vLast_+" vFirst_ = "+vFirst_);
      }

      outStream_ = toOutputStream(outputString_, false );
      // The image is the chunk's panels laid edge to edge: 4 panels 100 wide in 3 rows 50 high
      // give 400 by 150.
      encoder_ = new GIFEncoder(totalWidth_, panel_height_*row_count_, color_map_);

      // args_ here comes from the last panel loaded, which is the end of the first row.
      encoder_.javaQuatWriteHeader(outStream_,
          (args_ != null)   ?   outSpec.toString(1," Chunck Rectangular Composite")  :  null,

          false,
          transparentPixelIndex_ );
  }




  /**
  **  Output the data that was just loaded
  **/
  private void attemptOutput() throws Throwable {
      System.out.println("Appending a row of panels.");
      // Scan lines are written across the panel row: line ht of every panel left to right, then
      // line ht+1, so the panels sit side by side. With width 100, line 2 of a panel starts at
      // byte 200.
      for (int ht = 0; ht < panel_height_ && !abort_; ht++) {
          for (int hz = 0; hz < col_count_ && !abort_; hz++) {
              int row_width = widths_[hz];
              int start = row_width * ht;	// index of scan line in the current GIF
              if (((byte[])pixels_[hz]).length < start+row_width) {
                throw new IOException("SMALL COMPONENT ENCOUNTERED:"
                		+"  Y = "+(vFirst_ + vIndex_)
                		+" X = "+hz
						+" ht = "+ht
						+ " panel_height_ = "+panel_height_
          + " pixels in panel = " + ((byte[])pixels_[hz]).length
						+" start = "+start);
              }



              encoder_.javaQuatWritePixels((byte[])pixels_[hz],
                      start, start+row_width );
          }
          if (ht % 10 == 0) {
              System.out.println("  Row " + ht + " written");
          }
      }

      if (abort_) {
          System.err.println("PANEL ROW WAS ABORTED.");
      } else {
          System.out.println("PANEL ROW COMPLETE.");
      }
  }

  //==========================================================



  /**
  **  Finish the current output file and close it
  **/
  private void finishOutput() {
      try {
          // On abort the footer is skipped and the partial file stays on disk; the stream is
          // closed either way.
          if (abort_) {
              System.err.println("JOIN WAS ABORTED.  DELETE LAST FILE OUTPUT.");
          } else {
              encoder_.javaQuatWriteFooter();
              System.err.println("JOIN IS COMPLETE.");
          }
      } catch(Throwable e) {
          System.err.println("finishOutput error: "
                  + ((e.getMessage() == null) ? e.toString()
                  : e.getMessage()));
          e.printStackTrace();
      } finally {
          if (outStream_ != null) {
              try {
                outStream_.close();
              } catch(Throwable e) { }
          }
      }
  }

//========================================
  // End Runnable stuff.
//========================================

}// end ChunckJoiner class
