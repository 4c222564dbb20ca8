package iaik.tsp.transport.http;

import iaik.asn1.CodingException;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.utils.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implementation of a MIME binding for a HTTP based TSP transport.
 * The request is sent via POST as
 * <pre>
 * Content-Type: application/timestamp-query
 *
 * &lt;TimeStampReq value>
 * </pre>
 * and the answer is accepted as
 * <pre>
 * Content-Type: application/timestamp-reply (or application/timestamp-response)
 *
 * &lt;TimeStampResp value>
 * </pre>
 *
 */
public class TspHttpClient {

  /**
   * The http connection.
   */
  private HttpURLConnection connection;

  /**
   * Sends a TSP request to the server and returns the response.
   *
   * @param tspReq
   * 	The Request information that have to be send to the TSA.
   *
   * @return TspHttpResponse
   * 	The Response information that have been received from the TSA.
   *
   * @exception CodingException
   * 	If the request or response cannot be encoded or decoded.
   * @exception IOException
   * 	If a communication error occurs.
   */
  public TspHttpResponse sendRequest (TimeStampReq tspReq)
    throws CodingException, IOException
  {

    byte[] request = tspReq.getEncoded();

   // Requests are always sent as application/timestamp-query.
   connection.setRequestProperty( "Content-Type", TspHttpConstants.CONTENT_TYPE_REQUEST);
   // Asks the server to close the connection after the response, so the read loop ends at end of
   // stream.
   connection.setRequestProperty ("Connection","close");



    //Send request and retrieve the response
   OutputStream out = connection.getOutputStream();
   out.write(request);
   out.flush();
   out.close();


    // parse the response
    // An HTTP error status (400 and above) carries its body on the error stream, which is null when
    // there is no body.
    InputStream body = (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) ?
      connection.getInputStream() : connection.getErrorStream();
    BufferedInputStream bin =
       new BufferedInputStream((body != null) ? body : InputStream.nullInputStream());

   ByteArrayOutputStream baOut = new ByteArrayOutputStream();
   byte[] buffer = new byte[1024];
    int bytes_read = 0;

    try {
      // The whole body is buffered in memory, because TimeStampResp is parsed from a complete byte
      // array.
      while ((bytes_read = bin.read(buffer)) != -1) {
        baOut.write(buffer, 0, bytes_read);
      }
    } catch ( EOFException ex ) {
      // connection was closed earlier
    }
    // The connection is dropped here; getContentType and getResponseCode afterwards use the
    // headers already received. The connection is opened once in the constructor, so each client
    // sends one request.
    connection.disconnect();

    byte[] rawResponse = baOut.toByteArray();
    TspHttpResponse tspHttpResp = null;
    // Only an HTTP 200 answer with either TSP reply content type is parsed as TimeStampResp; any
    // other answer keeps the body as ASCII text with the status code.
    if ((connection.getContentType()!= null) &&
      ((connection.getContentType().indexOf(TspHttpConstants.CONTENT_TYPE_REPLY)!=-1) ||
    ( connection.getContentType().indexOf(TspHttpConstants.CONTENT_TYPE_RESPONSE)!=-1)) &&
      (connection.getResponseCode ()== HttpURLConnection.HTTP_OK) ) {

     tspHttpResp = new TspHttpResponse(new TimeStampResp(rawResponse));

    }
    else {
      tspHttpResp = new TspHttpResponse(connection.getResponseCode (),
          Util.toASCIIString(rawResponse));
    }

    return tspHttpResp;
  }


  /**
   * Constructs a TspHttpClient
   * @param url The address of the tsa server.
   */
  public TspHttpClient (URL url)throws IOException{

    // This is a static setting, so it turns on redirect following for every HttpURLConnection in
    // the JVM.
    HttpURLConnection.setFollowRedirects(true);

    connection = (HttpURLConnection)url.openConnection();
    connection.setDoOutput(true);
    connection.setDoInput(true);
    // Caching is turned off because every request and response is unique.
    connection.setUseCaches(false);
    connection.setDefaultUseCaches(false);
    connection.setRequestMethod("POST");
  }
}
