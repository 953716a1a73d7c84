/*
 * Holds only a status code and a message, both public and unset by default.
 */
package com.brisato.creator.data;

/**
 * A plain reply: status code and message.
 */
public class ResultData {
    public int resCode;
    public String resMsg;
}
