/*
 * Builds an AWT window where the user enters a source path pattern, first and last indices for the
 * vertical (+) and horizontal (*) panel series, Y and X chunk sizes, and a destination path. The
 * OK button then starts a ChunckJoiner on its own thread. Each numeric field has a text listener
 * that reparses the field on every edit into an int field, and the OK button hands the current
 * values of those ints plus both path texts to the joiner. The frame is given to the joiner
 * through prep, and its message method appends lines to the message area. The Abort menu item
 * stops the most recent joiner.
 */
package DorneNo;

import java.awt.Button;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

public class ChunckFrame extends java.awt.Frame implements Messenger {
	static final String horizString = "Horiz.";
	static final String vertString = "Vert.";
	
	/**
	 * Holds this frame so the inner listener classes can hand it to the joiner.
	 */
	private ChunckFrame self_;
	private TextField sourceField_;
	private TextField firstHField_;
	private TextField  lastHField_;
	private TextField firstVField_;
	private TextField  lastVField_;
	private TextField yChunkField_; 
	private TextField xChunkField_;
	private TextArea  msgArea_;
	private TextField destinationField_;
	/**
	 * Most recent joiner started by the OK button; it is null until the first click and is the
	 * only joiner Abort can reach.
	 */
	private ChunckJoiner joiner_ = null;
	/**
	 * These ints keep the last value that parsed in their fields; while a field shows red text,
	 * its int stays unchanged.
	 */
	private int hFirst_ = 0;
	private int hLast_ = 0;
	private int vFirst_ = 0;
	private int vLast_ = 0;
	private int yChunk_ = 0;
	private int xChunk_ = 0;


	public ChunckFrame()   {
		super ("JQ Rectangular Panel Joiner +");
		setBackground (java.awt.Color.lightGray);
		// Only the frame itself is added below; FontSetter receives this vector to apply its font
		// choice.
		Vector fontComponents = new Vector (45);
		self_ = this;
		// components whose fonts are set by the FontSetter below
		fontComponents.addElement (this);
		sourceField_ = new TextField ();
		sourceField_.setBackground(java.awt.Color.white);
		// Each numeric field starts at "0", so its int field and its text agree before any edit.
		firstHField_ = new TextField ("0");
		firstHField_.addTextListener (new firstHLNR());
		firstHField_.setBackground(java.awt.Color.white);
		lastHField_ = new TextField ("0");
		lastHField_.addTextListener (new lastHLNR());
		lastHField_.setBackground(java.awt.Color.white);
		firstVField_ = new TextField ("0");
		firstVField_.addTextListener (new firstVLNR());
		firstVField_.setBackground(java.awt.Color.white);
		lastVField_ = new TextField ("0");
		lastVField_.addTextListener (new lastVLNR());
		lastVField_.setBackground(java.awt.Color.white);
		yChunkField_ = new TextField ("0");
		yChunkField_.addTextListener (new yChunkLNR());
		yChunkField_.setBackground(java.awt.Color.white);
		xChunkField_ = new TextField ("0");
		xChunkField_.addTextListener (new xChunkLNR());
		xChunkField_.setBackground(java.awt.Color.white);
		msgArea_ = new TextArea ();
		msgArea_.setBackground(java.awt.Color.white);
		destinationField_ = new TextField ();
		destinationField_.setBackground(java.awt.Color.white);
		//
		Button browseSourceButton = new Button ("Browse...");
		browseSourceButton.addActionListener (new brSrcLNR());
		Button browseDestButton = new Button ("Browse...");
		browseDestButton.addActionListener (new brDestLNR());
		Button doItButton = new Button ("OK, Join Panels.");
		doItButton.addActionListener (new doItLNR());
		addWindowListener (new MyWindowLNR ());
		MenuBar menuBar = new MenuBar ();
		setMenuBar (menuBar);
		Menu fileMenu = new Menu ("File", true);
		menuBar.add (fileMenu);
		MenuItem stopMI = new MenuItem ("Abort");
		stopMI.addActionListener (new ChStopLNR());
		// The shortcuts pair the platform's menu modifier with A for Abort and Q for Quit.
		stopMI.setShortcut (new MenuShortcut (KeyEvent.VK_A));
		fileMenu.add (stopMI);
		MenuItem quitMI = new MenuItem ("Quit");
		quitMI.addActionListener (new quitLNR());
		quitMI.setShortcut (new MenuShortcut (KeyEvent.VK_Q));
		fileMenu.add (quitMI);
		//
		setLayout (new java.awt.GridLayout (5, 1, 5, 0));
		// Panel quarter1 holds source file name and panel browse button
		java.awt.Panel quarter1 = new java.awt.Panel ();
		add (quarter1);
		quarter1.setLayout (new java.awt.GridLayout (2, 1, 0, 0));
		quarter1.add (new java.awt.Label ("Source: +s where Y varies, *s for X. (e.g. < file>y++-x**)", java.awt.Label.CENTER));
		java.awt.Panel sourcePanel = new java.awt.Panel ();
		quarter1.add (sourcePanel);
		sourcePanel.setLayout (new java.awt.BorderLayout(5, 5));
		sourcePanel.add ("East", browseSourceButton);
		sourcePanel.add ("Center", sourceField_);
		// Panel quarter2 for the four number inputs.  NOTE the assignment of
		// the four fields and sequence in the Quarter2 panel occur in
		// dangerously related statements
		java.awt.Panel quarter2 = new java.awt.Panel ();
		add (quarter2);
		quarter2.setLayout (new java.awt.GridLayout (1, 4, 10, 0));
		java.awt.Panel q2third1 = new java.awt.Panel ();
		q2third1.setLayout (new java.awt.GridLayout (2, 1, 0, 5));
		q2third1.add (new java.awt.Label ("First *", java.awt.Label.CENTER));
		q2third1.add (firstHField_);
		java.awt.Panel q2third2 = new java.awt.Panel ();
		q2third2.setLayout (new java.awt.GridLayout (2, 1, 0, 5));
		q2third2.add (new java.awt.Label ("Last *", java.awt.Label.CENTER));
		q2third2.add (lastHField_);
		java.awt.Panel q2third3 = new java.awt.Panel ();
		q2third3.setLayout (new java.awt.GridLayout (2, 1, 0, 5));
		q2third3.add (new java.awt.Label ("First +", java.awt.Label.CENTER));
		q2third3.add (firstVField_);
		java.awt.Panel q2third4 = new java.awt.Panel ();
		q2third4.setLayout (new java.awt.GridLayout (2, 1, 0, 5));
		q2third4.add (new java.awt.Label ("Last +", java.awt.Label.CENTER));
		q2third4.add (lastVField_);
		// ugly code; see NOTE above
		quarter2.add (q2third3);
		quarter2.add (q2third4);
		quarter2.add (q2third1);
		quarter2.add (q2third2);
		// message area
		add (msgArea_);
		// Panel quarter3 holds destination name and panel browse button
		java.awt.Panel quarter3 = new java.awt.Panel ();
		add (quarter3);
		quarter3.setLayout (new java.awt.GridLayout (2, 1, 0, 0));
		java.awt.Panel halves3 = new java.awt.Panel ();
		halves3.setLayout (new java.awt.GridLayout (1, 2, 0, 0));
		halves3.add (new java.awt.Label ("Destination path.  Y & X Chunks->", java.awt.Label.CENTER));
		java.awt.Panel rightQuarters3 = new java.awt.Panel ();
		rightQuarters3.setLayout (new java.awt.GridLayout (1, 2, 0, 0));
		halves3.add (rightQuarters3);
		// Y chunk goes on the left and X chunk on the right, matching the "Y & X" order of the
		// label.
		rightQuarters3.add (yChunkField_);
		rightQuarters3.add (xChunkField_);
		quarter3.add (halves3);
		java.awt.Panel destPanel = new java.awt.Panel ();
		quarter3.add (destPanel);
		destPanel.setLayout (new java.awt.BorderLayout(5, 5));
		destPanel.add ("East", browseDestButton);
		destPanel.add ("Center", destinationField_);
		// bottom Panel holds do it button
		java.awt.Panel quarter4 = new java.awt.Panel ();
		add (quarter4);
		quarter4.setLayout (new java.awt.GridLayout (2, 1, 0, 0));
		quarter4.add (new java.awt.Label (""));
		java.awt.Panel doItPanel = new java.awt.Panel ();
		quarter4.add (doItPanel);
		doItPanel.setLayout (new java.awt.BorderLayout(5, 5));
		doItPanel.add ("West", doItButton);
		doItPanel.add ("Center", new java.awt.Label (""));
		//
		String[] preferredFonts = { "Courier", "courier", "Dialog", "dialog", "Times", "times" };
		FontSetter setter = new FontSetter (preferredFonts, Font.BOLD, 10);
		setter.setComponentFonts (fontComponents);
		setSize (500, 250);
		setResizable (true);
		// Because show() runs in the constructor, creating the object is enough to put the window
		// on screen, which is all main does.
		show ();
	}

	public void message (String instruct) {
		// Each message becomes its own line in the text area, and clearMessages empties the area.
		msgArea_.append (instruct + "\n");
		return;
	}

	public void clearMessages () {
		msgArea_.setText ("");
	}

	public String pathFromDialog () {
		// The dialog opens in SAVE mode with no title; both the source and the destination buttons
		// use it.
		FileDialog fd = new FileDialog (this, null, FileDialog.SAVE);
		try {
			fd.show ();
		} catch (Throwable ugh) {
			// A dialog that fails to show is treated like a cancel and yields null.
			return null;
		}
		String dir = fd.getDirectory ();
		// Either part is null when the user cancels, and the callers then leave their field
		// unchanged.
		if (dir == null || fd.getFile () == null) return null;
		// Adds a separator only when the directory does not already end with one.
		boolean hasSlash = dir.charAt (dir.length () - 1) == '/';
		return dir + (hasSlash ? "" : "/") + fd.getFile ();
	}
 

	/**
	 * Every handler is empty, so the window's close box does nothing; Quit in the File menu is how
	 * the program exits.
	 */
	class MyWindowLNR implements java.awt.event.WindowListener {
		public void windowOpened (java.awt.event.WindowEvent evt) {}
		public void windowClosing (java.awt.event.WindowEvent evt) {}
		public void windowClosed (java.awt.event.WindowEvent evt) {}
		public void windowIconified (java.awt.event.WindowEvent evt) {}
		public void windowDeiconified (java.awt.event.WindowEvent evt) {}
		public void windowActivated (java.awt.event.WindowEvent evt) {}
		public void windowDeactivated (java.awt.event.WindowEvent evt) {}
	}
	//
	class ChStopLNR implements ActionListener {
		public void actionPerformed (ActionEvent e) {
			// Before the first OK click there is no joiner, so Abort does nothing.
			if ( joiner_ != null )  joiner_.abortJoin();
		}
	}
	//
	class quitLNR implements ActionListener {
		public void actionPerformed (ActionEvent e) {
			// Ends the whole JVM at once, without first stopping any running joiner.
			System.exit (0);
		}
	}
	//
	class brSrcLNR implements ActionListener {
		public void actionPerformed (ActionEvent e) {
			String path = pathFromDialog ();
			if (path != null) sourceField_.setText (path);
		}
	}
	//
	class brDestLNR implements ActionListener {
		public void actionPerformed (ActionEvent e) {
			String path = pathFromDialog ();
			if (path != null) destinationField_.setText (path);
		}
	}
	//
	// generate a new chunckJoiner with its required context, install as thread
	class doItLNR implements ActionListener {
		/**
		 * A new joiner is created on every click and started on its own thread, so the window
		 * stays responsive. Only the most recent joiner can be stopped by Abort, because joiner_
		 * is overwritten each time.
		 */
		public void actionPerformed (ActionEvent e) {
			// The arguments go in this order: vertical first and last, horizontal first and last,
			// Y chunk, X chunk. The ints are read as they stand, so a field still red from a bad
			// entry contributes its last good value.
			joiner_ = new ChunckJoiner (sourceField_.getText(), 
			                            vFirst_, vLast_, hFirst_, hLast_, yChunk_, xChunk_, destinationField_.getText());
			// prep runs before the thread starts, so the joiner already has this frame when run
			// begins.
			joiner_.prep (self_);
			Thread runner = new Thread (joiner_);
			runner.start ();
		}
	}
	//
	class firstHLNR implements TextListener {
		public void textValueChanged (TextEvent event) {
			try {
				// new Integer parses the whole text as a decimal int, e.g. "12" gives 12. "", "1a"
				// or a value outside int range throws, which turns the text red and keeps the old
				// hFirst_.
				hFirst_ = new Integer (firstHField_.getText()).intValue();
				firstHField_.setForeground (Color.black);
			} catch (Throwable except) {
				firstHField_.setForeground (Color.red);
			}
		}
	}
	//
	class lastHLNR implements TextListener {
		public void textValueChanged (TextEvent event) {
			try {
				// Same parse and color rule as the first field, applied to the last horizontal
				// index.
				hLast_ = new Integer (lastHField_.getText()).intValue();
				lastHField_.setForeground (Color.black);
			} catch (Throwable except) {
				lastHField_.setForeground (Color.red);
			}
		}
	}
	//
	class firstVLNR implements TextListener {
		public void textValueChanged (TextEvent event) {
			try {
				// Same rule, for the first vertical index.
				vFirst_ = new Integer (firstVField_.getText()).intValue();
				firstVField_.setForeground (Color.black);
			} catch (Throwable except) {
				firstVField_.setForeground (Color.red);
			}
		}
	}
	//
	class lastVLNR implements TextListener {
		public void textValueChanged (TextEvent event) {
			try {
				vLast_ = new Integer (lastVField_.getText()).intValue();
				lastVField_.setForeground (Color.black);
			} catch (Throwable except) {
				lastVField_.setForeground (Color.red);
			}
		}
	}
	//
	class yChunkLNR implements TextListener {
		public void textValueChanged (TextEvent event) {
			try {
				// Same rule, for the Y chunk size; zero and negative numbers parse and are
				// accepted here.
				yChunk_ = new Integer (yChunkField_.getText()).intValue();
				yChunkField_.setForeground (Color.black);
			} catch (Throwable except) {
				yChunkField_.setForeground (Color.red);
			}
		}
	}
	//
	class xChunkLNR implements TextListener {
		public void textValueChanged (TextEvent event) {
			try {
				xChunk_ = new Integer (xChunkField_.getText()).intValue();
				xChunkField_.setForeground (Color.black);
			} catch (Throwable except) {
				xChunkField_.setForeground (Color.red);
			}
		}
	}
	//
	public static void main (String[] args) {
		// The frame shows itself during construction, and AWT's event thread keeps the program
		// running after main returns.
		new ChunckFrame ();
	}
}
