/* Stand-in for Umeng's platform enum (com.umeng.socialize, not served): the platforms the app signs in with. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, LINKEDIN, TWITTER, FACEBOOK
}
