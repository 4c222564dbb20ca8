/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/**
 * ASN.1 OCTET STRING; its value is the byte array.
 */
public class OCTET_STRING extends ASN1Object {

  private final byte[] value;

  /**
   * Creates an OCTET STRING.
   *
   * @param value the octets
   */
  public OCTET_STRING(byte[] value) {
    super(ASN.OCTET_STRING);
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  ASN1Primitive toPrimitive() {
    return new DEROctetString(value);
  }
}
