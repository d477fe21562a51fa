/*
 * Empty holder type whose nested Friend class has no fields.
 */
package com.melrenia.yxdwatch.bean;

/**
 * 好友信息（FriendRankFragment 只用它作字段类型）
 */
public class FriendInfo {
    public static class Friend {
    }
}
