/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

import standin.Asn1Bridge;

/**
 * An algorithm identifier (AlgorithmIdentifier of X.509).
 */
public class AlgorithmID {

  /** SHA-1, without parameters. */
  public static final AlgorithmID sha1 = new AlgorithmID(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));

  private final AlgorithmIdentifier algorithm;

  private AlgorithmID(AlgorithmIdentifier algorithm) {
    this.algorithm = algorithm;
  }

  /**
   * Reads an AlgorithmIdentifier.
   *
   * @param object the AlgorithmIdentifier SEQUENCE
   * @exception CodingException if the object is no AlgorithmIdentifier
   */
  public AlgorithmID(ASN1Object object) throws CodingException {
    try {
      algorithm = AlgorithmIdentifier.getInstance(Asn1Bridge.toBc(object));
    } catch (IllegalArgumentException ex) {
      throw new CodingException("No AlgorithmIdentifier: " + ex.getMessage());
    }
  }

  /**
   * Returns the AlgorithmIdentifier.
   *
   * @return the AlgorithmIdentifier SEQUENCE
   */
  public ASN1Object toASN1Object() {
    return Asn1Bridge.fromBc(algorithm);
  }

  /**
   * Returns the algorithm's name as the JCA knows it, such as "SHA1" or "SHA256WITHRSA".
   *
   * @return the name
   */
  public String getName() {
    return new DefaultAlgorithmNameFinder().getAlgorithmName(algorithm);
  }

  public boolean equals(Object obj) {
    return (obj instanceof AlgorithmID) && algorithm.equals(((AlgorithmID) obj).algorithm);
  }

  public int hashCode() {
    return algorithm.hashCode();
  }

  public String toString() {
    return getName();
  }
}
