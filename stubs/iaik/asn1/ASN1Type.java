/*
 * Stand-in for the type of the same name that the library's maker ships; it is not that type.
 */
package iaik.asn1;

/**
 * The type of an ASN.1 value, identified by its tag number.
 */
public interface ASN1Type {

  /**
   * Returns the tag number: the universal tag of a type, or the number of a context-specific tag.
   *
   * @return the tag number
   */
  int getTag();
}
