/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 * The JDK's javax.net.ssl does the TLS.
 */
package iaik.security.ssl;

/**
 * The TLS client settings: which servers are trusted, and with which key the client may
 * authenticate.
 */
public class SSLContext {

  final javax.net.ssl.SSLContext context;

  /**
   * Uses the settings of the given JDK context.
   *
   * @param context an initialized JDK TLS context
   */
  public SSLContext(javax.net.ssl.SSLContext context) {
    this.context = context;
  }
}
