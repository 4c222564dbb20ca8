/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;

/**
 * ASN.1 BIT STRING, given and returned as a String of '0' and '1' in which character i is bit i.
 */
public class BIT_STRING extends ASN1Object {

  private final String bits;

  /**
   * Creates a BIT STRING.
   *
   * @param bits the bits, character i ('0' or '1') being bit i
   */
  public BIT_STRING(String bits) {
    super(ASN.BIT_STRING);
    this.bits = bits;
  }

  BIT_STRING(ASN1BitString bitString) {
    this(toBinaryString(bitString.getBytes(), bitString.getPadBits()));
  }

  private static String toBinaryString(byte[] bytes, int padBits) {
    StringBuilder bits = new StringBuilder();
    for (int i = 0; i < bytes.length * 8 - padBits; i++) {
      bits.append((bytes[i / 8] & (0x80 >> (i % 8))) != 0 ? '1' : '0');
    }
    return bits.toString();
  }

  /**
   * Returns the bits, character i being bit i.
   *
   * @return the bits as a String of '0' and '1'
   */
  public String getBinaryString() {
    return bits;
  }

  public Object getValue() {
    return bits;
  }

  ASN1Primitive toPrimitive() {
    byte[] bytes = new byte[(bits.length() + 7) / 8];
    for (int i = 0; i < bits.length(); i++) {
      if (bits.charAt(i) == '1') {
        bytes[i / 8] |= 0x80 >> (i % 8);
      }
    }
    return new DERBitString(bytes, bytes.length * 8 - bits.length());
  }
}
