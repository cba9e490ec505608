/*
 * Holds one followed user's id, nick, icon and autograph text plus a follow flag, through plain
 * accessors with no checks.
 */
package com.valrenia.www.model;

/**
 * A user the current user follows. has_followed is public and read directly by the list.
 */
public class FollowBean {
    private String id;
    private String nick;
    private String icon;
    private String autograph;
    /**
     * This flag has a setter but no getter. It is false when never set, so a bean filled without
     * it reads as not followed.
     */
    public boolean has_followed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAutograph() {
        return autograph;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public void setHas_followed(boolean has_followed) {
        this.has_followed = has_followed;
    }
}
