/*
 * Tests Accuracy's value ranges, both in its setters and when decoding, and the shape of its
 * encoding. Seconds are a plain INTEGER, millis sit in context tag [0] and micros in [1], each
 * optional and in that order. The decode helper builds any list of components, so malformed
 * structures can be fed to the decoding constructor. Results are also compared with BouncyCastle's
 * Accuracy in both directions.
 */
package iaik.tsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import org.bouncycastle.asn1.ASN1Integer;
import org.junit.jupiter.api.Test;

import standin.Asn1Bridge;

/**
 * The ranges and tags of Accuracy.
 */
class AccuracyTest {

  /** Decodes the encoding of a SEQUENCE of the given components, as a parser meets it. */
  private static Accuracy decode(ASN1Object... components) throws CodingException {
    // The components are encoded and decoded again, so the constructor receives a parsed object
    // rather than the one built here.
    SEQUENCE sequence = new SEQUENCE();
    for (ASN1Object component : components) {
      sequence.addComponent(component);
    }
    return new Accuracy(DerCoder.decode(DerCoder.encode(sequence)));
  }

  @Test
  void settersKeepTheRanges() {
    Accuracy accuracy = new Accuracy();
    assertThrows(IllegalArgumentException.class, () -> accuracy.setSeconds(-1));
    assertThrows(IllegalArgumentException.class, () -> accuracy.setMillis(0));
    assertThrows(IllegalArgumentException.class, () -> accuracy.setMillis(1000));
    assertThrows(IllegalArgumentException.class, () -> accuracy.setMicros(0));
    assertThrows(IllegalArgumentException.class, () -> accuracy.setMicros(1000));
    accuracy.setMillis(999);
    accuracy.setMicros(1);
    assertEquals(999, accuracy.getMillis());
  }

  @Test
  void unsetMillisAreLeftOutAndMicrosKeepTheirTag() throws Exception {
    Accuracy accuracy = new Accuracy();
    accuracy.setSeconds(3);
    accuracy.setMicros(5);
    Accuracy read = new Accuracy(DerCoder.decode(accuracy.getEncoded()));
    assertEquals(3, read.getSeconds());
    // An absent millis reads back as 0, the same value the setters refuse, so 0 stands for unset.
    assertEquals(0, read.getMillis());
    assertEquals(5, read.getMicros());
    // the same as BouncyCastle encodes it
    assertArrayEquals(new org.bouncycastle.asn1.tsp.Accuracy(new ASN1Integer(3), null, new ASN1Integer(5)).getEncoded(),
      accuracy.getEncoded());

    // BouncyCastle's structure without seconds, converted through Asn1Bridge, covers the case
    // where the first component is a tagged one.
    Accuracy fromBouncyCastle = new Accuracy(Asn1Bridge.fromBc(
      new org.bouncycastle.asn1.tsp.Accuracy(null, new ASN1Integer(20), new ASN1Integer(30))));
    assertEquals(0, fromBouncyCastle.getSeconds());
    assertEquals(20, fromBouncyCastle.getMillis());
    assertEquals(30, fromBouncyCastle.getMicros());
    // An empty SEQUENCE is accepted and reads seconds as 0.
    assertEquals(0, decode().getSeconds());
  }

  @Test
  void decodingRejectsValuesOutOfRangeAndWrongTagsOrOrder() {
    // Each of these fails with CodingException rather than IllegalArgumentException: out-of-range
    // values in each field, the unknown tag [2], [1] before [0], a fourth trailing component, and
    // a bare INTEGER in place of the SEQUENCE.
    assertThrows(CodingException.class, () -> decode(new INTEGER(-1)));
    assertThrows(CodingException.class, () -> decode(new CON_SPEC(0, new INTEGER(0), true)));
    assertThrows(CodingException.class, () -> decode(new CON_SPEC(1, new INTEGER(1000), true)));
    assertThrows(CodingException.class, () -> decode(new CON_SPEC(2, new INTEGER(1), true)));
    assertThrows(CodingException.class,
      () -> decode(new CON_SPEC(1, new INTEGER(1), true), new CON_SPEC(0, new INTEGER(1), true)));
    assertThrows(CodingException.class, () -> decode(new INTEGER(1), new CON_SPEC(0, new INTEGER(1), true),
      new CON_SPEC(1, new INTEGER(1), true), new INTEGER(1)));
    assertThrows(CodingException.class, () -> new Accuracy(new INTEGER(1)));
  }
}
