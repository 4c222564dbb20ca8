/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;

/**
 * Identifies a certificate by its issuer and serial number.
 */
public class IssuerAndSerialNumber extends CertificateIdentifier {

  /**
   * Identifies the given certificate.
   *
   * @param certificate the certificate
   */
  public IssuerAndSerialNumber(iaik.x509.X509Certificate certificate) {
    this(holder(certificate));
  }

  private IssuerAndSerialNumber(X509CertificateHolder holder) {
    super(new SignerId(holder.getIssuer(), holder.getSerialNumber()), holder);
  }
}
