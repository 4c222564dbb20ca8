/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.x509;

import iaik.asn1.ASN1Object;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.util.encoders.Hex;

import standin.Asn1Bridge;

/**
 * A list of X.509 extensions (Extensions ::= SEQUENCE OF Extension).
 */
public class X509Extensions {

  private final Extensions extensions;

  /**
   * Reads a list of extensions.
   *
   * @param object the Extensions SEQUENCE
   * @exception X509ExtensionException if the object is no list of extensions
   */
  public X509Extensions(ASN1Object object) throws X509ExtensionException {
    try {
      extensions = Extensions.getInstance(Asn1Bridge.toBc(object));
    } catch (IllegalArgumentException ex) {
      throw new X509ExtensionException("No Extensions: " + ex.getMessage());
    }
  }

  /**
   * Encodes the extensions.
   *
   * @return the Extensions SEQUENCE
   * @exception X509ExtensionException never for extensions read by the constructor
   */
  public ASN1Object toASN1Object() throws X509ExtensionException {
    return Asn1Bridge.fromBc(extensions);
  }

  public String toString() {
    StringBuilder text = new StringBuilder();
    for (ASN1ObjectIdentifier oid : extensions.getExtensionOIDs()) {
      Extension extension = extensions.getExtension(oid);
      text.append(oid.getId()).append(extension.isCritical() ? " (critical): " : ": ")
          .append(Hex.toHexString(extension.getExtnValue().getOctets())).append('\n');
    }
    return text.toString();
  }
}
