package com.oblania.pic;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图和看图界面与调用界面之间共用的数据。
 */
public class Bimp {

    public static int max = 9;// 最多几张图片
    public static int canSelectCount = 0;// 本次在 SelectPicActivity 中最多能选几张，打开前由调用方设置
    public static List<String> selectList = new ArrayList<String>();// SelectPicActivity 选中的本地图片路径
    public static List<String> del = new ArrayList<String>();// PhotoActivity 中删除的图片地址
}
