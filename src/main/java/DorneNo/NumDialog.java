package DorneNo;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  This class pops up and lets the user type in an integer value, returned.
 */

 class NumDialog extends Dialog
{


/*------------------------------------------------------*/
/*------- Instance fields of this class ----------------*/
/*------------------------------------------------------*/


TextField	textField_ ;



/*------------------------------------------------------*/
/*------- Constructor of this class --------------------*/
/*------------------------------------------------------*/



 public
NumDialog (String name, Frame jQFrame, String initialString)
	/*
	Intended to be a modal dialog; unknown how well this works.
	*/
	{
	  // The dialog is modal. show() blocks until DONE or Enter hides it, so the value can be read
	  // once the constructor returns.
	  super (jQFrame, name, true);
	  setLayout (new BorderLayout (4, 10));
          // Pressing Enter in the field hides the dialog, the same as DONE.
          textField_ = new WatchedText (this, initialString, 45, this);

	  Panel buttonBox = new Panel ();
	  buttonBox.setLayout (new GridLayout (1,3,4,0));
	  // The two empty labels push DONE into the rightmost of the three grid cells.
	  buttonBox.add (new Label ());
	  buttonBox.add (new Label ());
	  Button oK = new Button ("DONE");
	  oK.addActionListener (new OKLNR ());
	  buttonBox.add (oK);
	  add ("South", buttonBox);

	  add ("Center", textField_);
	  setSize (200, 60);
	  show ();
	}



 class OKLNR
 implements ActionListener
 {
  public void actionPerformed (ActionEvent anEvent)
	{
	  NumDialog.this.setVisible (false);
	}
 }



 public
int getValue ()
	throws NumberFormatException
	{
	  // Empty text gives 0. Any other non-integer text throws NumberFormatException.
	  if (textField_.getText().length() == 0){
	    System.out.println("NumDialog giving 0 length 0.");
	    return 0;
	  }
	  return Integer.valueOf (textField_.getText ());
	}


 /*  Convenience method:  return as a double */

 public
double getDoubleValue ()
	throws NumberFormatException
	{
	  // Empty text gives 0. Otherwise the text must parse as a double.
	  if (textField_.getText().length() == 0){
	    System.out.println("NumDialog giving 0 length 0.");
	    return 0;
	  }
	  return Double.valueOf (textField_.getText ()).doubleValue();
	}




 public
String getString ()
	{
	  return textField_.getText ();
	}



static class WatchedText
extends TextField
implements ActionListener
{

NumDialog watcher_ ;

WatchedText (NumDialog owner, String initialValue, int cols, NumDialog watcher)
	{
	  super (initialValue, cols);
	  watcher_ = watcher;
	  addActionListener (this);
	}


public void actionPerformed (ActionEvent anEvent)
	/*
	Just hide the NumDialog we point to, when typed into.
	*/
	{
	  watcher_.setVisible (false);
	}

}	/*  WatchedText  */


}	/*  NumDialog  */
