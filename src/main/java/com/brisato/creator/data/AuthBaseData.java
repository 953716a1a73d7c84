/*
 * Generic reply wrapper holding a result code, a message and a payload of type D.
 */
package com.brisato.creator.data;

/**
 * 鉴权相关数据请求结果
 */

public class AuthBaseData<D> {
    //返回码
    public int resCode;
    public String resMsg;
    public D resData;
}
