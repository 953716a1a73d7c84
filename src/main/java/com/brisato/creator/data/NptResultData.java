/*
 * Holds a list reply: a status code, a message and nested rows of NptData. resData and rows start
 * null until a reply fills them.
 */
package com.brisato.creator.data;

import java.util.List;

/**
 * Reply of the cloud project list: resCode 1 = ok, resData.rows the projects.
 */
public class NptResultData {
    public int resCode;
    public String resMsg;
    public ResData resData;

    public int getResCode() {
        return resCode;
    }

    public ResData getResData() {
        return resData;
    }

    public static class ResData {
        public List<NptData> rows;

        public List<NptData> getRows() {
            return rows;
        }
    }
}
