/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * ASN.1 BOOLEAN; its value is a Boolean.
 */
public class BOOLEAN extends ASN1Object {

  private final boolean value;

  /**
   * Creates a BOOLEAN.
   *
   * @param value the value
   */
  public BOOLEAN(boolean value) {
    super(ASN.BOOLEAN);
    this.value = value;
  }

  public Object getValue() {
    return Boolean.valueOf(value);
  }

  ASN1Primitive toPrimitive() {
    return ASN1Boolean.getInstance(value);
  }
}
