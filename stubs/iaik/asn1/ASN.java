/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import org.bouncycastle.asn1.BERTags;

/**
 * The ASN.1 types that an {@link ASN1Object} can be asked about with <code>isA</code>.
 */
public final class ASN implements ASN1Type {

  public static final ASN BOOLEAN = new ASN(BERTags.BOOLEAN);
  public static final ASN INTEGER = new ASN(BERTags.INTEGER);
  public static final ASN BIT_STRING = new ASN(BERTags.BIT_STRING);
  public static final ASN OCTET_STRING = new ASN(BERTags.OCTET_STRING);
  public static final ASN ObjectID = new ASN(BERTags.OBJECT_IDENTIFIER);
  public static final ASN UTF8String = new ASN(BERTags.UTF8_STRING);
  public static final ASN SEQUENCE = new ASN(BERTags.SEQUENCE);
  public static final ASN GeneralizedTime = new ASN(BERTags.GENERALIZED_TIME);
  /** Any context-specific tagged value. */
  public static final ASN CON_SPEC = new ASN(BERTags.TAGGED);

  private final int tag;

  private ASN(int tag) {
    this.tag = tag;
  }

  public int getTag() {
    return tag;
  }
}
