/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.smime.ess;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Objects;

import org.bouncycastle.util.encoders.Hex;

/**
 * Identifies a certificate by the SHA-1 hash of its encoding, and optionally by its issuer and
 * serial number.
 */
public class ESSCertID {

  private byte[] certHash;

  private ESSIssuerSerial issuerSerial;

  /**
   * Creates an empty ESSCertID.
   */
  public ESSCertID() {
  }

  ESSCertID(org.bouncycastle.asn1.ess.ESSCertID certID) {
    certHash = certID.getCertHash();
    if (certID.getIssuerSerial() != null) {
      issuerSerial = new ESSIssuerSerial(certID.getIssuerSerial());
    }
  }

  /**
   * Sets the hash to the SHA-1 hash of the given certificate encoding.
   *
   * @param certificate the DER encoded certificate
   * @exception NoSuchAlgorithmException if SHA-1 is not available
   */
  public void calculateCertHash(byte[] certificate) throws NoSuchAlgorithmException {
    certHash = MessageDigest.getInstance("SHA-1").digest(certificate);
  }

  /**
   * Sets the issuer and serial number of the certificate.
   *
   * @param issuerSerial the issuer and serial number
   */
  public void setIssuerSerial(ESSIssuerSerial issuerSerial) {
    this.issuerSerial = issuerSerial;
  }

  /**
   * Returns the issuer and serial number of the certificate.
   *
   * @return the issuer and serial number, or <code>null</code> if not set
   */
  public ESSIssuerSerial getIssuerSerial() {
    return issuerSerial;
  }

  org.bouncycastle.asn1.ess.ESSCertID toBc() {
    return (issuerSerial == null) ? new org.bouncycastle.asn1.ess.ESSCertID(certHash)
      : new org.bouncycastle.asn1.ess.ESSCertID(certHash, issuerSerial.issuerSerial);
  }

  public boolean equals(Object obj) {
    return (obj instanceof ESSCertID) && Arrays.equals(certHash, ((ESSCertID) obj).certHash)
      && Objects.equals(issuerSerial, ((ESSCertID) obj).issuerSerial);
  }

  public int hashCode() {
    return Arrays.hashCode(certHash);
  }

  public String toString() {
    return "certHash " + Hex.toHexString(certHash) + ((issuerSerial == null) ? "" : ", " + issuerSerial);
  }
}
