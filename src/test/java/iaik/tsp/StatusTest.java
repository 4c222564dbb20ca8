/*
 * Tests the three status structures of a time-stamp response. These are the PKIStatus value range,
 * the mapping of PKIFailureInfo names to the RFC 3161 failure bits, and how PKIStatusInfo and
 * PKIFreeText tell their optional parts apart. Constructors given bad values throw
 * IllegalArgumentException, while decoding bad ASN.1 throws CodingException. Several checks
 * compare encodings with BouncyCastle's equivalents.
 */
package iaik.tsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;

import org.junit.jupiter.api.Test;

/**
 * The bounds of PKIStatus, the bits of PKIFailureInfo and the parts of PKIStatusInfo.
 */
class StatusTest {

  @Test
  void statusIsBetweenGrantedAndRevocationNotification() throws Exception {
    // Valid statuses run from 0, granted, to 5, revocation notification. -1 and 6 are refused by
    // the constructor and by setStatus alike.
    assertThrows(IllegalArgumentException.class, () -> new PKIStatus(-1));
    assertThrows(IllegalArgumentException.class, () -> new PKIStatus(6));
    PKIStatus status = new PKIStatus(PKIStatus.REVOCATION_NOTIFICATION);
    assertThrows(IllegalArgumentException.class, () -> status.setStatus(6));
    // The highest value survives a round trip through toASN1Object.
    assertEquals(PKIStatus.REVOCATION_NOTIFICATION, new PKIStatus(status.toASN1Object()).getStatus());
    // The same out-of-range value arriving as ASN.1 gives CodingException, and so does a value
    // that is not an INTEGER.
    assertThrows(CodingException.class, () -> new PKIStatus(new INTEGER(6)));
    assertThrows(CodingException.class, () -> new PKIStatus(new UTF8String("0")));
  }

  @Test
  void failureInfoBitsAreTheOnesOfRfc3161() throws Exception {
    String[] infos = { PKIFailureInfo.BAD_ALG, PKIFailureInfo.BAD_REQUEST, PKIFailureInfo.BAD_DATA_FORMAT,
      PKIFailureInfo.TIME_NOT_AVAILABLE, PKIFailureInfo.UNACCEPTED_POLICY, PKIFailureInfo.UNACCEPTED_EXTENSION,
      PKIFailureInfo.ADD_INFO_NOT_AVAILABLE, PKIFailureInfo.SYSTEM_FAILURE };
    // BouncyCastle's int flags for the same eight failures, in the same order as infos.
    int[] bouncyCastle = { org.bouncycastle.asn1.cmp.PKIFailureInfo.badAlg,
      org.bouncycastle.asn1.cmp.PKIFailureInfo.badRequest, org.bouncycastle.asn1.cmp.PKIFailureInfo.badDataFormat,
      org.bouncycastle.asn1.cmp.PKIFailureInfo.timeNotAvailable,
      org.bouncycastle.asn1.cmp.PKIFailureInfo.unacceptedPolicy,
      org.bouncycastle.asn1.cmp.PKIFailureInfo.unacceptedExtension,
      org.bouncycastle.asn1.cmp.PKIFailureInfo.addInfoNotAvailable,
      org.bouncycastle.asn1.cmp.PKIFailureInfo.systemFailure };
    for (int i = 0; i < infos.length; i++) {
      PKIFailureInfo info = new PKIFailureInfo(infos[i]);
      // Equal DER encodings show that each string constant sets the same bit as BouncyCastle's
      // flag; the assertion message names the constant.
      assertArrayEquals(new org.bouncycastle.asn1.cmp.PKIFailureInfo(bouncyCastle[i]).getEncoded(), info.getEncoded(),
        infos[i]);
      assertEquals(infos[i], new PKIFailureInfo(info.toASN1Object()).getFailureInfo());
    }
    // toString adds a readable description of the failure.
    assertTrue(new PKIFailureInfo(PKIFailureInfo.BAD_DATA_FORMAT).toString().contains("the data submitted has the wrong format"));
    // the first set bit decides
    assertEquals("101", new PKIFailureInfo("101").getFailureInfo());
    // A string with no set bit, or whose only set bit is not one of the defined failures, is
    // refused. The same holds for such a bit string when it is decoded.
    assertThrows(IllegalArgumentException.class, () -> new PKIFailureInfo("0"));
    assertThrows(IllegalArgumentException.class, () -> new PKIFailureInfo("0001"));
    assertThrows(CodingException.class, () -> new PKIFailureInfo(new BIT_STRING("01")));
    assertThrows(CodingException.class, () -> new PKIFailureInfo(new INTEGER(1)));
  }

  @Test
  void statusInfoPartsAreToldApartByType() throws Exception {
    // With a failure info but no free text, the reader must recognise the BIT_STRING by its type
    // rather than its position.
    PKIStatusInfo failureOnly = new PKIStatusInfo(new PKIStatus(PKIStatus.REJECTION));
    failureOnly.setPKIFailureInfo(new PKIFailureInfo(PKIFailureInfo.SYSTEM_FAILURE));
    PKIStatusInfo read = new PKIStatusInfo(failureOnly.toASN1Object());
    assertEquals(null, read.getPKIFreeText());
    assertEquals(PKIFailureInfo.SYSTEM_FAILURE, read.getPKIFailureInfo().getFailureInfo());

    // Free text has to come before failure info, so this order is rejected.
    SEQUENCE failureBeforeText = new SEQUENCE();
    failureBeforeText.addComponent(new INTEGER(PKIStatus.REJECTION));
    failureBeforeText.addComponent(new PKIFailureInfo(PKIFailureInfo.BAD_ALG).toASN1Object());
    failureBeforeText.addComponent(new PKIFreeText("text").toASN1Object());
    assertThrows(CodingException.class, () -> new PKIStatusInfo(failureBeforeText));
    // An empty SEQUENCE lacks the mandatory status. Free text needs at least one string, and only
    // UTF8String elements are accepted.
    assertThrows(CodingException.class, () -> new PKIStatusInfo(new SEQUENCE()));
    assertThrows(CodingException.class, () -> new PKIFreeText(new SEQUENCE()));
    SEQUENCE notUtf8 = new SEQUENCE();
    notUtf8.addComponent(new INTEGER(1));
    assertThrows(CodingException.class, () -> new PKIFreeText(notUtf8));
  }
}
