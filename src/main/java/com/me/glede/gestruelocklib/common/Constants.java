package com.me.glede.gestruelocklib.common;

/**
 * Point states for the gesture grid; each state is a distinct int compared by equality.
 */
public class Constants {
    /** 宫格内圆点的三种状态 */
    public static final int POINT_STATE_NORMAL = 0; // 正常状态 (未被连线至)
    public static final int POINT_STATE_SELECTED = 1; // 选中状态 (连线所至)
    public static final int POINT_STATE_WRONG = 2; // 错误状态 (与目标密码比对不符: 非等长或相应位置的数值不相等)
}
