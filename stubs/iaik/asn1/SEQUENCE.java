/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

/**
 * ASN.1 SEQUENCE: an ordered list of components.
 */
public class SEQUENCE extends ASN1Object {

  private final List<ASN1Object> components = new ArrayList<>();

  /**
   * Creates an empty SEQUENCE.
   */
  public SEQUENCE() {
    super(ASN.SEQUENCE);
  }

  /**
   * Appends a component.
   *
   * @param component the component to append
   */
  public void addComponent(ASN1Object component) {
    components.add(component);
  }

  /**
   * Returns the number of components.
   *
   * @return the number of components
   */
  public int countComponents() {
    return components.size();
  }

  /**
   * Returns the component at the given index.
   *
   * @param index the index, from 0
   * @return the component
   */
  public ASN1Object getComponentAt(int index) {
    return components.get(index);
  }

  /**
   * Returns the components as an array.
   */
  public Object getValue() {
    return components.toArray(new ASN1Object[0]);
  }

  ASN1Primitive toPrimitive() {
    ASN1Encodable[] elements = new ASN1Encodable[components.size()];
    for (int i = 0; i < elements.length; i++) {
      elements[i] = components.get(i).toPrimitive();
    }
    return new DERSequence(elements);
  }
}
