package DorneNo;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

/**
 * Preferences are tried in order, so the earliest available family wins. fontFound_p() is false
 * after the fallback.
 */
class FontSetter {
  private Font font_;
  private boolean fontFound_p_ = false;

  public FontSetter(String [] fontPreferences, int style, int size) {
	// With no font families available at all, the fallback indexes an empty array and throws.
	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	String[] fontNames =  ge.getAvailableFontFamilyNames();
  
  
	 for (int pref = 0; pref < fontPreferences.length; pref++) {
       for (int i=0; i<fontNames.length; i++){
	     if (fontPreferences[pref].equals(fontNames[i])) {
		   font_ = new Font(fontNames[i], style, size);
		   fontFound_p_ = true;
		   return;
	     }
	   }
	 }
	// No preferred font is available; fall back to the first family.
	font_ = new Font(fontNames[0], style, size);
	return;
  }

  public boolean fontFound_p() {
	  return fontFound_p_;
  }

  public void setComponentFonts(Vector components) {
     // Every element must be a Component, or the cast throws.
     for(int i=0; i<components.size(); i++) {
	     // Apply the chosen font to every component
		((Component)components.elementAt(i)).setFont(font_);  
     }
  }
}
