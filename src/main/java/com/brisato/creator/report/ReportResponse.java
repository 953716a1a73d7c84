/*
 * Holds a server reply's code, message and data as public fields.
 */
package com.brisato.creator.report;

public class ReportResponse {

    public int resCode;
    public String resMsg;
    public String resData;
}
