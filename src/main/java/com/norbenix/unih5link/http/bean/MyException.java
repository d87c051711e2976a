/*
 * A checked exception that carries a server error code and message in two fields set after
 * construction. The no-argument constructor leaves getMessage null, so readers should use
 * getErrorCode and getErrorMsg.
 */
package com.norbenix.unih5link.http.bean;

/**
 * 服务端返回的业务错误（错误码 + 错误信息）
 */
public class MyException extends Exception {
    private String errorCode;
    private String errorMsg;

    public MyException() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
