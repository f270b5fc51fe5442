package DorneNo;

import java.math.BigDecimal;

class Utility {
    /**
     * For example, "1.5e3" gives "1500" and "2.5E-2" gives "0.025". Text without e or E is
     * returned unvalidated.
     */
    public static String removeExponent( String text)
    // attempts to remove exponential notation if present.
    // returns a String containing a decimal number.
    // if error (such as string not valid) returns "0.0".
    {
      int eIndex = text.indexOf( 'e');
      if (eIndex < 0) { eIndex = text.indexOf( 'E'); }
      if (eIndex < 0) { return text; }
      String exponentStr = text.substring( eIndex+1);
      String mantissaStr = text.substring( 0, eIndex);
      int exponent;
      BigDecimal mantissa;
      try
      {
        // A bad exponent or mantissa yields "0.0".
        exponent = Integer.valueOf( exponentStr).intValue();
        mantissa = new BigDecimal( mantissaStr);
      } catch (NumberFormatException ex)
      {
        System.err.println( "Labeled_Text_Field.removeExponent error: " + ex);
        return "0.0";
      }
      return mantissa.movePointRight( exponent).toPlainString();
    }
}
