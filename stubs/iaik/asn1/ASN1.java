/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

/**
 * An encoded ASN.1 value, decoded on construction.
 */
public class ASN1 {

  private final ASN1Object object;

  /**
   * Decodes the given encoding.
   *
   * @param encoding the DER or BER encoding
   * @exception CodingException if the bytes are no such encoding
   */
  public ASN1(byte[] encoding) throws CodingException {
    object = DerCoder.decode(encoding);
  }

  /**
   * Returns the decoded value.
   *
   * @return the value
   */
  public ASN1Object toASN1Object() {
    return object;
  }
}
