package iaik.tsp.transport.http;

import iaik.tsp.TimeStampResp;

/**
 * TspHttpResponse class.
 *
 */
public class TspHttpResponse {
  /**
   * Exactly one of the two modes is filled: the error fields when this is true, timeStampResp when
   * it is false.
   */
  private boolean errorResponse = false;
  private int httpCode;
  private String errorMsg;
  private  TimeStampResp timeStampResp;

  public String toString() {
    if ( errorResponse ) {
    StringBuffer buf = new StringBuffer();
    buf.append( "<ErrorMsgRsp>\n\t" );
      buf.append( "HttpCode: " + httpCode );
      buf.append( "\n<Content>\n" );
      buf.append( errorMsg );
      buf.append( "\n</Content>" );
      buf.append( "\n</ErrorMsgRsp>" );
      return buf.toString();
    }
    else {
      // Only valid on the success path, where timeStampResp is set.
      return timeStampResp.toString();
    }
  }

  /**
   * Returns true if the response of the server has been unsuccessfull.
   *
   * @return boolean
   */
  public boolean isErrorResponse() {
    return errorResponse;
  }

  /**
   * For unsuccessful calls the HTTP status code will be returned.
   *
   * @return int
   */
  public int getHttpCode() {
    return httpCode;
  }

  /**
   * Returns the error response from the TSA.
   *
   * @return String
   */
  public String getErrorMsg() {
    return errorMsg;
  }

  /**
   * Returns the TSP response from the TSA.
   *
   * @return TimeStampResp
   */
  public TimeStampResp getTimeStampResp() {
    return timeStampResp;
  }

  /**
   * Creates an instance of <code>TspHttpResponse</code> from the given unsuccessfull http-status
   * and error message.
   *
   * @param httpCode int
   * @param errorMsg String
   */
  public TspHttpResponse ( int httpCode, String errorMsg ) {
    // An error response has no TimeStampResp, so getTimeStampResp returns null.
    errorResponse = true;
    this.httpCode = httpCode;
    this.errorMsg = errorMsg;
  }

  /**
   * Creates an instance of <code>TspHttpResponse</code> from the given TimeStampResp.
   * @param timeStampResp TimeStampResp
   */
  public TspHttpResponse ( TimeStampResp timeStampResp ) {
    // On success httpCode stays 0 and errorMsg stays null.
    this.timeStampResp = timeStampResp;
  }
}
