package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;

/**
 * PKIStatusInfo definition from RFC 3161.
 * <pre>
 *    PKIStatusInfo ::= SEQUENCE {
 *         status        PKIStatus,
 *         statusString  PKIFreeText     OPTIONAL,
 *         failInfo      PKIFailureInfo  OPTIONAL  }
 * </pre>
 *
 */
public class PKIStatusInfo {
   /**
    * The status information provided in this <code>PKIStatusInfo</code>.
    */
   private PKIStatus status;

   /**
    * Free text information provided in this <code>PKIStatusInfo</code>.
    */
   private PKIFreeText freeText;

   /**
    * Failure information provided in this <code>PKIStatusInfo</code>.
    */
   private PKIFailureInfo failureInfo;

   /**
    * The index of the status information within the
    * ASN.1 <code>SEQUENCE</code> of this <code>PKIStatusInfo</code>.
    */
   private static final int STATUS_INDEX = 0;

   /**
    * The maximum number of components within the
    * ASN.1 <code>SEQUENCE</code> of this <code>PKIStatusInfo</code>.
    */
   private static final int MAX_COMPONENTS = 3;

   /**
    * The index of the free text information within the
    * ASN.1 <code>SEQUENCE</code> of this <code>PKIStatusInfo</code>.
    */
   private static final int FREE_TEXT_INDEX = 1;

   /**
    * This method parses the <code>PKIStatusInfo</code> from the parsed
    * object and tries to create a valid <code>PKIStatusInfo</code> object.
    *
    * @param asn1 The <code>ASN1Object</code> as found in
    * the parsed Time Stamp Response (TSR).
    * @exception <code>CodingException</code> If the parsed ASN1Object can
    * not be converted to the <code>PKIStatusInfo</code> information
    * contained in this TSR.
    *
    * @see ASN1Object
    * &nbsp;
    * @see ASN1Type
    */
   private void parse(ASN1Object asn1)
      throws CodingException {

      // Only a SEQUENCE is accepted, and that check comes before the cast below.
      if (!asn1.isA(ASN.SEQUENCE)) {
         throw new CodingException("No PKIStatusInfo!");
      }

      // get the SEQUENCE
      SEQUENCE info = (SEQUENCE) asn1;

      // There must be at least the mandatory status and at most status, statusString and failInfo.
      if (info.countComponents() < 1) {
         throw new CodingException("Too few elements.");
      } else if (info.countComponents() > MAX_COMPONENTS) {
         throw new CodingException("Too many elements.");
      }

      // The status must come first. PKIStatus throws a CodingException if that element is not an
      // INTEGER in 0..5.
      this.status = new PKIStatus(info.getComponentAt(STATUS_INDEX));

      // Optional fields are consumed in schema order, starting just after the status.
      int i = FREE_TEXT_INDEX;

      // When only the status is present, both optional fields stay null.
      if (i == info.countComponents()) {
         return;
      }

      // A SEQUENCE here can only be statusString, because failInfo is a BIT STRING. The two
      // optional fields are told apart by type, not by tag.
      if (info.getComponentAt(i).isA(ASN.SEQUENCE)) {
         this.freeText = new PKIFreeText(info.getComponentAt(i));
         i++;

         if (i == info.countComponents()) {
            return;
         }
      }

      // If no free text was found, i is still 1 and the BIT STRING is looked for at that position.
      if (info.getComponentAt(i).isA(ASN.BIT_STRING)) {
         this.failureInfo = new PKIFailureInfo(info.getComponentAt(i));
         i++;
      }
      // Any component left unconsumed rejects the whole info. Examples are a BIT STRING placed
      // before the free text, or a second free text.
      if (i != info.countComponents()) {
         throw new CodingException("No TimeStampReq!");
      }

   }

   /**
    * Returns a <code>String</code> representation of this <code>PKIStatusInfo</code>.
    *
    * @return The <code>String</code> version of this <code>PKIStatusInfo</code>.
    */
   public String toString() {
      StringBuffer stringRep = new StringBuffer();

      stringRep.append("<PKIStatusInfo>\n");
      stringRep.append(this.status.toString() + "\n");
      // instanceof is also false for null, so unset optional parts are skipped.
      if (this.freeText instanceof PKIFreeText) {
         stringRep.append(this.freeText.toString() + "\n");
      }
      if (this.failureInfo instanceof PKIFailureInfo) {
         stringRep.append(this.failureInfo.toString() + "\n");
      }
      stringRep.append("</PKIStatusInfo>");

      return stringRep.toString();
   }

   /**
    * Get the failure information returned by the TSA.
    * This method returns <code>null</code> if no PKIFailureInfo
    * is given by the TSA.
    *
    * @return The failure information of the <code>PKIStatusInfo</code>.
    * @see PKIFailureInfo
    */
   public PKIFailureInfo getPKIFailureInfo() {
      return this.failureInfo;
   }

   /**
    * Get the free text returned by the TSA.
    * This method returns <code>null</code> if no PKIFreeText
    * was given by the TSA.
    *
    * @return The free text of the <code>PKIStatusInfo</code> returned by the TSA.
    * @see PKIFreeText
    */
   public PKIFreeText getPKIFreeText() {
      return this.freeText;
   }

   /**
    * Get the status returned by the TSA.
    *
    * @return The status of the <code>PKIStatusInfo</code> returned by the TSA.
    * @see PKIStatus
    */
   public PKIStatus getPKIStatus() {
      return this.status;
   }

   /**
    * Set the failure information for this PKIStatusInfo.
    *
    * @param fail_info The value of type <code>PKIFailureInfo</code> which should
    * be added to this <code>PKIStatusInfo</code>.
    *
    * @exception <code>NullPointerException</code> If the given argument is <code>null</code>
    * @see PKIFailureInfo
    */
   public void setPKIFailureInfo(PKIFailureInfo fail_info)
      throws NullPointerException {

      // Null is refused, so once an optional part is set, these setters cannot clear it again.
      if (fail_info == null) {
         throw new NullPointerException("Argument \"fail_info\" must not " + "be null");
      }

      this.failureInfo = fail_info;
   }

   /**
    * Set a <code>PKIFreeText</code> object which should be added
    * to the <code>PKIStatusInfo</code>
    *
    * @param status_string The PKIFreeText which should be added
    * to the <code>PKIStatusInfo</code>
    *
    * @exception <code>NullPointerException</code> If the given argument is <code>null</code>
    * @see PKIFreeText
    */
   public void setPKIFreeText(PKIFreeText status_string)
      throws NullPointerException {

      if (status_string == null) {
         throw new NullPointerException("Argument \"status_string\" must not " + "be null");
      }

      this.freeText = status_string;
   }

   /**
    * Set the status value of this <code>PKIStatusInfo</code>. Besides the
    * <code>PKIStatus</code> it is also possible to add a free text and some failure
    * information to this <code>PKIStatusInfo</code>.
    * @see PKIFreeText
    * @see PKIFailureInfo
    *
    * @param status The PKIStatus which should be added to the
    * <code>PKIStatusInfo</code>.
    * @exception <code>NullPointerException</code> If the given argument is <code>null</code>
    */
   public void setPKIStatus(PKIStatus status)
      throws NullPointerException {

      if (status == null) {
         throw new NullPointerException("Argument \"status\" must not " + "be null");
      }

      this.status = status;
   }

   /**
    * Encodes this <code>PKIStatusInfo</code> to a <code>SEQUENCE</code> object.
    *
    * @return The encoded <code>PKIStatusInfo</code>.
    */
   public ASN1Object toASN1Object() {
      // Parts are added in schema order (status, free text, failure info), the order parse relies
      // on to tell them apart.
      SEQUENCE info = new SEQUENCE();

      // encode the PKIStatus
      info.addComponent(this.status.toASN1Object());

      // encode the PKIFreeText if it has been set
      if (this.freeText != null) {
         info.addComponent(this.freeText.toASN1Object());
      }

      // encode the PKIFailureInfo if it has been set
      if (this.failureInfo != null) {
         info.addComponent(this.failureInfo.toASN1Object());
      }

      return info;
   }

   /**
    * Get the DER encoded version of this <code>PKIStatusInfo</code>.
    *
    * @return The DER encoded <code>PKIStatusInfo</code>.
    */
   public byte[] getEncoded() {
      return DerCoder.encode(this.toASN1Object());
   }

   /**
    * Creates a new <code>PKIStatusInfo</code> from the given
    * <code>SEQUENCE</code> object.
    *
    * @param parsed_object The parsed object representing the status
    * info given by the TSA.
    * @exception <code>CodingException</code> If the parsed object can not be
    * converted to <code>PKIStatusInfo</code> corresponding to RFC 3161.  The
    * result of parsing the <code>PKIStatusInfo</code> must be a
    * <code>SEQUENCE</code> consisting of one mandatory and two optional fields
    * which all must match the corresponding status info record.
    *
    * @see ASN1Object
    * &nbsp;
    * @see ASN1
    */
   public PKIStatusInfo(ASN1Object parsed_object)
      throws CodingException {
      this.parse(parsed_object);
   }

   /**
    * Creates a new <code>PKIStatusInfo</code> for the given
    * <code>PKIStatus</code>. A status value has to be provided
    * in order to create a valid object.
    * When this value is not provided, a <code>NullPointerException</code>
    * is thrown.
    *
    * @param status The status of this processed timestamp.
    * @exception <code>NullPointerException</code> If the given status is <code>null</code>.
    */
   public PKIStatusInfo(PKIStatus status)
      throws NullPointerException {

      // The status is mandatory, because toString and toASN1Object dereference it without a null
      // check.
      if (status == null) {
         throw new NullPointerException("Arguent \"satus\" must not be null");
      }

      this.status = status;
   }

}
