package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * Accuracy according to RFC 3161. Note that addition and subtraction of
 * accuracy information is not implemented. This class ignores missing intermediate
 * fields, i.e. when only Micros are given the serialized DER coded object includes
 * an Accuracy SEQUENCE with Seconds, <B> not </B> Millis.
 * <pre>
 *
 *    accuracy ::= SEQUENCE {
 *                         seconds        INTEGER           OPTIONAL,
 *                         millis     [0] INTEGER  (1..999) OPTIONAL,
 *                         micros     [1] INTEGER  (1..999) OPTIONAL  }
 *
 * </pre>
 *
 * This class is not thread save.
 *
 *
 */
public class Accuracy {

   /**
    * The number of microseconds.
    */
   private int micros;

   /**
    * The number of milliseconds.
    */
   private int millis;

   /**
    * The number of seconds.
    */
   private int seconds;

   /**
    * The maximum number of components. This is: 3.
    */
   private static final int MAX_COMPONENTS = 3;

   /**
    * The minimum number of seconds. This is: 0.
    */
   private static final int MIN_SECONDS = 0;

   /**
    * Whether the millis are implicitly tagged.
    */
   private static final boolean IMPLICIT_MILLIS = true;

   /**
    * Whether the micros are implicitly tagged.
    */
   private static final boolean IMPLICIT_MICROS = true;


   /**
    * The minimum number of milliseconds. This is: 1.
    */
   private static final int MIN_MILLIS = 1;

   /**
    * Tag of the millis.
    */
   private static final int MILLIS_TAG = 0;

   /**
    * The maximum number of milliseconds. This is: 999.
    */
   private static final int MAX_MILLIS = 999;

   /**
    * The minimum number of microseconds. This is: 1.
    */
   private static final int MIN_MICROS = 1;

   /**
    * The maximum number of microseconds. This is: 999.
    */
   private static final int MAX_MICROS = 999;

   /**
    * Tag of the micros.
    */
   private static final int MICROS_TAG = 1;

   /**
    * Default start value of the micro seconds. This is: 0.
    */
   private static final int DEFAULT_MICROS = 0;

   /**
    * This method tries to parse the given <code> ASN1Object </code> into a
    * valid Accuracy.
    *
    * @param asn1
    *         The <code> ASN1Object </code> found in the parsed Time Stamp Response
    *         (TSR).
    * @exception CodingException
    *            If the parsed object is not a SEQUENCE or does not
    *            match the Accuracy pattern.
    * &nbsp;
    * @see iaik.asn1.ASN1Object
    * &nbsp;
    * @see iaik.asn1.ASN1Type
    */
   private void parse(ASN1Object asn1) throws CodingException {
      // Only a SEQUENCE is accepted, and the type is checked before any field is touched.
      if (!asn1.isA(ASN.SEQUENCE)) {
         throw new CodingException("No Accuracy!");
      }
      SEQUENCE accuracy = (SEQUENCE) asn1;

      // The SEQUENCE may hold at most three components, since seconds, millis and micros can each
      // appear once.
      if (accuracy.countComponents() < 0) {
         throw new CodingException("Too few elements.");
      } else if (accuracy.countComponents() > MAX_COMPONENTS) {
         throw new CodingException("Too many elements.");
      }

      // parse the SEQUENCE
      int i = 0;

      // An empty SEQUENCE is valid here and leaves seconds, millis and micros at zero, which is
      // the value the encoder treats as absent for millis and micros.
      if (i == accuracy.countComponents()) {
         return;
      }

      // Seconds is the only untagged field. An INTEGER at position 0 is therefore taken as
      // seconds. Otherwise the position stays at 0 and the tagged fields are tried.
      if (accuracy.getComponentAt(i).isA(ASN.INTEGER)) {
         INTEGER er = (INTEGER) accuracy.getComponentAt(i);

         int seconds = ((BigInteger) er.getValue()).intValue();
         try {
            // A range failure is turned into a CodingException, so callers of the parsing
            // constructor see only the one checked exception type.
            this.checkRangeOfSeconds(seconds);
         } catch (IllegalArgumentException ex) {
            throw new CodingException("Wrong seconds format");
         }

         this.seconds = seconds;
         i++;

         if (i == accuracy.countComponents()) {
            return;
         }
      }

      // A context-specific element here may be millis [0] or micros [1]. Only tag 0 is consumed in
      // this block. Tag 1 falls through to the next block with the position unchanged.
      if (accuracy.getComponentAt(i).isA(ASN.CON_SPEC)) {
         CON_SPEC er = (CON_SPEC) accuracy.getComponentAt(i);

         // With implicit tagging the encoding carries [n] in place of the INTEGER tag. The content
         // must be reinterpreted as INTEGER before getValue can be cast to INTEGER.
         if (er.isImplicitlyTagged()) {
            er.forceImplicitlyTagged(ASN.INTEGER);
         }

         ASN1Type type = er.getAsnType();
         if (type.getTag() == Accuracy.MILLIS_TAG) {
            int millis = ((BigInteger) ((INTEGER) er.getValue()).getValue()).intValue();

            try {
               this.checkRangeOfMillis(millis);
            } catch (IllegalArgumentException ex) {
               throw new CodingException("Wrong millis format");
            }

            this.millis = millis;
            i++;

            if (i == accuracy.countComponents()) {
               return;
            }
         }
      }

      // Whatever remains at this position must be micros with tag 1. A second millis, or any other
      // tag, is rejected.
      if (accuracy.getComponentAt(i).isA(ASN.CON_SPEC)) {
         CON_SPEC er = (CON_SPEC) accuracy.getComponentAt(i);

         if (er.isImplicitlyTagged()) {
            er.forceImplicitlyTagged(ASN.INTEGER);
         }

         ASN1Type type = er.getAsnType();
         if (type.getTag() != Accuracy.MICROS_TAG) {
            throw new CodingException("Wrong millis tag " + type.getTag());
         } else {
            int micros = ((BigInteger) ((INTEGER) er.getValue()).getValue()).intValue();

            try {
               this.checkRangeOfMicros(micros);
            } catch (IllegalArgumentException ex) {
               throw new CodingException("Wrong micros format");
            }

            this.micros = micros;
            i++;
         }
      }
      // Any component left unconsumed makes the whole Accuracy invalid. Examples are a seconds
      // INTEGER after millis, or an element that is neither INTEGER nor context-specific.
      if (i != accuracy.countComponents()) {
         throw new CodingException("No Accuracy!");
      }
   }

   /**
    * Determine whether the given number of microseconds is allowed in a Time Stamp Response.
    *
    * @param number_of_micros
    *         The given number of microseconds.
    * @exception IllegalArgumentException
    *            If the given number of microseconds is not allowed.
    */
   protected void checkRangeOfMicros(int number_of_micros)
      throws IllegalArgumentException {
      // Zero lies outside 1..999. This keeps zero free for toASN1Object to mean that micros is not
      // set.
      if ((number_of_micros < MIN_MICROS) || (number_of_micros > MAX_MICROS)) {
         throw new IllegalArgumentException("Micros " + String.valueOf(MIN_MICROS) + ".." +
            String.valueOf(MAX_MICROS));
      }
   }

   /**
    * Determine whether the given number of milliseconds is allowed in a Time Stamp Response.
    *
    * @param number_of_millis
    *         The given number of milliseconds.
    * @exception IllegalArgumentException
    *            If the given number of milliseconds is not allowed.
    */
   protected void checkRangeOfMillis(int number_of_millis)
      throws IllegalArgumentException {
      if ((number_of_millis < MIN_MILLIS) || (number_of_millis > MAX_MILLIS)) {
         throw new IllegalArgumentException("Millis " + String.valueOf(MIN_MILLIS) + ".." +
            String.valueOf(MAX_MILLIS));
      }
   }

   /**
    * Determine whether the number of seconds is allowed in a Time Stamp Response.
    *
    * @param number_of_seconds
    *         The given number of seconds.
    * @exception IllegalArgumentException
    *            If the number of seconds is not allowed.
    */
   protected void checkRangeOfSeconds(int number_of_seconds)
      throws IllegalArgumentException {
      // There is no upper bound on seconds; only negative values are refused.
      if (number_of_seconds < MIN_SECONDS) {
         throw new IllegalArgumentException("Seconds >= " + String.valueOf(MIN_SECONDS));
      }
   }

   /**
    * Returns a <code> String </code> representation of this <code> Accuracy</code>.
    *
    * @return The <code> String </code> version of this <code> Accuracy</code>.
    */
   public String toString() {
      StringBuffer stringRep = new StringBuffer();

      stringRep.append("<Accuracy>\n");
      stringRep.append("\tSeconds: " + String.valueOf(this.seconds) + "\n");
      stringRep.append("\tMillis: " + String.valueOf(this.millis) + "\n");
      stringRep.append("\tMicros: " + String.valueOf(this.micros) + "\n");
      stringRep.append("</Accuracy>");

      return stringRep.toString();
   }

   /**
    * Get the micros information from this <code> Accuracy</code>.
    *
    * @return The micros information.
    */
   public int getMicros() {
      return micros;
   }

   /**
    * Get the millis information from this <code> Accuracy</code>.
    *
    * @return The millis information.
    */
   public int getMillis() {
      return millis;
   }

   /**
    * Get the seconds information from this <code> Accuracy</code>.
    *
    * @return The seconds information.
    */
   public int getSeconds() {
      return seconds;
   }

   /**
    * Set the number of microseconds in this <code> Accuracy </code>.
    *
    * @param micros
    *           The number of microseconds in this Accuracy.
    * @exception IllegalArgumentException
    *            If the number of microseconds does not match the required
    *                     range.
    * @see <code>checkRangeOfMicros()</code>
    */
   public void setMicros(int micros)
      throws IllegalArgumentException {
      checkRangeOfMicros(micros);
      this.micros = micros;
   }

   /**
    * Set the number of milliseconds in this <code> Accuracy </code>.
    *
    * @param millis
    *           The number of milliseconds in this Accuracy.
    * @exception IllegalArgumentException
    *            If the number of milliseconds does not match the required
    *                     range.
    * @see <code>checkRangeOfMillis()</code>
    */
   public void setMillis(int millis)
      throws IllegalArgumentException {
      checkRangeOfMillis(millis);
      this.millis = millis;
   }

   /**
    * Set the number of seconds in this <code> Accuracy </code>.
    *
    * @param seconds
    *           The number of seconds in this Accuracy.
    * @exception IllegalArgumentException
    *            If the number of seconds does not match the required
    *                     range.
    * @see <code>checkRangeOfSeconds()</code>
    */
   public void setSeconds(int seconds)
      throws IllegalArgumentException {
      checkRangeOfSeconds(seconds);
      this.seconds = seconds;
   }

   /**
    * Encode this <code> Accuracy</code>.
    *
    * @return The ASN.1 representation of this <code> Accuracy</code>.
    */
   public ASN1Object toASN1Object() {
      // Components are added in schema order (seconds, [0], [1]), which is the order parse
      // expects.
      SEQUENCE accuracy = new SEQUENCE();

      // add the seconds
      accuracy.addComponent(new INTEGER(this.seconds));

      // add the OPTIONAL milliseconds
      if (this.millis > 0) {
         // The millis field can only hold 0 or 1..999, so zero means unset. For example, millis =
         // 0 and micros = 5 encode as SEQUENCE { 0, [1] 5 }.
         accuracy.addComponent(new CON_SPEC(MILLIS_TAG, new INTEGER(this.millis), IMPLICIT_MILLIS));
      }

      // add the OPTIONAL microseconds
      if (this.micros > 0) {
         // Implicit tagging replaces the INTEGER tag with [1]; parse restores it through
         // forceImplicitlyTagged.
         accuracy.addComponent(new CON_SPEC(MICROS_TAG, new INTEGER(this.micros), IMPLICIT_MICROS));
      }

      return accuracy;
   }

   /**
    * Get the DER encoded version of this <code> Accuracy</code>.
    *
    * @return The DER encoded  <code> Accuracy</code>.
    */
   public byte[] getEncoded() {
      // The ASN.1 tree is rebuilt from the current fields on every call, so setter changes always
      // show in the encoding.
      return DerCoder.encode(this.toASN1Object());
   }

   /**
    * Creates a new <code> Accuracy</code> from the parsed <code>ASN1Object</code>.
    * All components are optional, so just the seconds can be expressed. Allowed seconds are >= 0.
    * The millis can be expressed between 1 and 999. The micros can also be expressed between 1 and 999.
    *
    * @param parsed_object
    *         The parsed Accuracy.
    * @exception CodingException
    *            If the parsed object is not a SEQUENCE or does not
    *            match the Accuracy pattern.
    * &nbsp;
    * @see iaik.asn1.ASN1Object
    * &nbsp;
    * @see iaik.asn1.ASN1Type
    */
   public Accuracy(ASN1Object parsed_object)
      throws CodingException {
      // Fields not present in the parsed SEQUENCE keep their default of 0.
      this.parse(parsed_object);
   }

   /**
    * Creates a new, empty <code> Accuracy</code>. All components are OPTIONAL and can be added
    * using the appropriate setXXX()-methods. Alternatively, the DER coded <code> Accuracy</code>
    * can be parsed.
    *
    */
   public Accuracy() {
   }

}
