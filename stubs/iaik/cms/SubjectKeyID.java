/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

import iaik.x509.X509ExtensionException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cms.SignerId;

/**
 * Identifies a certificate by its SubjectKeyIdentifier extension.
 */
public class SubjectKeyID extends CertificateIdentifier {

  /**
   * Identifies the given certificate.
   *
   * @param certificate the certificate
   * @exception X509ExtensionException if the certificate has no SubjectKeyIdentifier extension
   */
  public SubjectKeyID(iaik.x509.X509Certificate certificate) throws X509ExtensionException {
    super(new SignerId(keyIdentifier(certificate)), null);
  }

  private static byte[] keyIdentifier(iaik.x509.X509Certificate certificate) throws X509ExtensionException {
    byte[] extension = certificate.getExtensionValue(Extension.subjectKeyIdentifier.getId());
    if (extension == null) {
      throw new X509ExtensionException("The certificate has no SubjectKeyIdentifier extension");
    }
    try {
      return SubjectKeyIdentifier.getInstance(ASN1OctetString.getInstance(extension).getOctets()).getKeyIdentifier();
    } catch (IllegalArgumentException ex) {
      throw new X509ExtensionException("Invalid SubjectKeyIdentifier extension: " + ex.getMessage());
    }
  }
}
