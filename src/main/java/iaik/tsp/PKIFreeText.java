package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;

import java.util.Vector;

/**
 * Definition of the free text of a Time Stamp Response. The text itself is
 * coded as an <code>(UTF8String)</code> in this implementation. The <code>PKIFreeText</code>
 * is encoded as a UTF8String <code>SEQUENCE OF</code> value.
 * <pre>
 *
 *    PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 *
 * </pre>
 *
 * This class is not thread save.
 *
 *
 */
public class PKIFreeText {
   /**
    * Free Text information of the Time Stamp Response.
    */
   private Vector texts;

   /**
    * The minimum number of elements allowed in the free text. This is: 1.
    */
   private static final int MIN_ELEMENTS = 1;

   /**
    * Parses the free text information of the Time Stamp Response (TSR). This
    * method expects an <code> SEQUENCE SIZE (1..MAX) OF UTF8String</code> otherwise it fails.
    *
    * @param asn1
    *         The <code>ASN1Object</code> as found in
    *                  the parsed Time Stamp Response (TSR).
    *
    * @exception CodingException
    *            If the parsed <code>SEQUENCE SIZE (1..MAX) OF UTF8String</code>
    *                     was not an instance <code>SEQUENCE SIZE (1..MAX) OF UTF8String</code>
    *                     or did not match the free text pattern.
    * @see iaik.asn1.SEQUENCE
    * &nbsp;
    * @see iaik.asn1.ASN1Type
    */
   private void parse(ASN1Object asn1)
      throws CodingException {

      // The SEQUENCE check guards the cast below.
      if (!asn1.isA(ASN.SEQUENCE))
         throw new CodingException("No PKIFreeText!");

      // get the ASN1Type
      SEQUENCE freetext = (SEQUENCE) asn1;

      // check for the correct size of this object
      int elementsNumber = freetext.countComponents();
      // SIZE (1..MAX) requires at least one element, so an empty SEQUENCE is rejected.
      if (elementsNumber < MIN_ELEMENTS)
         throw new CodingException("To few elements.");

      UTF8String a_text = null;
      ASN1Object a_type = null;
      // fill the free text array
      for (int i = 0; i < elementsNumber; i++) {
         a_type = freetext.getComponentAt(i);
         // Every element must be a UTF8String. A single element of another string type fails the
         // whole free text.
         if (!a_type.isA(iaik.asn1.ASN.UTF8String))
            throw new CodingException("No UTF8String in PKIFreeText!");
         a_text = (UTF8String) a_type;
         // Texts are appended in SEQUENCE order, so index i here matches the getStringAt index.
         this.texts.addElement((String) a_text.getValue());

      }
   }

   /**
    * Returns a <code> String</code> representation of this PKIFreeText.
    *
    * @return The <code> String </code> version of this PKIFreeText.
    */
   public String toString() {
      StringBuffer stringRep = new StringBuffer();

      stringRep.append("<PKIFreeText>\n");
      for (int i = 0; i < this.texts.size(); i++) {
         stringRep.append("\t[" + String.valueOf(i) + "] " + this.texts.elementAt(i) + "\n");
      }
      stringRep.append("</PKIFreeText>");

      return stringRep.toString();
   }

   /**
    * Get a String at a specified index given as the fist parameter. The index
    * must be within the bounds of this PKIFreeText.
    *
    * @param index
    *           The index of the String within this PKIFreeText.
    * @exception ArrayIndexOutOfBoundsException
    *            If the index is out of bounds.
    */
   public String getStringAt(int index)
      throws ArrayIndexOutOfBoundsException {
      // Vector.elementAt throws for a negative index or one that is not below getSize().
      return (String) this.texts.elementAt(index);
   }


   /**
    * Get the amount of String elements within this PKIFreeText.
    *
    * @return The amount of texts within this PKIFreeText.
    */
   public int getSize() {
      return this.texts.size();
   }

   /**
    * Set the text information at the given position. The index <code> i </code> has
    * to be within the number of available texts.
    *
    * @param text
    *           The text information to be added at the given index.
    * @param i
    *           The index of the text within this PKIFreeText.
    * @exception ArrayIndexOutOfBoundsException
    *            If the index is out of bounds.
    */
   public void setStringAt(String text, int i)
      throws ArrayIndexOutOfBoundsException {
      // setElementAt only replaces an existing entry. The index must be below getSize(), so this
      // method cannot append.
      this.texts.setElementAt(text, i);
   }

   /**
    * Add the given String to the texts. Hence this PKIFreeText must contain at least
    * one text, this methods allows to add additional Strings, for instance if the
    * ortiginal text does not fit into the reserved space.
    *
    * @param text
    *           The text information to be appended.
    */
   public void addString(String text) {
      // There is no null check here, unlike the String constructor.
      this.texts.addElement(text);
   }

   /**
    * Encode this PKIFreeText.
    *
    * @return The ASN.1 representation of this PKIFreeText.
    */
   public ASN1Object toASN1Object() {
      // create a freetext which encodes into: SEQUENCE SIZE (1..MAX) OF UTF8String
      SEQUENCE freetext = new SEQUENCE();

      // Order is kept. No method removes texts, and both constructors leave at least one, so the
      // encoded SEQUENCE always meets SIZE (1..MAX).
      for(int i=0; i< this.texts.size(); i++) {
         freetext.addComponent(new UTF8String((String)this.texts.elementAt(i)));
      }

      return freetext;
   }

   /**
    * Get the DER encoded version of this PKIFreeText.
    *
    * @return The DER encoded PKIFreeText.
    */
   public byte[] getEncoded() {
      return DerCoder.encode(this.toASN1Object());
   }

   /**
    * Creates a new PKIFreeText by parsing the given <code> ASN1Object</code>.
    *
    * @param parsed_object
    *           The parsed PKIFreeText.
    * @exception CodingException
    *            If the parsed <code> ASN1Object</code> was not an instance of
    *                     <code>SEQUENCE</code> or did not match the PKIFreeText pattern.
    *                     This could either be a wrong number of String within this
    *                     PKIFreeText object, or a <code> ASN1Object</code> which can not
    *                     be converted into a String.
    * @see iaik.asn1.ASN1
    * @see iaik.asn1.ASN1Type
    * @see iaik.asn1.SEQUENCE
    */
   public PKIFreeText(ASN1Object parsed_object)
      throws CodingException {

      // The Vector must exist before parse, which appends into it.
      this.texts = new Vector();
      this.parse(parsed_object);
   }

   /**
    * Creates a new PKIFreeText from an initial text. The resulting PKIFreeText
    * is already usable to represent a valid PKIFreeText.
    *
    * &nbsp;
    * @param initial_text The initial text for the PKIFreeText.
    *                     Afterwards, the number of components within this free text can be increased
    *                     by calling the <code>addString()</code> method.
    * &nbsp;
    * @exception NullPointerException If the given parameter is <code>null</code>.
    * &nbsp;
    * @see #addString
    * @see iaik.asn1.UTF8String
    */
   public PKIFreeText(String initial_text)
      throws NullPointerException {

      // A null initial text is refused so the single element always holds a String.
      if (initial_text == null)
         throw new NullPointerException("Argument \"text\" must not be null");

      this.texts = new Vector();

      this.texts.addElement(initial_text);
   }
}
