package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;

import java.math.BigInteger;

/**
 * All possible definitions for the PKIStatus and how it is encoded are given
 * in RFC 3161. The PKIStatus is defined as an INTEGER ranging from 0-5 with
 * the following meaning.
 * <pre>
 *
 *    PKIStatus ::= INTEGER {
 *         granted                (0),
 *         -- when the PKIStatus contains the value zero a TimeStampToken, as
 *            requested, is present.
 *         grantedWithMods        (1),
 *         -- when the PKIStatus contains the value one a TimeStampToken,
 *            with modifications, is present.
 *         rejection              (2),
 *         waiting                (3),
 *         revocationWarning      (4),
 *         -- this message contains a warning that a revocation is
 *            imminent
 *         revocationNotification (5)
 *         -- notification that a revocation has occurred }
 * </pre>
 *
 */
public class PKIStatus {
   /**
    * The status value. It
    * must be <code> 0 &lt;= status &lt;=5</code>.
    */
   private int status = REJECTION;

   /**
    * Maximum value of the status information.
    */
   private static final int MAX_STATUS = 5;

   /**
    * Minimum status information.
    */
   private static final int MIN_STATUS = 0;

   /**
    * The PKIStatus is represented as an <code> REVOCATION_NOTIFICATION</code>.
    */
   public static final String REVOCATION_NOTIFICATION_TEXT =
      "revocationNotification, notification that a revocation has occurred";

   /**
    * The PKIStatus is represented as an <code> REVOCATION_WARNING</code>.
    */
   public static final String REVOCATION_WARNING_TEXT =
      "revocationWarning, this message contains a warning that a revocation is imminent";

   /**
    * The PKIStatus is represented as an <code> WAITING</code>.
    */
   public static final String WAITING_TEXT = "waiting";

   /**
    * The PKIStatus is represented as an <code> REJECTION</code>.
    */
   public static final String REJECTION_TEXT = "rejection";

   /**
    * The PKIStatus is represented as an <code> GRANTED_WITH_MODS</code>.
    */
   public static final String GRANTED_WITH_MODS_TEXT =
      "granted with mods, when the PKIStatus contains the value one a Time Stamp Token, with modifications, is present";

   /**
    * The PKIStatus is represented as an <code> GRANTED</code>.
    */
   public static final String GRANTED_TEXT =
      "granted, when the PKIStatus contains the value zero a Time Stamp Token, as requested, is present";

   /**
    * A <code> PKIStatus</code> allowing to represent <code>REVOCATION_NOTIFICATION</code>.
    */
   public static final int REVOCATION_NOTIFICATION = 5;

   /**
    * A <code> PKIStatus</code> allowing to represent <code>REVOCATION_WARNING</code>.
    */
   public static final int REVOCATION_WARNING = 4;

   /**
    * A <code> PKIStatus</code> allowing to represent <code>WAITING</code>.
    */
   public static final int WAITING = 3;

   /**
    * A <code> PKIStatus</code> allowing to represent <code>REJECTION</code>.
    */
   public static final int REJECTION = 2;

   /**
    * A <code> PKIStatus</code> allowing to represent <code>GRANTED_WITH_MODS</code>.
    */
   public static final int GRANTED_WITH_MODS = 1;

   /**
    * A <code> PKIStatus</code> allowing to represent <code>GRANTED</code>.
    */
   public static final int GRANTED = 0;

   /**
    * Parses the PKIStatus of the Time Stamp Response (TSR). This
    * method expects an <code> INTEGER</code> object, otherwise it fails.
    *
    * @param asn1
    *         The <code>ASN1Object</code> as found in
    *         the parsed Time Stamp Response (TSR).
    *
    * @exception CodingException
    *            If the parsed <code>ASN1Object</code>
    *            is not an instance of <code> INTEGER</code> or
    *            did not match the PKIStatus.
    * @see iaik.asn1.INTEGER
    * @see iaik.asn1.ASN1Type
    */
   private void parse(ASN1Object asn1) throws CodingException {
      // Only an INTEGER is accepted, and that check comes before the cast below.
      if (!asn1.isA(ASN.INTEGER)) {
         throw new CodingException("No PKIStatus!");
      }

      // get the INTEGER value
      BigInteger value = (BigInteger) ((INTEGER) asn1).getValue();

      // are the values correct?
      try {
         // A value outside 0..5, or outside the int range, is reported as a CodingException that
         // includes the value.
         this.testStatusBounds(value.intValueExact());
      } catch (IllegalArgumentException | ArithmeticException ex) {
         throw new CodingException("Wrong status field value: " + String.valueOf(value));
      }
      // The status is assigned only after the range check passes.
      this.status = value.intValue();
   }

   /**
    * Test whether the given status is outside the allowed bounds.
    *
    * @param value The given status.

    * @exception IllegalArgumentException
    *            If the status is outside the allowed bounds.
    */
   protected void testStatusBounds(int value) throws IllegalArgumentException {
      // The bounds are 0..5 inclusive, exactly the span of GRANTED through
      // REVOCATION_NOTIFICATION.
      if ((value < PKIStatus.MIN_STATUS) || (value > PKIStatus.MAX_STATUS)) {
         throw new IllegalArgumentException("Status must be between " + String.valueOf(PKIStatus.MIN_STATUS) +
            " and " + String.valueOf(PKIStatus.MAX_STATUS));
      }
   }

   /**
    * Returns a <code> String</code> representation of this PKIStatus.
    *
    * @return The <code> String </code> version of this PKIStatus.
    */
   public String toString() {
      StringBuffer stringRep = new StringBuffer();

      stringRep.append("<PKIStatus>\n\t" + String.valueOf(this.status) + "\n\t");
      // Every constructor and setStatus enforce 0..5, and the field starts at REJECTION, so a case
      // always matches and a text is always appended.
      switch (this.status) {
         case REVOCATION_NOTIFICATION:
            stringRep.append(REVOCATION_NOTIFICATION_TEXT);
            break;
         case REVOCATION_WARNING:
            stringRep.append(REVOCATION_WARNING_TEXT);
            break;
         case WAITING:
            stringRep.append(WAITING_TEXT);
            break;
         case REJECTION:
            stringRep.append(REJECTION_TEXT);
            break;
         case GRANTED_WITH_MODS:
            stringRep.append(GRANTED_WITH_MODS_TEXT);
            break;
         case GRANTED:
            stringRep.append(GRANTED_TEXT);
            break;
      }
      stringRep.append("\n</PKIStatus>");

      return stringRep.toString();
   }

   /**
    * Get the PKIStatus information.
    *
    * @return The PKIStatus information.
    */
   public int getStatus() {
      return this.status;
   }

   /**
    * Set the status information. This is done by setting the required value. This
    * method performs the status range check.
    *
    * @param status
    *           The status information, <code> 0 &lt;= status &lt;= 5</code> has to
    *                     be true.
    * @exception IllegalArgumentException
    *            If the given status is not allowed.
    */
   public void setStatus(int status) throws IllegalArgumentException {
      // performs the status range check
      this.testStatusBounds(status);
      // The value is assigned only after the check, so a rejected status leaves the previous
      // value.
      this.status = status;
   }

   /**
    * Encode this PKIStatus.
    *
    * @return The ASN.1 representation of this PKIStatus.
    */
   public ASN1Object toASN1Object() {
      // The status is encoded as a plain untagged INTEGER, which is the form parse expects.
      return new INTEGER(this.status);
   }

   /**
    * Get the DER encoded version of this PKIStatus.
    *
    * @return The DER encoded PKIStatus.
    */
   public byte[] getEncoded() {
      return DerCoder.encode(this.toASN1Object());
   }

   /**
    * Creates a new PKIStatus by parsing the given <code> ASN1Object</code>.
    *
    * @param parsed_object
    *           The parsed PKIStatus.
    * @exception CodingException
    *            If the parsed object is not an instance of
    *            <code>INTEGER</code>, or does not match the PKIStatus
    *            pattern (i.e. not one of the allowed values).
    * @see iaik.asn1.ASN1
    */
   public PKIStatus(ASN1Object parsed_object) throws CodingException {
      this.parse(parsed_object);
   }

   /**
    * Creates a new PKIStatus from the given status.
    *
    * @param init_status
    *           The status, this has to be <code> 0 &lt;= status &lt;= 5</code>.
    * @exception IllegalArgumentException
    *            If the given status is not one of the allowed ones.
    */

   public PKIStatus(int init_status) throws IllegalArgumentException {
      // The constructor applies the same 0..5 check as setStatus.
      this.testStatusBounds(init_status);
      this.status = init_status;
   }
}
