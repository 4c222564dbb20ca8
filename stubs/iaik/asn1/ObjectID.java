/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * ASN.1 OBJECT IDENTIFIER with an optional readable name.
 */
public class ObjectID extends ASN1Object {

  /** CMS SignedData content type. */
  public static final ObjectID cms_signedData = new ObjectID("1.2.840.113549.1.7.2", "signedData");
  /** Content type of a time-stamp token's TSTInfo. */
  public static final ObjectID tstInfo = new ObjectID("1.2.840.113549.1.9.16.1.4", "id-ct-TSTInfo");
  /** The contentType attribute. */
  public static final ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3", "contentType");
  /** The ESS signingCertificate attribute. */
  public static final ObjectID signingCertificate =
    new ObjectID("1.2.840.113549.1.9.16.2.12", "signingCertificate");

  private final ASN1ObjectIdentifier oid;

  private final String name;

  /**
   * Creates an ObjectID.
   *
   * @param oid the dotted identifier, such as "1.2.840.113549.1.7.2"
   * @param name a readable name, or <code>null</code>
   */
  public ObjectID(String oid, String name) {
    super(ASN.ObjectID);
    this.oid = new ASN1ObjectIdentifier(oid);
    this.name = name;
  }

  /**
   * Returns the dotted identifier.
   */
  public Object getValue() {
    return oid.getId();
  }

  public boolean equals(Object obj) {
    return (obj instanceof ObjectID) && oid.equals(((ObjectID) obj).oid);
  }

  public int hashCode() {
    return oid.hashCode();
  }

  public String toString() {
    return (name == null) ? oid.getId() : name + " (" + oid.getId() + ")";
  }

  ASN1Primitive toPrimitive() {
    return oid;
  }
}
