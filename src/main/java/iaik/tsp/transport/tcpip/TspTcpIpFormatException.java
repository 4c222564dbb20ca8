package iaik.tsp.transport.tcpip;

/**
 * Exception that is thrown when any format errors occur.
 */
public class TspTcpIpFormatException extends Exception{

    /**
     * Creates a new TspTcpIpFormatException with the given message.
     */
    public TspTcpIpFormatException(String msg) {
        super(msg);
    }

    /**
     * Creates the exception without a message.
     */
    public TspTcpIpFormatException() {
    }
}
