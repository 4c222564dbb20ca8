/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

import java.io.IOException;
import java.io.InputStream;

/**
 * The content of a ContentInfo, which a ContentInfo makes and decodes for its content type.
 */
public interface Content {

  /**
   * Returns the content type.
   *
   * @return the content type
   */
  ObjectID getContentType();

  /**
   * Reads the content.
   *
   * @param object the content
   * @exception CMSParsingException if the object is no such content
   */
  void decode(ASN1Object object) throws CMSParsingException;

  /**
   * Reads the DER encoded content from a stream.
   *
   * @param in the stream
   * @exception CMSParsingException if the encoding is no such content
   * @exception IOException if reading fails
   */
  void decode(InputStream in) throws CMSParsingException, IOException;
}
