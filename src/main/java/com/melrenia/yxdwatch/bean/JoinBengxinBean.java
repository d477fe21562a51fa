/*
 * Reply shape for the contact-upload call. Its field names must match the reply's JSON keys,
 * because the values are filled in by name.
 */
package com.melrenia.yxdwatch.bean;

import java.util.List;

/**
 * 上传通讯录（gBXU）的回复：data.user_data 为通讯录中已注册的用户
 */
public class JoinBengxinBean {

    public Data data;

    public static class Data {
        /**
         * The field and its element class share the name user_data to match the JSON key.
         */
        public List<user_data> user_data;
    }

    public class user_data {
        public String c_mobile;
        public String c_name;
        public String c_uid;
        public String c_state;
        public String c_head;
    }
}
