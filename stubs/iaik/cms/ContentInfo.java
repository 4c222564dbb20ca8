/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.util.HashMap;
import java.util.Map;

/**
 * CMS ContentInfo: a content type and the content of that type.
 */
public class ContentInfo {

  /** The class that parsing makes for each content type. */
  private static final Map<ObjectID, Class<?>> contentClasses = new HashMap<>();

  static {
    // Only signedData is registered in this stub, so parsing any other content type throws; the
    // library registers its other CMS content types as well.
    register(ObjectID.cms_signedData, SignedData.class);
  }

  private ObjectID contentType;

  private Content content;

  /**
   * Registers the class that parsing makes for a content type; it needs a constructor without
   * arguments.
   *
   * @param contentType the content type
   * @param contentClass a class implementing {@link Content}
   */
  public static void register(ObjectID contentType, Class contentClass) {
    synchronized (contentClasses) {
      contentClasses.put(contentType, contentClass);
    }
  }

  /**
   * Creates a ContentInfo holding the given content.
   *
   * @param content the content
   */
  public ContentInfo(Content content) {
    setContent(content);
  }

  /**
   * Reads a ContentInfo, making the content with the class registered for its type.
   *
   * @param object the ContentInfo SEQUENCE
   * @exception CMSParsingException if the object is no ContentInfo, or its content type has no
   *            class or its content cannot be read
   */
  public ContentInfo(ASN1Object object) throws CMSParsingException {
    SEQUENCE sequence = object.isA(ASN.SEQUENCE) ? (SEQUENCE) object : null;
    if ((sequence == null) || (sequence.countComponents() != 2) || !sequence.getComponentAt(0).isA(ASN.ObjectID)
        || !sequence.getComponentAt(1).isA(ASN.CON_SPEC)) {
      throw new CMSParsingException("No ContentInfo");
    }
    contentType = (ObjectID) sequence.getComponentAt(0);
    Class<?> contentClass;
    synchronized (contentClasses) {
      contentClass = contentClasses.get(contentType);
    }
    if (contentClass == null) {
      throw new CMSParsingException("No content class registered for " + contentType);
    }
    try {
      content = (Content) contentClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException ex) {
      throw new CMSParsingException("Cannot make " + contentClass.getName() + ": " + ex);
    }
    content.decode((ASN1Object) ((CON_SPEC) sequence.getComponentAt(1)).getValue());
  }

  /**
   * Returns the content type.
   *
   * @return the content type
   */
  public ObjectID getContentType() {
    return contentType;
  }

  /**
   * Returns the content.
   *
   * @return the content
   */
  public Content getContent() {
    return content;
  }

  /**
   * Sets the content, and the content type to the content's.
   *
   * @param content the content
   */
  public void setContent(Content content) {
    this.content = content;
    this.contentType = content.getContentType();
  }

  /**
   * Encodes the ContentInfo.
   *
   * @return the ContentInfo SEQUENCE
   * @exception CMSException if the content cannot be encoded
   */
  public ASN1Object toASN1Object() throws CMSException {
    // Only SignedData content is encoded here and other content throws, unlike the library, which
    // encodes each content type it supports.
    if (!(content instanceof SignedDataStream)) {
      throw new CMSException("Cannot encode content of type " + contentType);
    }
    SEQUENCE contentInfo = new SEQUENCE();
    contentInfo.addComponent(contentType);
    contentInfo.addComponent(new CON_SPEC(0, ((SignedDataStream) content).toASN1Object(), false));
    return contentInfo;
  }
}
