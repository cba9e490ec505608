/*
 * Holds a user's public fields; counts such as fans_count are kept as Strings, not numbers.
 */
package com.valrenia.www.model;

public class UserProfile {
    public String id;
    public String nick;
    public boolean has_followed;
    public String icon;
    public String fans_count;
    public String collection_count;
    public String sell_count;
    public String autograph;
}
