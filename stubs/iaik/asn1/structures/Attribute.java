/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/**
 * An attribute: a type and its values.
 */
public class Attribute {

  private final ObjectID type;

  private final ASN1Object[] values;

  /**
   * Creates an attribute.
   *
   * @param type the attribute type
   * @param values the values
   */
  public Attribute(ObjectID type, ASN1Object[] values) {
    this.type = type;
    this.values = values;
  }

  /**
   * Returns the attribute type (read by the stand-in SignerInfo, which signs the attribute).
   *
   * @return the type
   */
  public ObjectID getType() {
    return type;
  }

  /**
   * Returns the values.
   *
   * @return the values
   */
  public ASN1Object[] getValue() {
    return values;
  }
}
