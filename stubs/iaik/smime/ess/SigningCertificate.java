/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.smime.ess;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;

import standin.Asn1Bridge;

/**
 * The ESS signingCertificate attribute value: SEQUENCE { certs SEQUENCE OF ESSCertID }.
 */
public class SigningCertificate {

  private final ESSCertID[] certIDs;

  /**
   * Creates the value for the given certificates.
   *
   * @param certIDs the certificates, the signer's first
   */
  public SigningCertificate(ESSCertID[] certIDs) {
    this.certIDs = certIDs;
  }

  /**
   * Reads the value.
   *
   * @param object the SigningCertificate SEQUENCE
   * @exception CodingException if the object is no SigningCertificate
   */
  public SigningCertificate(ASN1Object object) throws CodingException {
    org.bouncycastle.asn1.ess.ESSCertID[] certs;
    try {
      certs = org.bouncycastle.asn1.ess.SigningCertificate.getInstance(Asn1Bridge.toBc(object)).getCerts();
    } catch (IllegalArgumentException ex) {
      throw new CodingException("No SigningCertificate: " + ex.getMessage());
    }
    certIDs = new ESSCertID[certs.length];
    for (int i = 0; i < certs.length; i++) {
      certIDs[i] = new ESSCertID(certs[i]);
    }
  }

  /**
   * Encodes the value.
   *
   * @return the SigningCertificate SEQUENCE
   */
  public ASN1Object toASN1Object() {
    ASN1Encodable[] certs = new ASN1Encodable[certIDs.length];
    for (int i = 0; i < certs.length; i++) {
      certs[i] = certIDs[i].toBc();
    }
    return Asn1Bridge.fromBc(new DERSequence(new DERSequence(certs)));
  }

  /**
   * Returns the certificates named.
   *
   * @return the ESSCertIDs
   */
  public ESSCertID[] getESSCertIDs() {
    return certIDs;
  }
}
