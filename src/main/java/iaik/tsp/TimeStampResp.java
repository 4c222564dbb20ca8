package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.cms.CMSException;

/**
 * This class represents an ASN.1 object as a per the following specification:
 * <pre>
 *
 * TimeStampResp ::= SEQUENCE  {
 * status                  PKIStatusInfo,
 * timeStampToken          TimeStampToken     OPTIONAL  }
 *
 * </pre>
 */
public class TimeStampResp {

  /**
   * The time stamp token.
   */
  private TimeStampToken timeStampToken;


  /**
   * The status info.
   */
  private PKIStatusInfo pkiStatusInfo;


  /**
   * The status index.
   */
  private static final int STATUS_INDEX = 0;


  /**
   * The maximum number of elements in TimeStampResp.
   */
  private static final int MAX_ELEMENTS = 2;


  /**
   * The token index.
   */
  private static final int TOKEN_INDEX = 1;


  /**
   * This method parses the specified time stamp response out of its
   * ASN.1 representation.
   * 
   * @param tstObject the time stamp response as ASN.1 object.
   * @exception CodingException if decoding fails.
   */

  private void parse (ASN1Object tstObject) throws CodingException {
         
    // status is always at index 0. The optional timeStampToken, when present, is at index 1.
    if (tstObject.isA(ASN.SEQUENCE)) {
      SEQUENCE tstResponse = (SEQUENCE)tstObject;

      // One component is a status-only response. Two components include the token.
      if (tstResponse.countComponents() < 1) {
        throw new CodingException("Too few elements.");
      }

      if (tstResponse.countComponents() > MAX_ELEMENTS) {
        throw new CodingException("Too many elements.");
      }     

      // The status component gets no type test here; the PKIStatusInfo constructor interprets it.
      this.pkiStatusInfo = new PKIStatusInfo(tstResponse.getComponentAt(STATUS_INDEX));

      int pos = TOKEN_INDEX;
      // In a status-only response, timeStampToken stays null, so callers must check
      // getTimeStampToken for null.
      if (pos == tstResponse.countComponents()) {
        // done. no optional field present
        return;          
      }

      // The token is recognised only as a SEQUENCE. Anything else at index 1 is rejected below.
      if (tstResponse.getComponentAt(pos).isA(ASN.SEQUENCE)) {
        try { // might throw while parsing the token
          this.timeStampToken = new TimeStampToken(tstResponse.getComponentAt(pos));
          pos++;
        }
        catch (CMSException e) {
          // CMSException from the token is rethrown as CodingException, so the constructors
          // declare a single checked type. Only the message is kept.
          throw new CodingException(e.getMessage());
        }
      }     

      if (pos != tstResponse.countComponents()) {
        // protocol error.
        throw new CodingException("No TimeStampResp!");
      }
    } 
    else {
      throw new CodingException("No TimeStampResp!");
    }
  }



  /**
   * The string representation of this object.
   *
   * @return the time stamp response as a string.
   */

  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("<TimeStampResp>\n");
    // pkiStatusInfo must be set. On an object from the default constructor, this throws
    // NullPointerException.
    result.append(this.pkiStatusInfo.toString()+"\n");

    if (this.timeStampToken instanceof TimeStampToken) {
      result.append(this.timeStampToken.toString()+"\n");
    }
    result.append("</TimeStampResp>");


    return result.toString();
  }



  /**
   * Returns the time stamp token.
   *
   * @return the time stamp token.
   */

  public TimeStampToken getTimeStampToken() {
    return this.timeStampToken;
  }



  /**
   * Returns the status info.
   *
   * @return the status info.
   */

  public PKIStatusInfo getPKIStatusInfo() {
    return this.pkiStatusInfo;
  }




  /**
   * Sets the time stamp token.
   *
   * @param time_stamp_token the time stamp token
   * @exception NullPointerException if the specified parameter is given as
   * <code>null</code>.
   *
   */
  public void setTimeStampToken (TimeStampToken time_stamp_token) throws NullPointerException {
    if (time_stamp_token != null) {
      this.timeStampToken = time_stamp_token;
    }
    else {
      throw new NullPointerException("Argument \"time_stamp_token\" must not be null");
    }
  }


  /**
   * Sets the status info.
   *
   * @param status the time stamp response's status info.
   * @exception NullPointerException if the specified parameter is given as
   * <code>null</code>.
   */
  public void setPKIStatusInfo (PKIStatusInfo status) throws NullPointerException {
    if (status != null) {
      this.pkiStatusInfo = status;
    }
    else {
      throw new NullPointerException("Argument \"status\" must not be null");
    }
  }


  /**
   * Returns the time stamp response as an ASN.1 object.
   *
   * @return the time stamp response as ASN.1 object.
   */

  public ASN1Object toASN1Object() {
    SEQUENCE result = new SEQUENCE();
    result.addComponent(this.pkiStatusInfo.toASN1Object());

    // instanceof works as a null test. The token is appended only when set, matching its OPTIONAL
    // status.
    if (this.timeStampToken instanceof TimeStampToken) {
      try {
        result.addComponent(this.timeStampToken.toASN1Object());
      }
      catch (CMSException e) {
        e.printStackTrace();
      }
    }

    return result;
  }



  /**
   * Returns the time stamp response's ASN.1 DER encoding.
   *
   * @return the time stamp response's ASN.1 DER encoding.
   */

  public byte[] getEncoded() {
    return DerCoder.encode(this.toASN1Object());
  }



  /**
   * Constructor.
   *
   * @param encoded_time_stamp_resp its ASN.1 DER encoding.
   * @exception CodingException if decoding fails.
   */

  public TimeStampResp (byte[] encoded_time_stamp_resp) throws CodingException {
    // A malformed byte encoding fails in DerCoder with CodingException, the same type parse
    // throws.
    this(DerCoder.decode(encoded_time_stamp_resp));
  }
  
        

    
  /**
   * Constructor.
   *
   * @param encoded_time_stamp_resp the time stamp response as ASN.1 object.
   * @exception CodingException if decoding fails.
   */

  public TimeStampResp (ASN1Object encoded_time_stamp_resp) throws CodingException {
    parse(encoded_time_stamp_resp);
  }




  /**
   * Constructor. Only the status info is set; no time stamp token is
   * contained.
   *
   * @param minimum the time stamp response's status info.
   * @exception NullPointerException if the specified parameter is given as
   * <code>null</code>.
   */
  public TimeStampResp (PKIStatusInfo minimum) throws NullPointerException {
    if (minimum != null) {
      // The token stays null, so the encoding holds only the status SEQUENCE component.
      this.pkiStatusInfo = minimum;
    }
    else {
      throw new NullPointerException("Argument \"status\" must not be null");
    }
  }    




  /**
   * Constructor.
   */
  
  public TimeStampResp () {
    
  }
  

}
