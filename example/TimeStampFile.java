/*
 * Runs one RFC 3161 exchange from the command line. It reads a TSA address, a file and the TSA's
 * certificate. It then sends a SHA-1 imprint of the file with a random nonce over HTTP, plain TCP
 * or TLS, and checks the answer. main does every step in order. answer and usage pass errors to
 * fail, which prints and exits with status 1, so no failed check ever returns to main. The request
 * object is kept after sending because its imprint and nonce are compared with the token's.
 */
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ssl.SSLContext;
import iaik.tsp.MessageImprint;
import iaik.tsp.PKIStatus;
import iaik.tsp.TSTInfo;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.tsp.transport.http.TspHttpClient;
import iaik.tsp.transport.http.TspHttpResponse;
import iaik.tsp.transport.ssl.TspSSLClientSocket;
import iaik.tsp.transport.tcpip.TspClientSocket;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;

/**
 * Time-stamps a file: hashes it, asks the TSA at the given address for a token, prints the
 * response and checks the token against the request and the TSA's certificate.
 */
public class TimeStampFile {

  /**
   * Printed by usage. http may leave out the port, but tcp and tls may not, which the check after
   * parsing enforces.
   */
  private static final String USAGE =
    "usage: TimeStampFile <http://host:port/ | tcp://host:port | tls://host:port> <file> <TSA certificate file>";

  /**
   * Timeout given to the tcp and tls socket constructors; the HTTP client is created without one.
   */
  private static final int TIMEOUT_MILLIS = 10000;

  public static void main(String[] args) throws Exception {
    // Set to null only to satisfy definite assignment. The catch below calls usage, which exits,
    // so the later code never sees address or data null.
    URI address = null;
    byte[] data = null;
    X509Certificate certificate = null;
    try {
      address = new URI(args[0]);
      data = Files.readAllBytes(Paths.get(args[1]));
      try (InputStream in = Files.newInputStream(Paths.get(args[2]))) {
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
      }
    } catch (ArrayIndexOutOfBoundsException | URISyntaxException | IOException | CertificateException ex) {
      usage();
    }
    // An opaque URI has no host. A port of -1 means none was given, which only http accepts, since
    // a URL without a port uses the scheme's default.
    if ((address.getHost() == null) || (address.getScheme() == null)
        || (!address.getScheme().equals("http") && (address.getPort() < 0))) {
      usage();
    }

    TimeStampReq request = new TimeStampReq(
      new MessageImprint(AlgorithmID.sha1, MessageImprint.calculateHash(data, AlgorithmID.sha1)));
    // A random, non-negative nonce from 0 to 2^64 - 1 ties the response to this request; it is
    // compared with the token's nonce below.
    request.setNonce(new BigInteger(64, new SecureRandom()));
    // Asks the TSA to put its certificate in the token.
    request.setCertReq(true);

    TimeStampResp response = null;
    switch (address.getScheme()) {
      case "http":
        // An HTTP-level error is printed whole and ends the run before any TimeStampResp is read.
        TspHttpResponse httpResponse = new TspHttpClient(address.toURL()).sendRequest(request);
        if (httpResponse.isErrorResponse()) {
          fail(httpResponse.toString());
        }
        response = httpResponse.getTimeStampResp();
        break;
      case "tcp":
        try (TspClientSocket socket = new TspClientSocket(address.getHost(), address.getPort(), TIMEOUT_MILLIS)) {
          response = answer(socket.sendRequest(request));
        }
        break;
      case "tls":
        // An in-memory PKCS12 store holding only the TSA certificate. load(null, null) creates it
        // empty, which must happen before an entry can be set.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("tsa", certificate);
        // With that store as the only trust anchor, the TLS server is checked against the same
        // certificate that later verifies the token.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
        // No client key managers and the default random source; the JSSE context is then wrapped
        // in the library's SSLContext for the socket.
        context.init(null, trust.getTrustManagers(), null);
        try (TspSSLClientSocket socket = new TspSSLClientSocket(address.getHost(), address.getPort(), TIMEOUT_MILLIS,
               new SSLContext(context))) {
          response = answer(socket.sendRequest(request));
        }
        break;
      // Any other scheme exits here, so response is set on every path that reaches the print.
      default:
        usage();
    }
    System.out.println(response);

    // Only granted and granted-with-modifications carry a token; every other status stops here
    // before getTimeStampToken is called.
    int status = response.getPKIStatusInfo().getPKIStatus().getStatus();
    if ((status != PKIStatus.GRANTED) && (status != PKIStatus.GRANTED_WITH_MODS)) {
      fail("The TSA did not grant the time-stamp.");
    }
    TimeStampToken token = response.getTimeStampToken();
    TSTInfo info = token.getTSTInfo();
    // Binds the token to this file and this request: a token for other data, or a replayed answer,
    // has a different imprint or nonce.
    if (!request.getMessageImprint().equals(info.getMessageImprint()) || !request.getNonce().equals(info.getNonce())) {
      fail("The token's message imprint or nonce is not the request's.");
    }
    try {
      // Verifies with the certificate given on the command line, not with one taken from the
      // token.
      token.verifyTimeStampToken(certificate);
    } catch (TspVerificationException ex) {
      fail("The token does not verify with the TSA's certificate: " + ex.getMessage());
    }
    System.out.println("Token verified: " + args[1] + " existed at " + info.getGenTime() + ", signed by "
      + certificate.getSubjectX500Principal().getName());
  }

  /**
   * Shared by the tcp and tls branches, whose responses need the same error check.
   */
  private static TimeStampResp answer(TspTcpIpResponse response) {
    if (response.isErrorResponse()) {
      fail(response.toString());
    }
    return response.getTimeStampResp();
  }

  private static void usage() {
    fail(USAGE);
  }

  /**
   * Never returns. Callers rely on the exit, so they need no return or else branch after calling
   * it.
   */
  private static void fail(String message) {
    System.err.println(message);
    System.exit(1);
  }
}
