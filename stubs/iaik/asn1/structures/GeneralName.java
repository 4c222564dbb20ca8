/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import standin.Asn1Bridge;

/**
 * A GeneralName of X.509, such as a directory name or a URI.
 */
public class GeneralName {

  private final org.bouncycastle.asn1.x509.GeneralName name;

  /**
   * Reads a GeneralName.
   *
   * @param object the tagged GeneralName
   * @exception CodingException if the object is no GeneralName
   */
  public GeneralName(ASN1Object object) throws CodingException {
    try {
      name = org.bouncycastle.asn1.x509.GeneralName.getInstance(Asn1Bridge.toBc(object));
    } catch (IllegalArgumentException ex) {
      throw new CodingException("No GeneralName: " + ex.getMessage());
    }
  }

  /**
   * Encodes the GeneralName.
   *
   * @return the tagged GeneralName
   * @exception CodingException never for a name read by the constructor
   */
  public ASN1Object toASN1Object() throws CodingException {
    return Asn1Bridge.fromBc(name);
  }

  public String toString() {
    return name.getName().toString();
  }
}
