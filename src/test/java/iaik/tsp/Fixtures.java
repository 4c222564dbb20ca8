/*
 * Builds the shared test inputs. Two RSA key pairs and their certificates are made once, when the
 * class loads. Policy, data, serial and nonce are fixed values. Factory methods make imprints,
 * extensions, a TSA name, and fully populated TSTInfos and tokens. The factories return new
 * objects on each call, so tests may change them freely. unsignedToken and signedToken build on
 * fullTstInfo, which in turn uses imprint, tsaName and extensions.
 */
package iaik.tsp;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.x509.X509Extensions;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

import standin.Asn1Bridge;
import standin.StandInTsa;

/**
 * Keys, certificates and structures that the tests share. The keys and certificates are made
 * here, once for the test run.
 */
public final class Fixtures {

  public static final ObjectID POLICY = new ObjectID("2.999.3161.7", "test policy");

  /**
   * The message whose SHA-1 hash imprint() computes and the tests compare against.
   */
  public static final byte[] DATA = "the data to time-stamp".getBytes(StandardCharsets.UTF_8);

  /**
   * Wider than a long, so serial numbers have to go through BigInteger end to end.
   */
  public static final BigInteger SERIAL = new BigInteger("123456789012345678901234567890");

  public static final BigInteger NONCE = BigInteger.valueOf(0x1234567890L);

  /** The TSA's key and its certificate, with a SubjectKeyIdentifier. */
  public static final KeyPair TSA_KEYS;
  public static final X509Certificate TSA_CERTIFICATE;

  /** Another key and a certificate without a SubjectKeyIdentifier. */
  public static final KeyPair OTHER_KEYS;
  public static final X509Certificate OTHER_CERTIFICATE;

  static {
    // One generator makes both 2048-bit pairs. The boolean passed to StandInTsa.certificate
    // matches the field comments: a SubjectKeyIdentifier for the TSA, none for the other. The
    // subject-key signing tests depend on that difference.
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      TSA_KEYS = generator.generateKeyPair();
      TSA_CERTIFICATE = StandInTsa.certificate(TSA_KEYS, "CN=Test TSA, O=Tests", true);
      OTHER_KEYS = generator.generateKeyPair();
      OTHER_CERTIFICATE = StandInTsa.certificate(OTHER_KEYS, "CN=Other", false);
    } catch (Exception ex) {
      // Any failure makes class initialisation fail, and with it every test that touches Fixtures.
      throw new ExceptionInInitializerError(ex);
    }
  }

  private Fixtures() {
  }

  public static MessageImprint imprint() throws Exception {
    // Recomputed on each call, so callers get equal but distinct imprints.
    return new MessageImprint(AlgorithmID.sha1, MessageImprint.calculateHash(DATA, AlgorithmID.sha1));
  }

  /** A list of one non-critical extension. */
  public static X509Extensions extensions() throws Exception {
    // auditIdentity serves only as a recognisable non-critical extension carrying three bytes.
    Extension extension = new Extension(Extension.auditIdentity, false, new DEROctetString(new byte[] { 1, 2, 3 }));
    return new X509Extensions(Asn1Bridge.fromBc(new Extensions(extension)));
  }

  public static GeneralName tsaName() throws Exception {
    // A directory name with the same DN as the TSA certificate's subject, built through
    // BouncyCastle and then converted.
    ASN1Encodable name = new org.bouncycastle.asn1.x509.GeneralName(new X500Name("CN=Test TSA, O=Tests"));
    return new GeneralName(Asn1Bridge.fromBc(name));
  }

  /** A TSTInfo with every optional field set. */
  public static TSTInfo fullTstInfo() throws Exception {
    // genTime is the current time, so two calls give different TSTInfos. The response tests read
    // back accuracy 2 s, 250 ms, 7 µs and ordering true.
    TSTInfo tstInfo = new TSTInfo(POLICY, imprint(), SERIAL, new Date());
    Accuracy accuracy = new Accuracy();
    accuracy.setSeconds(2);
    accuracy.setMillis(250);
    accuracy.setMicros(7);
    tstInfo.setAccuracy(accuracy);
    tstInfo.setOrdering(true);
    tstInfo.setNonce(NONCE);
    tstInfo.setTsa(tsaName());
    tstInfo.setExtensions(extensions());
    return tstInfo;
  }

  /** A full TSTInfo signed with the TSA's key, carrying the TSA's certificate. */
  public static TimeStampToken signedToken() throws Exception {
    TimeStampToken token = unsignedToken();
    token.signTimeStampToken();
    return token;
  }

  public static TimeStampToken unsignedToken() throws Exception {
    // Everything needed for signing is set except the signature itself, so tests can pick the sign
    // overload.
    TimeStampToken token = new TimeStampToken(fullTstInfo());
    token.setPrivateKey(TSA_KEYS.getPrivate());
    token.setSigningCertificate(TSA_CERTIFICATE);
    token.setCertificates(new X509Certificate[] { TSA_CERTIFICATE });
    return token;
  }
}
