/*
 * Holds the login reply: a status code, a message and a nested user. toString prints only the code
 * and message. resData and its user start null, so callers check both before using them.
 */
package com.brisato.creator.data;

/**
 * Reply of the login call: resCode 1 = signed in, 2 = wrong account or password.
 */
public class LoginResultData {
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
        public UserData user;

        public UserData getUser() {
            return user;
        }
    }

    @Override
    public String toString() {
        return "LoginResultData{resCode=" + resCode + ", resMsg='" + resMsg + "'}";
    }
}
