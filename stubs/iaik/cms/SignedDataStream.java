/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;

import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

import standin.Asn1Bridge;

/**
 * CMS SignedData: content, its signers and certificates. BouncyCastle's CMS classes sign, encode
 * and verify it.
 */
public class SignedDataStream {

  ObjectID contentType;

  byte[] content;

  /** Whether the encoding carries the content. */
  boolean encapsulated = true;

  final List<SignerInfo> signerInfos = new ArrayList<>();

  private X509Certificate[] certificates;

  SecurityProvider securityProvider;

  SignedDataStream() {
  }

  /**
   * Returns the type of the content signed.
   *
   * @return the content type
   */
  public ObjectID getEncapsulatedContentType() {
    return contentType;
  }

  /**
   * Returns the certificates carried.
   *
   * @return the certificates, or <code>null</code> if there are none
   */
  public X509Certificate[] getX509Certificates() {
    return certificates;
  }

  /**
   * Sets the certificates to carry.
   *
   * @param certificates the certificates
   */
  public void setCertificates(X509Certificate[] certificates) {
    this.certificates = certificates;
  }

  /**
   * Returns the signers.
   *
   * @return the signers
   */
  public SignerInfo[] getSignerInfos() {
    return signerInfos.toArray(new SignerInfo[0]);
  }

  /**
   * Returns the carried certificate that the identifier names.
   *
   * @param identifier names a certificate
   * @return the certificate
   * @exception CMSException if no carried certificate is the one named
   */
  public X509Certificate getCertificate(CertificateIdentifier identifier) throws CMSException {
    for (int i = 0; (certificates != null) && (i < certificates.length); i++) {
      if (identifier.identifies(certificates[i])) {
        return certificates[i];
      }
    }
    throw new CMSException("No certificate for " + identifier);
  }

  /**
   * Sets the JCA provider that signs.
   *
   * @param securityProvider the provider
   */
  public void setSecurityProvider(SecurityProvider securityProvider) {
    this.securityProvider = securityProvider;
  }

  /**
   * Verifies every signature with the given certificate's public key.
   *
   * @param certificate the signer's certificate
   * @exception SignatureException if there is no signature or one does not verify
   */
  public void verify(X509Certificate certificate) throws SignatureException {
    if (signerInfos.isEmpty()) {
      throw new SignatureException("The SignedData has no signature");
    }
    for (SignerInfo signerInfo : signerInfos) {
      try {
        if (!signerInfo.signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate))) {
          throw new SignatureException("The signature does not verify with this certificate");
        }
      } catch (org.bouncycastle.cms.CMSException | OperatorCreationException ex) {
        throw new SignatureException("The signature does not verify with this certificate: " + ex.getMessage());
      }
    }
  }

  /**
   * Returns the content with its type, as BouncyCastle signs and encodes it.
   */
  CMSProcessableByteArray typedContent() {
    return new CMSProcessableByteArray(ASN1ObjectIdentifier.getInstance(Asn1Bridge.toBc(contentType)), content);
  }

  /**
   * Encodes the SignedData.
   */
  ASN1Object toASN1Object() throws CMSException {
    List<SignerInformation> signers = new ArrayList<>();
    for (SignerInfo signerInfo : signerInfos) {
      signers.add(signerInfo.signer);
    }
    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    generator.addSigners(new SignerInformationStore(signers));
    try {
      if (certificates != null) {
        generator.addCertificates(new JcaCertStore(Arrays.asList(certificates)));
      }
      return Asn1Bridge.fromBc(generator.generate(typedContent(), encapsulated)
                                 .toASN1Structure().getContent());
    } catch (org.bouncycastle.cms.CMSException | CertificateEncodingException ex) {
      throw new CMSException("Cannot encode the SignedData: " + ex.getMessage());
    }
  }
}
