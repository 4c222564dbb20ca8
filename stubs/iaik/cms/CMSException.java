/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

/**
 * Thrown when a CMS structure cannot be built, encoded or used.
 */
public class CMSException extends Exception {

  /**
   * Creates a CMSException with the given message.
   *
   * @param message what went wrong
   */
  public CMSException(String message) {
    super(message);
  }
}
