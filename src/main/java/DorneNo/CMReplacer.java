/*
 * Builds a new GIF whose pixels come from one GIF but whose palette is the global color table of
 * another GIF. replaceColorMap runs the steps in order: getColorMap reads the palette file and its
 * transparent index, and loadArgsThenGIF reads the picture's size, pixel indices and color table.
 * findTranslation then maps each picture color to the nearest palette color, and
 * translateAndOutput rewrites the pixel indices and writes them through GIFEncoder. The steps pass
 * their results through fields rather than parameters, so each step depends on the fields set by
 * the steps before it. Both readers replace args_ whenever they find a JavaQuat application block.
 */
package DorneNo;

import DorneNo.GIFDecoderPkg.GIFDecoder;
import DorneNo.GIFDecoderPkg.RGBxSizeSequence;
import DorneNo.GIFEncoderPkg.GIFEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

/**
 * Implements Messenger so the argument reader, which is handed this object, reports through
 * message, and message prints to standard output.
 */
public class CMReplacer implements Messenger {
	//
	// string arguments
	private String cmString_ = null;
	private String pixString_ = null;
	private String outputString_ = null;
	//
	// local fields
	private FractalSpec args_ = null;
	/**
	 * Palette taken from the color-map file; it becomes the output's color table and is the target
	 * that findTranslation searches.
	 */
	private RGBxSizeSequence baseColorMap_ = null;
	/**
	 * Color table of the picture file, used only to look up each pixel's original color.
	 */
	private RGBxSizeSequence pixColorMap_ = null;
	/**
	 * Set by toInputStream when a file is missing or cannot be opened.
	 */
	private boolean abort_ = false;
	
	// Objects required for writing output
	private GIFEncoder encoder_ = null;
	private OutputStream outStream_ = null;
	/**
	 * One byte per pixel, holding an index into the picture's table; the indices are rewritten in
	 * place to palette indices before output.
	 */
	private byte [] pixels_ = null;
	/**
	 * Indexed by picture color index (0 to 255); each entry gives the nearest palette index.
	 */
	private int [] translation_ = null;
	private int width_ = 0;
	private int height_ = 0;
	/**
	 * -1 means no transparent color. Otherwise it holds an index from 0 to 255, taken from the
	 * color-map file and passed to the header writer.
	 */
	private int transparentPixelIndex_ = -1;
	//
	// The constructor does nothing other than saving the arguments.
	CMReplacer (String cmPath, String pixPath, String outPath) {
		cmString_ = cmPath;
		pixString_ = pixPath;
		outputString_ = outPath;
	}
	//
	// The method reads the GIF files, uses the color map
	// to generate the translation necessary to correlate the pixel values
	// in one image to close color matches in the other.
	public void replaceColorMap() {
		System.out.println (" ");
		System.out.println ("Replacing Color Map of "+pixString_+" with that of "+cmString_);
		// Any exception from the four steps, including those the readers rethrow, ends the run
		// here; it is printed, not propagated.
		try {
			// First get the color map
			baseColorMap_ = getColorMap (cmString_);
			// Must follow getColorMap: both calls may set args_, and a JavaQuat block in the
			// picture file replaces one read from the color-map file.
			pixColorMap_  = loadArgsThenGIF (pixString_);
			translation_ = findTranslation (baseColorMap_, pixColorMap_);
			translateAndOutput ();
		} catch (Throwable ugh) {
			System.out.println ("CMReppacer.getColorMap: catch "														
														+ (ugh.getMessage() == null ? ugh.toString() : ugh.getMessage()));
			System.out.println ("CMReppacer ABORTING" );
		}
	}
	//
	// Prints messages to standard output.
	public void message (String debugs) {
		System.out.println (debugs);
	}
	//
	private RGBxSizeSequence getColorMap (String argsFileString) throws Throwable {
		GIFDecoder cmDecoder = null;
		InputStream is = null;
		Throwable oops = null;
		System.out.println (" " );
		System.out.println ("Getting color map from "+argsFileString);
		try {
			is = toInputStream (argsFileString, false);
			if (is == null) throw new IOException ("NOT FOUND: "+argsFileString);
			cmDecoder = new GIFDecoder(is);
			// When a JavaQuat application block is present, it holds the fractal arguments as
			// text; they are parsed and kept so the output header can carry them.
			String arg_string = cmDecoder.getApplicationData ("JavaQuat", "020");
				if (arg_string != null) {
					StringReader sr = new StringReader (arg_string);
					JQArgReader argReader = new JQArgReader ();
					args_ = new FractalSpec (argReader.readArgFile (sr, -1, this));
				}
			if(cmDecoder.transparentPixelP()) {
				transparentPixelIndex_ = cmDecoder.transparentPixelIndex();
				// The index can come back as a signed byte value; adding 256 maps it into 0..255,
				// e.g. -1 becomes 255.
				if (transparentPixelIndex_ < 0) transparentPixelIndex_ += 256;
			}
			 return cmDecoder.globalRGBTable();
		} 
		catch (Throwable ugh_a) {
			System.out.println ("CMReppacer.getColorMap: catch " + ugh_a.toString()+" "+				
				(ugh_a.getMessage() == null ? "" : ugh_a.getMessage()));
			ugh_a.printStackTrace();
			oops = ugh_a;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable safety) {	}
			}
		}
		System.out.println ("CMOeplacer.getColorMap about to exit with"+ (oops == null ? "out " : " ")+ "error.");
		// The error is rethrown only after finally has closed the stream, which hands it to
		// replaceColorMap.
		if (oops != null) throw oops;
		return null;
	} // end getColorMap
	//
	public RGBxSizeSequence loadArgsThenGIF(String argsFileString) throws Throwable {
	
		GIFDecoder decoder = null;
		InputStream is = null;
		Throwable oops = null;
		System.out.println (" " );
		System.out.println ("Opening file "+argsFileString);
		try {
			is = toInputStream (argsFileString, false);
			// toInputStream signals a missing or unopenable file with null; that null becomes an
			// exception here so the shared catch reports it.
			if (is == null) throw new IOException ("NOT FOUND: "+argsFileString);
			decoder = new GIFDecoder(is);
			String arg_string = decoder.getApplicationData ("JavaQuat", "020");
			if (arg_string != null) {
				StringReader argsStream = new StringReader (arg_string);
				JQArgReader argReader = new JQArgReader ();
				args_ = new FractalSpec (argReader.readArgFile (argsStream, -1, this));
			}
			// Width, height and pixels are kept in fields for beginOutput and copyToOutput.
			width_ = decoder.width();
			height_ = decoder.height();
			pixels_ = decoder.pixelsAsIndices();
			// A null pixel array is treated as a failure, so the later steps never index into it.
			if (pixels_ == null) {
				System.out.println ("CMReplacer.loadArgsThenGIF: Empty pixels_");
				throw new IOException ("Empty pixels_ in loadArgsThenGIF");
			}
		} 
		catch (Throwable ugh) {
			System.out.println ("CMReplacer.loadArgsThenGIF: catch " 
				+  (ugh.getMessage() == null ? ugh.toString() : ugh.getMessage()));
			ugh.printStackTrace();
			oops = ugh;
		} 
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable safety) {	}
			}
		}
		// The error is rethrown after the stream is closed; the return below runs only on success.
		if (oops != null) throw oops;
		return decoder.globalRGBTable();
	}
	
	private void fixPixelZero () {
		byte[] rgb = pixColorMap_.byteTable;
		// find another table entry with the same rgb value as entry zero
		for (int i = 3; i < rgb.length; i += 3) {
			if (rgb[0] == rgb[i] 	&& rgb[1] == rgb[i + 1] 	&& rgb[2] == rgb[i + 2]) {
				   pixels_[0] = (byte) (i / 3);
				   return;
			}
		}
		System.out.println ("CMReplacer fixPixelZero failed.");
	}
	//
	public InputStream toInputStream (String path, boolean testOnly_p) {
		InputStream is = null;
		try {
			System.out.println ("VertJoiner opening "+path);
			File testExistance = new File (path);
			if (! testExistance.exists()) throw new IOException ("File DOES NOT EXIST - no read done.");
			if (testOnly_p) is = null;
			else
				is = new FileInputStream (path);
		} catch (Throwable ugh) {
			System.out.println ("CMReplacer FAILED TO OPEN "+ path);
			is = null;
			abort_ = true;
		} // end try/catch for open
		return is;
	}
	//
	public OutputStream toOutputStream (String path, boolean testOnly_p) {
		OutputStream os = null;
		try {
			System.out.println ("Opening output file " + path);
			File testExistance = new File (path);
			if (testExistance.exists()) throw new IOException ("Already Exists or invalid - no write done.");
			if (testOnly_p) os = null;
			else
				os = new FileOutputStream (path);
		} catch (Throwable ugh) {
			System.out.println ("CMReplacer.toOutputStream " 
				+  (ugh.getMessage() == null ? ugh.toString() : ugh.getMessage()));
			os = null;
		} // end try/catch for open
		return os;
	}
	
	/**
	 * For each RGB triple of the picture table, finds the palette entry with the smallest squared
	 * distance. E.g. picture (10,20,30) against palette (0,0,0) and (12,20,29) gives distances
	 * 1400 and 5, so the result is index 1. Slots beyond the picture table's size stay 0.
	 */
	private int [ ] findTranslation (RGBxSizeSequence baseRGBxSz, RGBxSizeSequence foreRGBxSz) {
		int [ ] answer = new int [256];
		byte [ ] baseRGB = baseRGBxSz.byteTable;
		byte [ ] foreRGB = foreRGBxSz.byteTable;
		boolean success = false;
		int bestIdx = 0;
		for (int i = 0; i < foreRGB.length; i += 3) {
			// 0x100000 is larger than the largest possible distance, 3*255*255 = 195075, so the
			// first palette entry always replaces it.
			int bestDSq = 0x100000; // square
			success = false;
			for (int j = 0; j < baseRGB.length; j += 3) {
				// The table bytes are signed, so each channel is read as unsigned (0 to 255).
				int dr = ((baseRGB[j] & 0xff) - (foreRGB[i] & 0xff));
				int dg = ((baseRGB[j + 1] & 0xff) - (foreRGB[i + 1] & 0xff));
				int db = ((baseRGB[j + 2] & 0xff) - (foreRGB[i + 2] & 0xff));
				int dsq = dr * dr + dg * dg + db * db;
				// An exact match cannot be beaten, so the scan stops early.
				if (dsq == 0) {
					bestIdx = j / 3;
					break;
				}
				// The strict comparison means that on a tie the earliest palette entry wins.
				if (dsq < bestDSq) {
					bestDSq = dsq;
					bestIdx = j / 3;
				}
			} // end for j
			answer[i / 3] = bestIdx;
		} // end for i ( of RGB triples )
		return answer;
	}
	//
	private void translateAndOutput () {
		// Each signed pixel byte is read as 0..255, mapped through translation_, and folded back
		// into byte range. E.g. byte -56 reads as 200; if translation_[200] is 130, it is stored
		// as -126, whose bits are index 130.
		for (int ix = 0; ix < pixels_.length; ix++) {
			int m = pixels_[ix];
			m = m < 0 ? m + 256 : m;
			int n = translation_[m];
			n = n <= 127 ? n : n-256;
			pixels_ [ix] = (byte)n;
		}
		// Header, pixels and footer must be written in this order. Each step catches and prints
		// its own errors, so a failed step does not stop the later ones.
		beginOutput ();
		copyToOutput ();
		finishOutput ();
	}

	private void beginOutput () {
		System.out.println ("Begin writing preparation.");
		try {
			outStream_ = toOutputStream (outputString_, false);
			// The encoder gets the palette file's table, so the output indices refer to the table
			// findTranslation searched.
			encoder_ = new GIFEncoder (width_, height_, baseColorMap_);
			// Any fractal arguments that were read are written with a " Color Map Replace" note;
			// the list is null when neither file had them.
			String arglist = args_ == null ? null : args_.toString(1, " Color Map Replace");
			encoder_.javaQuatWriteHeader (outStream_, arglist, false, transparentPixelIndex_);
		} catch (Throwable ugh) {	
			System.err.println ("CMReplacer.beginOutput error: " + (ugh.getMessage() == null ? ugh.toString() : ugh.getMessage()));       
		}
	}

	private void copyToOutput () {
		try {
			// Writes all width_ * height_ indices, starting at offset 0.
			encoder_.javaQuatWritePixels (pixels_, 0, width_ * height_);
		} catch (Throwable ugh) {	
			System.err.println ("copyToOutput error: " + (ugh.getMessage() == null ? ugh.toString() : ugh.getMessage())); 
		}
	}

	private void finishOutput () {
		try {
			encoder_.javaQuatWriteFooter ();
			System.err.println ("Color Map Replacement IS COMPLETE.");
		} catch  (Throwable ugh) {	
			System.err.println ("finishOutput error: " + (ugh.getMessage() == null ? ugh.toString() : ugh.getMessage())); 
		} finally {
			try {
				// The close sits in finally so the file is released even when the footer write
				// fails.
				if (outStream_ != null) outStream_.close();
			} catch (Throwable ugh) {
			}
		}
	}
}
