/*
 * A mutable quaternion of four doubles, with r as the real part and i, j, k as the imaginary
 * parts. Methods ending in _n or _equal, and assign_from, overwrite this object and return it so
 * calls can be chained. plus, minus, times, times_scalar and rotate build new objects and leave
 * their operands unchanged. The geometry helpers treat the value as a 4-vector: dot and
 * projection_onto feed orthogonal_component_to, which normalizePerpendicularTo uses to turn this
 * into a unit direction perpendicular to an axis.
 */
package DorneNo;

import java.math.BigDecimal;

public class FastQuaternion {

   public double r = 0.0;
   public double i = 0.0;
   public double j = 0.0;
   public double k = 0.0;

   public FastQuaternion(double r_in, double i_in, double j_in, double k_in) {
	   r = r_in;
	   i = i_in;
	   j = j_in;
	   k = k_in;
   }

   /**
    * Leaves all four parts at 0.0; orthogonal_component_to returns this zero quaternion to mean no
    * usable perpendicular was found.
    */
   public FastQuaternion() {
   }

   public FastQuaternion(FastQuaternion arg) {
       r = arg.r;
       i = arg.i;
       j = arg.j;
       k = arg.k;
   }

   public void setR(double arg) { r=arg; }
   public void setI(double arg) { i=arg; }
   public void setJ(double arg) { j=arg; }
   public void setK(double arg) { k=arg; }

   /**
    * doubleValue rounds to the nearest double, so digits beyond double precision are lost and
    * values outside the double range become infinite.
    */
   public void setR(BigDecimal arg) { r = arg.doubleValue(); }
   public void setI(BigDecimal arg) { i = arg.doubleValue(); }
   public void setJ(BigDecimal arg) { j = arg.doubleValue(); }
   public void setK(BigDecimal arg) { k = arg.doubleValue(); }

   public String rToString() { return String.valueOf( r ); }
   public String iToString() { return String.valueOf( i ); }
   public String jToString() { return String.valueOf( j ); }
   public String kToString() { return String.valueOf( k ); }

    public FastQuaternion assign_from(FastQuaternion arg) {
        r = arg.r;
        i = arg.i;
        j = arg.j;
        k = arg.k;
        return this;
    }

    /**
     * Exact comparison: 0.0 and -0.0 count as equal, and any NaN component makes the result false.
     */
    public boolean equal_p(FastQuaternion arg) {
        if ((r == arg.r) &&
            (i == arg.i) &&
            (j == arg.j) &&
            (k == arg.k))
            return true;
        return false;
    }

    public FastQuaternion plus(FastQuaternion arg) {
        return new FastQuaternion(r + arg.r,
                            i + arg.i,
                            j + arg.j,
                            k + arg.k);
    }

    public FastQuaternion plus_equal(FastQuaternion arg) {
        r = r + arg.r;
        i = i + arg.i;
        j = j + arg.j;
        k = k + arg.k;
        return this;
    }

    public FastQuaternion minus(FastQuaternion arg) {
        return new FastQuaternion(r - arg.r,
                            i - arg.i,
                            j - arg.j,
                            k - arg.k);
    }

    public FastQuaternion minus_equal(FastQuaternion arg) {
        r = r - arg.r;
        i = i - arg.i;
        j = j - arg.j;
        k = k - arg.k;
        return this;
    }

    /**
     * Hamilton product, where order matters: (0,1,0,0).times((0,0,1,0)), that is i*j, gives
     * (0,0,0,1) = k, while j*i gives -k.
     */
    public FastQuaternion times(FastQuaternion point) {
        return new FastQuaternion(
                         (r * point.r - i * point.i - j * point.j - k * point.k),
                         (r * point.i + i * point.r + j * point.k - k * point.j),
                         (r * point.j - i * point.k + j * point.r + k * point.i),
                         (r * point.k + i * point.j - j * point.i + k * point.r)  );
    }


    public FastQuaternion times_scalar_n(double scalar) {
        r *= scalar;
        i *= scalar;
        j *= scalar;
        k *= scalar;
        return this;
    }

    public FastQuaternion times_scalar_n(int scalar) {
        r *= scalar;
        i *= scalar;
        j *= scalar;
        k *= scalar;
        return this;
    }

    public FastQuaternion times_scalar(double scalar) {
        return new FastQuaternion(r * scalar,
                            i * scalar,
                            j * scalar,
                            k * scalar);
    }

    public FastQuaternion times_scalar(int scalar) {
        return new FastQuaternion(r * scalar,
                            i * scalar,
                            j * scalar,
                            k * scalar);
    }

    public FastQuaternion times_equal(FastQuaternion point) {

        // Temporaries are needed because every new component reads all four old ones; assigning r
        // first would corrupt the later lines.
        double rr = (r * point.r - i * point.i - j * point.j - k * point.k);
        double ii = (r * point.i + i * point.r + j * point.k - k * point.j);
        double jj = (r * point.j - i * point.k + j * point.r + k * point.i);
        double kk = (r * point.k + i * point.j - j * point.i + k * point.r);
        r = rr;
        i = ii;
        j = jj;
        k = kk;
        return this;                  
    }

    public BigQuaternion bigQuaternionValue() {
        return new BigQuaternion(r, i, j, k);
    }

    public double dot(FastQuaternion point) {
        return (r * point.r + i * point.i + j * point.j + k * point.k);
    }

    /**
     * Correct only for a unit-length normal_q; otherwise the result is scaled by the square of its
     * length.
     */
    public FastQuaternion projection_onto(FastQuaternion normal_q) {
        return normal_q.times_scalar(this.dot(normal_q));
    }

    /**
     * Subtracts the part along normal_q, then repeats the subtraction on the normalized residue to
     * clear rounding error, and rescales to the first-pass length. For example, (1,1,0,0) against
     * (1,0,0,0) leaves (0,1,0,0) with answer_size 1, so (0,1,0,0) is returned. A near-zero first
     * residue, a second residue under 0.9 or components all under 1e-15 give the zero quaternion.
     */
    public FastQuaternion orthogonal_component_to(FastQuaternion normal_q) {
        FastQuaternion approx_answer = minus( projection_onto(normal_q) );
        double answer_size = approx_answer.magnitude();
        if (answer_size < (1e-20)) { 
            return new FastQuaternion();
        }
        approx_answer.normalize_n();  // 2nd pass...
        FastQuaternion better_normal
             =  approx_answer.minus(
		     approx_answer.projection_onto(normal_q) );
        if (better_normal.magnitude() < 0.9) { //close to 1
            return new FastQuaternion();
        }

    // Zero out components smaller than 1e-15
        if (Math.abs(better_normal.r) < 1e-15)
                better_normal.r = 0.0;
        if (Math.abs(better_normal.i) < 1e-15)
                better_normal.i = 0.0;
        if (Math.abs(better_normal.j) < 1e-15)
                better_normal.j = 0.0;
        if (Math.abs(better_normal.k) < 1e-15)
                better_normal.k = 0.0;
        if (better_normal.magnitude() < 1e-15) {
            return new FastQuaternion();
        }

        return better_normal.normalize_n().times_scalar(answer_size);
    }

    public double magnitude() {
		return Math.sqrt(r*r + i*i + j*j + k*k);
    }

    public double magnitude_sq() {
        return (r*r + i*i + j*j + k*k);
    }

    /**
     * A zero quaternion gives 0/0 = NaN in every part, which is why normalizePerpendicularTo tests
     * for zero magnitude before calling this.
     */
    public FastQuaternion normalize_n() {
	   double mag = this.magnitude();
	   r = r/mag;
	   i = i/mag;
	   j = j/mag;
	   k = k/mag;
       return this;
    }

    /**
     * On success, this becomes a unit vector perpendicular to baseAxis, and baseAxis itself is
     * overwritten with its normalized form. Returns false, with neither object changed, when
     * either one is zero or this lies along baseAxis.
     */
    public boolean normalizePerpendicularTo(FastQuaternion baseAxis) {
        if (baseAxis.magnitude() == 0.0) {
            return false;
        }

        if (this.magnitude() == 0.0) {
            return false;
        }

        // Working on copies keeps both inputs untouched on every false return.
        FastQuaternion self = new FastQuaternion(this);
        FastQuaternion baseCopy = new FastQuaternion(baseAxis);

        /* Normalize base  */
        baseCopy.normalize_n();

        /* Remove component parallel to base */
        self.normalize_n();

        // The result is rescaled to the residue length, so it must be normalized again below.
        self = self.orthogonal_component_to(baseCopy);

        if (self.magnitude() < 1e-15) { // in case everything was eliminated...
            return false;
        }

        /* Scale to unit length */
        self.normalize_n();

        /* Over-write this with the adjusted one. */
        assign_from(self);

        /* Over-write base with its normalized copy. */
        baseAxis.assign_from(baseCopy);
        return true;
    }

    /** Returns base*cos(degrees) + target*sin(degrees). **/
    public static FastQuaternion
    rotate(double degrees, FastQuaternion base, 	FastQuaternion target) {

        double radians = degrees * Math.PI / 180.0;
        double cos;
        double sin;
        // Exact cases avoid rounding: Math.cos(Math.PI/2) is about 6.1e-17, not 0.
        if (degrees == 90.0) {
            cos = 0.0;
            sin = 1.0;
        } else
        if (degrees == 0.0) {
            cos = 1.0;
            sin = 0.0;
        } else{
            cos =  Math.cos( radians );
            sin = Math.sin( radians );
        }
        double newR, newI, newJ, newK;
        newR = base.r * cos + target.r * sin;
        // Since -0.0 == 0.0 in Java, this also matches positive zero and stores +0.0, so toString
        // never prints -0.0.
        if (newR == -0.0) newR = 0.0;

        newI = base.i * cos + target.i * sin;
        if (newI == -0.0) newI = 0.0;

        newJ = base.j * cos + target.j * sin;
        if (newJ == -0.0) newJ = 0.0;

        newK = base.k * cos + target.k * sin;
        if (newK == -0.0) newK = 0.0;

        return new FastQuaternion(newR, newI, newJ, newK);
    }


   public void print (String title)   {
	      System.out.println(title+" r="+r+" i="+i+" j="+j+" k="+k);
   }
    public String toString() {
        return (" r="+r+" i="+i+" j="+j+" k="+k);
    }

}
