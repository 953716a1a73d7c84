/*
 * Generic response envelope that holds an integer result code, a message string and a payload of
 * type T. Each is a public field, and plain getters and setters also read and write them.
 */
package com.brisato.creator.data;

public class BaseResponse<T> {
    public int resCode;
    public String resMsg;
    public T resData;

    public int getResCode() {
        return resCode;
    }

    public T getResData() {
        return resData;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public void setResData(T resData) {
        this.resData = resData;
    }

    public void setResMsg(String rsp_msg) {
        this.resMsg = rsp_msg;
    }

    @Override
    public String toString() {
        // Prints all three fields. The payload prints through its own toString, so a null resData
        // shows as null.
        return "BaseResponse{" +
                "resCode=" + resCode +
                ", resMsg='" + resMsg + '\'' +
                ", resData=" + resData +
                '}';
    }
}
