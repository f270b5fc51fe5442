/*
 * Checks how PathVector fills the run of "*" in a pattern with each index of a range, zero-padded
 * to the run's width, with any sign counted in that width.
 */
package DorneNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class PathVectorTest {
  @Test public void powersOfTenTakeAllTheirDigits() {
    assertEquals(Arrays.asList("a1000.gif"), new PathVector(1000, 1000, "a****.gif", "*"));
    assertTrue(new PathVector(999, 1000, "a***.gif", "*").isEmpty());
  }

  @Test public void negativeIndexKeepsItsSignBeforeTheZeros() {
    assertEquals(Arrays.asList("a-05.gif", "a-04.gif"), new PathVector(-5, -4, "a***.gif", "*"));
  }
}
