/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 * It hands every method on to the JDK's X.509 certificate.
 */
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

/**
 * An X.509 certificate read from its encoding.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

  private final java.security.cert.X509Certificate certificate;

  /**
   * Reads a certificate.
   *
   * @param encoding the DER encoded certificate
   * @exception CertificateException if the bytes are no certificate
   */
  public X509Certificate(byte[] encoding) throws CertificateException {
    // Parsing goes to the JDK's X.509 CertificateFactory, so which bytes are accepted and how they
    // are read follow the JDK, not the library's own ASN.1 parser.
    certificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
      .generateCertificate(new ByteArrayInputStream(encoding));
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    certificate.checkValidity();
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    certificate.checkValidity(date);
  }

  public int getVersion() {
    return certificate.getVersion();
  }

  public BigInteger getSerialNumber() {
    return certificate.getSerialNumber();
  }

  /**
   * Here and in getSubjectDN the JDK certificate's Principal is returned, whereas the library's
   * class returns its iaik.asn1.structures.Name, so a cast of the result to Name fails with this
   * stub.
   */
  @SuppressWarnings("deprecation")
  public Principal getIssuerDN() {
    return certificate.getIssuerDN();
  }

  @SuppressWarnings("deprecation")
  public Principal getSubjectDN() {
    return certificate.getSubjectDN();
  }

  public Date getNotBefore() {
    return certificate.getNotBefore();
  }

  public Date getNotAfter() {
    return certificate.getNotAfter();
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return certificate.getTBSCertificate();
  }

  public byte[] getSignature() {
    return certificate.getSignature();
  }

  public String getSigAlgName() {
    return certificate.getSigAlgName();
  }

  public String getSigAlgOID() {
    return certificate.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return certificate.getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return certificate.getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return certificate.getSubjectUniqueID();
  }

  public boolean[] getKeyUsage() {
    return certificate.getKeyUsage();
  }

  public int getBasicConstraints() {
    return certificate.getBasicConstraints();
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return certificate.getEncoded();
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    certificate.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    certificate.verify(key, sigProvider);
  }

  public String toString() {
    return certificate.toString();
  }

  public PublicKey getPublicKey() {
    return certificate.getPublicKey();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return certificate.hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs() {
    return certificate.getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return certificate.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return certificate.getExtensionValue(oid);
  }
}
