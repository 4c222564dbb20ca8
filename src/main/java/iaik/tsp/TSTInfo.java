package iaik.tsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.GeneralizedTime;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.asn1.structures.GeneralName;
import iaik.cms.CMSParsingException;
import iaik.cms.Content;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;

/**
 * This class represents per the following specification defined ASN.1
 * object:
 * <pre>
 *
 * TSTInfo ::= SEQUENCE  {
 *     version                  INTEGER  { v1(1) },
 *     policy                   TSAPolicyId,
 *     messageImprint           MessageImprint,
 *     serialNumber             INTEGER,
 *     genTime                  GeneralizedTime,
 *     accuracy                 Accuracy                 OPTIONAL,
 *     ordering                 BOOLEAN             DEFAULT FALSE,
 *     nonce                    INTEGER             OPTIONAL,
 *     tsa                      [0] GeneralName          OPTIONAL,
 *     extensions               [1] IMPLICIT Extensions  OPTIONAL   }
 * </pre>
 */

public class TSTInfo implements Content {


  /** 
   * id-ct-TSTInfo OBJECT IDENTIFIER ::= { 1.2.840.113549.1.9.16.1.4 }
   */

  public static final ObjectID ID_CT_TSTINFO = new ObjectID("1.2.840.113549.1.9.16.1.4","id-ct-TSTInfo");
  
  /**
   * The contained extensions. Optional.
   */

  private X509Extensions extensions;


  /**
   * The TSA. Optional.
   */
  private GeneralName tsa;


  /**
   * The nonce. Optional.
   */
  private BigInteger nonce;


  /**
   * The ordering. An optional sequencer flag that will signal
   * if two different time stamps are sorted or not.
   */
  private boolean ordering;


  /**
   * The accuracy. Optional.
   */
  private Accuracy accuracy;


  /**
   * The time.
   */
  private ChoiceOfTime genTime;


  /**
   * The serial number.
   */
  private BigInteger serialNumber;


  /**
   * The message imprint.
   */
  private MessageImprint messageImprint;


  /**
   * The TSA policy identifier.
   */
  private ObjectID tsaPolicyId;


  /**
   * The version.
   */
  private int version = VERSION_1;


  /**
   * The ordering value that causes the ordering flag to be encoded.
   */
  private static final boolean ORDERING_FLAG = true;


  /**
   * The version as defined in RFC 3161.
   */
  private static final int VERSION_1 = 1;


  /**
   * The nonce is set flag.
   */
  private boolean hasNonce;


  /**
   * The default nonce flag.
   */
  private static final boolean NONCE_FLAG = false;


  /**
   * The TSA tag.
   */
  private static final int TSA_TAG = 0;


  /**
   * The generalized time index.
   */
  private static final int GEN_TIME_INDEX = 4;


  /**
   * The serial number index.
   */
  private static final int SERIAL_NUMBER_INDEX = 3;


  /**
   * The message imprint index.
   */
  private static final int MESSAGE_IMPRINT_INDEX = 2;


  /**
   * The policy index.
   */
  private static final int POLICY_INDEX = 1;


  /**
   * The version index.
   */
  private static final int VERSION_INDEX = 0;


  /**
   * The maximum number of elements in TSTInfo.
   */
  private static final int MAX_ELEMENTS = 10;


  /**
   * The minimum number of elements in TSTInfo.
   */
  private static final int MIN_ELEMENTS = 5;


  /**
   * The extensions tag.
   */
  private static final int EXTENSIONS_TAG = 1;


  /**
   * This method parses the specified TSTInfo from its ASN.1
   * representation.
   * 
   * @param tSTInfo the TSTInfo as ASN.1 object.
   * @exception CodingException if decoding fails.
   */

  private void parse (ASN1Object tSTInfo) throws CodingException {
    // Parsing is positional. The five mandatory fields sit at fixed indexes 0 to 4. The optional
    // fields follow in schema order, and each is consumed only when the component at pos has the
    // expected type. The method returns as soon as pos reaches the component count.
    if (tSTInfo.isA(ASN.SEQUENCE)) {
      SEQUENCE tstInfo = (SEQUENCE)tSTInfo;

      // Fewer than five components means a mandatory field is missing. Checking the count first
      // keeps the fixed-index reads for 0 to 4 in range.
      if (tstInfo.countComponents() < MIN_ELEMENTS) {
        throw new CodingException("Too few elements.");
      }

      // Ten is the five mandatory fields plus all five optional ones: accuracy, ordering, nonce,
      // tsa and extensions.
      if (tstInfo.countComponents() > MAX_ELEMENTS) {
        throw new CodingException("Too many elements.");
      }

      if (tstInfo.getComponentAt(VERSION_INDEX).isA(ASN.INTEGER)) {
        // intValue keeps only the low-order 32 bits of the decoded integer. The result is compared
        // against the version field, which holds VERSION_1.
        int versionIn = ((BigInteger)((INTEGER)tstInfo.getComponentAt(VERSION_INDEX)).getValue()).intValue();

        if (version != versionIn) {
          throw new CodingException("Version "+tstInfo.getComponentAt(VERSION_INDEX)+" not provided");
        }
      } 
      else {
        throw new CodingException("No TSTInfo!");
      }

      try {
        this.tsaPolicyId = (ObjectID)tstInfo.getComponentAt(POLICY_INDEX);
        this.messageImprint = new MessageImprint(tstInfo.getComponentAt(MESSAGE_IMPRINT_INDEX));

        if (tstInfo.getComponentAt(SERIAL_NUMBER_INDEX).isA(ASN.INTEGER)) {
          this.serialNumber = (BigInteger)((INTEGER)tstInfo.getComponentAt(SERIAL_NUMBER_INDEX)).getValue();
        }
        
        else {
          throw new CodingException("No serialNumber found!");
        }

        // Only GeneralizedTime is accepted here, as the schema requires. Wrapping it in
        // ChoiceOfTime lets getGenTime return a Date and toASN1Object re-encode it.
        if (tstInfo.getComponentAt(GEN_TIME_INDEX).isA(ASN.GeneralizedTime)) {
          this.genTime = new ChoiceOfTime((GeneralizedTime)tstInfo.getComponentAt(GEN_TIME_INDEX));
        }
        
        else {
          throw new CodingException("No genTime found!");
        }

        // pos starts at index 5, right after genTime. From here on, every optional field is
        // recognised by its type at pos, not by a fixed index.
        int pos = GEN_TIME_INDEX + 1;  
   
        // With exactly five components, every optional field keeps its default: ordering false,
        // hasNonce false and the rest null.
        if (pos == tstInfo.countComponents()) {
          // done. no optional field present
          return;          
        }

        // now the accuracy (optional)
        if (tstInfo.getComponentAt(pos).isA(ASN.SEQUENCE)) {
          this.accuracy = new Accuracy(tstInfo.getComponentAt(pos));
            
          if (++pos == tstInfo.countComponents() ) {
            // last field was accuracy
            return;
          }
        }
      
        // next is ordering (optional)
        if (tstInfo.getComponentAt(pos).isA(ASN.BOOLEAN)) {
          // When the BOOLEAN is absent, ordering keeps the false set by the constructor, which is
          // the schema's DEFAULT FALSE.
          this.ordering = ((Boolean)((BOOLEAN)tstInfo.getComponentAt(pos)).getValue()).booleanValue();
          if (++pos == tstInfo.countComponents()) {
            // done. optional last element present
            return;
          }
        }

        // next is nonce (optional)
        if (tstInfo.getComponentAt(pos).isA(ASN.INTEGER)) {
          this.nonce = (BigInteger)((INTEGER)tstInfo.getComponentAt(pos)).getValue();
          // Presence is tracked in hasNonce rather than by nonce being non-null. toString and
          // toASN1Object test this flag.
          this.hasNonce = true;
          if (++pos == tstInfo.countComponents()) {
            return;
          }
        }
        
        // next is the TSA
        if (tstInfo.getComponentAt(pos).isA(ASN.CON_SPEC)) {
          // Both tsa [0] and extensions [1] are context-specific, so the tag number decides. A
          // CON_SPEC with another tag is left at pos for the extensions step.
          CON_SPEC con_spec = (CON_SPEC)tstInfo.getComponentAt(pos);

          if (con_spec.getAsnType().getTag() == TSA_TAG) {
            // tsa is explicitly tagged, so the CON_SPEC value is the complete inner GeneralName
            // object.
            this.tsa = new GeneralName((ASN1Object)con_spec.getValue());
            if (++pos == tstInfo.countComponents()) {
              // done. optional last element present
              return;
            }
          }
        }

        // finally we have maybe the extensions
        if (tstInfo.getComponentAt(pos).isA(ASN.CON_SPEC)) {
          CON_SPEC con_spec = (CON_SPEC)tstInfo.getComponentAt(pos);
          // extensions is [1] IMPLICIT, so the encoding lacks the SEQUENCE tag.
          // forceImplicitlyTagged must run before getValue so the content is read as a SEQUENCE.
          con_spec.forceImplicitlyTagged(ASN.SEQUENCE);
          if (con_spec.getAsnType().getTag() == EXTENSIONS_TAG) {
            // we have the extensions
            this.extensions = new X509Extensions((ASN1Object)con_spec.getValue());
            ++pos;
          }
          else {
            // Any context-specific element here other than [1] is rejected. That includes a second
            // [0], or one that appears after the extensions position.
            throw new CodingException("Wrong extensions tag "+con_spec.getAsnType().getTag());
          }
        }

        if (pos == tstInfo.countComponents()) {
          // no more optional elements
          return;
        }
        else {
          // unrecognized trailing elements are rejected
          throw new CodingException("No TimeStampReq!");
        }
      }
      catch (X509ExtensionException e) {
        // Extension failures become CodingException so parse has a single checked failure type.
        // Only the message is carried over.
        throw new CodingException(e.getMessage());
      }
    }
    else {
      throw new CodingException("No TSTInfo!");
    }
  }


  /**
   * The string representation of this object.
   *
   * @return the TSTInfo as a string.
   */

  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("<TSTInfo>\n");
    result.append("<Version>\n");
    result.append("\t"+this.version+"\n");
    result.append("</Version>\n");
    result.append("<Policy>\n");
    // All mandatory fields must be set. On an object from the default constructor, these
    // dereferences throw NullPointerException.
    result.append("\t"+this.tsaPolicyId.toString()+"\n");
    result.append("</Policy>\n");
    result.append(this.messageImprint.toString()+"\n");
    // longValue keeps only the low-order 64 bits, as the label says. For example, a serial number
    // of 2^64 + 5 prints as 5.
    result.append("<SerialNumber (low-order 64 bits)>\n");
    result.append("\t"+this.serialNumber.longValue()+"\n");
    result.append("</SerialNumber>\n");
    result.append("<GenTime>\n");
    result.append("\t"+this.genTime+"\n");
    result.append("</GenTime>\n");

    // instanceof is false for null, so this works as a presence test.
    if (this.accuracy instanceof Accuracy) {
      result.append(this.accuracy.toString()+"\n");
    }

    result.append("<Ordering>\n");
    result.append("\t"+this.ordering+"\n");
    result.append("</Ordering>\n");

    // The nonce is printed only when hasNonce is set, and is truncated to 64 bits in the same way
    // as the serial number.
    if (this.hasNonce) {
      result.append("<nonce (low-order 64 bits)>\n");
      result.append("\t"+this.nonce.longValue()+"\n");
      result.append("</nonce>\n");
    }

    if (this.tsa != null) {
      result.append("<tsa>\n");
      result.append("\t"+this.tsa.toString()+"\n");
      result.append("</tsa>\n");
    }

    if (this.extensions instanceof X509Extensions) {
      result.append("<Extensions>\n");
      result.append("\t"+this.extensions.toString()+"\n");
      result.append("</Extensions>\n");
    }

    result.append("</TSTInfo>");

    return result.toString();
  }

  /**
   * Returns this object as a string only print out general information
   * about it, if <var>showDetails</var> is set to <code>false</code 
   * otherwise the complete object will be printed out.
   * 
   * @param showDetails if <code>false</code> only some general
   * information will be printed out, otherwise the complete TSTInfo 
   * will be printed in a readable manner.
   * @return the TSTInfo as a string.
   */
  
  public String toString(boolean showDetails) {
    if (showDetails) {
      return toString();
    }
    else {
      return "TSTInfo";
    }
  }

  /**
   * Returns the extensions as an iaik.x509.X509Extensions object.
   *
   * @return the extensions as an iaik.x509.X509Extensions object.
   */

  public X509Extensions getExtensions() {
    return this.extensions;
  }


  /**
   * Method getTsa
   *
   *
   * @return the tsa.
   */
  public GeneralName getTsa() {
    return tsa;
  }


  /**
   * Method getNonce
   *
   *
   * @return the nonce.  
   */
  public BigInteger getNonce() {
    return nonce;
  }


  /**
   * Method getOrdering
   *
   *
   * @return the ordering.
   */
  public boolean getOrdering() {
    return ordering;
  }


  /**
   * Method getAccuracy
   *
   *
   * @return the accuracy.
   */
  public Accuracy getAccuracy() {
    return accuracy;
  }

  /**
   * Returns the time stamp's genTime as a <code>java.util.Date</code> object.
   *
   * @return the time stamp's genTime as a <code>java.util.Date</code> object.
   */

  public Date getGenTime() {
    return this.genTime.getDate();
  }


  /**
   * Returns the serial number.
   *
   * @return the serial number as a <code>BigInteger</code>.
   */

  public BigInteger getSerialNumber() {
    return this.serialNumber;
  }



  /**
   * Returns messageImprint as a messageImprint object.
   *
   * @return the messageImprint as a messageImprint object.
   */

  public MessageImprint getMessageImprint() {
    return this.messageImprint;
  }



  /**
   * Returns TSA's policy identifier.
   *
   * @return the TSA's policy identifier.
   */

  public ObjectID getTSAPolicyID() {
    return this.tsaPolicyId;
  }


  /**
   * Returns the version of this time stamp.
   *
   * @return the version of this time stamp.
   */

  public int getVersion() {
    return this.version;
  }


  // implements Content
  public ObjectID getContentType() {
    // This identifier is reported as the content type when the TSTInfo is carried as CMS content.
    return ID_CT_TSTINFO;
  }

  
  /**
   * Sets extensions.
   *
   * @param extensions the Extensions.
   * @exception NullPointerException if the specified parameter extensions is
   * given as <code>null</code>.
   */

  public void setExtensions (X509Extensions extensions) throws NullPointerException {
    if (extensions != null) {
      this.extensions = extensions;
    }
    else {
      throw new NullPointerException("Argument \"extensions\" must not be null");
    }
  }


  /**
   * Method setTsa
   *
   *
   * @param tsa the tsa.
   * @exception NullPointerException if argument is <code>null</code>.
   */
  public void setTsa(GeneralName tsa) throws IllegalArgumentException {
    if (tsa != null) {
      this.tsa = tsa;
    }
    else {
      throw new NullPointerException("Argument \"genName\" must noat be null");
    }
  }


  /**
   * Method setNonce
   *
   *
   * @param nonce the nonce.
   * @exception NullPointerException if parameter <code>nonce</code> is 
   * <code>null</code>.
   */
  public void setNonce(BigInteger nonce) throws NullPointerException {
    if (nonce != null) {
      this.nonce = nonce;
      // Setting the nonce also marks it present. Since null is rejected, a nonce cannot be removed
      // again once set.
      this.hasNonce = true;
    }
    else {
      throw new NullPointerException("Argument \"nonce\" must not be null");
    }
  }


  /**
   * Method setOrdering
   *
   *
   * @param ordering the ordering.
   */
  public void setOrdering(boolean ordering) {
    // Only true is encoded. false is the DEFAULT and is omitted from the encoding.
    this.ordering = ordering;
  }


  /**
   * Method setAccuracy
   *
   *
   * @param accuracy the accuracy.
   */
  public void setAccuracy(Accuracy accuracy) throws NullPointerException {
    if (accuracy != null) {
      this.accuracy = accuracy;
    }
    else {
      throw new NullPointerException("Argument \"accuracy\" must not be null");
    }
  }


  /**
   * Sets the time.
   *
   * @param gen_time the time when the time stamp should be created.
   * @exception NullPointerException if the specified parameter time is given as
   * <code>null</code>.
   */

  public void setGenTime (Date gen_time) throws NullPointerException {
    if (gen_time != null) {
      // The time is stored as a ChoiceOfTime. toASN1Object forces its encoding to GeneralizedTime.
      this.genTime =  new ChoiceOfTime(gen_time);
    }
    else {
      throw new NullPointerException("Argument \"get_time\" must not be null");
    }
  }


  /**
   * Sets serial number.
   *
   * @param serial_number the serial number.
   * @exception NullPointerException if the specified parameter serial number is
   * given as <code>null</code>.
   */

  public void setSerialNumber (BigInteger serial_number) throws NullPointerException {
    if (serial_number != null) {
      this.serialNumber = serial_number;
    }
    else {
      throw new NullPointerException("Argument \"serial_number\" must not be null");
    }
  }


  /**
   * Sets messageImprint.
   *
   * @param message_imprint the messageImprint.
   * @exception NullPointerException if the specified parameter messageImprint is
   * given as <code>null</code>.
   */

  public void setMessageImprint (MessageImprint message_imprint) throws NullPointerException {
    if (message_imprint != null) {
      this.messageImprint = message_imprint;
    }
    else {
      throw new NullPointerException("Argument \" message_imprint\" must not be null");
    }
  }


  /** 
   * Sets TSA's policy identifier.
   *
   * @param policy the TSA policy identifier.
   * @exception NullPointerException if the specified parameter policy is
   * given as <code>null</code>.
   */

  public void setTSAPolicyID (ObjectID policy) throws NullPointerException {
    if (policy != null) {
      this.tsaPolicyId = policy;
    }
    else {
      throw new NullPointerException("Argument \"policy\" must not be null");
    }
  }



  /**
   * Sets the block size. This is just a dummy method, as a TSTInfo object 
   * is not processed block-wise.
   *
   * @param size  should be the number of bytes in a block.
   */

  public void setBlockSize(int size) {}


  /**
   * Returns always 0 as TSTInfo objects will not be processed blockwise.
   *
   * @return always 0 as TSTInfo objects will not be processed blockwise.
   */
  public int getBlockSize() {
    return 0;
  }

  
  /**
   * Returns the TSTInfo as an ASN.1 object.
   *
   * @return the TSTInfo as ASN.1 object.
   */

  public ASN1Object toASN1Object() {
    // Components are appended in schema order. parse matches optional fields by position and type,
    // so changing this order breaks decoding of the output.
    SEQUENCE tSTInfo = new SEQUENCE();
    tSTInfo.addComponent(new INTEGER(this.version));
    tSTInfo.addComponent(this.tsaPolicyId);
    tSTInfo.addComponent(this.messageImprint.toASN1Object());
    tSTInfo.addComponent(new INTEGER(this.serialNumber));
    // using generalized time
    this.genTime.setEncodingType(ASN.GeneralizedTime);
    tSTInfo.addComponent(this.genTime.toASN1Object());

    if (this.accuracy != null) {
      tSTInfo.addComponent(this.accuracy.toASN1Object());
    }

    // DER forbids encoding a value equal to its DEFAULT, so ordering false is left out. On
    // decoding, parse then keeps false.
    if (this.ordering == ORDERING_FLAG) {
      tSTInfo.addComponent(new BOOLEAN(this.ordering));
    }

    // The flag, not a null test, decides presence. This matches what parse and setNonce set.
    if (this.hasNonce) {
      tSTInfo.addComponent(new INTEGER(this.nonce));
    }

    try {
      if (this.tsa != null) {
        // false keeps the GeneralName's own tag inside [0], making it explicit. parse relies on
        // this when it reads getValue directly as the GeneralName.
        tSTInfo.addComponent(new CON_SPEC(TSA_TAG, this.tsa.toASN1Object(), false));
      }

    }
    catch (CodingException e) {
      e.printStackTrace();
      // The checked exception is turned into an InternalError, so toASN1Object declares no checked
      // exception.
      throw new InternalError("Exception where no exception can be");
    }   



    try {
      if (this.extensions != null) {
        // true makes [1] replace the SEQUENCE tag, making it implicit. That is why parse has to
        // call forceImplicitlyTagged.
        tSTInfo.addComponent(new CON_SPEC(EXTENSIONS_TAG, this.extensions.toASN1Object(), true));
      }
    }
    catch (X509ExtensionException e) {
      e.printStackTrace();
      throw new InternalError("Exception where no exception can be");
    } 
      

    return tSTInfo;
  }



  /**
   * Returns the TSTInfo's ASN.1 DER encoding.
   *
   * @return the TSTInfo's ASN.1 DER encoding.
   */

  public byte[] getEncoded() {
    // Each call rebuilds the ASN.1 structure before DER encoding it.
    return DerCoder.encode(this.toASN1Object());
  }



  /**
   * Decodes the TSTInfo from its ASN.1 DER encoding.
   *
   * @param encoded_tst_info its ASN.1 DER encoding.
   * @exception CodingException if decoding fails.
   */

  public void decode (byte[] encoded_tst_info) throws CodingException, 
                                                      CMSParsingException {

    // A malformed byte encoding fails in DerCoder with CodingException. A structural failure fails
    // in parse and surfaces as CMSParsingException.
    decode(DerCoder.decode(encoded_tst_info));
  }
  
        
  // implements Content
  public void decode(ASN1Object object)  throws 
                                                      CMSParsingException {
    try {
      // The Content interface allows only CMSParsingException here, so the CodingException message
      // is carried over and the exception itself is dropped.
      parse(object);        
    }
    catch (CodingException e) {
      throw new CMSParsingException(e.getMessage());
    }

  }


  // implements Content
  public void decode(InputStream is) throws CMSParsingException, IOException {
    try {
      parse(DerCoder.decode(is));
    }
    catch (CodingException e) {
      throw new CMSParsingException(e.getMessage());
    }
  }


    
  /**
   * Constructor.
   *
   * @param encoded_tst_info the TSTInfo as ASN.1 object.
   * @exception CodingException if decoding fails.
   */

  public TSTInfo (ASN1Object encoded_tst_info) throws CodingException {
    // parse overwrites only the fields that are present, so these defaults stand for any absent
    // optional field.
    this.ordering = false;
    this.hasNonce = false;

    parse(encoded_tst_info);
  }


  
  /**
   * Constructor.
   *
   * @param tsa_policy_identifier the TSA's policy identifier.
   * @param message the message imprint of the time-stamped message.
   * @param serial_number the serial number of the time stamp.
   * @param creation_time the time.
   * @exception NullPointerException if one of the specified parameters is
   * given as <code>null</code>.
   */

  public TSTInfo (ObjectID tsa_policy_identifier, 
                  MessageImprint message,
                  BigInteger serial_number, 
                  Date creation_time)  throws NullPointerException {
    this.ordering = false;
    this.hasNonce = false;
    
    // All four mandatory fields are checked together. If any one is null, the constructor fails
    // with a single message and stores none of them.
    if ((tsa_policy_identifier != null) &&
        (message != null) &&
        (serial_number != null) &&
        (creation_time != null)) {
      this.tsaPolicyId = tsa_policy_identifier;
      this.messageImprint = message;
      this.serialNumber = serial_number;
      this.genTime = new ChoiceOfTime(creation_time);
    }
    else { // exception
      throw new NullPointerException("All parameters must be set!");
    }
  }


  
  
  /**
   * Default constructor.
   */

  public TSTInfo() {
    // The mandatory fields stay null. Set them before calling toString, toASN1Object or
    // getEncoded.
    this.ordering = false;
    this.hasNonce = false;

  }

  
}
