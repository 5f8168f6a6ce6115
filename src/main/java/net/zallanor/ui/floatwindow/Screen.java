/*
 * Two integer constants, 0 for width and 1 for height.
 */
package net.zallanor.ui.floatwindow;

public class Screen {
    /** 设置宽 **/
    public static final int width = 0;
    /** 设置高 **/
    public static final int height = 1;

}
