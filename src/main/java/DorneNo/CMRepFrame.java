/*
 * Builds an AWT window where the user enters a color-map source path, a picture path and a
 * destination path, by typing or through Browse buttons that open a file dialog. The OK button
 * checks that all three fields are non-empty and reports the first blank one in the message area.
 * Otherwise it passes the three strings to a new CMReplacer and calls replaceColorMap. Inner
 * listener classes use the frame's text fields and helper methods directly, and the constructor
 * shows the window itself.
 */
package DorneNo;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

public class CMRepFrame extends Frame {
    private CMRepFrame self_;

    static final String horizString = "Horiz.";
    static final String vertString = "Vert.";
    
    private TextField cmSourceField_;
    private TextField pixSourceField_;
    private TextField lastField_;
    private TextArea msgArea_;

    private TextField destinationField_;

    private int first_ = 0;
    private int last_ = 0;

    private boolean horiz_p_ = true;
    public CMRepFrame () {
	super("Color Map Replace");
	setBackground(Color.lightGray);
	// Collects the components whose fonts are set at the end; only the frame itself is added.
	Vector fontComponents = new Vector(45);

	self_ = this;
	fontComponents.addElement(this);

	cmSourceField_ = new TextField();
	cmSourceField_.setBackground(Color.white);
	pixSourceField_ = new TextField();
	pixSourceField_.setBackground(Color.white);
	msgArea_ = new TextArea();
	msgArea_.setBackground(Color.white);
	destinationField_ = new TextField();
	destinationField_.setBackground(Color.white);

 	Button browseCMSourceButton = new Button("Browse...");
	browseCMSourceButton.addActionListener(new brCMLNR());
	Button browsePixSourceButton = new Button("Browse...");
	browsePixSourceButton.addActionListener(new brPixLNR());

	Button browseDestButton = new Button("Browse...");
	browseDestButton.addActionListener(new brDestLNR());

	Button doItButton = new Button("OK, Replace ColorMap.");
	doItButton.addActionListener(new doItLNR());


	// Every method of this listener has an empty body, so the window's close control does nothing;
	// the Quit menu item (shortcut Q) exits.
	addWindowListener(new MyWindowLNR());
	
	MenuBar menuBar = new MenuBar();
	setMenuBar(menuBar);

	Menu fileMenu = new Menu("File",true);
	menuBar.add(fileMenu);

	MenuItem quitMI = new MenuItem("Quit");
	quitMI.addActionListener(new quitLNR());
	quitMI.setShortcut(new MenuShortcut(KeyEvent.VK_Q));
	fileMenu.add(quitMI);

	// Five stacked rows, in order: color-map source, picture, message area, destination and the OK
	// button.
	setLayout(new GridLayout(5, 1, 5, 0));

	Panel quarter1 = new Panel();
	add(quarter1);
	// Each path row puts a centred label above a panel holding the text field, with its Browse
	// button to the east.
	quarter1.setLayout(new GridLayout(2, 1, 0, 0));

	quarter1.add(new Label("Color Map Source Pathname.", Label.CENTER));
	Panel cmSourcePanel = new Panel();
	quarter1.add(cmSourcePanel);
	cmSourcePanel.setLayout(new BorderLayout(5, 5));
	cmSourcePanel.add("East", browseCMSourceButton);
	cmSourcePanel.add("Center", cmSourceField_);


	Panel quarter2 = new Panel();
	add(quarter2);
	quarter2.setLayout(new GridLayout(2, 1, 0, 0));
	quarter2.add(new Label("Picture Pathname.", Label.CENTER));
	Panel pixSourcePanel = new Panel();
	quarter2.add(pixSourcePanel);
	pixSourcePanel.setLayout(new BorderLayout(5, 5));
	pixSourcePanel.add("East", browsePixSourceButton);
	pixSourcePanel.add("Center", pixSourceField_);


	add(msgArea_);

	Panel quarter3 = new Panel();
	add(quarter3);
	quarter3.setLayout(new GridLayout(2, 1, 0, 0));
	quarter3.add(new Label("Destination pathname.", Label.CENTER));
	Panel destPanel = new Panel();
	quarter3.add(destPanel);
	destPanel.setLayout(new BorderLayout(5, 5));
	destPanel.add("East", browseDestButton);
	destPanel.add("Center", destinationField_);

	Panel quarter4 = new Panel();
	add(quarter4);
	quarter4.setLayout(new GridLayout(2, 1, 0, 0));

	quarter4.add(new Label(""));
	Panel doItPanel = new Panel();
	quarter4.add(doItPanel);
	doItPanel.setLayout(new BorderLayout(5, 5));
	doItPanel.add("West", doItButton);
	doItPanel.add("Center", new Label(""));




	String fontNames[] = {"Courier", "courier", "Dialog", "dialog", "Times", "times"};
	// FontSetter is given the candidate font names in order, bold style and size 10, together with
	// the components gathered above.
	FontSetter setter = new FontSetter(fontNames, Font.BOLD, 10);
	setter.setComponentFonts(fontComponents);

	setSize(400, 200);

	setResizable(true);
	show();

    }
    public void message(String arg) {
	// Each message goes on its own line, and earlier messages stay visible until clearMessages
	// empties the area.
	msgArea_.append(arg + "\n");
    }
    public void clearMessages() {
	msgArea_.setText("");
    }
    
    public String pathFromDialog(boolean existing_p) {
	// existing_p picks a load-mode dialog for choosing existing files and a save-mode dialog for
	// the destination.
	FileDialog fd = new FileDialog(this, null, (existing_p? FileDialog.LOAD:FileDialog.SAVE));
	try {
	    // show blocks until the modal dialog closes; any Throwable it raises yields null, the same
	    // as a cancel.
	    fd.show();
	} catch (Throwable e) {  return null; }
	String dir = fd.getDirectory();
	// A cancelled dialog has no directory, and the null return tells callers to leave their field
	// as it is.
	if (dir == null) { return null; }
	
	// A separator is added only when the directory lacks a trailing slash: "/tmp" and "/tmp/" with
	// file "a.gif" both give "/tmp/a.gif".
	boolean hasSlash = (dir.charAt(dir.length()-1)=='/');
	return dir + (hasSlash ? "" : "/") + fd.getFile();
    }
    

    class MyWindowLNR implements WindowListener {
	public void windowOpened(WindowEvent e) {
	}
        public void windowClosing(WindowEvent e) {
	}
        public void windowClosed(WindowEvent e) {
	}
        public void windowIconified(WindowEvent e) {
	}
        public void windowDeiconified(WindowEvent e) {
	}
        public void windowActivated(WindowEvent e) {
	}
        public void windowDeactivated(WindowEvent e) {
	}

    }
    class quitLNR implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    System.exit(0);
	}
    }
    class brCMLNR implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    String path1 = pathFromDialog(true);
	    // Only a returned path replaces the field, so cancelling keeps the text already there.
	    if (path1 != null) { 
		cmSourceField_.setText(path1); 
	    }
	}
    }
    class brPixLNR implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    String path1 = pathFromDialog(true);
	    if (path1 != null) { 
		pixSourceField_.setText(path1); 
	    }
	}
    }
    class brDestLNR implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    // Save mode, since the destination file need not exist yet.
	    String path1 = pathFromDialog(false);
	    if (path1 != null) { 
		destinationField_.setText(path1); 
	    } 
	}
    }
    class doItLNR implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    String cmPathname = cmSourceField_.getText();
	    String pixPathname = pixSourceField_.getText();
	    String destPathname = destinationField_.getText();
	    // Checks run in field order and stop at the first blank one, so each click reports at most
	    // one problem.
	    if(cmPathname == null || cmPathname.length() == 0) {
		message("Color Map Pathname is blank.");
	    } else if(pixPathname == null || pixPathname.length() == 0) {
		message("Picture Pathname is blank.");
	    } else if(destPathname == null || destPathname.length() == 0) {
		message("Destination Pathname is blank.");
	    } else {
		// A new replacer is built from the current field text on each click, so nothing carries
		// over between runs.
		CMReplacer cmr = new CMReplacer(cmPathname, pixPathname, destPathname);
		cmr.replaceColorMap();
		// Requests a garbage collection after each replacement run.
		System.gc();
	    }
	}
    }


    public static void main (String args[]) {
	// The constructor shows the frame, and the AWT event thread keeps the program running after
	// main returns.
	new CMRepFrame();
    }
}
