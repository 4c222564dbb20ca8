/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

/**
 * Thrown when an ASN.1 object cannot be encoded, decoded or read as the expected structure.
 */
public class CodingException extends Exception {

  /**
   * Creates a CodingException with the given message.
   *
   * @param message what went wrong
   */
  public CodingException(String message) {
    super(message);
  }
}
