package iaik.tsp.transport.ssl;

import iaik.asn1.CodingException;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;
import iaik.tsp.TimeStampReq;
import iaik.tsp.transport.tcpip.TspTcpIpFormatException;
import iaik.tsp.transport.tcpip.TspTcpIpProtocol;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * This class does the same as TspClientSocket in iaik.tsp.transport.tcpip but uses 
 * the sockets inherited from SSLSockets. Using the methods for sending a request
 * the communication streams of the SSL socket are used.
 */
public class TspSSLClientSocket extends SSLSocket {

    //
    // public
    //

    public TspTcpIpResponse sendRequest(TimeStampReq request)
                                              throws CodingException, 
                                                     TspTcpIpFormatException,
                                                     IOException {

        // send request and receive response
        return new TspTcpIpProtocol().sendRequest(
                                          request,
                                          getOutputStream(), 
                                          getInputStream());
    }

    /**
     * Connects to the time stamp server over SSL using the given context.
     */
    public TspSSLClientSocket(String address,
                           int port, 
                           int timeout,
                           SSLContext sslContext) 
                                       throws IOException, UnknownHostException {

       // The SSL socket is created and connected before the read timeout can be set.
       super(address, port, sslContext);
       // A timeout in milliseconds bounds each blocking read of the response; zero means wait
       // forever.
       setSoTimeout(timeout);
    }
}
