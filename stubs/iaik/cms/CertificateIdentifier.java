/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Identifies a signer's certificate, by issuer and serial number or by subject key identifier.
 */
public class CertificateIdentifier {

  final SignerId signerId;

  /** The certificate identified, when known; a signer needs it to be named by issuer and serial. */
  private final X509CertificateHolder certificate;

  CertificateIdentifier(SignerId signerId, X509CertificateHolder certificate) {
    this.signerId = signerId;
    this.certificate = certificate;
  }

  static X509CertificateHolder holder(java.security.cert.X509Certificate certificate) {
    try {
      return new X509CertificateHolder(certificate.getEncoded());
    } catch (CertificateEncodingException | IOException ex) {
      throw new IllegalArgumentException("Cannot encode the certificate: " + ex.getMessage());
    }
  }

  /**
   * Tells whether the given certificate is the one identified.
   */
  boolean identifies(java.security.cert.X509Certificate certificate) {
    return signerId.match(holder(certificate));
  }

  /**
   * Makes the signer that names its certificate this way.
   */
  SignerInfoGenerator build(SignerInfoGeneratorBuilder builder, ContentSigner signer) throws OperatorCreationException {
    byte[] keyIdentifier = signerId.getSubjectKeyIdentifier();
    return (keyIdentifier != null) ? builder.build(signer, keyIdentifier) : builder.build(signer, certificate);
  }

  public String toString() {
    return (signerId.getSubjectKeyIdentifier() != null)
      ? "SubjectKeyIdentifier " + org.bouncycastle.util.encoders.Hex.toHexString(signerId.getSubjectKeyIdentifier())
      : "issuer " + signerId.getIssuer() + ", serial " + signerId.getSerialNumber();
  }
}
