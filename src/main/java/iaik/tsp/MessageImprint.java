package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class representing a hashed message according to RFC 3161. The <code>(AlgorithmID)</code>
 * used to calculate the hash is part of this structure:
 * <pre>
 *
 *    MessageImprint ::= SEQUENCE  {
 *       hashAlgorithm      AlgorithmIdentifier,
 *       hashedMessage      OCTET STRING              }
 *
 *   AlgorithmIdentifier ::= SEQUENCE {
 *        algorithm               OBJECT IDENTIFIER,
 *        parameters              ANY DEFINED BY algorithm OPTIONAL  }
 *                                -- contains a value of the type
 *                                -- registered for use with the
 *                                -- algorithm object identifier value
 * </pre>
 *
 */
public class MessageImprint {
   /**
    * The hashed message.
    */
   private byte[] hashedMessage;

   /**
    * The hash algorithm.
    */
   private AlgorithmID hashAlgorithm;

   /**
    * The index of the hashed message within the ASN.1 <code>SEQUENCE</code> of this
    * <code>MessageImprint</code>.
    */
   private static final int HASHED_MESSAGE_INDEX = 1;

   /**
    * The index of the algorithm within the ASN.1 <code>SEQUENCE</code> of this
    * <code>MessageImprint</code>.
    */
   private static final int ALGORITHM_INDEX = 0;

   /**
    * The number of components within the ASN.1 <code>SEQUENCE</code> of this
    * <code>MessageImprint</code>.
    */
   private static final int COMPONENT_COUNT = 2;

   /**
    * This method tries to parse the given <code>ASN1Object</code> into a valid
    * <code>MessageImprint</code>.
    *
    * @param asn1 The <code>ASN1Object</code> found in the parsed Time Stamp Response
    * (TSR).
    * @exception <code>CodingException</code> If the parsed object does not
    * match the MessageImprint pattern.
    *
    * @see ASN1Object
    * &nbsp;
    * @see ASN1Type
    */
   private void parse(ASN1Object asn1)
      throws CodingException {

      // The SEQUENCE check comes first, so the cast below cannot fail.
      if (!asn1.isA(ASN.SEQUENCE)) {
         throw new CodingException("Parsed MessageImprint is not a SEQUENCE");
      }

      // get the SEQUENCE
      SEQUENCE imprint = (SEQUENCE) asn1;

      // Exactly two components are required. Any AlgorithmIdentifier parameters sit inside the
      // first component and are not counted here.
      if (imprint.countComponents() != COMPONENT_COUNT) {
         throw new CodingException("Wrong number of elements in " + "MessageImprint SEQUENCE. Found " +
            imprint.countComponents() + " elements.");
      }

      // parse the hash algorithm
      this.hashAlgorithm = new AlgorithmID(imprint.getComponentAt(ALGORITHM_INDEX));

      // parse the OCTET STRING value
      if (!imprint.getComponentAt(HASHED_MESSAGE_INDEX).isA(ASN.OCTET_STRING)) {
         // The AlgorithmID is parsed before this type check, so a malformed algorithm is reported
         // ahead of a wrong hash type. The untagged OCTET STRING lets its value be read directly
         // as a byte array.
         throw new CodingException("MessageImprint.hashedMessage is not a " + "OCTET_STRING");
      }

      // the OCTET STRING is not implicitly tagged, so getting the value works
      // fine
      this.hashedMessage = (byte[]) imprint.getComponentAt(HASHED_MESSAGE_INDEX).getValue();
   }

   /**
    * This method takes a byte array, uses the given algorithm's name to
    * create a corresponding <code>MessageDigest</code> object and hashes
    * the given data.
    *
    * @param toBeHashed The data which should be hashed.
    * @param hashAlgorithm The algorithm used for hashing and creating the
    * <code>MessageDigest</code>.
    * @return The byte array representing the hash value.
    * @exception <code>NullPointerException</code> If the data byte array or the algorithm is <code>null</code>.
    * @exception <code>NoSuchAlgorithmException</code> If an exception occurs while
    * creating a new <code>MessageDigest</code> for the given algorithm.
    */
   public static byte[] calculateHash(byte[] toBeHashed, AlgorithmID hashAlgorithm)
      throws NullPointerException, NoSuchAlgorithmException {

      // The explicit null checks name the offending argument, rather than letting the failure
      // surface inside MessageDigest or getName.
      if (toBeHashed == null) {
         throw new NullPointerException("Argument \"toBeHashed\" must not be null");
      }

      if (hashAlgorithm == null) {
         throw new NullPointerException("Argument \"hashAlgorithm\" must not be null");
      }

      // The JCA lookup uses the name reported by AlgorithmID. A name with no installed provider
      // raises NoSuchAlgorithmException to the caller.
      MessageDigest md = MessageDigest.getInstance(hashAlgorithm.getName());

      // The whole array is hashed in one call. An empty array is allowed and yields the digest of
      // empty input, which has the algorithm's full output length.
      return md.digest(toBeHashed);
   }

   /**
    * Returns a <code>String</code> representation of this <code>MessageImprint</code>.
    *
    * @return The <code>String</code> version of this <code>MessageImprint</code>.
    */
   public String toString() {
      StringBuffer stringRep = new StringBuffer();

      stringRep.append("<Message Imprint>\n");
      stringRep.append("\tHash Algorithm: " + this.hashAlgorithm.toString() + "\n");
      stringRep.append("\tHashed Message: " + iaik.utils.Util.toString(this.hashedMessage) + "\n");
      stringRep.append("</Message Imprint>");

      return stringRep.toString();
   }

   /**
    * Get the calculated hash value of the <code>MessageImprint</code>.
    *
    * @return The hash value.
    */
   public byte[] getHashedMessage() {
      // The internal array is returned as is, not a copy. Changes made by the caller alter this
      // imprint, its equality and its encoding.
      return this.hashedMessage;
   }

   /**
    * Set the calculated hash value of the <code>MessageImprint</code> by hand.
    * The hash value is typically calculated using <code>MessageImprint.calculateHash()</code>.
    *
    * @param hash_value The hash value.
    */
   public void setHashedMessage(byte[] hash_value) {
      // The caller's array is stored by reference, and there is no null check here, unlike
      // setHashAlgorithm and the constructors.
      this.hashedMessage = hash_value;
   }

   /**
    * Get the algorithm used for creating the <code>hashedMessage</code> value
    * of this <code>MessageImprint</code>.
    *
    * @return The AlgorithmID of the used hash algorithm.
    * @see AlgorithmID
    */
   public AlgorithmID getHashAlgorithm() {
      return this.hashAlgorithm;
   }

   /**
    * Set the algorithm which is used to create the <code>hashedMessage</code> value.
    *
    * @param hashAlgorithm The algorithm which is used to create the
    * <code>hashedMessage</code> value.
    * @exception <code>NullPointerException</code> If the algorithm is <code>null</code>.
    * @see AlgorithmID
    */
   public void setHashAlgorithm(AlgorithmID hashAlgorithm)
      throws NullPointerException {

      if (hashAlgorithm == null) {
         throw new NullPointerException("Argument \"hash_algorithm\" must not be null");
      }

      this.hashAlgorithm = hashAlgorithm;
   }

   /**
    * Checks for equality of the given <code>Object</code> and this instance
    * of <code>MessageImprint</code>.
    *
    * @param obj The <code>Object</code> which should be tested for equality.
    * @return <code>true</code> if the given <code>Object</code> is semantically
    * identical to this <code>MessageImprint</code> instance.
    */
   public boolean equals(Object obj) {

      // Null, identity and type are checked before the cast. The identity shortcut skips the byte
      // comparison.
      if (obj == null) {
         return false;
      } else if (obj == this) {
         return true;
      } else if (!(obj instanceof MessageImprint)) {
         return false;
      }

      MessageImprint other = (MessageImprint) obj;

      // The lengths are compared before the loop, so indexing other.hashedMessage with this
      // array's indices stays in range.
      if (!this.hashAlgorithm.equals(other.hashAlgorithm)) {
         return false;
      } else if (this.hashedMessage.length != other.hashedMessage.length) {
         return false;
      }

      // Bytes are compared one by one, stopping at the first difference. Two empty hashes with
      // equal algorithms are equal.
      for (int i = 0; i < this.hashedMessage.length; i++) {
         if (this.hashedMessage[i] != other.hashedMessage[i]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Returns a hash code for this <code>MessageImprint</code>, computed from the hashed message,
    * so that imprints which are equal have the same hash code.
    *
    * @return The hash code.
    */
   public int hashCode() {
      return java.util.Arrays.hashCode(this.hashedMessage);
   }

   /**
    * Encodes this <code>MessageImprint</code> to a <code>SEQUENCE</code>
    * object.
    *
    * @return The encoded <code>MessageImprint</code>.
    */
   public ASN1Object toASN1Object() {
      // Components must be added as algorithm at index 0 and hash at index 1, matching
      // ALGORITHM_INDEX and HASHED_MESSAGE_INDEX used by parse.
      SEQUENCE imprint = new SEQUENCE();

      // encode the algorithm id
      imprint.addComponent(this.hashAlgorithm.toASN1Object());

      // encode the hash value
      imprint.addComponent(new OCTET_STRING(this.hashedMessage));

      return imprint;
   }

   /**
    * Get the DER encoded version of this <code>MessageImprint</code>.
    *
    * @return The DER encoded <code>MessageImprint</code>.
    */
   public byte[] getEncoded() {
      return DerCoder.encode(this.toASN1Object());
   }

   /**
    * Creates a new <code>MessageImprint</code> from the parsed <code>ASN1Object</code>.
    * According to RFC 3161 the parsed object has to be a <code>SEQUENCE</code> consisting
    * of two components like: <br><br>
    * <pre>
    * MessageImprint ::= SEQUENCE  {                  // sequence tag +
    *                                                 //   length
    *   hashAlgorithm          AlgorithmIdentifier,   // sequence tag +
    *                                                 //   length + value
    *   hashedMessage          OCTET STRING }         // octet string tag +
    *                                                 //   length + value
    * </pre>
    * <br> These two components contain the algorithm identifier used to create
    * the hash (i.e. SHA-1, RIPEMD-160, MD5) and the calculated hash value itself
    * stored in an <code>OCTET STRING</code>. The algorithm itself is represented
    * by a corresponding for the specific digest algorithm like <br><br>
    * <pre>
    *
    * anAlgorithm
    *     AlgorithmID ::= { registered by some authority }
    *
    * AlgorithmIdentifier ::= SEQUENCE  {                            // sequence tag +
    *                                                                //   length
    *     algorithm   OBJECT IDENTIFIER,                             // object
    *                                                                // identifier tag +
    *                                                                //   length + value (OID)
    *     parameters  ANY DEFINED BY algorithm OPTIONAL }            // parameters tag +
    *                                                                // length +  value (Param)
    *                                                                //
    * </pre>
    *
    * @param parsed_object The parsed <code>MessageImprint</code>.
    * @exception <code>CodingException</code> If the parsed object is not an instance
    * of SEQUENCE or does not match the <code>MessageImprint</code> pattern.
    *
    * @see ASN1Object
    * &nbsp;
    * @see ASN1
    */
   public MessageImprint(ASN1Object parsed_object)
      throws CodingException {

      // Both fields are set by parse, or the constructor throws.
      this.parse(parsed_object);
   }

   /**
    * Creates a new <code>MessageImprint</code> instance from the given data.
    *
    * @param hashAlgorithm The algorithm used to hash the message which is referenced
    * by this <code>MessageImprint</code>.
    * @param hashedMessage The result of hashing the message which is referenced
    * by this <code>MessageImprint</code>.
    * @exception <code>NullPointerException</code> If the algorithm or the hashed
    * message are <code>null</code>.
    * @see AlgorithmID
    */
   public MessageImprint(AlgorithmID hashAlgorithm, byte[] hashedMessage)
      throws NullPointerException {

      // The algorithm is checked first, so when both arguments are null the message names the
      // algorithm.
      if (hashAlgorithm == null) {
         throw new NullPointerException("Argument \"hash_algorithm\" must not be null");
      } else if (hashedMessage == null) {
         throw new NullPointerException("Argument \"hashed_message\" must not be null");
      }

      this.hashAlgorithm = hashAlgorithm;
      // The array is kept by reference, as in setHashedMessage.
      this.hashedMessage = hashedMessage;
   }
}
