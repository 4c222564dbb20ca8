/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.x509;

/**
 * Thrown when an X.509 extension is missing or cannot be read.
 */
public class X509ExtensionException extends Exception {

  /**
   * Creates an X509ExtensionException with the given message.
   *
   * @param message what went wrong
   */
  public X509ExtensionException(String message) {
    super(message);
  }
}
