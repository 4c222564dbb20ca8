/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Collection;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;

import standin.Asn1Bridge;

/**
 * CMS SignedData whose content is held in memory.
 */
public class SignedData extends SignedDataStream implements Content {

  /** The mode in which the encoding carries the content. */
  private static final int IMPLICIT = 1;

  /**
   * Creates an empty SignedData, which {@link #decode} fills.
   */
  SignedData() {
  }

  /**
   * Creates a SignedData for the given content, with no signer yet.
   *
   * @param content the content
   * @param contentType the content's type
   * @param mode 1 to carry the content in the encoding, another value to leave it out
   */
  public SignedData(byte[] content, ObjectID contentType, int mode) {
    this.content = content;
    this.contentType = contentType;
    this.encapsulated = (mode == IMPLICIT);
  }

  /**
   * Returns the content.
   *
   * @return the content bytes
   */
  public byte[] getContent() {
    return content;
  }

  /**
   * Signs the content, and the signer's signed attributes with the content's messageDigest, and
   * adds the signer.
   *
   * @param signerInfo the signer
   * @exception NoSuchAlgorithmException if the signature cannot be made with the signer's
   *            algorithms, key or provider
   */
  public void addSignerInfo(SignerInfo signerInfo) throws NoSuchAlgorithmException {
    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    try {
      generator.addSignerInfoGenerator(signerInfo.generator(
        (securityProvider == null) ? null : securityProvider.providerName));
      CMSSignedData signed = generator.generate(typedContent(), true);
      signerInfo.signer = signed.getSignerInfos().iterator().next();
    } catch (org.bouncycastle.cms.CMSException ex) {
      throw new NoSuchAlgorithmException("Cannot sign: " + ex.getMessage());
    }
    signerInfos.add(signerInfo);
  }

  public ObjectID getContentType() {
    return ObjectID.cms_signedData;
  }

  public void decode(ASN1Object object) throws CMSParsingException {
    try {
      CMSSignedData signed = new CMSSignedData(new ContentInfo(CMSObjectIdentifiers.signedData, Asn1Bridge.toBc(object)));
      contentType = (ObjectID) Asn1Bridge.fromBc(signed.getSignedContentType());
      CMSTypedData signedContent = signed.getSignedContent();
      encapsulated = (signedContent != null);
      content = encapsulated ? (byte[]) signedContent.getContent() : null;
      Collection<X509CertificateHolder> holders = signed.getCertificates().getMatches(null);
      if (!holders.isEmpty()) {
        X509Certificate[] certificates = new X509Certificate[holders.size()];
        int i = 0;
        for (X509CertificateHolder holder : holders) {
          certificates[i++] = new X509Certificate(holder.getEncoded());
        }
        setCertificates(certificates);
      }
      for (SignerInformation signer : signed.getSignerInfos()) {
        signerInfos.add(new SignerInfo(signer));
      }
    } catch (org.bouncycastle.cms.CMSException | IOException | CertificateException | CodingException
             | RuntimeException ex) {
      throw new CMSParsingException("No SignedData: " + ex.getMessage());
    }
  }

  public void decode(InputStream in) throws CMSParsingException, IOException {
    try {
      decode(DerCoder.decode(in));
    } catch (CodingException ex) {
      throw new CMSParsingException(ex.getMessage());
    }
  }
}
