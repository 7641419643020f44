/*
 * Blurs bitmaps in place with the RenderScript blur intrinsic, either the whole image or only a
 * band of rows. Both methods build one allocation from the bitmap, run the blur from it back into
 * that same allocation, and copy the pixels back into the caller's bitmap. That bitmap is also
 * what they return. A RenderScript context is created per call and destroyed before returning. On
 * platforms too old for the needed API, the methods fall back to a cruder path instead of failing.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsicBlur;

/**
 *   Breif:模糊图片工具类<br>
 *   Details:用于模糊图片背景的工具类
 *            适配Android 4.2+版本
 */

public class BlurUtils {

    /**
     *   Description:模糊图片并作用于原图
     *   @param context Activity上下文
     *   @param bitmap 原图
     *   @param blurProgress 模糊程度 最大25
     *   @return 模糊后的图片
     */
    public static Bitmap blurBitmap(Context context,Bitmap bitmap,int blurProgress){
        // Below API 17 the bitmap is returned untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return bitmap;
        }
        RenderScript renderScript=RenderScript.create(context);
        try {
            Allocation allocationIn= Allocation.createFromBitmap(renderScript,bitmap);
            // Input and output are the same allocation, so the blurred pixels land in the buffer
            // that is then copied back into the bitmap.
            Allocation allocationOut=allocationIn;
            ScriptIntrinsicBlur scriptIntrinsicBlur=ScriptIntrinsicBlur.create(renderScript,allocationOut.getElement());
            scriptIntrinsicBlur.setInput(allocationIn);
            // The intrinsic accepts radii above 0 and up to 25; a value outside that range throws,
            // and the catch below then returns the bitmap as it was.
            scriptIntrinsicBlur.setRadius(blurProgress);
            scriptIntrinsicBlur.forEach(allocationOut);
            allocationOut.copyTo(bitmap);
            renderScript.destroy();
        }catch (Exception e){
            renderScript.destroy();
        }
        return bitmap;
    }

    /**
     *    Description:模糊图片区域
     *    @param context Activity上下文
     *    @param bitmap 原始图片
     *    @param blurProgress 模糊程度
     *    @param startY 模糊起始位置
     *    @param endY 模糊结束位置
     *    @return 模糊后的背景
     */
    public static Bitmap blurBitmapRegion(Context context,
                                          Bitmap bitmap,
                                          int blurProgress,
                                          int startY,int endY){
        // Below API 21 the row range is ignored and the whole bitmap is blurred.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            return blurBitmap(context,bitmap,blurProgress);
        }
        RenderScript renderScript=RenderScript.create(context);
        try {
        Allocation allocationIn= Allocation.createFromBitmap(renderScript,bitmap);
        Allocation allocationOut=allocationIn;

        ScriptIntrinsicBlur scriptIntrinsicBlur=ScriptIntrinsicBlur.create(renderScript,allocationOut.getElement());
        scriptIntrinsicBlur.setInput(allocationIn);
        scriptIntrinsicBlur.setRadius(blurProgress);
        Script.LaunchOptions launchOptions=new Script.LaunchOptions();
        // Only rows from startY up to, but not including, endY are processed; for example, 0 and
        // 100 blur the top 100 rows.
        launchOptions.setY(startY,endY);

        scriptIntrinsicBlur.forEach(allocationOut,launchOptions);
        allocationOut.copyTo(bitmap);
        } finally {
            renderScript.destroy();
        }
        return bitmap;
    }

}
