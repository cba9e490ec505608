/*
 * Serializable record for one edited label. It holds three title and three input strings, an int
 * input, and pixel and percentage coordinates that start at -1. It also has an editAction, which
 * starts at 0, the same as EDIT_ACTION_MODIFY.
 */
package com.valrenia.www.photo;

import java.io.Serializable;

/**
 * 编辑的一个记名牌信息
 */
public class LabelInfo implements Serializable {
    public static int EDIT_ACTION_MODIFY = 0;
    public static int EDIT_ACTION_ADD = 1;
    public static int EDIT_ACTION_DEL = 2;
    public String title1Text = "";//记名牌标题
    public String title2Text = "";//记名牌标题
    public String title3Text = "";//记名牌标题
    public String input1Text = "";//记名牌编辑1
    public String input2Text = "";//记名牌编辑2
    public String input3Text = "";//记名牌编辑3
    public int input4Text = -1;//记名牌编辑4
    public float pxX = -1;//图片坐标的x，像素值
    public float pxY = -1;//图片坐标的y，像素值
    public float pcX = -1;//坐标在百分数的值
    public float pcY = -1;//百分数坐标的y
    public int editAction;
}
