/*
 * Tests how TSTInfo reads its optional fields: accuracy, ordering, nonce, tsa and extensions.
 * These follow the mandatory fields and are told apart by type and tag. read round-trips a TSTInfo
 * through its DER encoding. tstInfo starts from the mandatory components and appends arbitrary
 * ones to build malformed inputs for the decoding constructor.
 */
package iaik.tsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The optional fields of TSTInfo, read by type in schema order.
 */
class TSTInfoTest {

  private static TSTInfo read(TSTInfo tstInfo) throws CodingException {
    return new TSTInfo(DerCoder.decode(tstInfo.getEncoded()));
  }

  /** The mandatory fields of a TSTInfo, then the given components. */
  private static ASN1Object tstInfo(ASN1Object... optional) throws Exception {
    // The mandatory components come from a real TSTInfo, so only the appended ones vary. Encoding
    // and decoding again hands the constructor a parsed structure.
    SEQUENCE sequence = (SEQUENCE) new TSTInfo(Fixtures.POLICY, Fixtures.imprint(), BigInteger.ONE, new Date()).toASN1Object();
    for (ASN1Object component : optional) {
      sequence.addComponent(component);
    }
    return DerCoder.decode(DerCoder.encode(sequence));
  }

  @Test
  void absentFieldsKeepTheirDefaults() throws Exception {
    // With nothing optional set, ordering reads as its default, false, and every other optional
    // field as null.
    TSTInfo minimal = read(new TSTInfo(Fixtures.POLICY, Fixtures.imprint(), BigInteger.ONE, new Date()));
    assertNull(minimal.getAccuracy());
    assertFalse(minimal.getOrdering());
    assertNull(minimal.getNonce());
    assertNull(minimal.getTsa());
    assertNull(minimal.getExtensions());

    // Nonce and extensions without accuracy or tsa check that each gap is skipped, and that the
    // [1] extensions are not taken for the [0] tsa.
    TSTInfo nonceAndExtensions = new TSTInfo(Fixtures.POLICY, Fixtures.imprint(), BigInteger.ONE, new Date());
    nonceAndExtensions.setNonce(BigInteger.TWO);
    nonceAndExtensions.setExtensions(Fixtures.extensions());
    TSTInfo read = read(nonceAndExtensions);
    assertNull(read.getAccuracy());
    assertEquals(BigInteger.TWO, read.getNonce());
    assertNull(read.getTsa());
    assertEquals(Fixtures.extensions().toString(), read.getExtensions().toString());

    // A tsa alone must not be mistaken for a nonce.
    TSTInfo tsaOnly = new TSTInfo(Fixtures.POLICY, Fixtures.imprint(), BigInteger.ONE, new Date());
    tsaOnly.setTsa(Fixtures.tsaName());
    assertEquals(Fixtures.tsaName().toString(), read(tsaOnly).getTsa().toString());
    assertNull(read(tsaOnly).getNonce());
  }

  @Test
  void wrongVersionCountTagOrOrderIsRejected() throws Exception {
    // The version must be 1. This copies every component after the version into a SEQUENCE that
    // starts with 2.
    SEQUENCE valid = (SEQUENCE) tstInfo();
    SEQUENCE wrongVersion = new SEQUENCE();
    wrongVersion.addComponent(new INTEGER(2));
    for (int i = 1; i < valid.countComponents(); i++) {
      wrongVersion.addComponent(valid.getComponentAt(i));
    }
    assertThrows(CodingException.class, () -> new TSTInfo(wrongVersion));

    // A lone version lacks the mandatory fields.
    SEQUENCE tooFew = new SEQUENCE();
    tooFew.addComponent(new INTEGER(1));
    assertThrows(CodingException.class, () -> new TSTInfo(tooFew));
    // extensions are [1]
    assertThrows(CodingException.class,
      () -> new TSTInfo(tstInfo(new CON_SPEC(2, Fixtures.extensions().toASN1Object(), true))));
    // ordering after the nonce is out of order
    assertThrows(CodingException.class, () -> new TSTInfo(tstInfo(new INTEGER(5), new BOOLEAN(true))));
  }
}
