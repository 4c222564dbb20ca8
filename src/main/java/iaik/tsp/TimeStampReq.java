package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;

import java.math.BigInteger;

/**
 * This class represents a per the following specification defined ASN.1
 * object:
 * <pre>
 *
 * TimeStampReq ::= SEQUENCE  {
 * version                  INTEGER  { v1(1) },
 * messageImprint           MessageImprint,
 * -- a hash algorithm OID and the hash value of the data to be
 * -- time-stamped
 * reqPolicy             TSAPolicyId              OPTIONAL,
 * nonce                    INTEGER                  OPTIONAL,
 * certReq                  BOOLEAN                  DEFAULT FALSE,
 * extensions               [0] IMPLICIT Extensions  OPTIONAL  }
 *
 * </pre>
 */

public class TimeStampReq {

  /**
   * The extensions tag.
   */
  private static final int EXTENSIONS_TAG = 0;


  /**
   * The contained extensions.
   */

  private X509Extensions extensions;


  /**
   * The cert request flag.
   */
  private boolean certReq = false;


  /**
   * Sets if receiving TSA should add a certificate to the response.
   */
  private static final boolean CERT_REQ_FLAG = true;


  /**
   * The nonce.
   */
  private BigInteger nonce;


  /**
   * The TSA policy.
   */
  private ObjectID reqPolicy;


  /**
   * The message imprint.
   */
  private MessageImprint messageImprint;


  /**
   * The version index.
   */
  private static final int VERSION_INDEX = 0;


  /**
   * The maximum number of elements in TimeStampReq.
   */
  private static final int MAX_ELEMENTS = 6;


  /**
   * The minimum number of elements in TimeStampReq.
   */
  private static final int MIN_ELEMENTS = 2;


  /**
   * The version.
   */
  public static final int PROTOCOL_VERSION = 1;


  /**
   * This method parses the specified TimeStampReq out of its
   * ASN.1 representation.
   * 
   * @param tsqObject the TimeStampReq as ASN.1 object.
   * @exception CodingException if decoding fails.
   */

  private void parse (ASN1Object tsqObject) throws CodingException {
    // Parsing is positional. Version is at 0 and messageImprint at 1. Then come the optional
    // reqPolicy, nonce, certReq and extensions, in that order.
    if (tsqObject.isA(ASN.SEQUENCE)) {
      SEQUENCE timeStampReq = (SEQUENCE)tsqObject;

      // Two is version plus messageImprint. Six adds all four optional fields.
      if (timeStampReq.countComponents() < MIN_ELEMENTS) {
        throw new CodingException("Too few elements in TimeStampReq SEQUENCE. "+
                                  "Minimum is "+MIN_ELEMENTS+" elements.");
      }

      if (timeStampReq.countComponents() > MAX_ELEMENTS) {
        throw new CodingException("Too many elements in TimeStampReq SEQUENCE. "+
                                  "Maximum is "+MAX_ELEMENTS+" elements.");
      }

      if (timeStampReq.getComponentAt(VERSION_INDEX).isA(ASN.INTEGER)) {
        // intValue keeps only the low-order 32 bits of the decoded integer.
        int version = ((BigInteger)((INTEGER)timeStampReq.getComponentAt(VERSION_INDEX)).getValue()).intValue();
        
        if (version != PROTOCOL_VERSION) {
          throw new CodingException("TimeStampReq.Version "+timeStampReq.getComponentAt(VERSION_INDEX)+" is not provided");
        }
      } 
      else {
        throw new CodingException("TimeStampReq.Version not found.");
      }      

      try {
        this.messageImprint = new MessageImprint(timeStampReq.getComponentAt(VERSION_INDEX + 1));         
        // pos is 2, the first slot an optional field can occupy.
        int pos = VERSION_INDEX + 2;

        // With only two components, reqPolicy, nonce and extensions stay null, and certReq stays
        // false.
        if (pos == timeStampReq.countComponents()) {
          // done. no optional field present
          return;          
        }

        // now the policy (optional)
        if (timeStampReq.getComponentAt(pos).isA(ASN.ObjectID)) {
          this.reqPolicy = (ObjectID)timeStampReq.getComponentAt(pos);
          
          if (++pos == timeStampReq.countComponents() ) {
            // last field was policy
            return;
          }
        }
            
        // next is nonce (optional)
        if (timeStampReq.getComponentAt(pos).isA(ASN.INTEGER)) {
          this.nonce = (BigInteger)((INTEGER)timeStampReq.getComponentAt(pos)).getValue();
          if (++pos == timeStampReq.countComponents()) {
            // done. optional last element present
            return;
          }
        }

        // next is certReq (optional)
        if (timeStampReq.getComponentAt(pos).isA(ASN.BOOLEAN)) {
          // When this BOOLEAN is absent, certReq keeps its initial false, matching the schema's
          // DEFAULT FALSE.
          this.certReq = ((Boolean)((BOOLEAN)timeStampReq.getComponentAt(pos)).getValue()).booleanValue();
          
          if (++pos == timeStampReq.countComponents()) {
            return;
          }
        }

        // finally we have maybe the extensions
        if (timeStampReq.getComponentAt(pos).isA(ASN.CON_SPEC)) {
          CON_SPEC con_spec = (CON_SPEC)timeStampReq.getComponentAt(pos);
          // extensions is [0] IMPLICIT, so the SEQUENCE tag is missing. It has to be forced before
          // getValue can read the content.
          con_spec.forceImplicitlyTagged(ASN.SEQUENCE);
          if (con_spec.getAsnType().getTag() == EXTENSIONS_TAG) {
            // we have the extensions
            this.extensions = new X509Extensions((ASN1Object)con_spec.getValue());
            ++pos;
          }
          else { // wrong tag for Extensions.
            // Any other context-specific tag at this position is rejected.
            throw new CodingException("TimeStampReq.Extension has wrong tag "+
                                      con_spec.getAsnType().getTag());
          }
        }
        
        if (pos == timeStampReq.countComponents()) {
          // no more optional elements
          return;
        }
        else {
          // unrecognized trailing elements are rejected
          throw new CodingException("Parsed TimeStampReq has unknown elements.");
        }
      }
      catch (X509ExtensionException e) {
        // Extension failures become CodingException, and only the message is kept.
        throw new CodingException(e.getMessage());
      }
    } 
    else { // no SEQUENCE encountered
      throw new CodingException("Parsed TimeStampReq is not a SEQUENCE");
    }
  }


  /**
   * The string representation of this object.
   *
   * @return the TimeStampReq as a string.
   */

  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("<TimeStampReq>\n");
    result.append("<Version>\n");
    // The version is not stored. Any parsed request carries PROTOCOL_VERSION, because parse
    // rejects every other value.
    result.append("\t"+PROTOCOL_VERSION+"\n");
    result.append("</Version>\n");
    // messageImprint must be set. On an object from the default constructor, this throws
    // NullPointerException.
    result.append(this.messageImprint.toString()+"\n");

    if (this.reqPolicy instanceof ObjectID) {
      result.append("<RegPolicy>\n");
      result.append("\t"+this.reqPolicy.toString()+"\n");
      result.append("</RegPolicy>\n");

    }

    // instanceof is false for null, so this works as a presence test. longValue keeps only the
    // low-order 64 bits.
    if (this.nonce instanceof BigInteger) {
      result.append("<nonce (low-order 64 bits)>\n");
      result.append("\t"+this.nonce.longValue()+"\n");
      result.append("</nonce>\n");
    }

    result.append("<CertReq>\n");
    result.append("\t"+this.certReq+"\n");
    result.append("</CertReq>\n");

    if (this.extensions instanceof X509Extensions) {
      result.append("<Extensions>\n");
      result.append(this.extensions.toString()+"\n");
      result.append("</Extensions>\n");
    }

    result.append("</TimeStampReq>");
    return result.toString();
  }

    
  /**
   * Returns the version of this time stamp request.
   *
   * @return the version of this time stamp request.
   */

  public int getVersion() {
    // This is always 1, because parse rejects any other version and nothing else is stored.
    return PROTOCOL_VERSION;
  }

  /**
   * Returns the extensions as an iaik.x509.X509Extensions object.
   *
   * @return the extensions as an iaik.x509.X509Extensions object.
   */

  public X509Extensions getExtensions() {
    return extensions;
  }


  /**
   * Sets extensions.
   *
   * @param extension the Extension.
   * @exception NullPointerException if the specified parameter extension is
   * given <code>null</code>.
   */

  public void setExtensions (X509Extensions extension) throws NullPointerException {
    if (extension != null) {
      this.extensions = extension;
    }
    else {
      throw new NullPointerException("Extensions must be set!");
    }
  }


  /**
   * Returns cert request flag.
   *
   * @return <code>true</code> if TSA will add a certificate to the response,
   * <code>false</code> otherwise.
   */
  public boolean getCertReq() {
    return this.certReq;
  }


  /**
   * Method setCertReq
   *
   *
   *
   * @param certReq the certReq.
   */
  public void setCertReq(boolean certReq) {
    this.certReq = certReq;
  }


  /**
   * Method getNonce
   *
   *
   * @return the nonce.
   */
  public BigInteger getNonce() {
    return this.nonce;
  }


  /**
   * Method setNonce
   *
   *
   * @param nonce the nonce.
   * @exception NullPointerException if the parameter <code>nonce</code>
   * is <code>null</code>.
   */
  public void setNonce(BigInteger nonce) throws NullPointerException{
    if (nonce != null) {
      // Here presence means nonce is non-null. Since null is rejected, a nonce cannot be removed
      // once set.
      this.nonce = nonce;
    }
    else {
      throw new NullPointerException("Argument \"nonce\" must not be null");
    }
    
  }


  /**
   * Returns TSA's policy identifier.
   *
   * @return the TSA's policy identifier.
   */

  public ObjectID getTSAPolicyID() {
    return this.reqPolicy;
  }


  /**
   * Sets TSA's policy identifier.
   *
   * @param req_policy the TSA policy identifier.
   * @exception NullPointerException if the specified parameter is given as
   * <code>null</code>.
   */

  public void setTSAPolicyID (ObjectID req_policy) throws NullPointerException {
    if (req_policy != null) {
      this.reqPolicy = req_policy;
    }
    else {
      throw new NullPointerException("Argument \"req_policy\" must not be null");
    }
  }


  /**
   * Method getMessageImprint
   *
   *
   * @return the messageImprint.
   */
  public MessageImprint getMessageImprint() {
    return this.messageImprint;
  }


  /**
   * Method setMessageImprint
   *
   *
   * @param messageImprint the message imprint.
   * @exception NullPointerException if the parameter <code>messageImprint</code>
   * is <code>null</code>.
   */
  public void setMessageImprint (MessageImprint messageImprint) throws NullPointerException {
    if (messageImprint != null) {
      this.messageImprint = messageImprint;
    }
    else {
      throw new NullPointerException("Argument \"mesage_imprint\" must not be null");
    }
  }

  
  /**
   * This method returns the TimeStampReq as an ASN.1 object.
   *
   * @return the TimeStampReq as ASN.1 object.
   */

  public ASN1Object toASN1Object() {
    SEQUENCE timeStampReq = new SEQUENCE();

    // Components follow schema order. parse identifies optional fields by their position after
    // messageImprint.
    timeStampReq.addComponent(new INTEGER(PROTOCOL_VERSION));
    timeStampReq.addComponent(this.messageImprint.toASN1Object());
    if (this.reqPolicy != null) {
      timeStampReq.addComponent(this.reqPolicy);
    }
    if (this.nonce != null) {
      timeStampReq.addComponent(new INTEGER(this.nonce));
    }

    // add the cert request flag; DER leaves out its DEFAULT FALSE
    if (this.certReq == CERT_REQ_FLAG) {
      timeStampReq.addComponent(new BOOLEAN(this.certReq));
    }

    if (this.extensions != null) {
      try {
        // true makes [0] replace the SEQUENCE tag, making it implicit. This matches the
        // forceImplicitlyTagged call in parse.
        CON_SPEC extensionField = new CON_SPEC(EXTENSIONS_TAG, this.extensions.toASN1Object(), true);
        timeStampReq.addComponent(extensionField);
      }
      catch (X509ExtensionException e) { // this exception should never appear.
        // The checked exception becomes an InternalError, so toASN1Object declares no checked
        // exception.
        throw new InternalError("Exception occured where no exception has been thrown!");

      }
    }

    return timeStampReq;
  }



  /**
   * Returns the TimeStampReq as on byte array.
   *
   * @return the DER-encoded TimeStampReq.
   */

  public byte[] getEncoded() {
    return DerCoder.encode(this.toASN1Object());
  }



  /**
   * Constructor.
   *
   * @param encoded_time_stamp_req its ASN.1 DER encoding.
   * @exception CodingException if decoding fails.
   */
  public TimeStampReq (byte[] encoded_time_stamp_req) throws CodingException {
    // A malformed byte encoding fails in DerCoder with CodingException, the same type parse
    // throws.
    this(DerCoder.decode(encoded_time_stamp_req));
  }


  

  /**
   * Constructor.
   *
   * @param encoded_time_stamp_req the TimeStampReq as ASN.1 object.
   * @exception CodingException if decoding fails.
   */

  public TimeStampReq (ASN1Object encoded_time_stamp_req) throws CodingException {
    parse(encoded_time_stamp_req);
  }


  

  /**
   * Constructor.
   *
   * @param message_imprint the message imprint.
   * @exception NullPointerException if the specified parameter is given as
   * <code>null</code>.
   */
  public TimeStampReq (MessageImprint message_imprint) throws NullPointerException {
    // messageImprint is the only mandatory field on this path. reqPolicy, nonce and extensions
    // stay null, and certReq stays false.
    if (message_imprint != null) {
      this.messageImprint = message_imprint;
    }
    else {
      throw new NullPointerException("Argument \"message_imprint\" must not be null");
    }
    
  }
  



  /**
   * Default constructor.
   */

  public TimeStampReq() { }


}
