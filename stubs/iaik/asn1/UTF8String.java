/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * ASN.1 UTF8String; its value is the String.
 */
public class UTF8String extends ASN1Object {

  private final String value;

  /**
   * Creates a UTF8String.
   *
   * @param value the text
   */
  public UTF8String(String value) {
    super(ASN.UTF8String);
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  ASN1Primitive toPrimitive() {
    return new DERUTF8String(value);
  }
}
