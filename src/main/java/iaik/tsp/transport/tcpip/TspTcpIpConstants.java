/*
 * Values for the type byte that follows the length prefix of each framed message, plus a default
 * server port.
 */
package iaik.tsp.transport.tcpip;

public interface TspTcpIpConstants {
     /**
      * TSA_MSG marks an outgoing request, while FINAL_MSG_RESP and ERROR_MSG_RESP are the only
      * reply types the protocol accepts.
      */
     public final static byte TSA_MSG = 0;
     public final static byte POLL_RESP = 1;
     public final static byte POLL_REQ = 2;
     public final static byte NEG_POLL_REQ = 3;
     public final static byte PARTIAL_MSG_RESP = 4;
     public final static byte FINAL_MSG_RESP= 5;
     public final static byte ERROR_MSG_RESP= 6;

     public final static int DEFAULT_SERVER_PORT = 318;
}
