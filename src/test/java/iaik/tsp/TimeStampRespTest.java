/*
 * Tests TimeStampResp in both directions. Two responses are built here: a granted one holding a
 * signed token, and a rejection with free text and a failure bit. BouncyCastle parses and
 * validates them, then TimeStampResp reads them back and every field is compared. The last test
 * feeds in bytes that are not a response, or a status followed by something other than a
 * SignedData ContentInfo, and expects CodingException. The token comes from Fixtures.signedToken,
 * so its TSTInfo carries every optional field.
 */
package iaik.tsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.security.cert.X509Certificate;

import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.jupiter.api.Test;

/**
 * Job 3, a TSA builds a response, and job 4, a client reads it.
 */
class TimeStampRespTest {

  private static TimeStampResp granted() throws Exception {
    // A granted status with no text or failure info.
    TimeStampResp response = new TimeStampResp(new PKIStatusInfo(new PKIStatus(PKIStatus.GRANTED)));
    response.setTimeStampToken(Fixtures.signedToken());
    return response;
  }

  private static TimeStampResp rejection() {
    // Two free-text strings, so reading must keep their count and order, with BAD_ALG as the
    // failure bit.
    PKIStatusInfo status = new PKIStatusInfo(new PKIStatus(PKIStatus.REJECTION));
    PKIFreeText text = new PKIFreeText("unknown hash algorithm");
    text.addString("use SHA-1");
    status.setPKIFreeText(text);
    status.setPKIFailureInfo(new PKIFailureInfo(PKIFailureInfo.BAD_ALG));
    return new TimeStampResp(status);
  }

  @Test
  void builtResponsesAreReadByBouncyCastle() throws Exception {
    TimeStampResponse bcGranted = new TimeStampResponse(granted().getEncoded());
    assertEquals(PKIStatus.GRANTED, bcGranted.getStatus());
    // BouncyCastle checks the signature with the TSA certificate and throws if it fails, so no
    // assertion is needed.
    bcGranted.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().build(Fixtures.TSA_CERTIFICATE));

    TimeStampResponse bcRejection = new TimeStampResponse(rejection().getEncoded());
    assertEquals(PKIStatus.REJECTION, bcRejection.getStatus());
    // BouncyCastle joins the free-text strings with no separator, which gives the plain
    // concatenation.
    assertEquals("unknown hash algorithm" + "use SHA-1", bcRejection.getStatusString());
    // The failure bit reads back as BouncyCastle's badAlg flag.
    assertEquals(org.bouncycastle.asn1.cmp.PKIFailureInfo.badAlg, bcRejection.getFailInfo().intValue());
  }

  @Test
  void grantedResponseIsReadWhole() throws Exception {
    TimeStampResp built = granted();
    // The TSTInfo of the built response, kept so genTime and extensions can be compared after
    // reading.
    TSTInfo sent = built.getTimeStampToken().getTSTInfo();
    TimeStampResp read = new TimeStampResp(built.getEncoded());
    assertEquals(PKIStatus.GRANTED, read.getPKIStatusInfo().getPKIStatus().getStatus());

    TimeStampToken token = read.getTimeStampToken();
    TSTInfo info = token.getTSTInfo();
    assertEquals(Fixtures.POLICY, info.getTSAPolicyID());
    assertEquals(Fixtures.imprint(), info.getMessageImprint());
    assertEquals(Fixtures.SERIAL, info.getSerialNumber());
    // Compared in whole seconds: 8000 ms and 8999 ms both give 8, so a genTime that keeps no
    // milliseconds still matches.
    assertEquals(sent.getGenTime().getTime() / 1000, info.getGenTime().getTime() / 1000);
    assertEquals(2, info.getAccuracy().getSeconds());
    assertEquals(250, info.getAccuracy().getMillis());
    assertEquals(7, info.getAccuracy().getMicros());
    assertTrue(info.getOrdering());
    assertEquals(Fixtures.NONCE, info.getNonce());
    assertEquals(Fixtures.tsaName().toString(), info.getTsa().toString());
    assertEquals(sent.getExtensions().toString(), info.getExtensions().toString());
    // The certificate list the TSA set is carried in the SignedData and comes back unchanged.
    assertArrayEquals(new X509Certificate[] { Fixtures.TSA_CERTIFICATE }, token.getCertificates());
    // SHA-1 is the digest when signing is called without an algorithm, as signedToken does.
    assertEquals(iaik.asn1.structures.AlgorithmID.sha1, token.getSignerInfo().getDigestAlgorithm());

    String text = read.toString();
    assertTrue(text.contains(PKIStatus.GRANTED_TEXT), text);
    assertTrue(text.contains("\tMillis: 250"), text);
    assertTrue(text.contains("<Extensions>"), text);
    // Re-encoding the read response gives the built bytes, so reading loses nothing.
    assertArrayEquals(built.getEncoded(), read.getEncoded());
  }

  @Test
  void rejectionIsReadWithItsTextAndFailureInfo() throws Exception {
    TimeStampResp read = new TimeStampResp(rejection().getEncoded());
    PKIStatusInfo status = read.getPKIStatusInfo();
    assertEquals(PKIStatus.REJECTION, status.getPKIStatus().getStatus());
    // Both strings survive in order; index 1 is the second one.
    assertEquals(2, status.getPKIFreeText().getSize());
    assertEquals("use SHA-1", status.getPKIFreeText().getStringAt(1));
    assertEquals(PKIFailureInfo.BAD_ALG, status.getPKIFailureInfo().getFailureInfo());
    // A rejection carries no token, and the reader returns null rather than throwing.
    assertNull(read.getTimeStampToken());
    assertTrue(read.toString().contains(PKIStatus.REJECTION_TEXT));
  }

  @Test
  void somethingElseIsNoResponse() throws Exception {
    // Bytes that are not DER, then a lone INTEGER in place of the response SEQUENCE.
    assertThrows(CodingException.class, () -> new TimeStampResp(new byte[] { 1, 2, 3 }));
    assertThrows(CodingException.class, () -> new TimeStampResp(DerCoder.encode(new INTEGER(0))));
    // a status followed by something that is no token
    SEQUENCE statusAndInteger = new SEQUENCE();
    statusAndInteger.addComponent(new PKIStatusInfo(new PKIStatus(PKIStatus.GRANTED)).toASN1Object());
    statusAndInteger.addComponent(new INTEGER(1));
    assertThrows(CodingException.class, () -> new TimeStampResp(DerCoder.encode(statusAndInteger)));
    // a SEQUENCE in the token's place that is no ContentInfo of SignedData
    SEQUENCE statusAndSequence = new SEQUENCE();
    statusAndSequence.addComponent(new PKIStatusInfo(new PKIStatus(PKIStatus.GRANTED)).toASN1Object());
    statusAndSequence.addComponent(new SEQUENCE());
    assertThrows(CodingException.class, () -> new TimeStampResp(DerCoder.encode(statusAndSequence)));
  }
}
