/*
 * Tests signing and verifying TimeStampToken, with BouncyCastle as an independent checker. Each
 * sign overload must give a token that BouncyCastle's TSP classes accept with the TSA certificate.
 * Signing again must still validate, and bad inputs must raise TspSigningException. The read-back
 * tests verify a parsed token against the right and a wrong certificate, and compare its ESS
 * signing-certificate identifier with one computed here. Fixtures supplies the keys, certificates,
 * and unsigned and signed tokens.
 */
package iaik.tsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.asn1.DerCoder;
import iaik.asn1.structures.AlgorithmID;
import iaik.smime.ess.ESSCertID;
import iaik.smime.ess.ESSIssuerSerial;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

import standin.Asn1Bridge;

/**
 * Job 2, a TSA signs a token, and job 5, a client checks it.
 */
class TimeStampTokenTest {

  /** Reads the token with BouncyCastle's TSP classes and validates it with the TSA's certificate. */
  private static org.bouncycastle.tsp.TimeStampToken validateWithBouncyCastle(TimeStampToken token) throws Exception {
    // The token is encoded to bytes and parsed as CMS SignedData, so BouncyCastle sees exactly the
    // bytes that would be sent.
    org.bouncycastle.tsp.TimeStampToken bc =
      new org.bouncycastle.tsp.TimeStampToken(new CMSSignedData(DerCoder.encode(token.toASN1Object())));
    // Throws if the signature does not verify with the TSA certificate.
    bc.validate(new JcaSimpleSignerInfoVerifierBuilder().build(Fixtures.TSA_CERTIFICATE));
    // Serial and nonce come from BouncyCastle's parsed TSTInfo. The BouncyCastle token is returned
    // so the caller can make further checks.
    assertEquals(Fixtures.SERIAL, bc.getTimeStampInfo().getSerialNumber());
    assertEquals(Fixtures.NONCE, bc.getTimeStampInfo().getNonce());
    return bc;
  }

  @Test
  void everySignOverloadMakesATokenThatBouncyCastleValidates() throws Exception {
    validateWithBouncyCastle(Fixtures.signedToken());

    TimeStampToken withProvider = Fixtures.unsignedToken();
    // Names the JDK's RSA provider for making the signature.
    withProvider.signTimeStampToken("SunRsaSign");
    validateWithBouncyCastle(withProvider);

    TimeStampToken withAlgorithm = Fixtures.unsignedToken();
    // No provider but an explicit signature algorithm, so the SignerInfo must carry SHA-256 with
    // RSA as its signature algorithm.
    withAlgorithm.signTimeStampToken(null,
      new AlgorithmID(Asn1Bridge.fromBc(new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption))));
    assertEquals(PKCSObjectIdentifiers.sha256WithRSAEncryption.getId(),
      validateWithBouncyCastle(withAlgorithm).toCMSSignedData().getSignerInfos().iterator().next().getEncryptionAlgOID());

    TimeStampToken bySubjectKey = Fixtures.unsignedToken();
    // Identifies the signer by subject key identifier instead of issuer and serial. This works
    // here because TSA_CERTIFICATE carries one.
    bySubjectKey.signTimeStampToken(null, null, TimeStampToken.SUBJECT_KEY_IDENTIFIER);
    assertNotNull(validateWithBouncyCastle(bySubjectKey).getSID().getSubjectKeyIdentifier());
  }

  @Test
  void signingAgainReplacesTheSigner() throws Exception {
    TimeStampToken token = Fixtures.signedToken();
    // Signs a token that is already signed; BouncyCastle still validates the result.
    token.signTimeStampToken();
    validateWithBouncyCastle(token);

    // A token read from bytes carries the certificates but not the private key, which must be set
    // again before signing. The signing certificate's ESS identifier is then present.
    TimeStampToken read = new TimeStampToken(DerCoder.encode(token.toASN1Object()));
    read.setPrivateKey(Fixtures.TSA_KEYS.getPrivate());
    read.signTimeStampToken();
    assertNotNull(read.getCertID());
  }

  @Test
  void signingRefusesMissingOrIllegalInputs() throws Exception {
    TimeStampToken noKey = new TimeStampToken(Fixtures.fullTstInfo());
    noKey.setSigningCertificate(Fixtures.TSA_CERTIFICATE);
    // Signing refuses without a private key, and below, without a signing certificate.
    assertThrows(TspSigningException.class, noKey::signTimeStampToken);

    TimeStampToken noCertificate = new TimeStampToken(Fixtures.fullTstInfo());
    noCertificate.setPrivateKey(Fixtures.TSA_KEYS.getPrivate());
    assertThrows(TspSigningException.class, noCertificate::signTimeStampToken);

    // 2 is not one of the signer identifier types the token accepts.
    assertThrows(TspSigningException.class, () -> Fixtures.unsignedToken().signTimeStampToken(null, null, 2));

    // The other certificate has no subject key identifier, so that identifier type cannot be used
    // with it.
    TimeStampToken noSubjectKeyId = new TimeStampToken(Fixtures.fullTstInfo());
    noSubjectKeyId.setPrivateKey(Fixtures.OTHER_KEYS.getPrivate());
    noSubjectKeyId.setSigningCertificate(Fixtures.OTHER_CERTIFICATE);
    assertThrows(TspSigningException.class,
      () -> noSubjectKeyId.signTimeStampToken(null, null, TimeStampToken.SUBJECT_KEY_IDENTIFIER));

    // An unknown provider name surfaces as TspSigningException.
    assertThrows(TspSigningException.class, () -> Fixtures.unsignedToken().signTimeStampToken("NoSuchProvider"));
  }

  @Test
  void readTokenVerifiesWithTheTsaCertificateOnly() throws Exception {
    TimeStampToken token = new TimeStampToken(DerCoder.encode(Fixtures.signedToken().toASN1Object()));
    token.verifyTimeStampToken(Fixtures.TSA_CERTIFICATE);
    // The read token verifies only with the certificate whose key signed it.
    assertThrows(TspVerificationException.class, () -> token.verifyTimeStampToken(Fixtures.OTHER_CERTIFICATE));

    assertEquals(Fixtures.TSA_CERTIFICATE, token.getSigningCertificate());
    assertArrayEquals(new X509Certificate[] { Fixtures.TSA_CERTIFICATE }, token.getCertificates());
    // The expected identifier is built from the certificate's own encoding, its hash plus issuer
    // and serial, and must equal the one in the token.
    ESSCertID expected = new ESSCertID();
    expected.calculateCertHash(Fixtures.TSA_CERTIFICATE.getEncoded());
    ESSIssuerSerial issuerSerial = new ESSIssuerSerial(new iaik.x509.X509Certificate(Fixtures.TSA_CERTIFICATE.getEncoded()));
    expected.setIssuerSerial(issuerSerial);
    assertEquals(expected, token.getCertID());
    assertEquals(issuerSerial, token.getIssuerSerial());
  }

  @Test
  void tokenWithoutCertificatesHasNoSigningCertificate() throws Exception {
    // setCertificates is never called, so the token holds no certificates and the read token has
    // no signing certificate to find. Verifying still works with the certificate passed in.
    TimeStampToken unsent = new TimeStampToken(Fixtures.fullTstInfo());
    unsent.setPrivateKey(Fixtures.TSA_KEYS.getPrivate());
    unsent.setSigningCertificate(Fixtures.TSA_CERTIFICATE);
    unsent.signTimeStampToken();
    TimeStampToken token = new TimeStampToken(DerCoder.encode(unsent.toASN1Object()));
    assertNull(token.getSigningCertificate());
    token.verifyTimeStampToken(Fixtures.TSA_CERTIFICATE);
  }
}
