/*
 * An AWT window gathers a source pattern, four index bounds, a destination path and TIFF settings,
 * then starts a RectJoiner on a thread of its own. Text listeners copy each bound field into an
 * int field as it is edited, and menu listeners store the TIFF choices in fields. When OK is
 * pressed, its handler reads all of these fields, so the joiner gets whatever they hold at that
 * moment. The frame also implements Messenger through a text area that collects messages, and it
 * passes itself to the joiner.
 */
package DorneNo;

import DorneNo.TIFFEncoderPkg.TIFFEncoder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

public class RectFrame
    extends Frame
    implements Messenger {
  /**
   * Refers to the frame itself so the inner listener classes, where this means the listener, can
   * pass the frame as dialog owner and to the joiner.
   */
  private RectFrame self_;
  private TextField sourceField_;
  private TextField firstHField_, lastHField_,
      firstVField_, lastVField_;
  private TextArea msgArea_;
  private TextField destinationField_;
  private RectJoiner joiner_ = null;
  /**
   * Parsed copies of the four bound fields, kept current by the text listeners; all start at 0 to
   * match the fields' initial "0" text. The h pair belongs to the * fields and the v pair to the +
   * fields.
   */
  private int hFirst_ = 0, hLast_ = 0,
      vFirst_ = 0, vLast_ = 0;
  /**
   * Set only by the Write TIFF? check item; while false, OK passes none of the TIFF settings below
   * to the joiner.
   */
  private boolean UseTiffP_ = false;
  /**
   * Starts as PackBits to agree with PkBtMI_ being checked at start.
   */
  private int TIFFCompression_ = TIFFEncoder.PACKBITS;
  /**
   * Default pixels per inch, also shown as the starting text in the Resolution dialog.
   */
  private int resolution_ = 72;
  private String copyRightNotice_ = null;
  /**
   * Starts at 0, the value the Rows per Strip dialog title calls the default.
   */
  private int tiffRowsPerStrip_ = 0;
  /**
   * Kept as fields so each compression listener can uncheck the other item.
   */
  private CheckboxMenuItem PkBtMI_ = null,
                           NoCmpMI_ = null;
  public RectFrame() {
    super("JQ Rectangular Panel Joiner");
    setBackground(Color.lightGray);
    // Only the frame is added to this vector before it goes to the FontSetter; 45 is just an
    // initial capacity.
    Vector fontComponents = new Vector(45);
    self_ = this;
    fontComponents.addElement(this);
    sourceField_ = new TextField();
    sourceField_.setBackground(Color.white);
    firstHField_ = new TextField("0");
    // Each bound field has its own listener that reparses the text on every change.
    firstHField_.addTextListener(new firstHLNR());
    firstHField_.setBackground(Color.white);
    lastHField_ = new TextField("0");
    lastHField_.addTextListener(new lastHLNR());
    lastHField_.setBackground(Color.white);
    firstVField_ = new TextField("0");
    firstVField_.addTextListener(new firstVLNR());
    firstVField_.setBackground(Color.white);
    lastVField_ = new TextField("0");
    lastVField_.addTextListener(new lastVLNR());
    lastVField_.setBackground(Color.white);
    msgArea_ = new TextArea();
    msgArea_.setBackground(Color.white);
    destinationField_ = new TextField();
    Button browseSourceButton, browseDestButton, doItButton;
    destinationField_.setBackground(Color.white);
    browseSourceButton = new Button("Browse...");
    browseSourceButton.addActionListener(new brSrcLNR());
    browseDestButton = new Button("Browse...");
    browseDestButton.addActionListener(new brDestLNR());
    doItButton = new Button("OK, Join Panels.");
    doItButton.addActionListener(new doItLNR());

    /*Create File Menu*/
    addWindowListener(new MyWindowLNR());
    MenuBar menuBar = new MenuBar();
    setMenuBar(menuBar);

    Menu fileMenu = new Menu("File", true);
    menuBar.add(fileMenu);

    MenuItem stopMI = new MenuItem("Abort");
    stopMI.addActionListener(new stopLNR());
    stopMI.setShortcut(new MenuShortcut(KeyEvent.VK_A));
    fileMenu.add(stopMI);

    MenuItem quitMI = new MenuItem("Quit");
    quitMI.addActionListener(new quitLNR());
    quitMI.setShortcut(new MenuShortcut(KeyEvent.VK_Q));
    fileMenu.add(quitMI);

    Menu tiffMenu = new Menu("TIFF Options", true);
    menuBar.add(tiffMenu);
    CheckboxMenuItem tiffPMI = new CheckboxMenuItem("Write TIFF?");
    tiffPMI.addItemListener(new TiffPLNR());
    tiffPMI.setState(false);
    tiffMenu.add(tiffPMI);
    Menu compMenu = new Menu("Set Compression", true);
    tiffMenu.add(compMenu);
    PkBtMI_ = new CheckboxMenuItem("PackBits");
    PkBtMI_.addItemListener(new PkBCmpLNR());
    PkBtMI_.setState(true);
    compMenu.add(PkBtMI_);
    NoCmpMI_ = new CheckboxMenuItem("No Compressoin");
    NoCmpMI_.addItemListener(new NoCmpLNR());
    NoCmpMI_.setState(false);
    compMenu.add(NoCmpMI_);
    MenuItem mi1 = new MenuItem("Resolution...");
    mi1.addActionListener(new ResLNR());
    mi1.setShortcut(new MenuShortcut(KeyEvent.VK_R));
    tiffMenu.add(mi1);
    mi1 = new MenuItem("Set Copyright Notice...");
    mi1.addActionListener(new CRtLNR());
    mi1.setShortcut(new MenuShortcut(KeyEvent.VK_N));
    tiffMenu.add(mi1);
    mi1 = new MenuItem("Set Rows per Strip...");
    mi1.addActionListener(new RwStrpLNR());
    mi1.setShortcut(new MenuShortcut(KeyEvent.VK_S));
    tiffMenu.add(mi1);

    /*Layout the window.*/
    setLayout(new GridLayout(5, 1, 5, 0));
    Panel quarter1 = new Panel();
    add(quarter1);
    quarter1.setLayout(new GridLayout(2, 1, 0, 0));
    quarter1.add(new Label("Source: +s where Y varies, *s for X. (e.g. < file>y++-x**)",
                           Label.CENTER));
    Panel sourcePanel = new Panel();
    quarter1.add(sourcePanel);
    sourcePanel.setLayout(new BorderLayout(5, 5));
    sourcePanel.add("East", browseSourceButton);
    sourcePanel.add("Center", sourceField_);

    Panel quarter2 = new Panel();
    add(quarter2);
    quarter2.setLayout(new GridLayout(1, 4, 10, 0));
    Panel q2third1 = new Panel();
    q2third1.setLayout(new GridLayout(2, 1, 0, 5));
    q2third1.add(new Label("First *", Label.CENTER));
    q2third1.add(firstHField_);
    Panel q2third2 = new Panel();
    q2third2.setLayout(new GridLayout(2, 1, 0, 5));
    q2third2.add(new Label("Last *", Label.CENTER));
    q2third2.add(lastHField_);
    Panel q2third3 = new Panel();
    q2third3.setLayout(new GridLayout(2, 1, 0, 5));
    q2third3.add(new Label("First +", Label.CENTER));
    q2third3.add(firstVField_);
    Panel q2third4 = new Panel();
    q2third4.setLayout(new GridLayout(2, 1, 0, 5));
    q2third4.add(new Label("Last +", Label.CENTER));
    q2third4.add(lastVField_);
    // The + (vertical) fields are added before the * (horizontal) fields, the same order as
    // vFirst_, vLast_, hFirst_, hLast_ passed to RectJoiner on OK.
    quarter2.add(q2third3);
    quarter2.add(q2third4);
    quarter2.add(q2third1);
    quarter2.add(q2third2);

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
    String[] preferredFonts = {
        "Courier", "courier", "Dialog", "dialog", "Times", "times"};

    FontSetter setter
        = new FontSetter(preferredFonts, Font.BOLD, 10);
    setter.setComponentFonts(fontComponents);

    setSize(400, 250);
    setResizable(true);
    show();
  } //end constructor

  public void message(String arg) {
    // Appends rather than replaces, so messages stay until clearMessages empties the area.
    msgArea_.append(arg + "\n");
  }

  public void clearMessages() {
    msgArea_.setText("");
  }

  public String pathFromDialog() {
    // A SAVE dialog is used for both source and destination browsing; show() blocks until the user
    // closes it.
    FileDialog fd = new FileDialog(this, null, FileDialog.SAVE);
    try {
      fd.show();
    }
    catch(Throwable e) {
      return null; //ignore deliberate abort
    }
    String dir = fd.getDirectory();
    // Cancelling leaves the file null, so callers keep the field's existing text.
    if (dir == null || fd.getFile() == null) {
      return null;
    }
    // Adds a slash only when the directory lacks one: dir "/tmp" with file "a.tif" gives
    // "/tmp/a.tif", "/tmp/" gives the same, and an empty dir gives "/a.tif".
    boolean hasSlash = (dir.length() > 0 && dir.charAt(dir.length() - 1) == '/');
    return dir + (hasSlash ? "" : "/") + fd.getFile();
  }

  class MyWindowLNR
      implements WindowListener {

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

  } //end class MyWindowLNR


  class stopLNR
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Abort acts only after OK has created a joiner; before that it does nothing. Each OK
      // replaces joiner_, so Abort reaches only the most recent join.
      if (joiner_ != null) {
        joiner_.abortJoin();
      }
    }
  }

  class quitLNR
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Ends the whole JVM at once, including any joiner thread still running.
      System.exit(0);
    }
  }

  class TiffPLNR
      implements ItemListener {
    public void itemStateChanged(ItemEvent event) {
      // The flag follows the check item exactly; any other state change is only reported in the
      // message area.
      if (event.getStateChange() == ItemEvent.DESELECTED) {
        UseTiffP_ = false;
      }
      else if (event.getStateChange() == ItemEvent.SELECTED) {
        UseTiffP_ = true;
      }
      else {
        message("RectFrame$TiffLNR unknown state.");
      }
    }
  }

  class NoCmpLNR
      implements ItemListener {
    public void itemStateChanged(ItemEvent event) {
      // Only selection acts, and it unchecks PackBits so that at most one compression item is
      // checked. Unchecking this item directly is ignored, so TIFFCompression_ keeps
      // NO_COMPRESSION even though neither item then shows a check.
      if (event.getStateChange() == ItemEvent.SELECTED) {
        TIFFCompression_ = TIFFEncoder.NO_COMPRESSION;
        PkBtMI_.setState(false);
      }
    }
  }

  class PkBCmpLNR
      implements ItemListener {
    public void itemStateChanged(ItemEvent event) {
      if (event.getStateChange() == ItemEvent.SELECTED) {
        // This matches the initial value of TIFFCompression_ and the initial PackBits check.
        TIFFCompression_ = TIFFEncoder.PACKBITS;
        // Unchecks the other item to keep the pair exclusive; deselect events are ignored, as in
        // NoCmpLNR.
        NoCmpMI_.setState(false);
      }
    }
  }

  class ResLNR
      implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      // The dialog opens with the current PPI as its text; if parsing fails, resolution_ keeps its
      // old value and the error goes to the message area.
      NumDialog numberBox = new NumDialog("Pixels Per Inch", self_,
                                          String.valueOf(resolution_));
      try {
        resolution_ = numberBox.getValue();
      }
      catch (NumberFormatException exc) {
        message("Error in reading PPI number.");
        message(exc.getMessage() == null ? exc.toString() : exc.getMessage());
        return;
      }
    }
  }

  class CRtLNR
      implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      // The current notice, null at first, is the dialog's starting text; if getString throws
      // NumberFormatException, the old notice is kept.
      NumDialog numberBox = new NumDialog("Copyright String", self_,
                                          copyRightNotice_);
      try {
        copyRightNotice_ = numberBox.getString();
      }
      catch (NumberFormatException exc) {
        message("Error in reading copyright string.");
        message(exc.getMessage() == null ? exc.toString() : exc.getMessage());
        return;
      }
    }
  }

  class RwStrpLNR
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // On a bad number, tiffRowsPerStrip_ stays unchanged, which is 0 unless it was set earlier.
      NumDialog numberBox = new NumDialog("Rows/Strip. Default=0", self_,
                                          String.valueOf(tiffRowsPerStrip_));
      try {
        tiffRowsPerStrip_ = numberBox.getValue();
      }
      catch (NumberFormatException exc) {
        message("Error in reading Rows per Strip number.");
        message(exc.getMessage() == null ? exc.toString() : exc.getMessage());
        return;
      }
    }
  }

  class brSrcLNR
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Only a completed dialog overwrites the source field; cancelling leaves the typed text in
      // place.
      String path1 = pathFromDialog();
      if (path1 != null) {
        sourceField_.setText(path1);
      }
    }
  }

  class brDestLNR
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String path1 = pathFromDialog();
      if (path1 != null) {
        destinationField_.setText(path1);
      }
    }
  }

  class doItLNR
      implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Reads the int copies of the bounds rather than the fields, so a field shown in red
      // contributes its last valid value. Source and destination text are taken as typed, and the
      // new joiner replaces any earlier reference.
      joiner_ = new RectJoiner(sourceField_.getText(),
                              vFirst_, vLast_, hFirst_, hLast_,
                              destinationField_.getText());
      if (UseTiffP_) {
        // TIFF settings are passed only when Write TIFF? is checked, and all of them are applied
        // before join and before the thread starts.
        joiner_.useTiff(UseTiffP_);
        joiner_.setTiffRowsPerStrip(tiffRowsPerStrip_);
        joiner_.setCopyRightNotice(copyRightNotice_);
        joiner_.setResolution(resolution_);
        joiner_.setTiffCompression(TIFFCompression_);
      }
      else {
        joiner_.useTiff(UseTiffP_);
      }
      // join runs on the event thread with this frame. The same joiner is then run on a new
      // thread, which means RectJoiner is used as a Runnable.
      joiner_.join(self_);
      Thread runner = new Thread(joiner_);
      runner.start();
    }
  }

  class firstHLNR
      implements TextListener {
    public void textValueChanged(TextEvent event) {
      try {
        // Parses on every keystroke: typing "1" then "2" sets hFirst_ to 1, then 12. Clearing the
        // field throws, turns the text red and leaves hFirst_ at 12 until valid text returns.
        hFirst_ = new Integer(firstHField_.getText()).intValue();
        firstHField_.setForeground(Color.black);
      }
      catch (Throwable except) {
        firstHField_.setForeground(Color.red);
      }
    }
  }

  class lastHLNR
      implements TextListener {
    public void textValueChanged(TextEvent event) {
      try {
        // Same rule as firstHLNR: only a parse that succeeds updates hLast_, and a failure turns
        // the text red.
        hLast_ = new Integer(lastHField_.getText()).intValue();
        lastHField_.setForeground(Color.black);
      }
      catch (Throwable except) {
        lastHField_.setForeground(Color.red);
      }
    }
  }

  class firstVLNR
      implements TextListener {
    public void textValueChanged(TextEvent event) {
      try {
        // Only a successful parse updates vFirst_; otherwise the old value stays and the text
        // turns red.
        vFirst_ = new Integer(firstVField_.getText()).intValue();
        firstVField_.setForeground(Color.black);
      }
      catch (Throwable except) {
        firstVField_.setForeground(Color.red);
      }
    }
  }

  class lastVLNR
      implements TextListener {
    public void textValueChanged(TextEvent event) {
      try {
        // Only a successful parse updates vLast_; otherwise the old value stays and the text turns
        // red.
        vLast_ = new Integer(lastVField_.getText()).intValue();
        lastVField_.setForeground(Color.black);
      }
      catch (Throwable except) {
        lastVField_.setForeground(Color.red);
      }
    }
  }

  /*Debugging main*/
  static public void main(String[] args) {
    // The constructor also makes the frame visible, so creating it is all main needs to do.
    new RectFrame();
  }

} //end class RectFrame
