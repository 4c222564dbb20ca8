/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 * Each value converts to and from BouncyCastle's ASN.1 objects, which do the DER coding.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.BERTags;

/**
 * Base of the ASN.1 values.
 */
public abstract class ASN1Object {

  private final ASN type;

  ASN1Object(ASN type) {
    this.type = type;
  }

  /**
   * Tells whether this value is of the given type.
   *
   * @param type one of the constants of {@link ASN}
   * @return <code>true</code> if this value has that type
   */
  public boolean isA(ASN type) {
    return this.type == type;
  }

  /**
   * Returns the Java value that this ASN.1 value holds.
   *
   * @return the value
   */
  public abstract Object getValue();

  public String toString() {
    return String.valueOf(getValue());
  }

  /**
   * Returns this value as BouncyCastle's ASN.1 object.
   */
  abstract ASN1Primitive toPrimitive();

  /**
   * Converts one of BouncyCastle's ASN.1 objects to a value of this package.
   */
  static ASN1Object fromPrimitive(ASN1Primitive primitive) {
    if (primitive instanceof ASN1Sequence) {
      SEQUENCE sequence = new SEQUENCE();
      for (int i = 0; i < ((ASN1Sequence) primitive).size(); i++) {
        sequence.addComponent(fromPrimitive(((ASN1Sequence) primitive).getObjectAt(i).toASN1Primitive()));
      }
      return sequence;
    } else if (primitive instanceof ASN1Integer) {
      return new INTEGER(((ASN1Integer) primitive).getValue());
    } else if (primitive instanceof ASN1OctetString) {
      return new OCTET_STRING(((ASN1OctetString) primitive).getOctets());
    } else if (primitive instanceof ASN1Boolean) {
      return new BOOLEAN(((ASN1Boolean) primitive).isTrue());
    } else if (primitive instanceof ASN1BitString) {
      return new BIT_STRING((ASN1BitString) primitive);
    } else if (primitive instanceof ASN1UTF8String) {
      return new UTF8String(((ASN1UTF8String) primitive).getString());
    } else if (primitive instanceof ASN1GeneralizedTime) {
      return new GeneralizedTime((ASN1GeneralizedTime) primitive);
    } else if (primitive instanceof ASN1ObjectIdentifier) {
      return new ObjectID(((ASN1ObjectIdentifier) primitive).getId(), null);
    } else if ((primitive instanceof ASN1TaggedObject)
               && ((ASN1TaggedObject) primitive).getTagClass() == BERTags.CONTEXT_SPECIFIC) {
      return new CON_SPEC((ASN1TaggedObject) primitive);
    }
    return new Other(primitive);
  }

  /**
   * A value of a type that no caller inspects (SET, NULL, strings other than UTF8String, ...).
   */
  private static final class Other extends ASN1Object {

    private final ASN1Primitive primitive;

    Other(ASN1Primitive primitive) {
      super(null);
      this.primitive = primitive;
    }

    public Object getValue() {
      return primitive;
    }

    ASN1Primitive toPrimitive() {
      return primitive;
    }
  }
}
