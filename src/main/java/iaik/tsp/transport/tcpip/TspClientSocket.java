/*
 * A plain TCP socket that connects as soon as it is built and exchanges one time-stamp request and
 * its reply through TspTcpIpProtocol over its own streams.
 */
package iaik.tsp.transport.tcpip;

import iaik.asn1.CodingException;
import iaik.tsp.TimeStampReq;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class TspClientSocket extends Socket {

    //
    // public
    //

    public TspTcpIpResponse sendRequest(TimeStampReq request)
          throws CodingException, TspTcpIpFormatException, IOException {
        // send request and receive response
        return new TspTcpIpProtocol().sendRequest(request, getOutputStream(), getInputStream());
    }
    
    /**
     * The socket connects to the given host and port at once. The timeout is the read timeout in
     * milliseconds: zero waits without limit, and a longer wait makes a blocked read throw
     * SocketTimeoutException.
     */
    public TspClientSocket(String address, int port, int timeout) 
                                                      throws IOException,
                                                             UnknownHostException {
         super(address, port);
         setSoTimeout(timeout);
    }
    
}
