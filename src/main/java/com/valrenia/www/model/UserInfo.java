/*
 * Holds one user's profile values as public fields with no accessors. It overrides toString to
 * write most of them out as JSON-style text.
 */
package com.valrenia.www.model;

public class UserInfo {
    public String code;
    public String name;
    public String avatar;
    public String p_count;
    public String r_count;
    public String c_count;
    public String sex;
    public String score;
    public String o_count;
    public String b_count;
    public String token;
    public String uid;
    public String r_rate;
    public String buy_c;
    public String phone;
    public String fans_count;
    public String follow_count;
    public String autograph;
    public String subscribe_num;
    public int member;
    /**
     * member_endtime and member_card_gift_endtime are longs; this class does not fix their unit.
     */
    public long member_endtime;
    public String member_card;
    public boolean is_activity_time;
    public long member_card_gift_endtime;

    @Override
    public String toString() {
        // Each listed field is written as a quoted string, numbers included, so a member of 1
        // comes out as "member":"1" and a null name as "name":"null". The code, subscribe_num and
        // is_activity_time fields are not written.
        return "{" +
                "\"name\":\"" + name+"\"" +
                ",\"avatar\":\"" + avatar+"\"" +
                ",\"p_count\":\"" + p_count+"\"" +
                ",\"r_count\":\"" + r_count+"\"" +
                ",\"c_count\":\"" + c_count+"\"" +
                ",\"sex\":\"" + sex+"\"" +
                ",\"score\":\"" + score+"\"" +
                ",\"o_count\":\"" + o_count+"\"" +
                ",\"b_count\":\"" + b_count+"\"" +
                ",\"token\":\"" + token+"\"" +
                ",\"uid\":\"" + uid+"\"" +
                ",\"r_rate\":\"" + r_rate+"\"" +
                ",\"buy_c\":\"" + buy_c+"\"" +
                ",\"phone\":\"" + phone+"\"" +
                ",\"fans_count\":\"" + fans_count+"\"" +
                ",\"follow_count\":\"" + follow_count+"\"" +
                ",\"autograph\":\"" + autograph+"\"" +
                ",\"member\":\"" + member+"\"" +
                ",\"member_endtime\":\"" + member_endtime+"\"" +
                ",\"member_card\":\"" + member_card+"\"" +
                ",\"member_card_gift_endtime\":\"" + member_card_gift_endtime+"\"" +
                '}';
    }
}
