// Stand-in for NetEase QiYu's com.qiyukf.unicorn.api.UICustomization (com.qiyukf.unicorn:unicorn is not
// served by any registry): how the service chat screen looks.
package com.qiyukf.unicorn.api;

public class UICustomization {

    public boolean hideAudio;
    public boolean hideAudioWithRobot;
    public int topTipBarBackgroundColor;
    public int topTipBarTextColor;
    public int buttonTextColor;
    public int msgBackgroundColor;
    public int textMsgColorRight;
    /** Drawable resource ids of the message bubbles. */
    public int msgItemBackgroundLeft;
    public int msgItemBackgroundRight;
    /** Avatar image URIs. */
    public String leftAvatar;
    public String rightAvatar;
}
