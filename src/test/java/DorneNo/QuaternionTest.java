/*
 * Checks the Hamilton product, rotation and perpendicular normalization of FastQuaternion and
 * BigQuaternion, comparing each component within 1e-12, with BigQuaternion results converted to
 * FastQuaternion first.
 */
package DorneNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuaternionTest {
  private static void assertQuaternion(double r, double i, double j, double k, FastQuaternion q) {
    assertEquals(r, q.r, 1e-12);
    assertEquals(i, q.i, 1e-12);
    assertEquals(j, q.j, 1e-12);
    assertEquals(k, q.k, 1e-12);
  }

  private static void assertQuaternion(double r, double i, double j, double k, BigQuaternion q) {
    assertQuaternion(r, i, j, k, q.fastQuaternionValue());
  }

  @Test public void hamiltonProduct() {
    FastQuaternion i = new FastQuaternion(0, 1, 0, 0), j = new FastQuaternion(0, 0, 1, 0);
    assertQuaternion(0, 0, 0, 1, i.times(j));
    assertQuaternion(0, 0, 0, -1, j.times(i));
    assertQuaternion(-1, 0, 0, 0, i.times(i));
    // Expanding (1 + 2i + k)(i + 2j + k) gives r = -2 - 1 = -3, i = 1 - 2 = -1, j = 2 - 2 + 1 = 1
    // and k = 1 + 4 = 5.
    assertQuaternion(-3, -1, 1, 5,
        new FastQuaternion(1, 2, 0, 1).times(new FastQuaternion(0, 1, 2, 1)));

    BigQuaternion bi = i.bigQuaternionValue(), bj = j.bigQuaternionValue();
    assertQuaternion(0, 0, 0, 1, bi.times(bj));
    assertQuaternion(0, 0, 0, -1, bj.times(bi));
    assertQuaternion(-3, -1, 1, 5,
        new BigQuaternion(1, 2, 0, 1).times(new BigQuaternion(0, 1, 2, 1)));
  }

  @Test public void rotateTurnsBaseTowardTarget() {
    FastQuaternion base = new FastQuaternion(1, 0, 0, 0), target = new FastQuaternion(0, 0, 1, 0);
    assertQuaternion(0, 0, 1, 0, FastQuaternion.rotate(90, base, target));
    // Turning 60 degrees from 1 toward j gives cos 60 = 0.5 on 1 and sin 60 = sqrt(0.75) on j; 180
    // degrees lands on -1.
    assertQuaternion(0.5, 0, Math.sqrt(0.75), 0, FastQuaternion.rotate(60, base, target));
    assertQuaternion(0.5, 0, Math.sqrt(0.75), 0,
        BigQuaternion.rotate(60, base.bigQuaternionValue(), target.bigQuaternionValue()));
    assertQuaternion(-1, 0, 0, 0,
        BigQuaternion.rotate(180, base.bigQuaternionValue(), target.bigQuaternionValue()));
  }

  @Test public void normalizePerpendicularTo() {
    FastQuaternion v = new FastQuaternion(3, 4, 0, 0), axis = new FastQuaternion(2, 0, 0, 0);
    // v loses its part along axis, (3, 0, 0, 0), and the rest, (0, 4, 0, 0), is scaled to unit
    // length; axis itself is normalized in place to (1, 0, 0, 0).
    assertTrue(v.normalizePerpendicularTo(axis));
    assertQuaternion(0, 1, 0, 0, v);
    assertQuaternion(1, 0, 0, 0, axis);
    FastQuaternion parallel = new FastQuaternion(-5, 0, 0, 0);
    // A vector parallel to the axis gives false and is left as it was; a zero axis also gives
    // false.
    assertFalse(parallel.normalizePerpendicularTo(axis));
    assertQuaternion(-5, 0, 0, 0, parallel);
    assertFalse(v.normalizePerpendicularTo(new FastQuaternion()));

    BigQuaternion bv = new BigQuaternion(1, 1, 1, 0), baxis = new BigQuaternion(0, 0, 0, 3);
    assertTrue(bv.normalizePerpendicularTo(baxis));
    double third = Math.sqrt(1.0 / 3);
    assertQuaternion(third, third, third, 0, bv);
    assertQuaternion(0, 0, 0, 1, baxis);
    BigQuaternion bparallel = new BigQuaternion(0, 0, 0, 2);
    assertFalse(bparallel.normalizePerpendicularTo(baxis));
    assertQuaternion(0, 0, 0, 2, bparallel);
  }
}
