/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * ASN.1 GeneralizedTime as it is decoded; its value is the time string.
 */
public class GeneralizedTime extends ASN1Object {

  private final ASN1GeneralizedTime time;

  GeneralizedTime(ASN1GeneralizedTime time) {
    super(ASN.GeneralizedTime);
    this.time = time;
  }

  public Object getValue() {
    return time.getTimeString();
  }

  ASN1Primitive toPrimitive() {
    return time;
  }
}
