/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.utils;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;

import org.bouncycastle.util.encoders.Hex;

/**
 * Conversions of bytes and certificates.
 */
public final class Util {

  private Util() {
  }

  /**
   * Returns the bytes in hexadecimal, such as "3a:0f:c1".
   *
   * @param bytes the bytes
   * @return the hexadecimal text
   */
  public static String toString(byte[] bytes) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < bytes.length; i++) {
      text.append(i == 0 ? "" : ":").append(Hex.toHexString(bytes, i, 1));
    }
    return text.toString();
  }

  /**
   * Returns the bytes read as ASCII text.
   *
   * @param bytes the bytes
   * @return the text
   */
  public static String toASCIIString(byte[] bytes) {
    return new String(bytes, StandardCharsets.US_ASCII);
  }

  /**
   * Returns the certificates as certificates of this library.
   *
   * @param chain the certificates
   * @return the same certificates, in the same order
   * @exception CertificateException if a certificate cannot be read again
   */
  public static iaik.x509.X509Certificate[] convertCertificateChain(java.security.cert.X509Certificate[] chain)
      throws CertificateException {
    iaik.x509.X509Certificate[] converted = new iaik.x509.X509Certificate[chain.length];
    for (int i = 0; i < chain.length; i++) {
      converted[i] = (chain[i] instanceof iaik.x509.X509Certificate)
        ? (iaik.x509.X509Certificate) chain[i] : new iaik.x509.X509Certificate(chain[i].getEncoded());
    }
    return converted;
  }
}
