package iaik.tsp.transport.http;

/**
 * Contins constants used for comunication with the HTTP client and server.
 *
 */
public interface TspHttpConstants {
  /**
   * The content type of a success time stamp response.
   */
  public final static String CONTENT_TYPE_RESPONSE = "application/timestamp-response";

  /**
   * The content type of a success time stamp reply.
   */
  public final static String CONTENT_TYPE_REPLY = "application/timestamp-reply";

  /**
   * The content type of a time stamp request.
   */
  public final static String CONTENT_TYPE_REQUEST = "application/timestamp-query";
}
