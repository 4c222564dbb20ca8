package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

/**
 * All possible definitions for the PKIFailureInfo and how it is encoded are given
 * in RFC 3161. Note that only the non-private values are used in this implementation.
 * The PKIFailureInfo is defined as a BIT STRING value.
 * <pre>
 *    PKIFailureInfo ::= BIT STRING {
 *          0 unrecognized or unsupported Algorithm Identifier
 *          2 transaction not permitted or supported
 *          5 the data submitted has the wrong format
 *         14 the TSA's time source is not available
 *         15 the requested TSA policy is not supported by the TSA
 *         16 the requested extension is not supported by the TSA
 *         17 the additional information requested could not be
 *            understood or is not available
 *        25 the request cannot be handled due to system failure  }
 * </pre>
 *
 */
public class PKIFailureInfo {
    /**
     * The failure information as a binary string.
     */
    private String failureInfo = DEFAULT_FAILURE_INFO;

    /**
     * The default failure information.
     */
    private static final String DEFAULT_FAILURE_INFO = "0";

    /**
     * The request cannot be handled due to system failure.
     */
    protected static final String SYSTEM_FAILURE_TEXT = "the request cannot be handled due to system failure";

    /**
     * The additional information requested could not be understood
     * or is not available.
     */
    protected static final String ADD_INFO_NOT_AVAILABLE_TEXT = "the additional information requested could not be " +
        "understood or is not available";

    /**
     * The requested extension is not supported by the TSA.
     */
    protected static final String UNACCEPTED_EXTENSION_TEXT = "the requested extension is not supported by the TSA";

    /**
     * The requested TSA policy is not supported by the TSA.
     */
    protected static final String UNACCEPTED_POLICY_TEXT = "the requested TSA policy is not supported by the TSA";

    /**
     * The TSA's time source is not available.
     */
    protected static final String TIME_NOT_AVAILABLE_TEXT = "the TSA's time source is not available";

    /**
     * The data submitted has the wrong format.
     */
    protected static final String BAD_DATA_FORMAT_TEXT = "the data submitted has the wrong format";

    /**
     * The Time Stamp Request was not permitted or supported.
     */
    protected static final String BAD_REQUEST_TEXT = "transaction not permitted or supported";

    /**
     * Unrecognized or unsupported Algorithm Identifier.
     */
    protected static final String BAD_ALG_TEXT = "unrecognized or unsupported Algorithm Identifier";

    /**
     * The request cannot be handled due to system failure.
     */
    public static final String SYSTEM_FAILURE = "00000000000000000000000001";

    /**
     * The additional information requested could not be understood or is not available.
     */
    public static final String ADD_INFO_NOT_AVAILABLE = "000000000000000001";

    /**
     * The requested extension is not supported by the TSA.
     */
    public static final String UNACCEPTED_EXTENSION = "00000000000000001";

    /**
     * The requested TSA policy is not supported by the TSA.
     */
    public static final String UNACCEPTED_POLICY = "0000000000000001";

    /**
     * The TSA's time source is not available.
     */
    public static final String TIME_NOT_AVAILABLE = "000000000000001";

    /**
     * The data submitted has the wrong format.
     */
    public static final String BAD_DATA_FORMAT = "000001";

    /**
     * The Time Stamp Request was not permitted or supported.
     */
    public static final String BAD_REQUEST = "001";

    /**
     * Unrecognized or unsupported Algorithm Identifier.
     */
    public static final String BAD_ALG = "1";

    /**
     * The request cannot be handled due to system failure.
     */
    private static final int SYSTEM_FAILURE_BIT = 25;

    /**
     * The additional information requested could not be understood
     * or is not available.
     */
    private static final int ADD_INFO_NOT_AVAILABLE_BIT = 17;

    /**
     * The requested extension is not supported by the TSA.
     */
    private static final int UNACCEPTED_EXTENSION_BIT = 16;

    /**
     * The requested TSA policy is not supported by the TSA.
     */
    private static final int UNACCEPTED_POLICY_BIT = 15;

    /**
     * The TSA's time source is not available.
     */
    private static final int TIME_NOT_AVAILABLE_BIT = 14;

    /**
     * The data submitted has the wrong format.
     */
    private static final int BAD_DATA_FORMAT_BIT = 5;

    /**
     * The Time Stamp Request was not permitted or supported.
     */
    private static final int BAD_REQUEST_BIT = 2;

    /**
     * Unrecognized or unsupported Algorithm Identifier.
     */
    private static final int BAD_ALG_BIT = 0;

    /**
     * Parses the failure info of the Time Stamp Response (TSR). This
     * method expects an <code> BIT_STRING</code> object, otherwise it fails.
     *
     * @param asn1
     *         The <code>ASN1Object</code> as found in
     *                  the parsed Time Stamp Response (TSR).
     *
     * @exception CodingException
     *            If the parsed <code>ASN1Object</code>
     *                     is not an instance of <code> BIT_STRING</code> or
     *                     did not match the failure info.
     * @see iaik.asn1.BIT_STRING
     * @see iaik.asn1.ASN1Type
     */
    private void parse(ASN1Object asn1) throws CodingException {

        // Only a BIT STRING is accepted, and that check comes before the cast below.
        if (!asn1.isA(ASN.BIT_STRING)) {
            throw new CodingException("No PKIFailureInfo!");
        }

        // get the BIT_STRING value
        try {
            // The rest of this class treats the character index in this string as the bit number.
            // For example, BAD_REQUEST is "001" because its '1' is at index 2, which is
            // BAD_REQUEST_BIT.
            this.failureInfo = ((BIT_STRING) asn1).getBinaryString();
        } catch (NumberFormatException ex) {
            // A NumberFormatException from the binary conversion is rethrown as the checked
            // CodingException.
            throw new CodingException("No BIT_STRING!");
        }

        // are the values correct?
        try {
            // The field is assigned before the check. parse runs only from the constructor,
            // though, so a rejected value never reaches a usable object.
            this.testFailureInfoBounds(this.failureInfo);
        } catch (IllegalArgumentException ex) {
            throw new CodingException("Wrong failure info field value: " + String.valueOf(this.failureInfo));
        }
    }

    /**
     * Test whether the given failureInfo field is one of the BIT fields allowed to be used in
     * the PKIFailureInfo. This list includes: SYSTEM_FAILURE_BIT, ADD_INFO_NOT_AVAILABLE_BIT,
     * UNACCEPTED_EXTENSION_BIT, UNACCEPTED_POLICY_BIT, TIME_NOT_AVAILABLE_BIT, BAD_DATA_FORMAT_BIT,
     * BAD_REQUEST_BIT, BAD_ALG_BIT.
     *
     * @param failInfo
     *         The String of failureInfo, which cannot be empty. Otherwise an IllegalArgument is thrown.
     * @exception IllegalArgumentException
     *            If the failure info does not match one of the allowed ones.
     */
    protected void testFailureInfoBounds(String failInfo)
            throws IllegalArgumentException {
        // Only the first '1' decides validity, so later set bits are neither checked here nor
        // shown by toString; for example, "101" passes as BAD_ALG. A string with no '1' gives -1
        // and is rejected, so an all-zero value such as "0" cannot be set. A null argument fails
        // in indexOf.
        int i = failInfo.indexOf('1');

        // Accepted indices are 0, 2, 5, 14, 15, 16, 17 and 25, the bit positions listed in the
        // class description.
        if ((i != PKIFailureInfo.BAD_ALG_BIT) && (i != PKIFailureInfo.BAD_REQUEST_BIT) &&
                (i != PKIFailureInfo.BAD_DATA_FORMAT_BIT) && (i != PKIFailureInfo.TIME_NOT_AVAILABLE_BIT) &&
                (i != PKIFailureInfo.UNACCEPTED_POLICY_BIT) && (i != PKIFailureInfo.UNACCEPTED_EXTENSION_BIT) &&
                (i != PKIFailureInfo.ADD_INFO_NOT_AVAILABLE_BIT) && (i != PKIFailureInfo.SYSTEM_FAILURE_BIT)) {
            throw new IllegalArgumentException("Illegale FailureInfo value.");
        }
    }

    /**
     * Returns a <code> String</code> representation of this PKIFailureInfo.
     *
     * @return The <code> String </code> version of this PKIFailureInfo.
     */
    public String toString() {
        StringBuffer stringRep = new StringBuffer();

        stringRep.append("<PKIFailureInfo>\n\t" + this.failureInfo + "\n\t");
        // The same first-'1' rule as testFailureInfoBounds picks the text. An index outside the
        // list appends no text, leaving only the raw bits.
        int i = this.failureInfo.indexOf('1');
        if (i == PKIFailureInfo.BAD_ALG_BIT) {
            stringRep.append(BAD_ALG_TEXT);
        } else if (i == PKIFailureInfo.BAD_REQUEST_BIT) {
            stringRep.append(PKIFailureInfo.BAD_REQUEST_TEXT);
        } else if (i == PKIFailureInfo.BAD_DATA_FORMAT_BIT) {
            stringRep.append(PKIFailureInfo.BAD_DATA_FORMAT_TEXT);
        } else if (i == PKIFailureInfo.TIME_NOT_AVAILABLE_BIT) {
            stringRep.append(PKIFailureInfo.TIME_NOT_AVAILABLE_TEXT);
        } else if (i == PKIFailureInfo.UNACCEPTED_POLICY_BIT) {
            stringRep.append(PKIFailureInfo.UNACCEPTED_POLICY_TEXT);
        } else if (i == PKIFailureInfo.UNACCEPTED_EXTENSION_BIT) {
            stringRep.append(PKIFailureInfo.UNACCEPTED_EXTENSION_TEXT);
        } else if (i == PKIFailureInfo.ADD_INFO_NOT_AVAILABLE_BIT) {
            stringRep.append(PKIFailureInfo.ADD_INFO_NOT_AVAILABLE_TEXT);
        } else if (i == PKIFailureInfo.SYSTEM_FAILURE_BIT) {
            stringRep.append(PKIFailureInfo.SYSTEM_FAILURE_TEXT);
        }

        stringRep.append("\n</PKIFailureInfo>");
        return stringRep.toString();
    }

    /**
     * Get the failure information. This value defaults to "0".
     *
     * @return The failure information.
     */
    public String getFailureInfo() {
        return this.failureInfo;
    }


    /**
     * Set the failure information.
     *
     * @param failInfo
     *         The failure information.
     * @exception IllegalArgumentException
     *            If the given failure information is not allowed.
     */

    public void setFailureInfo(String failInfo) throws IllegalArgumentException {
        // performs the range check
        this.testFailureInfoBounds(failInfo);
        // The value is assigned only after the check passes, so a rejected value leaves the
        // previous one in place.
        this.failureInfo = failInfo;
    }

    /**
     * Encode this PKIFailureInfo.
     *
     * @return The ASN.1 representation of this PKIFailureInfo.
     */
    public ASN1Object toASN1Object() {
        // The stored binary string is passed on unchanged. The encoded bits therefore follow the
        // same character-per-bit layout the checks use.
        return new BIT_STRING(this.failureInfo);
    }

    /**
     * Get the DER encoded version of this PKIFailureInfo.
     *
     * @return The DER encoded PKIFailureInfo.
     */
    public byte[] getEncoded() {
        return DerCoder.encode(this.toASN1Object());
    }

    /**
     * Creates a new PKIFailureInfo by parsing the given <code> ASN1Object</code>.
     *
     * @param parsed_object
     *           The parsed PKIFailureInfo.
     * @exception CodingException
     *            If the parsed object is not an instance of
     *                     <code>BIT_STRING</code>, or does not match the PKIFailureInfo
     *                     pattern (i.e. not one of the default values).
     * @see iaik.asn1.ASN1
     */
    public PKIFailureInfo(ASN1Object parsed_object)
            throws CodingException {
        this.parse(parsed_object);
    }

    /**
     * Creates a new PKIFailureInfo from the given failureInfo.
     *
     * @param init_failureInfo
     *           The failure info as a binary String.
     * @exception IllegalArgumentException
     *            If the given InitString is not one of the allowed ones..
     */

    public PKIFailureInfo(String init_failureInfo)
            throws IllegalArgumentException {
        // The value is checked before assignment, and the same rules apply as in setFailureInfo.
        this.testFailureInfoBounds(init_failureInfo);
        this.failureInfo = init_failureInfo;
    }
}
