/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * ASN.1 INTEGER; its value is a BigInteger.
 */
public class INTEGER extends ASN1Object {

  private final BigInteger value;

  /**
   * Creates an INTEGER.
   *
   * @param value the value
   */
  public INTEGER(int value) {
    this(BigInteger.valueOf(value));
  }

  /**
   * Creates an INTEGER.
   *
   * @param value the value
   */
  public INTEGER(BigInteger value) {
    super(ASN.INTEGER);
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  ASN1Primitive toPrimitive() {
    return new ASN1Integer(value);
  }
}
