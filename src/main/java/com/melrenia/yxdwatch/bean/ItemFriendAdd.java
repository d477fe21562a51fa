package com.melrenia.yxdwatch.bean;

/**
 * 搜索好友结果的一行：c_rq_state 为 "0" 可添加，"1" 已添加，"2" 待处理，"3" 已发出
 */
public class ItemFriendAdd {
    public String c_uid;
    public String c_name;
    /**
     * Kept as a string, so compare it with "0" to "3", not with ints.
     */
    public String c_rq_state;
    public String c_head;
}
