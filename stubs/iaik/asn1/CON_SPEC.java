/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * A context-specific tagged value, [tag] IMPLICIT or EXPLICIT.
 */
public class CON_SPEC extends ASN1Object {

  private final int tag;

  private ASN1Object value;

  private boolean implicit;

  /** The decoded form, kept so that a decoded value is encoded again as it came. */
  private ASN1TaggedObject decoded;

  /**
   * Creates a tagged value.
   *
   * @param tag the number of the context-specific tag
   * @param value the tagged value
   * @param implicit <code>true</code> if the tag replaces the value's own tag
   */
  public CON_SPEC(int tag, ASN1Object value, boolean implicit) {
    super(ASN.CON_SPEC);
    this.tag = tag;
    this.value = value;
    this.implicit = implicit;
  }

  /**
   * A decoded tagged value. A primitive encoding can only be implicit; its value is known once
   * {@link #forceImplicitlyTagged} names its type.
   */
  CON_SPEC(ASN1TaggedObject tagged) {
    this(tagged.getTagNo(), null, !tagged.isExplicit());
    decoded = tagged;
    if (!implicit) {
      value = fromPrimitive(tagged.getExplicitBaseObject().toASN1Primitive());
    }
  }

  /**
   * Returns the type of this tagged value, whose tag is the context-specific tag number.
   *
   * @return the type
   */
  public ASN1Type getAsnType() {
    return () -> tag;
  }

  /**
   * Tells whether the tag is implicit.
   *
   * @return <code>true</code> if implicitly tagged
   */
  public boolean isImplicitlyTagged() {
    return implicit;
  }

  /**
   * Reads a decoded, implicitly tagged value as the given type.
   *
   * @param type the type that the tag replaces
   * @exception CodingException if the content is no value of that type
   */
  public void forceImplicitlyTagged(ASN type) throws CodingException {
    if (decoded != null) {
      try {
        value = fromPrimitive(decoded.getBaseUniversal(false, type.getTag()));
      } catch (RuntimeException ex) {
        throw new CodingException("[" + tag + "] is no implicitly tagged value of tag " + type.getTag());
      }
    }
    implicit = true;
  }

  /**
   * Returns the tagged value.
   */
  public Object getValue() {
    return value;
  }

  ASN1Primitive toPrimitive() {
    return (decoded != null) ? decoded : new DERTaggedObject(!implicit, tag, value.toPrimitive());
  }
}
