/*
 * Holds the outcome of one exchange: either a parsed TimeStampResp or the text of an error reply,
 * told apart by the error flag.
 */
package iaik.tsp.transport.tcpip;

import iaik.tsp.TimeStampResp;

public class TspTcpIpResponse  {
    /**
     * An error reply prints its text between ErrorMsgRsp tags; otherwise the time-stamp response's
     * own text is used.
     */
    public String toString(){
        if (isError){
            return "<ErrorMsgRsp>\n"+errorMsg+"\n</ErrorMsgRsp>";
        }else{
            return timeStampResp.toString();
        }
    }
    
    public boolean isErrorResponse(){
        return this.isError;
    }
    
    public String getErrorMsg(){
        return errorMsg;
    }
    public TimeStampResp getTimeStampResp(){
        return timeStampResp;
    }

    /**
     * Only this constructor sets the error flag, and it leaves timeStampResp null. The other
     * constructor leaves errorMsg null.
     */
    public TspTcpIpResponse(String errorMsg){
        this.isError = true;
        this.errorMsg = errorMsg;
    }
    
    public TspTcpIpResponse(TimeStampResp tsResp){
        this.timeStampResp = tsResp;
    }
    private boolean isError = false;
    private String errorMsg;
    private TimeStampResp timeStampResp;

   
}
