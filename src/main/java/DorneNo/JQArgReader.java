/*
 * Reads one record of a text log into a new FractalSpec and returns it. readArgFile sets up a
 * StreamTokenizer, uses skipToRightId to move to the log_id whose number matches, and then sends
 * each word token to fillField until the next log_id or EOF. fillField reads the value tokens that
 * follow a field name through readNumber, readNumberAsBigDecimal or readBigDecimal. The tokens,
 * values and buf fields are replaced on every readArgFile call, so the helpers work only within
 * that call. Problems and comment text collect in buf and reach the Messenger in a single message.
 */
package DorneNo;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.math.BigDecimal;

/**
 *  Parser to populate a FractalSpec from a JQ arg/jqo file.
 * 
 * @see FractalSpec
 */

public class JQArgReader
{
  /*--------------------------------------------------------------------*/
  /*------- Private instance fields ------------------------------------*/
  /*--------------------------------------------------------------------*/



  private  StreamTokenizer  tokens ;
  /**
   * The spec being filled. A new one is made for each call and handed back to the caller.
   */
  private  FractalSpec      values ;
  /**
   * Collects "Bad value" notes, read errors and comment text, which are sent to the messenger in
   * one call once parsing ends.
   */
  private  StringBuffer     buf;



  /*--------------------------------------------------------------------*/
  /*------- Public constructors of this class --------------------------*/
  /*--------------------------------------------------------------------*/


  public  JQArgReader () { }


  /*--------------------------------------------------------------------*/
  /*------- Public methods of this class -------------------------------*/
  /*--------------------------------------------------------------------*/



  public  /* synchronized */  FractalSpec  readArgFile (Reader in,
                                    int theId,
				    Messenger messenger) 
	/*
	This reads the logfile and uses a stream tokenizer on it.
	Then the rest of the program requests what it wants.
	*/
	{
	  /* Initialize defaults */
	  values = new FractalSpec() ;
	  // A pix_height of 0 means no height has been read yet. The width branch of fillField checks
	  // for it so that width can also supply the height.
	  values.version = 1.4 ;
	  values.pix_height = 0 ;
	  buf = new StringBuffer() ;
	  tokens = new StreamTokenizer (in) ;
	  // Newlines come back as '\n' tokens. getComment turns them into line breaks, and the main
	  // loop skips them.
	  tokens.eolIsSignificant (true);
	  // These ranges make most punctuation, including '_', part of words. Field names such as Q1_r
	  // and exponent fragments such as "e-100" therefore arrive as TT_WORD tokens.
	  tokens.wordChars ('!', '\'');
	  // Parentheses are dropped like spaces, so they never reach the field dispatch.
	  tokens.whitespaceChars ('(', ')');
	  tokens.wordChars ('*', '/');
	  tokens.wordChars (':', '@');
	  tokens.wordChars ('[', '`');
	  tokens.wordChars ('{', '~');
	  // On success the current token is the matched id number, which the nextToken call inside the
	  // try block then steps past.
	  if (!skipToRightId (theId))
	    {
	      messenger.message ("JQArgReader did not find the desired log-id");
	      // Callers must allow for null when no record has the id.
	      return null;
	    }
	  boolean finished_p = false;
	  try{
	  tokens.nextToken();
	  // Reading stops at EOF or at the next "log_id" word. Only fields between the matched log_id
	  // and the next one are applied.
	  while ( !(tokens.TT_EOF == tokens.ttype) && !finished_p)
	  switch (tokens.ttype)
	    {
	      case StreamTokenizer.TT_WORD:
	        if (tokens.sval.equals ("log_id"))
		  {
		    finished_p = true;
		    break; /* with finished_p true */ 
		  }
	        // fillField always advances at least one token before it looks at the value, so this
	        // loop cannot stall on a word.
	        fillField (tokens.sval, buf);
		break; /* icase */
	      default:
	        // Numbers, newlines and other non-word tokens between fields are skipped one at a
	        // time.
	        tokens.nextToken();
		break; /* icase */
	    }
	  }
	  catch (Throwable exception)
	    {
	      // Any failure, including an IOException from a number conversion, ends parsing early.
	      // The partly filled spec is still corrected and returned.
	      buf.append ("\nRead error: "+exception.getMessage());
	    }
	  messenger.message (buf.toString ());
	  values.correctScale();
	  return values;
	}


  /*--------------------------------------------------------------------*/
  /*------- Private class methods of this class ------------------------*/
  /*--------------------------------------------------------------------*/



  private  /* synchronized */  String  translateWhich (String oldName)
	/*
	Map some old power names to new ones.
	*/
	{
	  // Names other than the two listed pass through unchanged.
	  if (oldName.equals("Loop428"))
	    return "LoopTetra2";
	  if (oldName.equals("LoopHCx"))
	    return "HcxPower2";
	  return oldName;
	}


  private  /* synchronized */  boolean  skipToRightId (int theId)
	/*
	Skip this reader/tokenizer until either EOF,
	or we have found the right (decimal) log_id.
	This involves skipping some useless values.
	*/
	{
	  try
	    {
	      boolean result = false;
	      // Loads the first token, because the loop tests the current token before it advances.
	      tokens.nextToken ();
	      while ( !(tokens.TT_EOF == tokens.ttype))
	        {
		  if ((tokens.TT_WORD == tokens.ttype)
			&& tokens.sval.equals ("log_id"))
	          {
	            // A negative theId accepts the first log_id followed by any number. For theId 3
	            // and the input "log_id 1 ... log_id 3", the 1 fails the test. The loop then skips
	            // it as an ordinary token and stops on the 3.
	            tokens.nextToken (); /* skip the "id_num" field */
		    if ((tokens.TT_NUMBER == tokens.ttype)
			  && ((theId < 0) || (tokens.nval == theId)))
	      	      {
		        result = true;
			break;
		      }
		  }
		  else
	            tokens.nextToken(); /* skip whatever it is */
		}
	    return result;
	    }
	  catch (IOException e)
	    {
	      // A read failure counts as not found, so readArgFile returns null.
	      System.err.println ("skipToRightId: "+e.getMessage());
	      return false;
	    }
	}


  private  /* synchronized */  void  fillField (String theField, StringBuffer buf)
	/*
	Interpret the pending value(s) as filling theField,
	of this class.
	In the process, announce what's going on.
	*/
	throws IOException
	{
	  // Moves onto the value, so every branch below sees the value as the current token. On a "Bad
	  // value" the token is not consumed, and the main loop deals with it next.
	  tokens.nextToken ();

	  // Center, coeff and trans components take either a number, read through a double, or a word,
	  // read as an exact decimal by readBigDecimal. Each has two accepted field names.
	  if (theField.equals ("ct_r") || theField.equals ("Q1_r"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.center.setR (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.center.setR (readBigDecimal ());
	      else
	        buf.append ( "Bad value: center.r\n");
		return; 
	    }
	  if (theField.equals ("ct_i") || theField.equals ("Q1_i"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.center.setI (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.center.setI (readBigDecimal ());
	      else
	        buf.append ( "Bad value: center.i\n");
		return; 
	    }
	  if (theField.equals ("ct_j") || theField.equals ("Q1_j"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.center.setJ (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.center.setJ (readBigDecimal ());
	      else
	        buf.append ( "Bad value: center.j\n");
		return; 
	    }
	  if (theField.equals ("ct_k") || theField.equals ("Q1_k"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.center.setK (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.center.setK (readBigDecimal ());
	      else
	        buf.append ( "Bad value: center.k\n");
		return; 
	    }
	  if (theField.equals ("co_r") || theField.equals ("Q2_r"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.coeff.setR (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.coeff.setR (readBigDecimal ());
	      else
	        buf.append ( "Bad value: coeff.r\n");
		return; 
	    }
	  if (theField.equals ("co_i") || theField.equals ("Q2_i"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.coeff.setI (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.coeff.setI (readBigDecimal ());
	      else
	        buf.append ( "Bad value: coeff.i\n");
		return; 
	    }
	  if (theField.equals ("co_j") || theField.equals ("Q2_j"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.coeff.setJ (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.coeff.setJ (readBigDecimal ());
	      else
	        buf.append ( "Bad value: coeff.j\n");
		return; 
	    }
	  if (theField.equals ("co_k") || theField.equals ("Q2_k"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.coeff.setK (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.coeff.setK (readBigDecimal ());
	      else
	        buf.append ( "Bad value: coeff.k\n");
		return; 
	    }
	  if (theField.equals ("tr_r") || theField.equals ("Q3_r"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.trans.setR (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.trans.setR (readBigDecimal ());
	      else
	        buf.append ( "Bad value: trans.r\n");
		return; 
	    }
	  if (theField.equals ("tr_i") || theField.equals ("Q3_i"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.trans.setI (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.trans.setI (readBigDecimal ());
	      else
	        buf.append ( "Bad value: trans.i\n");
		return; 
	    }
	  if (theField.equals ("tr_j") || theField.equals ("Q3_j"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.trans.setJ (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.trans.setJ (readBigDecimal ());
	      else
	        buf.append ( "Bad value: trans.j\n");
		return; 
	    }
	  if (theField.equals ("tr_k") || theField.equals ("Q3_k"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
	        values.trans.setK (readNumberAsBigDecimal ());
	      else if (tokens.TT_WORD == tokens.ttype)
	        values.trans.setK (readBigDecimal ());
	      else
	        buf.append ( "Bad value: trans.k\n");
		return; 
	    }
	  // The vx, vy and vz components accept only numbers and are stored as doubles, with any split
	  // exponent joined by readNumber.
	  if (theField.equals ("vx_r"))
	    {
		if (tokens.TT_NUMBER == tokens.ttype)
		  values.vx.r = readNumber ();
		else
                  buf.append ( "Bad value: vx.r\n");
		return;
	    }
	  if (theField.equals ("vx_i"))
	    {
		if (tokens.TT_NUMBER == tokens.ttype)
		  values.vx.i = readNumber ();
		else
		  buf.append ( "Bad value: vx.i\n");
		return;
	    }
	  if (theField.equals ("vx_j"))
	    {
		if (tokens.TT_NUMBER == tokens.ttype)
		  values.vx.j = readNumber ();
		else
		  buf.append ( "Bad value: vx.j\n");
		return;
	    }
	  if (theField.equals ("vx_k"))
	    {
		if (tokens.TT_NUMBER == tokens.ttype)
		  values.vx.k = readNumber ();
		else
		  buf.append ( "Bad value: vx.k\n");
		return;
	    }
	  if (theField.equals ("vy_r"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		values.vy.r = readNumber ();
	      else
		buf.append ( "Bad value: vy.r\n");
		return;
	    }
	  if (theField.equals ("vy_i"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		values.vy.i = readNumber ();
	      else
		buf.append ( "Bad value: vy.i\n");
		return;
	    }
	  if (theField.equals ("vy_j"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		values.vy.j = readNumber ();
	      else
		 buf.append ( "Bad value: vy.j\n");
		return;
	    }
	  if (theField.equals ("vy_k"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		values.vy.k = readNumber ();
	      else
		buf.append ( "Bad value: vy.k\n");
		return;
	    }
	  if (theField.equals ("vz_r"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		values.vz.r = readNumber ();
	      else
		buf.append ( "Bad value: vz.r\n");
		return;
	    }
	  if (theField.equals ("vz_i"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		values.vz.i = readNumber ();
	      else
		buf.append ( "Bad value: vz.i\n");
		return;
	    }
	  if (theField.equals ("vz_j"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		values.vz.j = readNumber ();
	      else
		 buf.append ( "Bad value: vz.j\n");
		return;
	    }
	  if (theField.equals ("vz_k"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		values.vz.k = readNumber ();
	      else
		 buf.append ( "Bad value: vz.k\n");
		return;
	    }
	  if (theField.equals ("range"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		values.range = readNumber ();
	      else
		 buf.append ( "Bad value: range\n");
		return;
	    }
	  // Only a word token is examined. T or t gives true, F or f gives false, and any other word
	  // is reported and gives false. A non-word value leaves hifi_p unchanged.
	  if (theField.equals ("hifi"))
	    {
	      if (tokens.TT_WORD == tokens.ttype)
		{
		  /* TRUE or FALSE */
		  if (tokens.sval.equals("T") || tokens.sval.equals("t"))
		    values.hifi_p = true ;
		  else if (tokens.sval.equals("F") || tokens.sval.equals("f"))
		    values.hifi_p = false ;
		  else
		    {
		      buf.append ("Bad value: hifi\n");
		      values.hifi_p = false ;
		    }
		  tokens.nextToken ();
		}
	      return;
	    }
	  if (theField.equals ("version"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		values.version = readNumber ();
	      else
		buf.append ( "Bad value: version\n");
		return;
	    }
	  // The sense is inverted: T or t sets colorsIs256_p to false, and F, f or an unrecognised
	  // word sets it to true.
	  if (theField.equals ("full_colr"))
	    {
	      if (tokens.TT_WORD == tokens.ttype)
		{
		  /* TRUE or FALSE */
		  if (tokens.sval.equals("T") || tokens.sval.equals("t"))
		    values.colorsIs256_p = false ;
		  else if (tokens.sval.equals("F") || tokens.sval.equals("f"))
		    values.colorsIs256_p = true ;
		  else
		    {
		      buf.append ("Bad value: full_colr\n");
		      values.colorsIs256_p = true ;
		    }
		  tokens.nextToken ();
		}
	      return;
	    }
	  if (theField.equals ("rangeOver"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		{
		  // The int cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
		  values.rangeOver = (int) tokens.nval ;
		  tokens.nextToken ();
		}
	      else
		buf.append ( "Bad value: panels\n");
		return;
	    }
	  if (theField.equals ("panels"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		{
		  values.panels = (int) tokens.nval ;
		  tokens.nextToken ();
		}
	      else
		buf.append ( "Bad value: panels\n");
		return;
	    }
	  if (theField.equals ("panel_x"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		{
		  values.panel_x = (int) tokens.nval ;
		  tokens.nextToken ();
		}
	      else
		buf.append ( "Bad value: panel_x\n");
		return;
	    }
	  if (theField.equals ("panel_y"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		{
		  values.panel_y = (int) tokens.nval ;
		  tokens.nextToken ();
		}
	      else
		buf.append ( "Bad value: panel_y\n");
		return;
	    }
	  if (theField.equals ("width"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		{
		  values.pix_width = (int) tokens.nval ;
		  // The width also becomes the height while no height has been read, so a record with only
		  // width=300 yields 300x300. A later height overrides it, and an earlier height is kept.
		  if (values.pix_height == 0)
		    values.pix_height = values.pix_width;
		  tokens.nextToken ();
		}
	      else
		buf.append ( "Bad value: picture width\n");
		return;
	    }
	  if (theField.equals ("height"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		{
		  values.pix_height = (int) tokens.nval ;
		  tokens.nextToken ();
		}
	      else
		buf.append ( "Bad value: picture height\n");
		return;
	    }
	  // The multwd and multht values are read past and discarded.
	  if (theField.equals ("multwd"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		tokens.nextToken ();
	      else
		buf.append ( "Bad value: picture height\n");
		return;
	    }
	  if (theField.equals ("multht"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		tokens.nextToken ();
	      else
		buf.append ( "Bad value: picture height\n");
		return;
	    }
	  if (theField.equals ("depth"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		{
		  values.depth = (int) tokens.nval ;
		  tokens.nextToken ();
		}
	      else
		buf.append ( "Bad value: depth\n");
		return;
	    }
	  if (theField.equals ("id"))
	    {
	      if (tokens.TT_WORD == tokens.ttype)
		{
		  values.which = tokens.sval ;
		  // Older power names are mapped to their current ones before being stored.
		  values.which = translateWhich(values.which) ;
		  tokens.nextToken ();
		}
	      else
		buf.append ( "Bad value: power/id\n");
		return;
	    }
	  if (theField.equals ("ccycles"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		{
		  // Unlike the other counts, color_cycles keeps the full double value.
		  values.color_cycles = tokens.nval ;
		  tokens.nextToken ();
		}
	      else
		buf.append ( "Bad value: color cycles\n");
		return;
	    }
	  if (theField.equals ("pt_pix"))
	    {
	      if (tokens.TT_NUMBER == tokens.ttype)
		{
		  values.pts_per_pixel = (int) tokens.nval ;
		  tokens.nextToken ();
		}
	      else
		buf.append ( "Bad value: points per pixel\n");
		return;
	    }
	  if (theField.equals ("comment"))
	    {
	      // Starts at the first comment token and stops on "end_of_comment", which the next line
	      // consumes.
	      getComment (buf);
	      tokens.nextToken();
		return;
	    }
	// Only a message is recorded for an unknown field. Its value token stays current, and the main
	// loop handles it next.
	buf.append ( "Unknown field in args record: "+theField);
	}


  private  /* synchronized */  double  readNumber ()
	throws IOException
	/*
	Read the next token and the following one,
	if that token looks like a bare exponent.
	This glues back together the pieces read as a double by
	tokener.
	For example, "1e-100" might be read as two tokens:
	  1.0 and "e-100"
	and such a pattern is converted back to a single double value.
	*/
	{
	// The caller must make sure the current token is TT_NUMBER.
	double front;
	front = tokens.nval;
	// Always advances, so the tokenizer ends up past the number, and also past the exponent word
	// when there is one.
	tokens.nextToken();
	if (this.tokens.TT_WORD == tokens.ttype)
	  {
	    int  exponent;
	    // A word such as "end" is not taken as an exponent because 'n' is not in this list, so it
	    // stays the current token.
	    String numbers = "+-0123456789";
	    // A word is treated as an exponent only if it starts with e or E followed by a digit,
	    // '+' or '-'. Otherwise it is left as the next token.
	    if (((tokens.sval.indexOf ("e") == 0) 
		    || (tokens.sval.indexOf ("E") == 0))
	        && (numbers.indexOf (tokens.sval.charAt (1))) >= 0)
	      {
		// For "2.5 e3", sval "e3" gives exponent 3 and the result is 2.5 * 1000.0 = 2500.0.
		// Integer.valueOf also accepts a leading '+' or '-', as in "e+5" or "e-100".
		exponent = Integer.valueOf (tokens.sval.substring (1));
		tokens.nextToken ();
		return front * Math.pow (10.0, exponent);
	      }
	  }
	return front;
	}


  private  /* synchronized */  BigDecimal  readNumberAsBigDecimal ()
	throws IOException
	/*
	Coerce a double value to BigDecimal.
	Attach the exception message of any conversion problem,
	as an IOException.
	*/
	{
	  double  value = readNumber ();
	  try
	    {
	      // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
	      // 0.1000000000000000055511151231257827.... A NumberFormatException here comes from an
	      // infinite or NaN double. For example, "1 e400" gives Math.pow(10, 400) = Infinity and
	      // ends up as an IOException.
	      return new BigDecimal (value);
	    }
	  catch (NumberFormatException exceptn)
	    {
	      String message = exceptn.getMessage ();
	      if (message == null)
	        message = exceptn.toString ();
	      throw new IOException (message);
	    }
	}


  private  /* synchronized */  BigDecimal  readBigDecimal ()
	throws IOException
	/*
	Read a token and interpret it as a BigDecimal.
	Attach the exception message of any conversion problem,
	as an IOException.
	*/
	{
	  // The current token must be a word. Its first character is dropped before parsing, so a word
	  // with 1.25 after its first character gives 1.25.
	  String  string = tokens.sval;
	  string = string.substring (1);
	  // Advances before the parse, so the word is consumed even when the conversion fails.
	  tokens.nextToken ();
	  try
	    {
	      return new BigDecimal (string);
	    }
	  catch (NumberFormatException exceptn)
	    {
	      String message = exceptn.getMessage ();
	      if (message == null)
	        message = exceptn.toString ();
	      throw new IOException (message);
	    }
	}


  private  /* synchronized */  void  getComment (StringBuffer buf)
	throws IOException
	/*
	Add successive words and numbers to buf.
	*/
	{
	  // Each token is followed by a space, so a newline adds "\n " and the number 3 adds "3.0 ".
	  // Reaching EOF returns without an end marker.
	  while ( !((tokens.TT_WORD == tokens.ttype) && tokens.sval.equals ("end_of_comment"))  )
	    {
	      switch (tokens.ttype)
	        {
		  case StreamTokenizer.TT_NUMBER:
		    // Numeric tokens come out in double form, because StreamTokenizer keeps every number
		    // as a double.
		    buf.append ( tokens.nval);
		    break; /* icase */
		  case StreamTokenizer.TT_WORD:
		    buf.append ( tokens.sval);
		    break; /* icase */
		  case '\n':
		    buf.append ( "\n");
		    break; /* icase */
		  case StreamTokenizer.TT_EOF:
		    return;
		  default:
		    // Tokens that are not numbers, words, newlines or EOF add nothing but the separating
		    // space.
		    break; /* icase */
		}
	      buf.append ( " ");
	      tokens.nextToken();
	    }
	 }
}
