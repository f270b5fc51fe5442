/*
 * Holds a quaternion as four doubles and provides Hamilton arithmetic plus 4-vector helpers for
 * projecting, normalizing and rotating. BigDecimal constructors and setters convert to double on
 * entry, so all state and arithmetic are plain double precision. Methods ending in _equal or _n
 * overwrite this object's fields and return this for chaining. plus, minus, times and times_scalar
 * leave both operands alone and return a new instance.
 */
package DorneNo;

import java.math.BigDecimal;

public class BigQuaternion {
    /**
     * Public so that callers, and every binary operation here through arg.r and the like, read
     * components directly.
     */
    public double r, i, j, k;
    public BigQuaternion(double ra,double ia,double ja,double ka) {
	r = ra;
	i = ia;
	j = ja;
	k = ka;
    }
    public BigQuaternion(double ra,double ia,double ja,double ka, int scaleDesired) {
	r = ra;
	i = ia;
	j = ja;
	k = ka;
    }
    public BigQuaternion(BigDecimal ra,BigDecimal ia,BigDecimal ja,BigDecimal ka) {
	// doubleValue rounds to the nearest double, so digits beyond double precision are dropped and
	// out-of-range magnitudes become infinite.
	r = ra.doubleValue();
	i = ia.doubleValue();
	j = ja.doubleValue();
	k = ka.doubleValue();
    }
    public BigQuaternion(BigDecimal ra,BigDecimal ia,BigDecimal ja,BigDecimal ka, int scaleDesired) {
	r = ra.doubleValue();
	i = ia.doubleValue();
	j = ja.doubleValue();
	k = ka.doubleValue();
    }

    public BigQuaternion() {
	r = i = j = k = 0;
    }
    public BigQuaternion(BigQuaternion arg) {
	r = arg.r;
	i = arg.i;
	j = arg.j;
	k = arg.k;
    }
    public void setR(double arg) {
	r = arg;
    }
    public void setI(double arg) {
	i = arg;
    }
    public void setJ(double arg) {
	j = arg;
    }
    public void setK(double arg) {
	k = arg;
    }
    public void setR(BigDecimal arg) {
	r = arg.doubleValue();
    }
    public void setI(BigDecimal arg) {
	i = arg.doubleValue();
    }
    public void setJ(BigDecimal arg) {
	j = arg.doubleValue();
    }
    public void setK(BigDecimal arg) {
	k = arg.doubleValue();
    }
    public String rToString() {
	return String.valueOf(r);
    }
    public String iToString() {
	return String.valueOf(i);
    }
    public String jToString() {
	return String.valueOf(j);
    }
    public String kToString() {
	return String.valueOf(k);
    }

    public int scale() {
	return 16;
    }
    public BigQuaternion assign_from(BigQuaternion arg) {
	r = arg.r;
	i = arg.i;
	j = arg.j;
	k = arg.k;
	return this;
    }
    public boolean equal_p(BigQuaternion arg) {
	// Exact comparison with no tolerance; a NaN component makes the result false even against the
	// same object.
	return ((r == arg.r) && (i == arg.i) && (j == arg.j) && (k == arg.k));
    }
    public BigQuaternion plus(BigQuaternion arg) {
	return new BigQuaternion(r + arg.r,i + arg.i,j + arg.j,k + arg.k);
    }
    public BigQuaternion plus_equal(BigQuaternion arg) {
	r += arg.r;
	i += arg.i;
	j += arg.j;
	k += arg.k;
	return this;
    }
    public BigQuaternion plus_equal(FastQuaternion arg) {
	return plus_equal(new BigQuaternion(arg.r,arg.i,arg.j,arg.k));
    }
    public BigQuaternion minus(BigQuaternion arg) {
	return new BigQuaternion(r - arg.r,i - arg.i,j - arg.j,k - arg.k);
    }
    public BigQuaternion minus_equal(BigQuaternion arg) {
	r -= arg.r;
	i -= arg.i;
	j -= arg.j;
	k -= arg.k;
	return this;
    }
    
    public BigQuaternion times (BigQuaternion point) {
	    // Hamilton product, which is not commutative: with this = i (0,1,0,0) and point = j
	    // (0,0,1,0) the result is k (0,0,0,1), while j.times(i) gives -k.
	    return  new BigQuaternion(r*point.r-i*point.i-j*point.j-k*point.k,
					  r*point.i+i*point.r+j*point.k-k*point.j,
					  r*point.j-i*point.k+j*point.r+k*point.i,
					      r*point.k+i*point.j-j*point.i+k*point.r);
    }
    public BigQuaternion times_scalar_n (double scalar) {
	    r *= scalar;
	    i *= scalar;
	    j *= scalar;
	    k *= scalar;
	    return this;
    }
    public BigQuaternion times_scalar_n (int scalar) {
	    r *= scalar;
	    i *= scalar;
	    j *= scalar;
	    k *= scalar;
	    return this;
    }
    public BigQuaternion times_scalar (double scalar) {
	    return  new BigQuaternion(r*scalar,i*scalar,j*scalar,k*scalar);
    }
    public BigQuaternion times_scalar (int scalar) {
	    return  new BigQuaternion(r*scalar,i*scalar,j*scalar,k*scalar);
    }
    public BigQuaternion times_equal (BigQuaternion point) {
	// Results go to temporaries first because each formula reads all four original components;
	// writing r before computing ii would feed the new r into it, and the same holds when point is
	// this object.
	double rr = r*point.r-i*point.i-j*point.j-k*point.k;
	double ii = r*point.i+i*point.r+j*point.k-k*point.j;
	double jj = r*point.j-i*point.k+j*point.r+k*point.i;
	double kk = r*point.k+i*point.j-j*point.i+k*point.r;
	r = rr;
	i = ii;
	j = jj;
	k = kk;
	return this;
    }
    public void setScale (int scale) {
	return;
    }
    public BigQuaternion setScaleLessOrEqual (int scale) {
	return this;
    }
    public FastQuaternion fastQuaternionValue() {
	return new FastQuaternion(r, i, j, k);
    }
    public double dot(BigQuaternion point) {
	return r*point.r+i*point.i+j*point.j+k*point.k;
    }
    public BigQuaternion projection_onto(BigQuaternion normal_q) {
	// Expects normal_q to have unit length; for this = (1,2,0,0) and normal_q = (1,0,0,0) the dot
	// is 1 and the projection is (1,0,0,0).
	return normal_q.times_scalar(dot(normal_q));
    }
	/** orthogonal_component_to - 
	The projection_onto function finds the component of a vector
	parallel to a given axis. This finds the component perpendicular
	to the given axis.
	*/
    public BigQuaternion orthogonal_component_to(BigQuaternion normal_q) {
	// The first subtraction removes the parallel part; in the example above it leaves (0,2,0,0),
	// whose size 2 is kept for rescaling.
	BigQuaternion approx_answer = minus(projection_onto(normal_q));
	double answer_size = approx_answer.magnitude();
	if(answer_size < 1.0e-20) { return new BigQuaternion(); }
	// Subtracting again from the unit-length remainder strips rounding residue left along the
	// axis. A result shorter than 0.9 means the remainder was mostly parallel noise, so zero is
	// returned; otherwise the direction is rescaled, giving (0,2,0,0).
	approx_answer.normalize_n();
	BigQuaternion better_normal = approx_answer.minus(approx_answer.projection_onto(normal_q));
	if(better_normal.magnitude() < 0.9) { return new BigQuaternion(); }
	return better_normal.normalize_n().times_scalar(answer_size);
    }
    public double magnitude() {
	return Math.sqrt(r*r+i*i+j*j+k*k);
    }
    public double magnitude_sq() {
	return r*r+i*i+j*j+k*k;
    }
	/** normalize_n
	Normalize to unit magnitude. Uses sloppy destructive multiplies
	*/
    public BigQuaternion normalize_n() {
	double mag = magnitude();
	// A zero vector is reported on stderr and returned unchanged, so the return value does not
	// show the failure.
	if (mag <= 0) { System.err.println("BigQuaternion normalize_n called with a zero size vector"); }
	else {
	    double magInverse = (1.0 / mag);
	    r = r*magInverse;
	    i = i*magInverse;
	    j = j*magInverse;
	    k = k*magInverse;
	}
	return this;
    }
    
	/** normalizePerpendicularTo
	Makes this a unit vector perpendicular to baseAxis and normalizes
	baseAxis; returns false and changes nothing if that is impossible.
	*/
    public boolean normalizePerpendicularTo(BigQuaternion baseAxis) {
	if(baseAxis.magnitude() == 0.0) { return false; }
	if(magnitude() == 0.0) { return false; }
	// Working on copies means every false return leaves both this and baseAxis untouched; baseAxis
	// is rewritten to unit length only on success.
	BigQuaternion self = new BigQuaternion(this);
	BigQuaternion baseCopy = new BigQuaternion(baseAxis);
	baseCopy.normalize_n();
	self.normalize_n();
	self = self.orthogonal_component_to(baseCopy);
	if(self.magnitude() < 1.0e-15) { return false; }
	self.normalize_n();
	this.assign_from(self);
	baseAxis.assign_from(baseCopy);
	return true;
    }
    /** BigQuaternion Rotate
	degrees is the number of degrees to rotate by
	base is a unit vector
	target is a unit vector (so that the new vector's magnitude is maintained)
 */
    public static BigQuaternion rotate (double degrees , BigQuaternion base, BigQuaternion target) {
	// The result is base*cos + target*sin, so 0 degrees gives base's values. Its length stays 1
	// only when base and target are perpendicular unit vectors.
	double radians = degrees * Math.PI / 180.0;
	double sin = Math.sin(radians);
	double cos = Math.cos(radians);
	// Because -0.0 == 0.0 in Java, a zero of either sign becomes positive zero, keeping -0.0 out
	// of the result.
	if (cos == -0.0) cos = 0.0;
	if (sin == -0.0) sin = 0.0;
        return base.times_scalar(cos).plus_equal(target.times_scalar(sin));
    }
    public void print(String title) {
        System.out.println(title+" r="+r+" i="+i+" j="+j+" k="+k);
    }
    public String toString() { 
	return "<BigQuaternion r="+r+" i="+i+" j="+j+" k="+k+">";
    }
}
