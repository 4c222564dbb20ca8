package iaik.tsp;

/**
 * Root TSP exception.
 * All other TSP application exceptions are derived from this one.
 *
 */
public class TspException extends Exception {

  /**
   * Constructs a new TspException with the specified detail message.
   *
   * @param msg
   *      error message.
   */
  public TspException ( String msg ) {
    // Keeps the message so callers can report the cause.
    super( msg );
  }

  /**
   * Constructs a new TspException without a message.
   */
  public TspException () {
    super();
  }
}
