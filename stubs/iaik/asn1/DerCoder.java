/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Exception;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * DER encoding and decoding, done by BouncyCastle.
 */
public final class DerCoder {

  private DerCoder() {
  }

  /**
   * DER-encodes a value.
   *
   * @param object the value
   * @return the DER encoding
   */
  public static byte[] encode(ASN1Object object) {
    try {
      return object.toPrimitive().getEncoded(ASN1Encoding.DER);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Decodes one DER or BER encoded value that fills the whole array.
   *
   * @param encoding the encoding
   * @return the value
   * @exception CodingException if the bytes are no such encoding
   */
  public static ASN1Object decode(byte[] encoding) throws CodingException {
    try {
      return toObject(ASN1Primitive.fromByteArray(encoding));
    } catch (IOException | RuntimeException ex) {
      throw new CodingException("Not an ASN.1 encoding: " + ex.getMessage());
    }
  }

  /**
   * Reads one DER or BER encoded value from a stream.
   *
   * @param in the stream
   * @return the value
   * @exception CodingException if the bytes read are no such encoding
   * @exception IOException if reading fails
   */
  public static ASN1Object decode(InputStream in) throws CodingException, IOException {
    try {
      return toObject(new ASN1InputStream(in).readObject());
    } catch (ASN1Exception | RuntimeException ex) {
      throw new CodingException("Not an ASN.1 encoding: " + ex.getMessage());
    }
  }

  private static ASN1Object toObject(ASN1Primitive primitive) throws CodingException {
    if (primitive == null) {
      throw new CodingException("No ASN.1 value");
    }
    return ASN1Object.fromPrimitive(primitive);
  }
}
