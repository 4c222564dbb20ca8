package iaik.tsp;

/**
 * TSP Verification Exception.
 * Class representing a verification exception caused by an invalid signature in
 * the received response.
 *
 */
public class TspVerificationException extends TspException {

  /**
   * Constructs a new TspVerificationException with the specified detail message.
   *
   * @param s
   *     error message.
   */
  public TspVerificationException ( String s ) {
    // Also used when the verifying certificate cannot be encoded or parsed.
    super( s );
  }

  /**
   * Constructs a new TspVerificationException without a message.
   */
  public TspVerificationException () {
    super();
  }
}
