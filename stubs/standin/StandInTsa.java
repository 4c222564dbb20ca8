/*
 * Stand-in for a real time-stamp authority (TSA), which cannot be reached here. BouncyCastle's TSP
 * classes make its answers. It listens on 127.0.0.1 only, over HTTP, TCP and TLS.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import iaik.tsp.transport.http.TspHttpConstants;
import iaik.tsp.transport.tcpip.TspTcpIpConstants;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * A TSA that time-stamps every valid request with a fresh key and self-signed certificate.
 */
public class StandInTsa implements Closeable {

  /** The policy of its tokens, under the arc that ITU-T keeps for examples. */
  public static final String POLICY = "2.999.3161.1";

  private static final String NAME = "CN=Stand-in TSA";

  /** How long a connection may wait for a request. */
  private static final int READ_TIMEOUT_MILLIS = 10000;

  private final X509Certificate certificate;

  private final TimeStampResponseGenerator responses;

  private final AtomicLong serialNumbers = new AtomicLong();

  private final HttpServer http;

  private final ServerSocket tcp;

  private final ServerSocket tls;

  /**
   * Makes the key and certificate, writes the certificate (DER) to the file and starts listening.
   *
   * @param httpPort the HTTP port, 0 for any free one
   * @param tcpPort the TCP port, 0 for any free one
   * @param tlsPort the TLS port, 0 for any free one
   * @param certificateFile where the certificate is written
   * @exception Exception if the key, the certificate or a listener cannot be made
   */
  public StandInTsa(int httpPort, int tcpPort, int tlsPort, File certificateFile) throws Exception {
    KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    certificate = certificate(keys, NAME, true);
    Files.write(certificateFile.toPath(), certificate.getEncoded());

    TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
      new JcaSimpleSignerInfoGeneratorBuilder().build("SHA1withRSA", keys.getPrivate(), certificate),
      new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
      new ASN1ObjectIdentifier(POLICY));
    tokens.addCertificates(new JcaCertStore(List.of(certificate)));
    tokens.setAccuracySeconds(1);
    tokens.setAccuracyMillis(500);
    tokens.setOrdering(true);
    tokens.setTSA(new GeneralName(new X500Name(NAME)));
    responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);

    InetAddress loopback = InetAddress.getLoopbackAddress();
    http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
    http.createContext("/", this::answerHttp);
    http.start();
    tcp = new ServerSocket(tcpPort, 50, loopback);
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setKeyEntry("tsa", keys.getPrivate(), new char[0], new X509Certificate[] { certificate });
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keyStore, new char[0]);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keyManagers.getKeyManagers(), null, null);
    tls = context.getServerSocketFactory().createServerSocket(tlsPort, 50, loopback);
    for (ServerSocket server : new ServerSocket[] { tcp, tls }) {
      Thread thread = new Thread(() -> serveFrames(server), "stand-in TSA " + server.getLocalPort());
      thread.setDaemon(true);
      thread.start();
    }
  }

  /**
   * Makes a self-signed certificate for time-stamping: a critical extendedKeyUsage timeStamping,
   * and a SubjectKeyIdentifier if asked for.
   *
   * @param keys the key pair
   * @param subject the subject and issuer, such as "CN=Stand-in TSA"
   * @param subjectKeyIdentifier whether the certificate has a SubjectKeyIdentifier
   * @return the certificate
   * @exception GeneralSecurityException if the certificate cannot be made
   */
  public static X509Certificate certificate(KeyPair keys, String subject, boolean subjectKeyIdentifier)
      throws GeneralSecurityException {
    long now = System.currentTimeMillis();
    X500Name name = new X500Name(subject);
    try {
      X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
        new Date(now - 3600000L), new Date(now + 365L * 86400000L), name, keys.getPublic());
      builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
      if (subjectKeyIdentifier) {
        builder.addExtension(Extension.subjectKeyIdentifier, false,
          new JcaX509ExtensionUtils().createSubjectKeyIdentifier(keys.getPublic()));
      }
      return new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    } catch (IOException | OperatorException ex) {
      throw new GeneralSecurityException("Cannot make the certificate: " + ex.getMessage(), ex);
    }
  }

  /**
   * Returns the DER encoded TimeStampResp that answers the given request body.
   *
   * @param body the request body
   * @return a granted response, or a rejection that says why
   */
  byte[] answer(byte[] body) {
    try {
      TimeStampRequest request;
      try {
        request = new TimeStampRequest(body);
      } catch (IOException | RuntimeException ex) {
        return responses.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat,
          "the request is no TimeStampReq").getEncoded();
      }
      return responses.generate(request, BigInteger.valueOf(serialNumbers.incrementAndGet()), new Date()).getEncoded();
    } catch (TSPException | IOException ex) {
      throw new IllegalStateException("Cannot encode the response", ex);
    }
  }

  private void answerHttp(HttpExchange exchange) throws IOException {
    byte[] response = answer(exchange.getRequestBody().readAllBytes());
    exchange.getResponseHeaders().set("Content-Type", TspHttpConstants.CONTENT_TYPE_REPLY);
    exchange.sendResponseHeaders(200, response.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(response);
    }
  }

  /**
   * Answers one framed message on each connection: length (counting the type byte), type, body.
   */
  private void serveFrames(ServerSocket server) {
    while (!server.isClosed()) {
      try (Socket socket = server.accept()) {
        socket.setSoTimeout(READ_TIMEOUT_MILLIS);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int length = in.readInt();
        byte type = in.readByte();
        byte[] body = new byte[Math.max(length - 1, 0)];
        in.readFully(body);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        boolean request = (type == TspTcpIpConstants.TSA_MSG);
        byte[] answer = request ? answer(body)
          : ("unsupported message type " + type).getBytes(StandardCharsets.US_ASCII);
        out.writeInt(1 + answer.length);
        out.writeByte(request ? TspTcpIpConstants.FINAL_MSG_RESP : TspTcpIpConstants.ERROR_MSG_RESP);
        out.write(answer);
        out.flush();
      } catch (IOException | RuntimeException ex) {
        if (!server.isClosed()) {
          System.err.println("stand-in TSA: " + ex);
        }
      }
    }
  }

  /**
   * Returns the certificate that verifies its tokens.
   *
   * @return the certificate
   */
  public X509Certificate getCertificate() {
    return certificate;
  }

  /** @return the HTTP port */
  public int getHttpPort() {
    return http.getAddress().getPort();
  }

  /** @return the TCP port */
  public int getTcpPort() {
    return tcp.getLocalPort();
  }

  /** @return the TLS port */
  public int getTlsPort() {
    return tls.getLocalPort();
  }

  /**
   * Stops listening.
   */
  public void close() throws IOException {
    http.stop(0);
    tcp.close();
    tls.close();
  }

  /**
   * Starts the stand-in and runs until stopped.
   *
   * @param args the HTTP, TCP and TLS ports and the file to write the certificate to
   * @exception Exception if it cannot start
   */
  public static void main(String[] args) throws Exception {
    if (args.length != 4) {
      System.err.println("usage: StandInTsa <http port> <tcp port> <tls port> <certificate file>");
      System.exit(2);
    }
    StandInTsa tsa = new StandInTsa(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
      Integer.parseInt(args[2]), new File(args[3]));
    System.out.println("Stand-in TSA on 127.0.0.1: http://127.0.0.1:" + tsa.getHttpPort() + "/, tcp://127.0.0.1:"
      + tsa.getTcpPort() + ", tls://127.0.0.1:" + tsa.getTlsPort() + "; certificate in " + args[3]);
    Thread.currentThread().join();
  }
}
