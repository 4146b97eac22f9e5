/*
 * Converts between dp and pixels using the display density, reports the screen size, fits a bitmap
 * into a parent area while keeping its aspect ratio, and tells whether the device shows a
 * navigation bar. The methods are independent and share no state.
 */
package cn.syvilix.sport.dv.sth;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 密度转换工具类
 */
public class DensityUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        //屏幕密度
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
        // 2.75, 130 dp is 357.5 + 0.5, giving 358 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context
     * @return [width, height]
     */
    public static int[] getScreenSize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return new int[]{outMetrics.widthPixels, outMetrics.heightPixels};
    }

    /**
     * 获取按比例分配的位置值
     *
     * @param srcBitmapWidth       位图原始宽
     * @param srcBitmapHeight      位图原始高
     * @param viewParentWidth      父视图宽
     * @param viewParentHeight     父视图高
     * @return
     */
    public static Rect getScaledPosition(int srcBitmapWidth, int srcBitmapHeight,
                                         int viewParentWidth, int viewParentHeight) {
        Rect rect = new Rect();
        // Aspect ratios are compared by cross-multiplying, which avoids division. A relatively
        // narrower source fills the full height and is centered horizontally, and a wider one
        // fills the width and is centered vertically.
        if (srcBitmapWidth * viewParentHeight < viewParentWidth * srcBitmapHeight) {
            int temp = srcBitmapWidth * viewParentHeight / srcBitmapHeight;
            rect.left = (viewParentWidth - temp) / 2;
            rect.right = viewParentWidth - (viewParentWidth - temp) / 2;
            rect.top = 0;
            rect.bottom = viewParentHeight;
        } else if (srcBitmapWidth * viewParentHeight > viewParentWidth * srcBitmapHeight) {
            // Example: a 1920x1080 bitmap in a 1000x1000 parent gives temp 562, top 219 and bottom
            // 781; subtracting the margin from the far edge keeps both margins equal.
            int temp = srcBitmapHeight * viewParentWidth / srcBitmapWidth;
            rect.left = 0;
            rect.right = viewParentWidth;
            rect.top = (viewParentHeight - temp) / 2;
            rect.bottom = viewParentHeight - (viewParentHeight - temp) / 2;
        } else {
            rect.left = 0;
            rect.right = viewParentWidth;
            rect.top = 0;
            rect.bottom = viewParentHeight;
        }
        return rect;
    }

    /**
     * 检测手机是否安装有虚拟按键，如NavigationBar
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // The qemu.hw.mainkeys system property, read through reflection, overrides the resource
        // flag: "1" means no bar, "0" means a bar, and any other value or any reflection failure
        // keeps the resource value.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }
}
