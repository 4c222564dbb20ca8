/*
 * Part of the stand-ins in stubs/ for the packages of the library's maker: it joins their ASN.1
 * values to BouncyCastle's through the DER encoding, which is all that both sides share.
 */
package standin;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Converts between the stand-in ASN.1 values and BouncyCastle's.
 */
public final class Asn1Bridge {

  private Asn1Bridge() {
  }

  /**
   * Returns the value as BouncyCastle's ASN.1 object.
   *
   * @param object a stand-in ASN.1 value
   * @return the same value for BouncyCastle
   */
  public static ASN1Primitive toBc(ASN1Object object) {
    try {
      return ASN1Primitive.fromByteArray(DerCoder.encode(object));
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Returns one of BouncyCastle's ASN.1 objects as a stand-in ASN.1 value.
   *
   * @param object BouncyCastle's ASN.1 object
   * @return the same value as a stand-in value
   */
  public static ASN1Object fromBc(ASN1Encodable object) {
    try {
      return DerCoder.decode(object.toASN1Primitive().getEncoded(ASN1Encoding.DER));
    } catch (IOException | CodingException ex) {
      throw new IllegalStateException("BouncyCastle's own encoding does not decode", ex);
    }
  }
}
