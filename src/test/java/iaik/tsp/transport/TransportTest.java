/*
 * Tests the time-stamp clients over HTTP, raw TCP and TLS against one StandInTsa that is shared by
 * all tests, plus their error paths, using a local HttpServer and in-memory TCP frames. startTsa
 * must run first: it creates the TSA and reads the certificate that the TSA writes, and both later
 * serve as shared static state. Each success test builds a request with request(), sends it, and
 * checks the reply with assertGranted. stopTsa closes the TSA after the last test.
 */
package iaik.tsp.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import iaik.asn1.structures.AlgorithmID;
import iaik.tsp.MessageImprint;
import iaik.tsp.PKIFailureInfo;
import iaik.tsp.PKIStatus;
import iaik.tsp.PKIStatusInfo;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.tsp.TimeStampToken;
import iaik.tsp.transport.http.TspHttpClient;
import iaik.tsp.transport.http.TspHttpResponse;
import iaik.tsp.transport.ssl.TspSSLClientSocket;
import iaik.tsp.transport.tcpip.TspClientSocket;
import iaik.tsp.transport.tcpip.TspTcpIpConstants;
import iaik.tsp.transport.tcpip.TspTcpIpFormatException;
import iaik.tsp.transport.tcpip.TspTcpIpProtocol;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInTsa;

/**
 * Jobs 6 to 8: the clients over HTTP, TCP and TLS against the stand-in TSA, and their error paths.
 */
class TransportTest {

  private static final String HOST = "127.0.0.1";

  /**
   * Timeout given to both socket clients, so that an unanswered connection cannot stall the test
   * run.
   */
  private static final int TIMEOUT_MILLIS = 10000;

  @TempDir
  static File folder;

  private static StandInTsa tsa;

  /** The TSA's certificate, read from the file that the stand-in writes. */
  private static X509Certificate certificate;

  @BeforeAll
  static void startTsa() throws Exception {
    File file = new File(folder, "tsa.der");
    // The TSA writes its DER certificate to this file while being constructed, so the file can be
    // read on the next line.
    tsa = new StandInTsa(0, 0, 0, file);
    try (InputStream in = new FileInputStream(file)) {
      certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
  }

  @AfterAll
  static void stopTsa() throws Exception {
    tsa.close();
  }

  private static TimeStampReq request(byte[] hash) {
    TimeStampReq request = new TimeStampReq(new MessageImprint(AlgorithmID.sha1, hash));
    // The nonce is derived from the hash length: a 20-byte SHA-1 hash gives 20*1000+7 = 20007, and
    // the 5-byte hash gives 5007. The long arithmetic keeps the product from overflowing an int.
    request.setNonce(BigInteger.valueOf(hash.length * 1000L + 7));
    // Asking for the certificate makes the token carry it, which assertGranted compares against
    // the certificate read from the file.
    request.setCertReq(true);
    return request;
  }

  private static TimeStampReq request() throws Exception {
    // A SHA-1 digest of fixed text, so every success test sends a well-formed 20-byte imprint.
    return request(MessageImprint.calculateHash("transported".getBytes(StandardCharsets.UTF_8), AlgorithmID.sha1));
  }

  /** Checks a granted response to the request and verifies its token with the certificate. */
  private static void assertGranted(TimeStampReq request, TimeStampResp response) throws Exception {
    assertEquals(PKIStatus.GRANTED, response.getPKIStatusInfo().getPKIStatus().getStatus());
    TimeStampToken token = response.getTimeStampToken();
    // An echoed nonce and imprint show that the token answers this request and not some other one.
    assertEquals(request.getNonce(), token.getTSTInfo().getNonce());
    assertEquals(request.getMessageImprint(), token.getTSTInfo().getMessageImprint());
    assertEquals(certificate, token.getSigningCertificate());
    token.verifyTimeStampToken(certificate);
  }

  @Test
  void httpClientGetsAGrantedResponse() throws Exception {
    TimeStampReq request = request();
    // The port comes from the running TSA, so it is not hard-coded.
    TspHttpResponse response = new TspHttpClient(new URL("http://" + HOST + ":" + tsa.getHttpPort() + "/")).sendRequest(request);
    assertFalse(response.isErrorResponse());
    assertGranted(request, response.getTimeStampResp());
  }

  @Test
  void tcpClientGetsAGrantedResponse() throws Exception {
    TimeStampReq request = request();
    try (TspClientSocket socket = new TspClientSocket(HOST, tsa.getTcpPort(), TIMEOUT_MILLIS)) {
      TspTcpIpResponse response = socket.sendRequest(request);
      assertFalse(response.isErrorResponse());
      assertGranted(request, response.getTimeStampResp());
    }
  }

  @Test
  void tlsClientGetsAGrantedResponse() throws Exception {
    KeyStore trusted = KeyStore.getInstance("PKCS12");
    // Loading with nulls creates an empty in-memory keystore; without the load,
    // setCertificateEntry would fail because the store is uninitialised.
    trusted.load(null, null);
    trusted.setCertificateEntry("tsa", certificate);
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // The only trust anchor is the TSA certificate, so the TLS handshake relies on that
    // certificate and not on the platform's default trust store.
    trust.init(trusted);
    SSLContext context = SSLContext.getInstance("TLS");
    // Null key managers mean the client offers no certificate of its own.
    context.init(null, trust.getTrustManagers(), null);

    TimeStampReq request = request();
    try (TspSSLClientSocket socket = new TspSSLClientSocket(HOST, tsa.getTlsPort(), TIMEOUT_MILLIS,
           new iaik.security.ssl.SSLContext(context))) {
      assertGranted(request, socket.sendRequest(request).getTimeStampResp());
    }
  }

  @Test
  void rejectionCarriesStatusAndFailureInfo() throws Exception {
    TspHttpResponse response = new TspHttpClient(new URL("http://" + HOST + ":" + tsa.getHttpPort() + "/"))
      .sendRequest(request(new byte[5]));
    PKIStatusInfo status = response.getTimeStampResp().getPKIStatusInfo();
    assertEquals(PKIStatus.REJECTION, status.getPKIStatus().getStatus());
    assertEquals(PKIFailureInfo.BAD_DATA_FORMAT, status.getPKIFailureInfo().getFailureInfo());
    assertNull(response.getTimeStampResp().getTimeStampToken());
  }

  @Test
  void httpAnswerThatIsNoTimeStampReplyGivesAnErrorResponse() throws Exception {
    // Port 0 on loopback lets the system pick a free port, which is read back through getAddress.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      byte[] text = "busy".getBytes(StandardCharsets.US_ASCII);
      exchange.getResponseHeaders().set("Content-Type", "text/plain");
      // A non-TSP content type and status 503 with a known body length, so that the client takes
      // its error path.
      exchange.sendResponseHeaders(503, text.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(text);
      }
    });
    server.start();
    try {
      TspHttpResponse response = new TspHttpClient(new URL("http://" + HOST + ":" + server.getAddress().getPort() + "/"))
        .sendRequest(request());
      assertTrue(response.isErrorResponse());
      assertEquals(503, response.getHttpCode());
      assertEquals("busy", response.getErrorMsg());
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }

  /** A frame as the TCP protocol sends it: the length counting the type byte, the type, the body. */
  private static InputStream frame(byte type, byte[] body) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // For "no time source" the body is 14 bytes, so the length field is 15.
    out.writeInt(1 + body.length);
    out.writeByte(type);
    out.write(body);
    return new ByteArrayInputStream(bytes.toByteArray());
  }

  @Test
  void errorFrameGivesItsTextAndAnUnknownFrameTypeIsRejected() throws Exception {
    // The protocol runs on in-memory streams: the request goes to a discarded buffer and the reply
    // is read from the prepared frame, so no socket is needed.
    TspTcpIpResponse error = new TspTcpIpProtocol().sendRequest(request(), new ByteArrayOutputStream(),
      frame(TspTcpIpConstants.ERROR_MSG_RESP, "no time source".getBytes(StandardCharsets.US_ASCII)));
    assertTrue(error.isErrorResponse());
    assertEquals("no time source", error.getErrorMsg());

    // A poll-response frame in answer to a request is not accepted as a reply, and it surfaces as
    // a format exception.
    assertThrows(TspTcpIpFormatException.class, () -> new TspTcpIpProtocol().sendRequest(request(),
      new ByteArrayOutputStream(), frame(TspTcpIpConstants.POLL_RESP, new byte[0])));
  }
}
