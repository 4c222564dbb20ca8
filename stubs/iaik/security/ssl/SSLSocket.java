/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 * The JDK's javax.net.ssl does the TLS.
 */
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * A client socket whose streams run over TLS.
 */
public class SSLSocket extends Socket {

  private final javax.net.ssl.SSLSocket socket;

  /**
   * Connects to the server; the TLS handshake runs on the first read or write.
   *
   * @param host the server's host
   * @param port the server's port
   * @param context the TLS settings
   * @exception IOException if the connection fails
   */
  public SSLSocket(String host, int port, SSLContext context) throws IOException {
    socket = (javax.net.ssl.SSLSocket) context.context.getSocketFactory().createSocket(host, port);
  }

  public InputStream getInputStream() throws IOException {
    return socket.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException {
    return socket.getOutputStream();
  }

  public void setSoTimeout(int timeout) throws SocketException {
    socket.setSoTimeout(timeout);
  }

  public void close() throws IOException {
    socket.close();
  }
}
