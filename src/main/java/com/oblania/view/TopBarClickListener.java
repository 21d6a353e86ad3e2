/*
 * Callbacks for the left and right buttons of a top bar.
 */
package com.oblania.view;

/**
 * TopBar 左右按钮的点击回调。
 */
public interface TopBarClickListener {

    void leftBtnClick();

    void rightBtnClick();
}
