package iaik.tsp;

/**
 * TSP Signing Exception.
 * Class representing a signing exception that occured during signing
 * a time stamp token.
 *
*/
public class TspSigningException extends TspException {

  /**
   * Constructs a new TspSigningException with the specified detail message.
   *
   * @param s
   *     error message.
   */
  public TspSigningException ( String s ) {
    // Used for missing inputs, bad identifier types and failures while building the signature.
    super( s );
  }

  /**
   * Constructs a new TspSigningException without a message.
   */
  public TspSigningException () {
    super();
  }
}
