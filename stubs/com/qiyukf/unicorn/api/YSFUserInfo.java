// Stand-in for NetEase QiYu's com.qiyukf.unicorn.api.YSFUserInfo (com.qiyukf.unicorn:unicorn is not
// served by any registry): the user shown to the service staff.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    public String userId;
    /** JSON array of the user's fields. */
    public String data;
}
