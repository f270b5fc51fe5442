/*
 * Holds every setting that defines one fractal view: the quaternion center, coeff and trans points
 * at arbitrary precision, the view axes vx, vy and vz, the range, image size, iteration depth,
 * formula id, panel tiling and color options. toString writes the settings as a parenthesized
 * key/value text followed by a timestamped user comment. The copy constructor and assignFrom copy
 * component by component, so two specs never share quaternion objects. centralCoordinates picks
 * which of the three big quaternions the range applies to, and correctScale sets their decimal
 * precision from the range and the pixel width.
 */
package DorneNo;

import java.text.DateFormat;
import java.util.Date;

/** Data structure file for transporting all the
 * details that specify the current fractal set.
 */
public class FractalSpec {

public BigQuaternion center;
public FastQuaternion vx;
public FastQuaternion vy;
public FastQuaternion vz;
public BigQuaternion coeff;
public BigQuaternion trans;
public double range = 2.5;
/**
 * Matched against CENTER, COEFF and TRANS in centralCoordinates; any other value falls through to
 * center.
 */
public int rangeOver = 0; // 0=center, 1=coeff, 2=trans
static final int CENTER = 0;
static final int COEFF = 1;
static final int TRANS = 2;
 
public int pix_width = 100;
public int pix_height = 100;
public int depth = 254;
public String which = "Loop22";
public int panels = 1;
public int panel_x = 0;
public int panel_y = 0;
public boolean colorsIs256_p = true;
public double color_cycles = 1.0;
public int pts_per_pixel = 1;
public boolean hifi_p = false;
public double version = 2.0;
public double hAxisScale = 1.0;
public String pathname = null; // filename

public FractalSpec () {
    center = new BigQuaternion ();
    coeff = new BigQuaternion ();
    trans = new BigQuaternion ();
    vx = new FastQuaternion ();
    vy = new FastQuaternion ();
    vz = new FastQuaternion ();
    // Defaults put the center at -0.75 on the real axis, vx along r and vy along i, with coeff set
    // to 1 so a coeff*z+trans transform starts from a unit multiplier; vz keeps whatever the
    // no-argument constructor gives.
    center.r = -0.75;
    vx.r = 1.0;
    vy.i = 1.0;
    coeff.setR(1.0);
}

/**
 * Serializes the spec as a parenthesized list of key/value pairs,
 * ending with a creation date and the user comment.
 */
public String toString(int log_id, String userComment) throws Throwable {
    // Every entry has the form "(key value )"; the four big-quaternion groups put a B before each
    // number, which the vx and vy entries do not.
    StringBuffer buf = new StringBuffer();
    buf.append("((log_id ");
    buf.append(Integer.toString(log_id));
    buf.append(" )");

    buf.append("(ct_r B");
    buf.append(Utility.removeExponent(center.rToString()));
    buf.append(" )(ct_i B");
    buf.append(Utility.removeExponent(center.iToString()));
    buf.append(" )(ct_j B");
    buf.append(Utility.removeExponent(center.jToString()));
    buf.append(" )(ct_k B");
    buf.append(Utility.removeExponent(center.kToString()));
    buf.append(" )");

    buf.append("(co_r B");
    buf.append(Utility.removeExponent(coeff.rToString()));
    buf.append(" )(co_i B");
    buf.append(Utility.removeExponent(coeff.iToString()));
    buf.append(" )(co_j B");
    buf.append(Utility.removeExponent(coeff.jToString()));
    buf.append(" )(co_k B");
    buf.append(Utility.removeExponent(coeff.kToString()));
    buf.append(" )");

    buf.append("(tr_r B");
    buf.append(Utility.removeExponent(trans.rToString()));
    buf.append(" )(tr_i B");
    buf.append(Utility.removeExponent(trans.iToString()));
    buf.append(" )(tr_j B");
    buf.append(Utility.removeExponent(trans.jToString()));
    buf.append(" )(tr_k B");
    buf.append(Utility.removeExponent(trans.kToString()));
    buf.append(" )");

    buf.append("(vx_r ");
    buf.append(vx.rToString());
    buf.append(" )(vx_i ");
    buf.append(vx.iToString());
    buf.append(" )(vx_j ");
    buf.append(vx.jToString());
    buf.append(" )(vx_k ");
    buf.append(vx.kToString());
    buf.append(" )");

    buf.append("(vy_r ");
    buf.append(vy.rToString());
    buf.append(" )(vy_i ");
    buf.append(vy.iToString());
    buf.append(" )(vy_j ");
    buf.append(vy.jToString());
    buf.append(" )(vy_k ");
    buf.append(vy.kToString());
    buf.append(" )");
    
    buf.append("(range ");
    buf.append(Double.toString(range));
    buf.append(" )");
    
    buf.append("(hifi ");
    buf.append(hifi_p?"T":"F");
    buf.append(" )");
    
    buf.append("(version ");
    buf.append(Double.toString(version));
    buf.append(" )");
    
    buf.append("(rangeOver ");
    buf.append(Integer.toString(rangeOver));
    buf.append(" )");

    buf.append("(panels ");
    buf.append(Integer.toString(panels));
    buf.append(" )");

    buf.append("(panel_x ");
    buf.append(Integer.toString(panel_x));
    buf.append(" )");

    buf.append("(panel_y ");
    buf.append(Integer.toString(panel_y));
    buf.append(" )");

    buf.append("(width ");
    buf.append(Integer.toString(pix_width));
    buf.append(" )");
    
    buf.append("(height ");
    buf.append(Integer.toString(pix_height));
    buf.append(" )");
    
    buf.append("(depth ");
    buf.append(Integer.toString(depth));
    buf.append(" )");
    
    buf.append("(id ");
    buf.append(which);
    buf.append(" )");
    
    buf.append("(ccycles ");
    buf.append(Double.toString(color_cycles));
    buf.append(" )");
    
    buf.append("(pt_pix ");
    buf.append(Integer.toString(pts_per_pixel));
    buf.append(" )");
    
    // date last
    buf.append("(comment ");
    // The date uses the default locale's medium date and short time. The user comment follows a
    // newline and may hold spaces or newlines itself, so the literal end_of_comment token marks
    // where it stops before the two closing parentheses.
    buf.append("Created: ");
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    Date now = new Date();
    buf.append(df.format(now));
    buf.append("\n");
    buf.append(userComment);
    buf.append(" end_of_comment ))");
    
    return buf.toString();
}

/**
 * Explicit copy-constructor, to signify its use.
 * @param arg the spec to copy
 */
public FractalSpec (FractalSpec arg) {
    // Fresh quaternions are built and then filled with assign_from, so later edits to arg's
    // quaternions do not show up in this copy.
    this.center = new BigQuaternion();
    this.coeff = new BigQuaternion();
    this.trans = new BigQuaternion();
    this.vx = new FastQuaternion();
    this.vy = new FastQuaternion();
    this.vz = new FastQuaternion();
    this.center.assign_from(arg.center);
    this.vx.assign_from(arg.vx);
    this.vy.assign_from(arg.vy);
    this.vz.assign_from(arg.vz);
    this.coeff.assign_from(arg.coeff);
    this.trans.assign_from(arg.trans);
    this.range = arg.range;
    this.rangeOver = arg.rangeOver;
    this.pix_width = arg.pix_width;
    this.pix_height = arg.pix_height;
    this.depth = arg.depth;
    // new String throws NullPointerException if arg.which is null.
    this.which = new String(arg.which);
    this.panels = arg.panels;
    this.panel_x = arg.panel_x;
    this.panel_y = arg.panel_y;
    this.colorsIs256_p = arg.colorsIs256_p;
    this.color_cycles = arg.color_cycles;
    this.pts_per_pixel = arg.pts_per_pixel;
    this.hifi_p = arg.hifi_p;
    this.version = arg.version;
    this.hAxisScale = arg.hAxisScale;
}

/**
 * Alias that delegates to assignFrom and returns this for chaining.
 */
public FractalSpec assign_from (FractalSpec arg) {
return this.assignFrom(arg);
}

public FractalSpec assignFrom (FractalSpec arg) {
    // Values are written into this spec's existing quaternion objects rather than replacing the
    // references, so any code already holding this.center or this.vx sees the new values.
    this.center.assign_from(arg.center);
    this.coeff.assign_from(arg.coeff);
    this.trans.assign_from(arg.trans);
    this.vx.assign_from(arg.vx);
    this.vy.assign_from(arg.vy);
    this.vz.assign_from(arg.vz);
    this.range = arg.range;
    this.rangeOver = arg.rangeOver;
    this.pix_width = arg.pix_width;
    this.pix_height = arg.pix_height;
    this.depth = arg.depth;
    this.which = new String(arg.which);
    this.panels = arg.panels;
    this.panel_x = arg.panel_x;
    this.panel_y = arg.panel_y;
    this.colorsIs256_p = arg.colorsIs256_p;
    this.color_cycles = arg.color_cycles;
    this.pts_per_pixel = arg.pts_per_pixel;
    this.hifi_p = arg.hifi_p;
    this.version = arg.version;
    this.hAxisScale = arg.hAxisScale;
    return this;
}

public boolean equal_p(FractalSpec arg) {
// Doubles are compared with ==, so a NaN range or color_cycles never matches. The which test
// passes when both strings are equal, or when both are null.
return this.center.equal_p(arg.center) &&
        this.vx.equal_p(arg.vx) && this.vy.equal_p(arg.vy) &&
        this.coeff.equal_p(arg.coeff) && this.trans.equal_p(arg.trans) &&
        this.range == (arg.range) && this.rangeOver == (arg.rangeOver) &&
        this.pix_width == (arg.pix_width) && this.pix_height == (arg.pix_height) &&
        this.depth == (arg.depth) &&
        ((which != null)&&(which.equals(arg.which))||(which==arg.which)) &&
        this.panels == (arg.panels) && this.panel_x == (arg.panel_x) && this.panel_y == (arg.panel_y) &&
        this.colorsIs256_p == (arg.colorsIs256_p) && this.color_cycles == (arg.color_cycles) &&
        this.pts_per_pixel == (arg.pts_per_pixel) && this.hifi_p == (arg.hifi_p) &&
        this.version == (arg.version) &&
        this.hAxisScale == (arg.hAxisScale);
}

/** 
 * If a fractal formula contains an initial coeff*z+trans transform,
 * then you may want to display a range on the coeff and trans before
 * getting to the central coordinates.
 * <p>This method returns either this.center, or this.coeff, or this.trans,
 * depending on what range they want displayed.</p>
 */
BigQuaternion centralCoordinates() {
    // Returns the spec's own object rather than a copy, so a caller that changes it changes this
    // spec.
    if (rangeOver == COEFF) {
        return coeff;
    }
    if (rangeOver == TRANS) {
        return trans;
    }
    return center;
}

// Corrects the precision of all components to fit the range.
// Returns the max scale used.
public int correctScale() {
    // Integer fields are promoted to double, so a pix_width of 0 gives infinity here rather than
    // throwing an exception.
    double currentPixSpacing = (this.range / this.pix_width); 
    // The exponent is the number of decimal places needed to resolve one pixel, plus one. Example:
    // range 2.5 and width 100 give a spacing of 0.025, -log10 is about 1.60, the ceiling is 2, and
    // the result is 3.
    int newScale = 
         (int) Math.ceil(-1.0 * Math.log(currentPixSpacing) / Math.log(10)) 
        + 1;  // add one to be precise
    // Spacing at or above 10 gives a zero or negative exponent, for example range 10000 over 100
    // pixels gives -1; this is clamped to 0. The infinite spacing from a zero width also ends here
    // as 0.
    if (newScale < 0) 
        newScale = 0;
    // Only the three big quaternions are adjusted; vx, vy and vz keep their precision.
    this.center.setScaleLessOrEqual(newScale);
    this.coeff.setScaleLessOrEqual(newScale);
    this.trans.setScaleLessOrEqual(newScale);
    return newScale;
}

} // class FractalSpec
