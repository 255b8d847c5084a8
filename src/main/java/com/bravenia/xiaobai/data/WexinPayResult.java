/*
 * Parses a payment response from JSON with a new Gson instance into a code, a message, a time and
 * a data block of payment fields.
 */
package com.bravenia.xiaobai.data;

import com.google.gson.Gson;

import java.io.Serializable;

public class WexinPayResult {

    public int code;
    public String msg;
    public int time;
    public DataBean data;

    public static WexinPayResult objectFromData(String str) {

        return new Gson().fromJson(str, WexinPayResult.class);
    }



    public static class DataBean implements Serializable {

        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * Default Gson reads this only from a key named packageX.
         */
        public String packageX;
        public String noncestr;
        public String timestamp;
        public String sign;

    }
}
