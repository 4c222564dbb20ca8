/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import standin.Asn1Bridge;

/**
 * One signer of a SignedData: who signs, with which algorithms, and the attributes signed.
 */
public class SignerInfo {

  private final CertificateIdentifier signerIdentifier;

  private final AlgorithmID digestAlgorithm;

  private final AlgorithmID signatureAlgorithm;

  private final PrivateKey privateKey;

  private Attribute[] signedAttributes = new Attribute[0];

  /** The signature, once made by SignedData.addSignerInfo or read from a SignedData. */
  SignerInformation signer;

  /**
   * Creates a signer whose signature algorithm follows from the digest algorithm and the key.
   *
   * @param signerIdentifier names the signer's certificate
   * @param digestAlgorithm the digest algorithm
   * @param privateKey the signer's key
   */
  public SignerInfo(CertificateIdentifier signerIdentifier, AlgorithmID digestAlgorithm, PrivateKey privateKey) {
    this(signerIdentifier, digestAlgorithm, null, privateKey);
  }

  /**
   * Creates a signer.
   *
   * @param signerIdentifier names the signer's certificate
   * @param digestAlgorithm the digest algorithm
   * @param signatureAlgorithm the signature algorithm
   * @param privateKey the signer's key
   */
  public SignerInfo(CertificateIdentifier signerIdentifier, AlgorithmID digestAlgorithm,
                    AlgorithmID signatureAlgorithm, PrivateKey privateKey) {
    this.signerIdentifier = signerIdentifier;
    this.digestAlgorithm = digestAlgorithm;
    this.signatureAlgorithm = signatureAlgorithm;
    this.privateKey = privateKey;
  }

  SignerInfo(SignerInformation signer) throws CodingException {
    this(new CertificateIdentifier(signer.getSID(), null),
         new AlgorithmID(Asn1Bridge.fromBc(signer.getDigestAlgorithmID())), null);
    this.signer = signer;
  }

  /**
   * Returns the digest algorithm.
   *
   * @return the digest algorithm
   */
  public AlgorithmID getDigestAlgorithm() {
    return digestAlgorithm;
  }

  /**
   * Returns what names the signer's certificate.
   *
   * @return the signer's identifier
   */
  public CertificateIdentifier getSignerIdentifier() {
    return signerIdentifier;
  }

  /**
   * Sets the attributes to sign; the messageDigest attribute is added when signing.
   *
   * @param signedAttributes the attributes
   */
  public void setSignedAttributes(Attribute[] signedAttributes) {
    this.signedAttributes = signedAttributes;
  }

  /**
   * Returns the signed attribute of the given type.
   *
   * @param type the attribute type
   * @return the attribute, or <code>null</code> if there is none of that type
   */
  public Attribute getSignedAttribute(ObjectID type) {
    if (signer == null) {
      for (Attribute attribute : signedAttributes) {
        if (attribute.getType().equals(type)) {
          return attribute;
        }
      }
      return null;
    }
    AttributeTable table = signer.getSignedAttributes();
    org.bouncycastle.asn1.cms.Attribute attribute = (table == null) ? null : table.get(oid(type));
    if (attribute == null) {
      return null;
    }
    ASN1Object[] values = new ASN1Object[attribute.getAttrValues().size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = Asn1Bridge.fromBc(attribute.getAttrValues().getObjectAt(i));
    }
    return new Attribute(type, values);
  }

  private static ASN1ObjectIdentifier oid(ObjectID type) {
    return ASN1ObjectIdentifier.getInstance(Asn1Bridge.toBc(type));
  }

  /**
   * Makes BouncyCastle's signer: it signs the attributes set here plus the messageDigest of the
   * content.
   */
  SignerInfoGenerator generator(String providerName) throws NoSuchAlgorithmException {
    String keyAlgorithm = "EC".equals(privateKey.getAlgorithm()) ? "ECDSA" : privateKey.getAlgorithm();
    String algorithm = (signatureAlgorithm != null) ? signatureAlgorithm.getName()
      : digestAlgorithm.getName() + "with" + keyAlgorithm;
    ASN1EncodableVector attributes = new ASN1EncodableVector();
    for (Attribute attribute : signedAttributes) {
      ASN1EncodableVector values = new ASN1EncodableVector();
      for (ASN1Object value : attribute.getValue()) {
        values.add(Asn1Bridge.toBc(value));
      }
      attributes.add(new org.bouncycastle.asn1.cms.Attribute(oid(attribute.getType()), new DERSet(values)));
    }
    AttributeTable table = new AttributeTable(attributes);
    CMSAttributeTableGenerator withDigest = parameters -> table.add(CMSAttributes.messageDigest,
      new DEROctetString((byte[]) parameters.get(CMSAttributeTableGenerator.DIGEST)));
    try {
      JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(algorithm);
      if (providerName != null) {
        signerBuilder.setProvider(providerName);
      }
      SignerInfoGeneratorBuilder builder = new SignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
        .setContentDigest(AlgorithmIdentifier.getInstance(Asn1Bridge.toBc(digestAlgorithm.toASN1Object())))
        .setSignedAttributeGenerator(withDigest);
      return signerIdentifier.build(builder, signerBuilder.build(privateKey));
    } catch (OperatorCreationException | IllegalArgumentException ex) {
      throw new NoSuchAlgorithmException("Cannot sign with " + algorithm + ": " + ex.getMessage());
    }
  }
}
