/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.smime.ess;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;

/**
 * The issuer and serial number of a certificate, as an ESSCertID names them.
 */
public class ESSIssuerSerial {

  final IssuerSerial issuerSerial;

  /**
   * Names the given certificate by its issuer and serial number.
   *
   * @param certificate the certificate
   * @exception CertificateException if the certificate's issuer cannot be read
   */
  public ESSIssuerSerial(iaik.x509.X509Certificate certificate) throws CertificateException {
    this(name(certificate));
  }

  ESSIssuerSerial(IssuerSerial issuerSerial) {
    this.issuerSerial = issuerSerial;
  }

  private static IssuerSerial name(X509Certificate certificate) throws CertificateException {
    try {
      X500Name issuer = X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded());
      return new IssuerSerial(new GeneralNames(new GeneralName(issuer)), certificate.getSerialNumber());
    } catch (IllegalArgumentException ex) {
      throw new CertificateException("Cannot read the issuer: " + ex.getMessage());
    }
  }

  public boolean equals(Object obj) {
    return (obj instanceof ESSIssuerSerial) && issuerSerial.equals(((ESSIssuerSerial) obj).issuerSerial);
  }

  public int hashCode() {
    return issuerSerial.hashCode();
  }

  public String toString() {
    return issuerSerial.getIssuer().getNames()[0].getName() + ", serial " + issuerSerial.getSerial().getValue();
  }
}
