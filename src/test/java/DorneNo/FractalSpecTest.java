/*
 * Checks that a FractalSpec written with toString reads back through JQArgReader.readArgFile as an
 * equal spec, and how the reader handles text around the record, unknown fields, bad values,
 * comments, an absent log id and numbers with exponents. The messenger collects each report on its
 * own line.
 */
package DorneNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import org.junit.Test;

public class FractalSpecTest {
  private StringBuilder messages_ = new StringBuilder();
  private Messenger messenger_ = message -> messages_.append(message).append('\n');

  private FractalSpec read(String record, int id) {
    // id is the log id wanted; the exponent test passes -1 and still gets the fields of a record
    // whose log id is 1.
    return new JQArgReader().readArgFile(new StringReader(record), id, messenger_);
  }

  @Test public void specRecordReadsBackToAnEqualSpec() throws Throwable {
    FractalSpec spec = new FractalSpec();
    spec.center = new BigQuaternion(-0.123456789, 1.0E-5, 2.5, -3.75);
    spec.coeff = new BigQuaternion(0.5, -0.25, 0.125, 1.5);
    spec.trans = new BigQuaternion(0.01, 0.02, -0.03, 0.04);
    spec.vx = new FastQuaternion(0.6, 0.8, 0.0, 0.0);
    spec.vy = new FastQuaternion(0.0, 0.0, -0.8, 0.6);
    spec.range = 0.0625;
    spec.hifi_p = true;
    spec.version = 2.5;
    spec.rangeOver = FractalSpec.TRANS;
    spec.panels = 12;
    spec.panel_x = 3;
    spec.panel_y = 2;
    spec.pix_width = 640;
    spec.pix_height = 480;
    spec.depth = 1000;
    spec.which = "LoopTetra2";
    spec.color_cycles = 3.5;
    spec.pts_per_pixel = 4;

    // The leading junk and the record with log id 2 must be passed over to reach the one with id
    // 7.
    FractalSpec back = read("junk ((log_id 2 ))" + spec.toString(7, "a comment"), 7);
    assertTrue(back.equal_p(spec));
    assertTrue(messages_.toString(), messages_.toString().contains("a comment"));
  }

  @Test public void unknownFieldsBadValuesAndCommentsAreReported() {
    FractalSpec spec = read("((log_id 1 )(bogus 3 )(depth X )(comment seen here end_of_comment ))", 1);
    // The bad depth value leaves depth at 254, and the reader still goes on to report the later
    // comment.
    assertEquals(254, spec.depth);
    String report = messages_.toString();
    assertTrue(report, report.contains("Unknown field in args record: bogus"));
    assertTrue(report, report.contains("Bad value: depth"));
    assertTrue(report, report.contains("seen here"));
  }

  @Test public void missingLogIdGivesNull() {
    assertNull(read("((log_id 1 )(depth 9 ))", 2));
    assertTrue(messages_.toString().contains("JQArgReader did not find the desired log-id"));
  }

  @Test public void numberWithExponentIsOneValue() {
    FractalSpec spec = read("((log_id 1 )(vx_r 1e-100 )(vy_r 2.5e+3 )(range 3 ))", -1);
    // A tolerance of 1e-114 is 1e-14 of the value, so the exponent must be read as part of the
    // number, not split off.
    assertEquals(1e-100, spec.vx.r, 1e-114);
    assertEquals(2500.0, spec.vy.r, 0.0);
    assertEquals(3.0, spec.range, 0.0);
    assertFalse(messages_.toString(), messages_.toString().contains("Unknown field"));
  }

  @Test public void smallBigValueIsWrittenAsAPlainDecimal() throws Throwable {
    FractalSpec spec = new FractalSpec();
    spec.center = new BigQuaternion(1.5e-7, 0.0, 0.0, 0.0);
    String record = spec.toString(1, "small");
    assertTrue(record, record.contains("(ct_r B0.00000015 )"));
  }
}
