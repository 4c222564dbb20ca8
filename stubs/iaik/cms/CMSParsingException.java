/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

/**
 * Thrown when a CMS structure cannot be read.
 */
public class CMSParsingException extends CMSException {

  /**
   * Creates a CMSParsingException with the given message.
   *
   * @param message what went wrong
   */
  public CMSParsingException(String message) {
    super(message);
  }
}
