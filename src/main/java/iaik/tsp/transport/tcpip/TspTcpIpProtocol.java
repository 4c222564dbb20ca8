/*
 * Frames a time-stamp request as a four-byte big-endian length, a type byte and the encoded
 * request, writes it out, then reads one framed reply. A final reply is parsed into a
 * TimeStampResp and both streams are closed. An error reply becomes its ASCII text. Any other type
 * byte throws TspTcpIpFormatException.
 */
package iaik.tsp.transport.tcpip;

import iaik.asn1.CodingException;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TspTcpIpProtocol {

    public TspTcpIpProtocol() {
    }
    public TspTcpIpResponse sendRequest(TimeStampReq tspReq,
                                         OutputStream outStream,
                                         InputStream inStream)
                                            throws CodingException,
                                                   TspTcpIpFormatException,
                                                   IOException{
        DataInputStream inputStream =  new DataInputStream(inStream) ;
        DataOutputStream outputStream = new DataOutputStream (outStream);

        //send request
        byte[] encodedReq = tspReq.getEncoded();
        // The length counts the type byte plus the body, so a 300-byte request is sent with length
        // 301.
        outputStream.writeInt (1+encodedReq.length);//1 for type
        outputStream.writeByte (TspTcpIpConstants.TSA_MSG);
        outputStream.write (encodedReq);
        // Flushing before reading pushes the whole request out of any buffer, so the peer is not
        // left waiting while this side blocks on readInt.
        outputStream.flush ();

        //receive response
        int lengthRcvMsg = inputStream.readInt ();
        byte typeRcvMsg = inputStream.readByte ();

        TspTcpIpResponse response = null;
        byte[] msg = null;
        String errMsg = null;
        // Only the type byte is checked here; the length is validated in readMessageBody.
        switch (typeRcvMsg){
            case TspTcpIpConstants.FINAL_MSG_RESP:
                msg = readMessageBody(inputStream, lengthRcvMsg);
                TimeStampResp timeStampResp = new TimeStampResp(msg);
                response = new TspTcpIpResponse(timeStampResp);
                // Closing the data streams also closes the streams they wrap. A failure while
                // closing does not discard the response that was already parsed.
                try{
                    inputStream.close();
                    outputStream.close();
                }catch(IOException ex){
                    //ignore
                }
                return response;
            // Error replies return without closing either stream.
            case TspTcpIpConstants.ERROR_MSG_RESP:
                msg = readMessageBody(inputStream, lengthRcvMsg);
                errMsg = Util.toASCIIString (msg);
                response = new TspTcpIpResponse(errMsg);
                return response;
            default:
                throw new TspTcpIpFormatException("Not supported response format");
        }

    }

    /**
     * Reads exactly length - 1 bytes, because the received length includes the type byte already
     * consumed. A length of 1 yields an empty array, and anything below 1 throws.
     */
    private static byte[] readMessageBody(DataInputStream in, int length)
                                            throws TspTcpIpFormatException,
                                                   IOException {
        if (length < 1) {
            throw new TspTcpIpFormatException("Invalid message length: " + length);
        }
        int remaining = length - 1;
        byte[] buf = new byte[8192];
        // Initial capacity is capped at the buffer size, so a large length value only grows the
        // output as bytes actually arrive.
        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(remaining, buf.length));
        while (remaining > 0) {
            // Reads in chunks of at most 8192 bytes, so a 20000-byte body takes at least three
            // reads, for example 8192, 8192 and 3616.
            int n = in.read(buf, 0, Math.min(remaining, buf.length));
            // End of stream before the full body arrives throws EOFException instead of returning
            // a short message.
            if (n < 0) {
                throw new EOFException();
            }
            body.write(buf, 0, n);
            remaining -= n;
        }
        return body.toByteArray();
    }
}
