package iaik.tsp;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.CertificateIdentifier;
import iaik.cms.ContentInfo;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SecurityProvider;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.cms.SubjectKeyID;
import iaik.smime.ess.ESSCertID;
import iaik.smime.ess.ESSIssuerSerial;
import iaik.smime.ess.SigningCertificate;
import iaik.utils.Util;
import iaik.x509.X509ExtensionException;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A timestamp token as specified in RFC 3161.
 * It is represented as ASN.1 type ContentInfo, with the content encoded with
 * CMS SignedData.
 *
 */
public class TimeStampToken extends ContentInfo
{
  static {
    // The static block registers TSTInfo as the content class for its content type before any
    // token is built, so ContentInfo parsing can map that type to TSTInfo.
    ContentInfo.register( TSTInfo.ID_CT_TSTINFO, TSTInfo.class );
    TspInit.init();
  }

  /**
   * The signer info class.
   */
  private SignerInfo signerInfo;
  /**
   * The Tsa Certificate chain.
   */
  private X509Certificate[] certificates;
  /**
   * The hash algorithm.
   */
  private AlgorithmID hashAlgorithm = AlgorithmID.sha1;
  /**
   * The private key for the sigining.
   */
  private PrivateKey privateKey;
  /**
   * The signing certificate.
   */
  private X509Certificate signingCertificate;
  /**
   * The data towards the signing was done.
   */
  private SignedData signedData;
  /**
   * The timestamp info towards the signing was done.
   */
  private TSTInfo tstInfo;

  /**
   * Constant for using the issuer and serial number to distinguish the certificate
   * that shall be used to verify a signed timestamp token.
   */
  public static final int ISSUER_AND_SERIALNUMBER = 0;

  /**
   * Constant for using the SubjectKeyIdentifier to distinguish the certificate.
   * The <code>SubjectKeyID</code> extension must have an entry for the KeyIdentifier
   */
  public static final int SUBJECT_KEY_IDENTIFIER = 1;

  /**
   * Decodes the ASN.1 encoded token and extracts the signedData, tstInfo and
   * other objects contained in the ASN.1 data structure.
   *
   * @param asn ASN.1 structure to decode
   * @exception CodingException if the object is not a valid time-stamp token
   */
  private void decodeToken ( ASN1Object asn ) throws CodingException {
    // A token must be a ContentInfo of type SignedData whose encapsulated content is a TSTInfo;
    // anything else is rejected with CodingException.
    if ( getContentType().equals( ObjectID.cms_signedData ) ) {
      signedData  = (SignedData) getContent();

      if ( signedData.getEncapsulatedContentType().equals( ObjectID.tstInfo ) ) {
        // The encapsulated content bytes are decoded again here so that tstInfo holds the parsed
        // TSTInfo and not just the raw octets.
        ASN1 tstInfoASN1 = new ASN1( signedData.getContent() );
        tstInfo = new TSTInfo( tstInfoASN1.toASN1Object() );

        // Certificates are only copied when the SignedData carries some, because setCertificates
        // rejects null.
        if ( signedData.getX509Certificates() != null ) {
          setCertificates( signedData.getX509Certificates() );
        }

        SignerInfo[] signerInfos = signedData.getSignerInfos();
        // Exactly one SignerInfo is accepted; zero or several signers make the token undecodable.
        if ( signerInfos.length == 1 ) {
          signerInfo = signerInfos[ 0 ];
          // The hash algorithm is taken from the signer so a later re-sign or lookup uses the
          // digest of the parsed token, not the SHA-1 default.
          setHashAlgorithm( signerInfo.getDigestAlgorithm() );

          // A signer certificate that is absent from the embedded certificates is tolerated;
          // signingCertificate then stays null and signing will refuse until it is set.
          try {
            setSigningCertificate( signedData.getCertificate( signerInfo.getSignerIdentifier() ) );
          }
          catch ( CMSException ex) {
          }
        }
        else {
          throw new CodingException( "Illegal count of SignerInfos in the ASN.1 object" );
        }
      }
      else {
        throw new CodingException("Can't decode the ASN.1 object" );
      }
    }
    else {
      throw new CodingException("Can't decode the ASN.1 object" );
    }
  }

  public String toString () {
    StringBuffer buf = new StringBuffer();
    buf.append( "<TimeStampToken>\n" );
    // Throws NullPointerException if no TSTInfo is present.
    buf.append( tstInfo.toString() + "\n" );
    buf.append( "</TimeStampToken>" );
    return buf.toString();
  }

  /**
   * Verifies the Signature of a parsed TimeStampToken.
   *
   * @param tsaCert
   * 	The TSA certificate that shall be used for verification of the
   *     time-stamp.
   * @exception iaik.tsp.TspVerificationException
   * 	If the signature cannot be verified.
   */
  public void verifyTimeStampToken ( X509Certificate tsaCert )
    throws TspVerificationException
  {
    try {
      iaik.x509.X509Certificate iaikCert;
      try {
        // The certificate is re-encoded into the library's own X509Certificate type because
        // SignedDataStream.verify takes that type; encoding failures surface as
        // TspVerificationException.
        iaikCert = new iaik.x509.X509Certificate( tsaCert.getEncoded() );
      } catch ( CertificateEncodingException ex) {
        throw new TspVerificationException( ex.getMessage() );
      } catch ( CertificateException ex) {
        throw new TspVerificationException( ex.getMessage() );
      }

      signedData.verify( iaikCert );
    }
    catch ( SignatureException ex) {
      throw new TspVerificationException( ex.getMessage() );
    }
  }

  /**
   * Signs the handed time stamp info with the signing certificate chain.
   * The identifier type of the signing certificate will be set to default. This means it will be
   * set to ISSUER_AND_SERIALNUMBER.
   *
   * @exception TspSigningException
   *     If the signing process fails.
   */
  public void signTimeStampToken ()
    throws TspSigningException
  {
    signTimeStampToken( null, null, ISSUER_AND_SERIALNUMBER );
  }

  /**
   * Signs the handed time stamp info with the signing certificate chain.
   * The identifier type of the signing certificate will be set to default. This means it will be
   * set to ISSUER_AND_SERIALNUMBER.
   *
   * @param providerId
   * 		The security provider to be used.
   * @exception TspSigningException
   * 	If the signing process fails.
   */
  public void signTimeStampToken ( String providerId )
    throws TspSigningException
  {
    signTimeStampToken( providerId, null, ISSUER_AND_SERIALNUMBER );
  }

  /**
   * Signs the handed time stamp info with the signing certificate chain.
   * The identifier type of the signing certificate will be set to default. This means it will be
   * set to ISSUER_AND_SERIALNUMBER.
   *
   * @param providerId
   * 		The security provider to be used.
   * @param algorithm
   * 		The algorithm to be used for signing.
   * @exception TspSigningException
   * 	If the signing process fails.
   */
  public void signTimeStampToken ( String providerId, AlgorithmID algorithm )
    throws TspSigningException
  {
    signTimeStampToken( providerId, algorithm, ISSUER_AND_SERIALNUMBER );
  }

  /**
   * Signs the handed time stamp info with the signing certificate chain.
   *
   * @param providerId
   * 		The security provider to be used.
   * @param algorithm
   * 		The algorithm to be used for signing.
   * @param certificateIdentifier
   *      The type of identifier of the certificate that marks the private key to be used for
   *      signing.
   *      Must be set to <code>ISSUER_AND_SERIALNUMBER</code> or <code>SUBJECT_KEY_IDENTIFIER</code>
   * @exception TspSigningException
   * 	If the signing process fails or the certificate identifier type is not legal.
   */
  public void signTimeStampToken ( String providerId, AlgorithmID algorithm, int certificateIdentifier )
    throws TspSigningException
  {
    // All four inputs are checked before any object is built, so a failed call leaves signedData
    // unchanged.
    if ( signingCertificate == null ) {
      throw new TspSigningException( "Signing certificate not set. Use setTSACertificate "
        + "method first" );
    }

    if ( hashAlgorithm == null ) {
      throw new TspSigningException( "Hash AlgorithmID not set. Use setHashAlgorithm "
        + "method first" );
    }

    if ( privateKey == null ) {
      throw new TspSigningException( "PrivateKey not set. Use setTSAPrivateKey "
        + "method first" );
    }

    if ( tstInfo == null ) {
      throw new TspSigningException( "TSTInfo not set. Use setTSTInfo "
        + "method first" );
    }
    // Only the two public constants are accepted; any other int is rejected here instead of
    // falling into the SubjectKeyID branch below.
    if ( (certificateIdentifier != ISSUER_AND_SERIALNUMBER) &&
         (certificateIdentifier != SUBJECT_KEY_IDENTIFIER)) {
      throw new TspSigningException( "Illegal argument for \"certificateIdentifier\" : "
        + certificateIdentifier + " only \"" + ISSUER_AND_SERIALNUMBER + "\" or \"" +
        SUBJECT_KEY_IDENTIFIER + "\"" );
    }

    iaik.x509.X509Certificate iaikSigningCert;

    // Conversion is skipped when the certificate already has the library type, avoiding a needless
    // encode and parse.
    if ( signingCertificate instanceof iaik.x509.X509Certificate )
      iaikSigningCert = (iaik.x509.X509Certificate) signingCertificate;
    else {
      try {
        iaikSigningCert = new iaik.x509.X509Certificate( signingCertificate.getEncoded() );
      } catch ( CertificateEncodingException ex) {
        throw new TspSigningException( ex.getMessage() );
      } catch ( CertificateException ex) {
        throw new TspSigningException( ex.getMessage() );
      }
    }

    CertificateIdentifier certId;
    if (certificateIdentifier == ISSUER_AND_SERIALNUMBER) {
      certId = new IssuerAndSerialNumber( iaikSigningCert );
    }
    else {
      try {
        // Fails with TspSigningException when the certificate has no SubjectKeyIdentifier
        // extension.
        certId = new SubjectKeyID( iaikSigningCert );
      }
      catch (X509ExtensionException ex) {
        throw new TspSigningException( "Can't create SubjectKeyIdentifier: " +
                                       ex.getMessage() );
      }
    }
    
    SignerInfo signerInfo;

    // With no explicit signature algorithm, the SignerInfo constructor picks one from the hash
    // algorithm and key.
    if ( algorithm == null ) {
      signerInfo = new SignerInfo( certId,
        hashAlgorithm, privateKey );
    }
    else {
      signerInfo = new SignerInfo( certId,
        hashAlgorithm, algorithm, privateKey );
    }

    // The SigningCertificate attribute holds exactly one ESSCertID, matching what getCertID
    // requires when the token is read back.
    ESSCertID[] essCertIDs = new ESSCertID[ 1 ];
    essCertIDs[ 0 ] = new ESSCertID();
    try {
      essCertIDs[ 0 ].calculateCertHash( iaikSigningCert.getEncoded() );
    }
    catch ( NoSuchAlgorithmException ex) {
      throw new TspSigningException( "Can't calculate hash: " + ex.getMessage() );
    }
    catch ( CertificateEncodingException ex ) {
      throw new TspSigningException( "Certificate problem: " + ex.toString() );
    }
    ESSIssuerSerial issuerSerial;
    try {
      issuerSerial = new ESSIssuerSerial( iaikSigningCert );
    }
    catch ( CertificateException ex) {
      throw new TspSigningException( "Can't create ESSIssuerSerial: " + ex.getMessage() );
    }
    essCertIDs[ 0 ].setIssuerSerial( issuerSerial );

    SigningCertificate signingCert = new SigningCertificate( essCertIDs );

    // Both signed attributes are required: the content type binds the signature to TSTInfo, and
    // the SigningCertificate binds it to this certificate's hash and issuer/serial.
    Attribute[] signedAttributes = new Attribute[ 2 ];
    signedAttributes[ 0 ] = new Attribute( ObjectID.contentType,
      new ASN1Object[] { ObjectID.tstInfo } );

    signedAttributes[ 1 ] = new Attribute( ObjectID.signingCertificate,
      new ASN1Object[] { signingCert.toASN1Object() } );

    signerInfo.setSignedAttributes( signedAttributes );

    // A fresh SignedData for the same content, so that signing again replaces the signer instead
    // of adding a second one.
    SignedData signedData = new SignedData( this.signedData.getContent(), TSTInfo.ID_CT_TSTINFO, 1 );

    // The provider must be set before addSignerInfo, because that call computes the signature.
    if ( providerId != null ) {
      signedData.setSecurityProvider(
        new SecurityProvider( providerId ) );
    }

    try {
      signedData.addSignerInfo( signerInfo );
    }
    catch ( NoSuchAlgorithmException ex) {
      throw new TspSigningException( "Can't sign TimeStampToken: " + ex.toString() );
    }

    // The field is only updated after signing succeeds, so getSignerInfo never returns a
    // half-built signer.
    this.signerInfo = signerInfo;

    // set certificates in SignedData
    if ( (certificates != null) && (certificates.length != 0) ) {
      try {
        signedData.setCertificates(
          Util.convertCertificateChain( certificates ) );
      }
      catch ( CertificateException ex ) {
        throw new TspSigningException( ex.getMessage() );
      }
    }

    // The field and the content change together, so a failed certificate conversion leaves both
    // on the previous SignedData.
    this.signedData = signedData;
    setContent( signedData );
  }

  /**
   * Returns the Tsa Cert Chain.
   *
   * @return X509Certificate[]
   */
  public X509Certificate[] getCertificates () {
    return certificates;
  }

  /**
   * Sets the signing certificate chain. If this method is not set, the nonrepudiation of
   * this signing certificate is not guaranteed. All certificates must be of instance
   * <code>X509Certificate</code>.
   *
   * @param certificates  the signing certificate chain  given as array of @see X509Certificate.
   *  No <code>null</code> values are allowed.
   * @exception	NullPointerException if <code>certificates</code> is <code>null</code>.
   */
  public void setCertificates ( X509Certificate[] certificates ) throws NullPointerException {
    // A null chain is rejected; an empty array is accepted but is never written into the
    // SignedData.
    if ( certificates == null ) {
      throw new NullPointerException( "Argument \"certs\" must not be null" );
    }

    this.certificates = certificates;
  }

  /**
   * Gets the signer info.
   * The member <code>signerInfo</code> will be affected by the constructor
   * <code>TimeStampToken(ASN1Object)</code> and the method <code>signTimeStampToken</code>.
   */
  public SignerInfo getSignerInfo () {
    return signerInfo;
  }

  /**
   * returns the issuerSerial field from the ESSCertID Object from the
   * SignerInfo object.
   *
   * @return ESSIssuerSerial
   * 	If a issuerSerial field exist.
   * @exception iaik.asn1.CodingException
   * 	If the ESSCertID cannot be read.
   */
  public ESSIssuerSerial getIssuerSerial ()
    throws CodingException
  {
    ESSCertID essCertID  = getCertID();
    if ( essCertID != null ) {
      return essCertID.getIssuerSerial();
    }

    return null;
  }

  /**
   * returns the ESSCertID Object from the signing Certificate from the SignerInfo.
   *
   * @return ESSCertID
   * 	If a ESSCertID exist.
   * @exception iaik.asn1.CodingException
   * 	If more or less ESSCertIDs exist,
   * 	if there is no signingcertificate attribute or
   * 	if unequal 1 ESSCertID exist.
   */
  public ESSCertID getCertID ()
    throws CodingException
  {
    // A token with no SignedData yields null instead of an exception.
    if (signedData == null) {
      return null;
    }

    SignerInfo[] signerInfos = signedData.getSignerInfos();

    if ( signerInfos.length != 1 ) {
      throw new CodingException( "The number of signers is unequal 1." );
    }

    Attribute signingAttr = signerInfos[ 0 ].getSignedAttribute(
      ObjectID.signingCertificate );

    // getSignedAttribute returns null when the attribute is missing, and instanceof turns that
    // case into a CodingException.
    if ( !(signingAttr instanceof Attribute) ) {
      throw new CodingException( "Cannot find a ESSCertID signed attribute." );
    }

    // no more than one hash-certificate are allowed for RFC 3161
    ASN1Object[] esscerts = signingAttr.getValue();
    // The attribute may hold only one value; more or fewer make the token invalid.
    if ( esscerts.length != 1 ) {
      throw new CodingException( "ESSCertID has more than one hashed certificates." );
    }

    SigningCertificate signingCert = null;
    try {
      signingCert = new SigningCertificate( esscerts[ 0 ] );
    } catch ( CodingException ex) {
      throw new CodingException( ex.getMessage() );
    }

    ESSCertID[] essCertIDs = signingCert.getESSCertIDs();

    // The instanceof check also catches a null array.
    if ( !(essCertIDs instanceof ESSCertID[]) ) {
      throw new CodingException( "There is no ESSCertID in the SignerInfo" );
    }

    if ( essCertIDs.length != 1 ) {
      throw new CodingException( "The number of ESSCertIDs is unequal 1." );
    }

    return essCertIDs[ 0 ];
  }

  /**
   * returns the SignedData Object.
   *
   * @return SignedData
   */
  public SignedData getSignedData () {
    return signedData;
  }

  /**
   * Gets The hashalgorithm.
   *
   * @return AlgorithmID
   */
  public AlgorithmID getHashAlgorithm () {
    return hashAlgorithm;
  }

  /**
   * Sets the hash algorithm used for making the signature. Default is SHA-1.
   *
   * @param algorithmId  the used algorithm identifier.
   * @exception	NullPointerException if <code>algorithmId</code> is <code>null</code>.
   */
  public void setHashAlgorithm ( AlgorithmID algorithmId ) throws NullPointerException {
    if ( algorithmId == null ) {
      throw new NullPointerException( "Argument \"algorithmId\" must not be null" );
    }

    hashAlgorithm = algorithmId;
  }

  /**
   * Sets the signers private key.
   *
   * @param privateKey  the signers private key.
   * @exception	NullPointerException if <code>privateKey</code> is <code>null</code>.
   */
  public void setPrivateKey ( PrivateKey privateKey ) throws NullPointerException {
    if ( privateKey == null ) {
      throw new NullPointerException( "Argument \"privateKey\" must not be null" );
    }

    this.privateKey = privateKey;
  }

  /**
   * Gets the SigningCertificate
   */
  public X509Certificate getSigningCertificate () {
    return signingCertificate;
  }

  /**
   * Sets the Certificate of the signature authority.
   *
   * @param signingCertificate
   *  The signing certificate given as object of @see X509Certificate.
   * @exception	NullPointerException if <code>signingCertificate</code> is <code>null</code>.
   */
  public void setSigningCertificate ( X509Certificate signingCertificate )
    throws NullPointerException
  {
    if ( signingCertificate == null ) {
      throw new NullPointerException( "Argument \"tsaCertificate\" must not be null" );
    }
    this.signingCertificate = signingCertificate;
  }

  /**
   * returns the TSTInfo Object.
   *
   * @return TSTInfo
   * 	TSAInfo Object.
   */
  public TSTInfo getTSTInfo () {
    return tstInfo;
  }

  /**
   * Constructs a TimeStampToken from the given byte array.
   *
   * @param data
   * 	encoded TimeStampToken.
   * @exception CodingException
   * 	If the given date could not be decoded as TimeStampToken.
   * @exception CMSParsingException
   * 	If the given date is not encoded as SignedData
   */
  public TimeStampToken ( byte[] data ) throws CodingException, CMSParsingException {
    this( DerCoder.decode( data ) );
  }

  /**
   * Constructor to use, if the TimeStampToken was already parsed to an ASN1Object.
   *
   * @param	asnObject
   * 			Asn1Encoded TimeStampToken
   * @exception	CodingException
   * 			If the given date could not be decoded as TimeStampToken.
   * @exception	CMSParsingException
   * 			If the given date is not encoded as SignedData
   */
  public TimeStampToken ( ASN1Object asnObject )
    throws CodingException, CMSParsingException
  {
    super( asnObject );
    decodeToken( asnObject );
  }

  /**
   * Construct TimeStampToken from a TSTInfo Object.
   *
   * @param	tstInfo
   */
  public TimeStampToken ( TSTInfo tstInfo ) {
    super( tstInfo );
    this.tstInfo = tstInfo;
    // The TSTInfo encoding becomes the SignedData content under the TSTInfo content type; mode 1
    // is passed through unchanged to SignedData.
    signedData = new SignedData( this.tstInfo.getEncoded(), TSTInfo.ID_CT_TSTINFO, 1 );
    setContent( signedData );
  }
}
