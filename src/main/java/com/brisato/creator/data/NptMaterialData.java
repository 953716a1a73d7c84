/*
 * Holds the reply of a material request: a status code and message, plus a nested ResData with the
 * material's path list and a map from file name to URL. Every reference starts null, so resData,
 * material and fileNameMap each need a check.
 */
package com.brisato.creator.data;

import java.util.Map;

/**
 * Reply of the project material call: the project's data file paths and the map from file names
 * to their URLs.
 */
public class NptMaterialData {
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
        public MaterialBean material;
        public Map<String, String> fileNameMap;

        public MaterialBean getMaterial() {
            return material;
        }

        public Map<String, String> getFileNameMap() {
            return fileNameMap;
        }
    }
}
