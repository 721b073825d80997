// Stand-in for the ST ad SDK: a result code and its message.
package com.welnefen.ads;

public class STBaseResponse {
    public int errorCode;
    public String errorMessage;
}
