/*
 * Tests TimeStampReq. A request with every optional field is built, encoded, decoded, re-encoded
 * to the same bytes and read by BouncyCastle. A minimal request shows which fields stay absent.
 * The optional policy, nonce, certReq and extensions follow the version and imprint in that order,
 * and are recognised by type and tag. The request helper assembles raw SEQUENCEs to show that a
 * wrong version, tag or order is refused.
 */
package iaik.tsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.bouncycastle.tsp.TimeStampRequest;
import org.junit.jupiter.api.Test;

/**
 * Job 1: a request is hashed, built, encoded, read back and printed; and the rules of its optional
 * fields.
 */
class TimeStampReqTest {

  @Test
  void requestComesBackWholeFromItsEncoding() throws Exception {
    MessageImprint imprint = Fixtures.imprint();
    // The imprint holds the plain SHA-1 digest of the data, as the JDK computes it.
    assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(Fixtures.DATA), imprint.getHashedMessage());

    TimeStampReq request = new TimeStampReq(imprint);
    request.setTSAPolicyID(Fixtures.POLICY);
    request.setNonce(Fixtures.NONCE);
    request.setCertReq(true);
    request.setExtensions(Fixtures.extensions());

    TimeStampReq read = new TimeStampReq(request.getEncoded());
    assertEquals(imprint, read.getMessageImprint());
    // Equal imprints give equal hash codes, so they can serve as map keys.
    assertEquals(imprint.hashCode(), read.getMessageImprint().hashCode());
    assertEquals(Fixtures.POLICY, read.getTSAPolicyID());
    assertEquals(Fixtures.NONCE, read.getNonce());
    assertTrue(read.getCertReq());
    assertEquals(request.getExtensions().toString(), read.getExtensions().toString());
    // A byte-for-byte equal re-encoding shows that reading loses and reorders nothing.
    assertArrayEquals(request.getEncoded(), read.getEncoded());
    // toString puts the nonce under the exact heading shown. The assertion message prints the full
    // text if the check fails.
    assertTrue(read.toString().contains("<nonce (low-order 64 bits)>\n\t" + Fixtures.NONCE), read.toString());

    // BouncyCastle reads the same request
    TimeStampRequest bc = new TimeStampRequest(request.getEncoded());
    assertEquals(Fixtures.NONCE, bc.getNonce());
    assertArrayEquals(imprint.getHashedMessage(), bc.getMessageImprintDigest());

    // Bytes that form no complete DER structure fail with CodingException.
    assertThrows(CodingException.class, () -> new TimeStampReq(new byte[] { 0x30, 0x05, 0x02 }));
  }

  @Test
  void optionalFieldsAreReadByTypeInSchemaOrder() throws Exception {
    // Encoded and decoded at once, so the defaults below come from reading, not from a fresh
    // object.
    TimeStampReq minimal = new TimeStampReq(new TimeStampReq(Fixtures.imprint()).getEncoded());
    assertNull(minimal.getTSAPolicyID());
    assertNull(minimal.getNonce());
    assertFalse(minimal.getCertReq());
    assertNull(minimal.getExtensions());
    // certReq false is its DEFAULT, which DER leaves out
    assertEquals(2, ((SEQUENCE) DerCoder.decode(minimal.getEncoded())).countComponents());

    // A nonce alone is an INTEGER where a policy OID could stand, so the reader must keep the
    // policy null.
    TimeStampReq nonceOnly = new TimeStampReq(Fixtures.imprint());
    nonceOnly.setNonce(BigInteger.TEN);
    TimeStampReq read = new TimeStampReq(nonceOnly.getEncoded());
    assertNull(read.getTSAPolicyID());
    assertEquals(BigInteger.TEN, read.getNonce());
  }

  @Test
  void wrongVersionTagOrOrderIsRejected() throws Exception {
    // Version 2 is refused; only 1 is read.
    assertThrows(CodingException.class, () -> new TimeStampReq(request(new INTEGER(2))));
    // extensions are [0]; [1] is not
    assertThrows(CodingException.class, () -> new TimeStampReq(request(new INTEGER(1), new BOOLEAN(true),
      new CON_SPEC(1, Fixtures.extensions().toASN1Object(), true))));
    // a nonce after certReq is out of order
    assertThrows(CodingException.class, () -> new TimeStampReq(request(new INTEGER(1), new BOOLEAN(true),
      new INTEGER(5))));
    // A bare INTEGER is no request SEQUENCE.
    assertThrows(CodingException.class, () -> new TimeStampReq(new INTEGER(1)));
  }

  /** The encoding of a request SEQUENCE: the first component, the imprint, then the others. */
  private static byte[] request(iaik.asn1.ASN1Object version, iaik.asn1.ASN1Object... others) throws Exception {
    // The imprint always goes second, so callers supply only the version and the trailing fields.
    SEQUENCE sequence = new SEQUENCE();
    sequence.addComponent(version);
    sequence.addComponent(Fixtures.imprint().toASN1Object());
    for (iaik.asn1.ASN1Object other : others) {
      sequence.addComponent(other);
    }
    return DerCoder.encode(sequence);
  }
}
