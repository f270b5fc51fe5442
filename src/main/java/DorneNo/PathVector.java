package DorneNo;

import java.util.Vector;

/**
 *	A class to generate a file name vector 
 *	with fields padded to an integer width.
 *	The intended use is to generate lists of file names.
 *	The basic file name may contain wildcards, ('*'s),
 *	and integer indices are inserted,
 *	based on how many wildcards appear in the base_name string.
 *	Padding indices with leading zeroes is just done within
 *	the field of wildcards,
 *	and the resulting maximum number has to fit in the field
 *	of wildcards.
 *	
 */


public class PathVector
extends Vector
{
  /**
   * Example: "img***.png" with indices 1 to 12 gives img001.png through img012.png. Every index
   * must fit in the span of wildcard characters, or the vector stays empty.
   */
  public PathVector (int index1, int indexN, String pathname, String wildcard)
	/*
	Insert the right number of leading zeroes in
	the pathname,
	in the span from the first to the last wildcard in pathname.
	wildcard is ordinarily just "*".
	If the largest index does not fit in that span,
	no entries are added.
	Appends String entries to this Vector.
	*/
	{
	  /*  Number of characters to replace?  */
	  int first_star_index = pathname.indexOf (wildcard);
	  // Everything from the first to the last wildcard, including characters in between, is
	  // replaced by the index.
	  int last_star_index = pathname.lastIndexOf (wildcard);
	  int digit_spaces = last_star_index - first_star_index + 1;
	  int required_digit_spaces = 1;
	  // With no wildcard, a wildcard at position 0, or an empty range, the pathname is added
	  // unchanged once per index (for an empty range that is zero times).
	  if (!((indexN >= index1) && (first_star_index > 0)))
	  {
	    int i;
	    for (i = index1; i <= indexN; i++)
	      addElement (pathname);
	    return;
	  }
	  /* spaces required: */
	  if (indexN > 0)
	    required_digit_spaces = 1 + (int) (Math.floor (Math.log10 (indexN)));
	  if (index1 < 0)
	    {
	      // For a negative start, one extra place is needed for the sign. For example, -5 needs 2
	      // places.
	      int temp = 2 + (int) (Math.floor (Math.log10 (-index1)));
	      required_digit_spaces = Math.max (required_digit_spaces, temp);
	    }
	  try
	    {
	      /* substring ends */
	      String begin_path = pathname.substring (0, first_star_index);
	      // The end is cut one character past the last wildcard, which assumes a one-character
	      // wildcard.
	      String end_path = pathname.substring (last_star_index + 1);
	      if ((required_digit_spaces <= digit_spaces)
		  && (index1 <= indexN))
		{
		  int i;
		  for (i  = index1; i <= indexN; i++)
		    addElement (begin_path 
			+ zeroPaddedIntString (i, digit_spaces)
			+ end_path);
		}
	    }
	  catch (Throwable except1)
	    {
	      System.err.println ("PathVector constructor: "+except1);
	    }
	}


private String zeroPaddedIntString (int valueNow, int max_digits)
/*
Returns a String of the integer,
with max_digits characters' width.
Fill with leading zeroes.
*/
{
  int digits_now ;
  StringBuffer buf = new StringBuffer (8);
  if (valueNow == 0){
    digits_now = 1;
  }else if ( valueNow < 0){
    // A negative value needs its digits plus one place for the sign.
    digits_now = 2 + (int) (Math.floor (Math.log10 (-valueNow)));
  }else{
    digits_now = 1 + (int) (Math.floor (Math.log10 (valueNow)));
  }
  // No padding is added when the value already fills max_digits or more. The zeros go
  // after the sign of a negative value.
  if (valueNow < 0)
    buf.append ('-');
  for (int i = 0; i < max_digits - digits_now; i++)
    buf.append ('0');
  buf.append (Math.abs (valueNow));
  return buf.toString ();
}
}
