/*
 * A plain pair of an input code and its text, filled from the code table query; both fields are
 * public and mutable.
 */
package com.brisato.imeengine;

import android.net.Uri;

/**
 * 码表中的一条：输入码和对应的中文
 */
public class CodeData {

    public static final Uri CONTENT_URI = Uri.parse("content://com.qunao.providers.CodeDataProvider1/codeData");

    public String code;

    public String china;

    public CodeData(String code, String china) {
        this.code = code;
        this.china = china;
    }

    public String getChina() {
        return china;
    }
}
