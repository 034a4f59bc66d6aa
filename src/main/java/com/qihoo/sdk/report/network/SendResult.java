/*
 * Mutable outcome of one send: success stays false and response stays an empty string until the
 * channel sets them.
 */
package com.qihoo.sdk.report.network;

public class SendResult {

    private boolean success=false;
    private String response = "";


    public void setResponse(String response){
        this.response = response;
    }

    public String getResponse(){
        return  response;
    }

    public void setSuccess(boolean success){
        this.success = success;
    }

    public boolean isSuccess(){
        return  success;
    }

}
