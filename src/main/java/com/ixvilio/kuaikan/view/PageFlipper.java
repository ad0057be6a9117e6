/*
 * Draws a book-style page turn between two bitmaps, currentBitmap and nextBitmap, in the mode held
 * by flipMode: 0 shows the current page still, 2 slides pages sideways, and 1 curls a corner or
 * folds the page in half. A linear Scroller drives touchPoint: computeScroll copies each scroller
 * position into it and posts an invalidate. onDraw then rebuilds every clip path, fold point and
 * shadow from touchPoint, touchDownPoint, isForward and the view size. When the scroller stops
 * with isAnimating set, computeScroll may swap the two bitmaps and marks the flip finished, so
 * later frames draw the current page alone.
 */
package com.ixvilio.kuaikan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Method;

/**
 * PageFlipper 翻页器。实现翻书效果的 View。
 * 需要翻页两侧的数据 currentBitmap 与 nextBitmap 来作为翻页的数据。
 */
public class PageFlipper extends View {
    /**
     * 日志 tag
     */
    private static final String TAG = PageFlipper.class.getName();

    /**
     * 翻页背面的着色滤镜
     */
    private ColorFilter colorFilter = null;

    /**
     * 着色滤镜使用的颜色矩阵
     */
    private ColorMatrix colorMatrix = null;

    /**
     * 平移翻页时页面边缘的阴影
     */
    private GradientDrawable leftShadow = null;

    /**
     * 对折翻页时折痕左侧的阴影
     */
    private GradientDrawable leftPageShadow = null;

    /**
     * 对折翻页时折痕右侧的阴影
     */
    private GradientDrawable rightPageShadow = null;

    /**
     * 褶皱上部阴影
     */
    private GradientDrawable foldShadowUpper = null;

    /**
     * 褶皱下部阴影
     */
    private GradientDrawable foldShadowLower = null;

    /**
     * 角部上阴影
     */
    private GradientDrawable cornerShadowUpper = null;

    /**
     * 角部下阴影
     */
    private GradientDrawable cornerShadowLower = null;

    /**
     * 背景图片
     */
    private Bitmap backgroundBitmap = null;
    /**
     * 背景色
     */
    private int backgroundColor = Color.GREEN;

    /**
     * 用来绘制页面的画笔。
     */
    private Paint paint = null;

    /**
     * 翻页中间件的事件监听。
     */
    private FlipListener flipListener = null;

    /**
     * 滚动动画对象。
     */
    private Scroller scroller = null;

    /**
     * 是否正在执行动画。
     * 动画结束时在 computeScroll 中完成翻页。
     */
    private boolean isAnimating = false;

    //  手指操作 ---------------------------------------------------------

    /**
     * 手指按下时的坐标点（手指位置）。
     * 点击或手指开始接触屏幕时的坐标点。
     */
    private PointF touchDownPoint = new PointF();

    /**
     * 手指当前坐标点（手指位置）。
     */
    private PointF touchPoint = new PointF();

    /**
     * 是否向后翻页（翻到下一页）。
     */
    private boolean isForward = true;

    /**
     * 是否翻页结束。
     */
    private boolean isFlipFinished = true;

    // 翻页拖拽点 ------------------------------------------------

    /**
     * 支持的翻页模式：0 为不翻页，1 为仿真翻页，2 为平移翻页。
     */
    private int flipMode = 2;

    /**
     * 翻面拖拽的角坐标点。
     */
    private PointF cornerPoint = new PointF();

    /**
     * 翻面路径图。
     * 用来裁剪绘制翻页褶皱。
     */
    private Path foldPath = new Path();

    /**
     * 当前 View 的宽度。
     */
    private int viewWidth = 0;

    /**
     * 当前 View 的高度。
     */
    private int viewHeight = 0;

    /**
     * 当前页的 Bitmap 数据。
     */
    private Bitmap currentBitmap = null;

    /**
     * 下一页的 Bitmap 数据。
     */
    private Bitmap nextBitmap = null;

    /**
     * 对折翻页时折痕的起点 x 坐标。
     */
    private int foldStartX;

    /**
     * 对折翻页时折叠部分另一侧的 x 坐标。
     */
    private int foldMidX;

    private float dragOffset = 0.0f;

    boolean needsRedraw = false;

    /**
     * Inflation constructor that builds, once, every drawing object onDraw reuses: the shared fill
     * paint with anti-aliasing, the back-face color filter, the scratch clip path, a Scroller with
     * a linear interpolator so animated flips move at constant speed, and seven gradient shadows
     * whose bounds onDraw sets per frame.
     */
    public PageFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        // 绘制色块设定，FILL 为绘制颜色填充
        paint.setStyle(Paint.Style.FILL);
        // 抗锯齿，使绘制的图案边缘更平滑，但是会花去一些渲染的时间
        paint.setAntiAlias(true);
        colorMatrix = new ColorMatrix();
        // ColorMatrix rows give each output channel from the inputs: every color channel becomes
        // half its input plus 100 and alpha is halved. Black turns to 100 and a full 255 turns to
        // 227.5, so the result is washed out and half transparent; onDraw applies it to back faces
        // and to the background exposed behind a curl.
        colorMatrix.set(new float[]{0.5f, 0, 0, 0, 100,
                0, 0.5f, 0, 0, 100,
                0, 0, 0.5f, 0, 100,
                0, 0, 0, 0.5f, 0});
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        // clipPath is declared further down with the initializer null; field initializers run
        // before this constructor body, so the Path assigned here is the one that stays.
        clipPath = new Path();
        // 滚动器设定线性插值器
        scroller = new Scroller(getContext(), new LinearInterpolator());
        // LEFT_RIGHT puts the first color at the left bound, so this shadow is darkest at its left
        // edge and fades out to the right; onDraw places it in a 30-pixel strip starting at the
        // slide edge.
        leftShadow = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                0x35111111, 0x00111111});
        leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Darkest at its right bound, so onDraw ends its bounds at a fold line to shade the page
        // just left of it.
        leftPageShadow = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                0x00111111, 0x40111111});
        leftPageShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // RIGHT_LEFT puts the first, transparent color at the right bound, so this shadow is
        // darkest at its left edge, which onDraw places on foldMidX.
        rightPageShadow = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                0x00111111, 0x40111111});
        rightPageShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Fold and corner shadows come in mirrored pairs: each LEFT_RIGHT gradient is darkest at
        // its right bound and each RIGHT_LEFT one at its left bound, letting onDraw butt either
        // side against a crease; the corner pair ends at a higher alpha than the fold pair.
        foldShadowUpper = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                0x00111111, 0x80111111});
        foldShadowUpper.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        foldShadowLower = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                0x00111111, 0x80111111});
        foldShadowLower.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowUpper = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                0x00111111, 0xf0111111});
        cornerShadowUpper.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowLower = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                0x00111111, 0xf0111111});
        cornerShadowLower.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * The framework calls this during each draw; while computeScrollOffset reports the animation
     * still running, the scroller's current position becomes the finger position that onDraw
     * renders, and postInvalidate asks for another frame, which calls back here until the scroller
     * finishes.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // 计算当前滚动位置
        boolean result = scroller.computeScrollOffset();
        if (result) {
            // 滚动刷新 VIEW，实际绘制方法是 onDraw 方法
            touchPoint.x = scroller.getCurrX();
            touchPoint.y = scroller.getCurrY();
            // 重绘 View，对应 onDraw 方法
            postInvalidate();
        } else if (isAnimating) {
            // Clearing the flag first keeps this end-of-animation block to a single run; idle
            // draws afterwards fall through both branches.
            isAnimating = false;

            // 翻页未结束时交换当前页与下一页
            if (!isFlipFinished) {
                // With the flip still open the two pages trade places, so that once isFlipFinished
                // is set below, the static branch of onDraw shows the page that was underneath;
                // the old current page is kept in nextBitmap.
                Bitmap temp = this.currentBitmap;
                this.currentBitmap = this.nextBitmap;
                this.nextBitmap = temp;
            }

            // From the next frame onDraw takes its first branch and ignores touchPoint.
            isFlipFinished = true;
            if (null != flipListener && isFlipFinished) {
                if (isForward) {
                    FlipListener listener = flipListener;
                } else {
                    FlipListener listener = flipListener;
                }
            }
        }
    }

    /**
     * Finds View.isHardwareAccelerated by reflection and calls it on this view; a missing method,
     * a failed call, or a null result (its unboxing throws and is caught) all yield false.
     */
    private boolean checkHardwareAccelerated() {
        Method isHardwareAcceleratedMethod = null;
        try {
            isHardwareAcceleratedMethod = View.class.getMethod("isHardwareAccelerated");
        } catch (NoSuchMethodException e) {
        }
        boolean isHardwareAccelerated = false;
        try {
            isHardwareAccelerated = isHardwareAcceleratedMethod != null ? (Boolean) isHardwareAcceleratedMethod.invoke(this) : false;
        } catch (Exception ignore) {
        }
        return isHardwareAccelerated;
    }

    /**
     * Requests a software layer through View.setLayerType(int, Paint) found by reflection, passing
     * a null paint; returns true only when the method exists and the call returns without
     * throwing.
     */
    private boolean trySetLayerType() {
        boolean success = true;
        Method setLayerTypeMethod = null;
        try {
            setLayerTypeMethod = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
        } catch (NoSuchMethodException e) {
            success = false;
        }
        try {
            if (setLayerTypeMethod != null)
                setLayerTypeMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
            else
                success = false;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Scratch path shared by the slide and half-fold steps; each use resets it before adding
     * points, so nothing carries over between frames.
     */
    private Path clipPath = null;

    /**
     * Pages are drawn at (0, 0) without scaling, so they fit the view only when the bitmaps match
     * these sizes; until this runs both sizes are 0.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every flip is laid out in the view's own size
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Draws one full frame from fields alone: a finished flip or mode 0 shows only the current
     * page, mode 2 slides, and mode 1 curls or folds depending on isForward and on where the touch
     * started. Any exception thrown while drawing is caught and its stack trace printed, so a
     * failed frame leaves the canvas partly drawn instead of ending the draw with an error.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Checked on every frame: an accelerated view is put on a software layer, and if that
        // request fails the mode is set to 0 so flips render only the current page.
        if (checkHardwareAccelerated())
            if (!trySetLayerType()) {
                Log.d(TAG, "Hardware Acceleration do not support path clip, disable");
                flipMode = 0;
            }

        try {
            // 根据不同的状态来绘制不同的翻页 Mode 下的翻页效果。
            if (isFlipFinished || flipMode == 0) {

                canvas.save();
                if (null != currentBitmap) {
                    // Nothing is drawn when the bitmap is null.
                    canvas.drawBitmap(currentBitmap, 0, 0, paint);
                }
                canvas.restore();
            } else if (flipMode == 2) {
                // 平移翻页
                if (isForward) {
                    // 当前页随触摸点整体平移
                    //draw left
                    canvas.save();
                    // The current page is shifted left by the distance still to travel, so its
                    // right edge follows the finger: viewWidth 1080 and touchPoint.x 700 draw it
                    // from -380 to 700.
                    canvas.translate(-(int) (viewWidth - touchPoint.x), 0);
                    if (currentBitmap != null)
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);
                    canvas.restore();
                    //draw right
                    clipPath.reset();
                    // Clip to the strip right of the finger where the next page shows, 700 to 1080
                    // in that example, with the 30-pixel edge shadow over 700 to 730.
                    clipPath.moveTo(touchPoint.x, 0);
                    clipPath.lineTo(viewWidth, 0);
                    clipPath.lineTo(viewWidth, viewHeight);
                    clipPath.lineTo(touchPoint.x, viewHeight);
                    clipPath.lineTo(touchPoint.x, 0);
                    clipPath.close();
                    canvas.save();
                    canvas.clipPath(clipPath, Region.Op.INTERSECT);
                    if (nextBitmap != null)
                        canvas.drawBitmap(nextBitmap, 0, 0, paint);
                    leftShadow.setBounds((int) touchPoint.x, 0, (int) touchPoint.x + 30, viewHeight);
                    leftShadow.draw(canvas);
                    canvas.restore();
                    //draw mid
                    clipPath.reset();
                    // This strip runs from 0 to touchPoint.x - viewWidth and only covers visible
                    // pixels once the finger is past the right edge; the current page is then
                    // shifted right and the next page fills the gap on its left, 0 to 100 for
                    // touchPoint.x 1180.
                    clipPath.moveTo(0, 0);
                    clipPath.lineTo(0, viewHeight);
                    clipPath.lineTo(touchPoint.x - viewWidth, viewHeight);
                    clipPath.lineTo(touchPoint.x - viewWidth, 0);
                    clipPath.lineTo(0, 0);
                    clipPath.close();
                    canvas.save();
                    canvas.clipPath(clipPath, Region.Op.INTERSECT);
                    if (nextBitmap != null)
                        canvas.drawBitmap(nextBitmap, 0, 0, paint);
                    canvas.restore();
                } else {
                    canvas.save();
                    // Going back, the page in nextBitmap slides in with its right edge at the
                    // finger, while the current page stays put and shows only right of the finger
                    // under the edge shadow.
                    canvas.translate(-(int) (viewWidth - touchPoint.x), 0);
                    if (nextBitmap != null)
                        canvas.drawBitmap(nextBitmap, 0, 0, paint);
                    canvas.restore();
                    //draw right
                    clipPath.reset();
                    clipPath.moveTo(touchPoint.x, 0);
                    clipPath.lineTo(viewWidth, 0);
                    clipPath.lineTo(viewWidth, viewHeight);
                    clipPath.lineTo(touchPoint.x, viewHeight);
                    clipPath.lineTo(touchPoint.x, 0);
                    clipPath.close();
                    canvas.save();
                    canvas.clipPath(clipPath, Region.Op.INTERSECT);
                    if (currentBitmap != null)
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);
                    leftShadow.setBounds((int) touchPoint.x, 0, (int) touchPoint.x + 30, viewHeight);
                    leftShadow.draw(canvas);
                    canvas.restore();
                }
            } else if (flipMode == 1) {
                // 仿真翻页
                if (isForward) {
                    // Where the touch began picks the effect: the bottom third curls the
                    // bottom-right corner, the top third the top-right corner, and the band
                    // between folds the page in half. viewHeight * 2 / 3 and viewHeight / 3 use
                    // integer math, so a 1000-pixel view splits at 666 and 333.
                    if (touchDownPoint.y >= viewHeight * 2 / 3) {
                        // 下部翻页

                        // 贝塞尔曲线的拖拽点
                        cornerPoint.x = touchPoint.x;
                        cornerPoint.y = touchPoint.y;

                        // 记录页角
                        int viewWidth = this.viewWidth, viewHeight = this.viewHeight;

                        // foldEdgeA 为底边上贝塞尔曲线的控制点，foldEdgeB 为底边上曲线的起点
                        PointF midPoint = new PointF(); // 拖拽点与页角连线的中点
                        Float lineMidDistance = null;
                        PointF foldEdgeA = new PointF();
                        Float edgeADistance = null;
                        PointF foldEdgeB = new PointF();

                        // The locals copied above shadow the fields from here on. The midpoint of
                        // the drag line and its distances to the bottom and right edges locate the
                        // crease: foldEdgeA.x = midPoint.x - d1² / d2 is where the perpendicular
                        // bisector of the drag meets the bottom edge. In a 1080×1920 view a drag
                        // to (780, 1820) gives midpoint (930, 1870), distances 50 and 150, and
                        // foldEdgeA.x about 913.3. When edgeADistance is 0 the float division
                        // yields infinity or NaN, not an exception.
                        midPoint.x = (cornerPoint.x + viewWidth) / 2;
                        midPoint.y = (cornerPoint.y + viewHeight) / 2;
                        lineMidDistance = viewHeight - midPoint.y;
                        edgeADistance = viewWidth - midPoint.x;
                        // 中垂线与底边的交点
                        Float a = lineMidDistance * lineMidDistance / edgeADistance;
                        foldEdgeA.x = viewWidth - edgeADistance - a;
                        foldEdgeA.y = viewHeight;

                        // The bottom curve starts half again as far left of foldEdgeA as foldEdgeA
                        // is from the right edge: 913.3 - 166.7 / 2 = 830.
                        foldEdgeB.x = foldEdgeA.x - (viewWidth - foldEdgeA.x) / 2;
                        foldEdgeB.y = viewHeight;

                        // 曲线起点越过左边界时，按比例收回拖拽点并重新计算
                        if (cornerPoint.x > 0 && cornerPoint.x < this.viewWidth && foldEdgeB.x < 0) {
                            // If the curve start would fall off the left side, the drag is pulled
                            // toward the corner by viewWidth / (viewWidth - foldEdgeB.x); every
                            // length above scales with the drag, so the recomputed foldEdgeB lands
                            // on x = 0. With foldEdgeB.x -120 and cornerPoint.x 480, this line
                            // stores 1200, touchDis is 600, foldWidth 540, and cornerPoint.x
                            // becomes 540, its height above the bottom shrinking by the same
                            // factor 0.9. Drags at or past either side edge skip this.
                            foldEdgeB.x = viewWidth - foldEdgeB.x;

                            // 拖拽点到右边的距离
                            float touchDis = Math.abs(viewWidth - cornerPoint.x);
                            float foldWidth = viewWidth * touchDis / foldEdgeB.x;
                            cornerPoint.x = Math.abs(viewWidth - foldWidth);

                            float newTouchDis = Math.abs(viewWidth - cornerPoint.x);
                            float newTouchDisY = newTouchDis * Math.abs(viewHeight - cornerPoint.y) / touchDis;
                            cornerPoint.y = Math.abs(viewHeight - newTouchDisY);

                            midPoint.x = (cornerPoint.x + viewWidth) / 2;
                            midPoint.y = (cornerPoint.y + viewHeight) / 2;

                            lineMidDistance = viewHeight - midPoint.y;
                            edgeADistance = viewWidth - midPoint.x;

                            float tmpValue = lineMidDistance * lineMidDistance / edgeADistance;
                            foldEdgeA.x = viewWidth - edgeADistance - tmpValue;
                            foldEdgeA.y = viewHeight;
                            foldEdgeB.x = foldEdgeA.x - (viewWidth - foldEdgeA.x) / 2;
                            foldEdgeB.y = viewHeight;
                        }


                        // 右边上贝塞尔曲线的控制点 rightEdgeA 与终点 rightEdgeB
                        Float rightA = null;
                        Float rightB = null;

                        // The same construction on the right edge: rightEdgeA.y = viewHeight -
                        // rightB - rightA² / rightB, here 1920 - 50 - 450 = 1420, and rightEdgeB
                        // lies half that drop again higher, at 1170.
                        rightA = viewWidth - midPoint.x;
                        rightB = viewHeight - midPoint.y;
                        Float c = rightA * rightA / rightB;
                        PointF rightEdgeA = new PointF();
                        rightEdgeA.x = viewWidth;
                        rightEdgeA.y = viewHeight - rightB - c;
                        PointF rightEdgeB = new PointF();
                        rightEdgeB.x = viewWidth;
                        rightEdgeB.y = rightEdgeA.y - (viewHeight - rightEdgeA.y) / 2;

                        // 拖拽点与 foldEdgeA 的连线和两曲线端点连线的交点
                        PointF intersectA = computeIntersection(this.cornerPoint, foldEdgeA, rightEdgeB, foldEdgeB);
                        // 拖拽点与 rightEdgeA 的连线和两曲线端点连线的交点
                        PointF intersectB = computeIntersection(this.cornerPoint, rightEdgeA, rightEdgeB, foldEdgeB);

                        // 右侧贝塞尔曲线的中点
                        PointF controlRightPoint = new PointF();
                        // 左侧贝塞尔曲线的中点
                        PointF controlLeftPoint = new PointF();
                        // intersectA and intersectB are where the folded edges leaving the dragged
                        // corner cross the line between the curve starts, and they end the two
                        // curves. A quadratic Bezier at t = 0.5 equals start / 4 + control / 2 +
                        // end / 4, so these are exact curve midpoints; the line between them
                        // separates the uncovered next page from the flap's back.
                        controlLeftPoint.x = foldEdgeB.x / 4 + foldEdgeA.x / 2 + intersectA.x / 4;
                        controlLeftPoint.y = foldEdgeB.y / 4 + foldEdgeA.y / 2 + intersectA.y / 4;
                        controlRightPoint.x = rightEdgeB.x / 4 + rightEdgeA.x / 2 + intersectB.x / 4;
                        controlRightPoint.y = rightEdgeB.y / 4 + rightEdgeA.y / 2 + intersectB.y / 4;

                        // 折叠线的角度（度）
                        float foldDegrees = (float) Math.toDegrees(Math.atan2(viewHeight - rightEdgeA.y,
                                viewWidth - foldEdgeA.x));

                        // 拖拽点到页角的距离
                        float dragDiagonalLength = (float) Math.hypot(cornerPoint.x - viewWidth, cornerPoint.y - viewHeight);

                        // foldDegrees, from atan2 of the right-edge drop over the bottom-edge run,
                        // is the crease angle every rotation below builds on, about 71.6 degrees
                        // for atan2(500, 166.7) in the example; k1 and k2 are the slopes of the
                        // two folded edges leaving the dragged corner.
                        float k1 = slopeOf(cornerPoint, foldEdgeA);
                        float k2 = slopeOf(cornerPoint, rightEdgeA);

                        // 过两条曲线中点、分别平行于两条折边的直线的交点
                        PointF midDragBottomLeftPoint = new PointF();
                        // Setting k1 (x - left.x) + left.y equal to k2 (x - right.x) + right.y and
                        // solving for x gives this numerator over k1 - k2; the point is the shared
                        // apex of the two triangles shaded on the current page below. Equal slopes
                        // make the divisor 0.
                        midDragBottomLeftPoint.x = (controlRightPoint.y - controlLeftPoint.y + controlLeftPoint.x * k1
                                - controlRightPoint.x * k2)
                                / (k1 - k2);
                        midDragBottomLeftPoint.y = k1 * (midDragBottomLeftPoint.x - controlLeftPoint.x) + controlLeftPoint.y;

                        // 翻起部分的轮廓路径
                        foldPath.reset();
                        // Outline of what the curl lifts off the page: along the bottom curve to
                        // intersectA, out to the dragged corner, back through intersectB, along
                        // the right curve, then closed through the page corner. The field is reset
                        // and refilled each frame.
                        foldPath.moveTo(foldEdgeB.x, foldEdgeB.y);
                        foldPath.quadTo(foldEdgeA.x, foldEdgeA.y, intersectA.x, intersectA.y);
                        foldPath.lineTo(cornerPoint.x, cornerPoint.y);
                        foldPath.lineTo(intersectB.x, intersectB.y);
                        foldPath.quadTo(rightEdgeA.x, rightEdgeA.y, rightEdgeB.x, rightEdgeB.y);
                        foldPath.lineTo(viewWidth, viewHeight);
                        foldPath.close();

                        // 绘制翻起部分以外的当前页
                        canvas.save();
                        // XOR against the current clip keeps only what lies outside foldPath, so
                        // the current page shows where it has not been lifted.
                        canvas.clipPath(foldPath, Region.Op.XOR);
                        if (null != currentBitmap) {
                            canvas.drawBitmap(currentBitmap, 0, 0, paint);
                        }
                        canvas.restore();

                        // 绘制露出的下一页及其阴影
                        Path clipPathFoldShadowA = new Path();
                        // The shape from the curve start through both curve midpoints to
                        // rightEdgeB and the page corner, cut down to foldPath, is the strip the
                        // lift uncovers, where the next page shows.
                        clipPathFoldShadowA.reset();
                        clipPathFoldShadowA.moveTo(foldEdgeB.x, foldEdgeB.y);
                        clipPathFoldShadowA.lineTo(controlLeftPoint.x, controlLeftPoint.y);
                        clipPathFoldShadowA.lineTo(controlRightPoint.x, controlRightPoint.y);
                        clipPathFoldShadowA.lineTo(rightEdgeB.x, rightEdgeB.y);
                        clipPathFoldShadowA.lineTo(viewWidth, viewHeight);
                        clipPathFoldShadowA.close();
                        canvas.save();
                        canvas.clipPath(this.foldPath);
                        canvas.clipPath(clipPathFoldShadowA, Region.Op.INTERSECT);
                        if (null != nextBitmap) {
                            canvas.drawBitmap(nextBitmap, 0, 0, paint);
                        }

                        // Turning by -(foldDegrees + 90) about foldEdgeB points the canvas y axis
                        // from foldEdgeB toward rightEdgeB, so the shadow rectangle, a quarter of
                        // the drag length wide, lies along that line inside the uncovered strip.
                        canvas.rotate(-foldDegrees - 90, foldEdgeB.x, foldEdgeB.y);
                        float centerLineDis = (float) Math.hypot(foldEdgeB.x - rightEdgeB.x, foldEdgeB.y - rightEdgeB.y);
                        cornerShadowUpper.setBounds((int) (foldEdgeB.x - dragDiagonalLength / 4), (int) foldEdgeB.y,
                                (int) foldEdgeB.x, (int) (centerLineDis + foldEdgeB.y));
                        cornerShadowUpper.draw(canvas);
                        canvas.restore();


                        // 绘制翻起页的背面
                        Path clipPathFoldShadowB = new Path();
                        // The flap's back: from the crease between the curve midpoints out to
                        // intersectA, the dragged corner and intersectB; every draw in this block
                        // stays inside it and foldPath.
                        clipPathFoldShadowB.reset();
                        clipPathFoldShadowB.moveTo(controlRightPoint.x, controlRightPoint.y);
                        clipPathFoldShadowB.lineTo(controlLeftPoint.x, controlLeftPoint.y);
                        clipPathFoldShadowB.lineTo(intersectA.x, intersectA.y);
                        clipPathFoldShadowB.lineTo(cornerPoint.x, cornerPoint.y);
                        clipPathFoldShadowB.lineTo(intersectB.x, intersectB.y);
                        clipPathFoldShadowB.close();
                        canvas.save();
                        canvas.clipPath(foldPath);
                        canvas.clipPath(clipPathFoldShadowB, Region.Op.INTERSECT);

                        canvas.save();
                        // 背面三角区域以外填充背景
                        Path flipedBackgroundClipPath = new Path();
                        // DIFFERENCE cuts out the triangle rightEdgeA, dragged corner, foldEdgeA,
                        // so the tinted background only fills the flap outside that triangle
                        // before the mirrored page is painted.
                        flipedBackgroundClipPath.moveTo(rightEdgeA.x, rightEdgeA.y);
                        flipedBackgroundClipPath.lineTo(cornerPoint.x, cornerPoint.y);
                        flipedBackgroundClipPath.lineTo(foldEdgeA.x, foldEdgeA.y);
                        flipedBackgroundClipPath.lineTo(foldEdgeA.x, foldEdgeA.y);
                        flipedBackgroundClipPath.lineTo(viewWidth, viewHeight);
                        flipedBackgroundClipPath.close();
                        canvas.clipPath(flipedBackgroundClipPath, Region.Op.DIFFERENCE);
                        drawBackground(canvas);
                        canvas.restore();

                        if (null != currentBitmap) {
                            // 将当前页镜像旋转后作为背面，并加上着色滤镜
                            int width = this.viewWidth;
                            int height = this.viewHeight;
                            if (width > 0 && height > 0) {
                                // The matrix mirrors the page about its centre, turns it 90
                                // degrees and shifts it so that the bitmap's bottom-right pixel
                                // (width, height) maps to the origin; the canvas is then moved to
                                // the dragged corner and turned by 90 - 2 × foldDegrees, so that
                                // page corner sits at the finger.
                                Matrix mirror = new Matrix();
                                mirror.postTranslate(-width / 2, -height / 2);
                                mirror.postScale(-1, 1);
                                mirror.postTranslate(width / 2, height / 2);
                                mirror.postTranslate(-width / 2, -height / 2);
                                mirror.postRotate(90);
                                mirror.postTranslate(height / 2, width / 2);

                                // The filter sits on the shared paint only for this draw and is
                                // cleared right after, because the same paint draws the untinted
                                // pages.
                                paint.setColorFilter(colorFilter);
                                canvas.translate(cornerPoint.x, cornerPoint.y);
                                canvas.rotate(-(90f - (180f - 2 * foldDegrees)));
                                canvas.drawBitmap(currentBitmap, mirror, paint);
                                paint.setColorFilter(null);
                            }
                        }
                        canvas.restore();

                        // 绘制背面折痕处的阴影
                        canvas.save();
                        canvas.clipPath(this.foldPath);
                        canvas.clipPath(clipPathFoldShadowB, Region.Op.INTERSECT);
                        // The same kind of turn about foldEdgeA places the cornerShadowLower strip
                        // so it starts at foldEdgeA, is a quarter of the drag length wide and as
                        // long as the crease between the curve midpoints, kept on the flap by the
                        // two clips.
                        canvas.rotate(-foldDegrees - 90, foldEdgeA.x, foldEdgeA.y);
                        float centerBLineDis = (float) Math.hypot(controlRightPoint.x - controlLeftPoint.x,
                                controlRightPoint.y - controlLeftPoint.y);
                        cornerShadowLower.setBounds((int) foldEdgeA.x, (int) foldEdgeA.y, (int) (foldEdgeA.x
                                        + dragDiagonalLength / 4), (int) (centerBLineDis + foldEdgeA.y)
                        );
                        cornerShadowLower.draw(canvas);
                        canvas.restore();

                        canvas.save();
                        Paint tPaint = new Paint();
                        tPaint.setAntiAlias(true);
                        tPaint.setStyle(Paint.Style.STROKE);
                        tPaint.setStrokeWidth(1);
                        tPaint.setColor(Color.BLUE);
                        canvas.restore();

                        // 绘制翻起页在当前页上投下的阴影，左侧部分
                        canvas.save();
                        // Quadrilateral from the apex to the dragged corner, foldEdgeA and the
                        // left curve midpoint; outside foldPath it is where the flap casts its
                        // shadow on the current page along the bottom fold edge.
                        Path tPath = new Path();
                        tPath.reset();
                        tPath.moveTo(midDragBottomLeftPoint.x, midDragBottomLeftPoint.y);
                        tPath.lineTo(cornerPoint.x, cornerPoint.y);
                        tPath.lineTo(foldEdgeA.x, foldEdgeA.y);
                        tPath.lineTo(controlLeftPoint.x, controlLeftPoint.y);
                        tPath.close();
                        canvas.clipPath(foldPath, Region.Op.XOR);
                        canvas.clipPath(tPath, Region.Op.INTERSECT);

                        // Turning by 90 - 2 × foldDegrees about foldEdgeA lines the rectangle's
                        // right side up with the edge from foldEdgeA to the dragged corner; it is
                        // as long as foldEdgeA is from the apex and as wide as the apex is from
                        // that edge.
                        canvas.rotate(90 - foldDegrees * 2, foldEdgeA.x, foldEdgeA.y);
                        float lineFoldDis = (float) Math.hypot(midDragBottomLeftPoint.x - foldEdgeA.x,
                                midDragBottomLeftPoint.y - foldEdgeA.y);
                        float upperDis = distanceToLine(this.cornerPoint, foldEdgeA, midDragBottomLeftPoint);
                        foldShadowUpper.setBounds((int) (foldEdgeA.x - upperDis), (int) (foldEdgeA.y - lineFoldDis),
                                (int) (foldEdgeA.x), (int) foldEdgeA.y);
                        foldShadowUpper.draw(canvas);
                        canvas.restore();

                        // 右侧部分
                        canvas.save();
                        tPath.reset();
                        tPath.moveTo(midDragBottomLeftPoint.x, midDragBottomLeftPoint.y);
                        tPath.lineTo(cornerPoint.x, cornerPoint.y);
                        tPath.lineTo(rightEdgeA.x, rightEdgeA.y);
                        tPath.lineTo(controlRightPoint.x, controlRightPoint.y);
                        tPath.close();
                        canvas.clipPath(foldPath, Region.Op.XOR);
                        canvas.clipPath(tPath, Region.Op.INTERSECT);
                        // Right-hand counterpart: turning by -2 × foldDegrees about rightEdgeA
                        // sets the rectangle's left side along the edge from rightEdgeA to the
                        // dragged corner, sized by the same two kinds of distance.
                        canvas.rotate(-2 * foldDegrees, rightEdgeA.x, rightEdgeA.y);
                        float rightLineFoldDis = (float) Math.hypot(midDragBottomLeftPoint.x - rightEdgeA.x,
                                midDragBottomLeftPoint.y - rightEdgeA.y);
                        float rightDis = distanceToLine(this.cornerPoint, rightEdgeA, midDragBottomLeftPoint);
                        foldShadowLower.setBounds((int) rightEdgeA.x, (int) (rightEdgeA.y - rightLineFoldDis),
                                (int) (rightEdgeA.x + rightDis), (int) (rightEdgeA.y));
                        foldShadowLower.draw(canvas);
                        canvas.restore();
                    } // 下部翻页模式
                    else if (this.touchDownPoint.y <= viewHeight / 3) {
                        // 上部翻页

                        // 贝塞尔曲线的拖拽点
                        cornerPoint.x = touchPoint.x;
                        cornerPoint.y = touchPoint.y;

                        // 记录页宽
                        int viewWidth = this.viewWidth;

                        // foldEdgeA 为顶边上贝塞尔曲线的控制点，foldEdgeB 为顶边上曲线的起点
                        PointF midPoint = new PointF(); // 拖拽点与页角连线的中点
                        Float a = null, aa = null; // a 为中点到顶边的距离，aa 为中点到右边的距离
                        PointF foldEdgeA = new PointF();
                        PointF foldEdgeB = new PointF();

                        // Top-corner version with the page corner at (viewWidth, 0): a, the
                        // midpoint's distance from the top, and aa, its distance from the right,
                        // feed the same bisector formula. A drag to (780, 100) in a 1080-wide view
                        // mirrors the bottom example: midpoint (930, 50), foldEdgeA.x about 913.3,
                        // foldEdgeB.x 830.
                        midPoint.x = (cornerPoint.x + viewWidth) / 2;
                        midPoint.y = (cornerPoint.y + 0) / 2;
                        a = midPoint.y - 0;
                        aa = viewWidth - midPoint.x;
                        // 中垂线与顶边的交点
                        Float b = a * a / aa;
                        foldEdgeA.x = viewWidth - aa - b;
                        foldEdgeA.y = 0;

                        foldEdgeB.x = foldEdgeA.x - (viewWidth - foldEdgeA.x) / 2;
                        foldEdgeB.y = 0;

                        // 曲线起点越过左边界时，按比例收回拖拽点并重新计算
                        if (cornerPoint.x > 0 && cornerPoint.x < this.viewWidth && foldEdgeB.x < 0) {
                            // Same proportional pull-back as the bottom curl, scaling the drag's
                            // offsets from the top-right corner so foldEdgeB lands on x = 0.
                            foldEdgeB.x = viewWidth - foldEdgeB.x;

                            // 拖拽点到右边的距离
                            float touchDis = Math.abs(viewWidth - cornerPoint.x);
                            float foldWidth = viewWidth * touchDis / foldEdgeB.x;
                            cornerPoint.x = Math.abs(viewWidth - foldWidth);

                            float newTouchDis = Math.abs(viewWidth - cornerPoint.x);
                            float newTouchDisY = newTouchDis * Math.abs(0 - cornerPoint.y) / touchDis;
                            cornerPoint.y = Math.abs(0 - newTouchDisY);

                            midPoint.x = (cornerPoint.x + viewWidth) / 2;
                            midPoint.y = (cornerPoint.y + 0) / 2;

                            a = midPoint.y - 0;
                            aa = viewWidth - midPoint.x;

                            float tmpValue = a * a / aa;
                            foldEdgeA.x = viewWidth - aa - tmpValue;
                            foldEdgeA.y = 0;
                            foldEdgeB.x = foldEdgeA.x - (viewWidth - foldEdgeA.x) / 2;
                            foldEdgeB.y = 0;
                        }

                        // 右边上贝塞尔曲线的控制点 rightEdgeA 与终点 rightEdgeB
                        Float rightA = null;
                        Float rightB = null;

                        // rightEdgeA.y = rightB + rightA² / rightB measures down from the top, 50
                        // + 450 = 500 here; subtracting the negative (0 - rightEdgeA.y) / 2 puts
                        // rightEdgeB at 1.5 times that, 750.
                        rightA = viewWidth - midPoint.x;
                        rightB = midPoint.y - 0;
                        Float b2 = rightA * rightA / rightB;
                        PointF rightEdgeA = new PointF();
                        rightEdgeA.x = viewWidth;
                        rightEdgeA.y = 0 + rightB + b2;
                        PointF rightEdgeB = new PointF();
                        rightEdgeB.x = viewWidth;
                        rightEdgeB.y = rightEdgeA.y - (0 - rightEdgeA.y) / 2;

                        // 拖拽点与 foldEdgeA 的连线和两曲线端点连线的交点
                        PointF intersectA = computeIntersection(this.cornerPoint, foldEdgeA, rightEdgeB, foldEdgeB);
                        // 拖拽点与 rightEdgeA 的连线和两曲线端点连线的交点
                        PointF intersectB = computeIntersection(this.cornerPoint, rightEdgeA, rightEdgeB, foldEdgeB);

                        // 右侧贝塞尔曲线的中点
                        PointF controlRightPoint = new PointF();
                        // 左侧贝塞尔曲线的中点
                        PointF controlLeftPoint = new PointF();
                        controlLeftPoint.x = foldEdgeB.x / 4 + foldEdgeA.x / 2 + intersectA.x / 4;
                        controlLeftPoint.y = foldEdgeB.y / 4 + foldEdgeA.y / 2 + intersectA.y / 4;
                        controlRightPoint.x = rightEdgeB.x / 4 + rightEdgeA.x / 2 + intersectB.x / 4;
                        controlRightPoint.y = rightEdgeB.y / 4 + rightEdgeA.y / 2 + intersectB.y / 4;

                        // 折叠线的角度（度）
                        float foldDegrees = (float) Math.toDegrees(Math.atan2(rightEdgeA.y,
                                viewWidth - foldEdgeA.x));

                        // 拖拽点到页角的距离
                        float dragDiagonalLength = (float) Math.hypot(cornerPoint.x - viewWidth, cornerPoint.y - 0);

                        // foldDegrees above uses rightEdgeA.y directly as the drop from the top
                        // edge, again about 71.6 degrees; the rotations below use +foldDegrees
                        // where the bottom curl uses -foldDegrees, reflecting the layout about the
                        // horizontal.
                        float k1 = slopeOf(cornerPoint, foldEdgeA);
                        float k2 = slopeOf(cornerPoint, rightEdgeA);

                        // 过两条曲线中点、分别平行于两条折边的直线的交点
                        PointF midDragBottomLeftPoint = new PointF();
                        midDragBottomLeftPoint.x = (controlRightPoint.y - controlLeftPoint.y + controlLeftPoint.x * k1
                                - controlRightPoint.x * k2)
                                / (k1 - k2);
                        midDragBottomLeftPoint.y = k1 * (midDragBottomLeftPoint.x - controlLeftPoint.x) + controlLeftPoint.y;

                        // 翻起部分的轮廓路径
                        foldPath.reset();
                        foldPath.moveTo(foldEdgeB.x, foldEdgeB.y);
                        foldPath.quadTo(foldEdgeA.x, foldEdgeA.y, intersectA.x, intersectA.y);
                        foldPath.lineTo(cornerPoint.x, cornerPoint.y);
                        foldPath.lineTo(intersectB.x, intersectB.y);
                        foldPath.quadTo(rightEdgeA.x, rightEdgeA.y, rightEdgeB.x, rightEdgeB.y);
                        foldPath.lineTo(viewWidth, 0);
                        foldPath.close();

                        // 绘制翻起部分以外的当前页
                        canvas.save();
                        canvas.clipPath(foldPath, Region.Op.XOR);
                        if (null != currentBitmap) {
                            canvas.drawBitmap(currentBitmap, 0, 0, paint);
                        }
                        canvas.restore();

                        // 绘制露出的下一页及其阴影
                        Path clipPathFoldShadowA = new Path();
                        clipPathFoldShadowA.reset();
                        clipPathFoldShadowA.moveTo(foldEdgeB.x, foldEdgeB.y);
                        clipPathFoldShadowA.lineTo(controlLeftPoint.x, controlLeftPoint.y);
                        clipPathFoldShadowA.lineTo(controlRightPoint.x, controlRightPoint.y);
                        clipPathFoldShadowA.lineTo(rightEdgeB.x, rightEdgeB.y);
                        clipPathFoldShadowA.lineTo(viewWidth, 0);
                        clipPathFoldShadowA.close();
                        canvas.save();
                        canvas.clipPath(this.foldPath);
                        canvas.clipPath(clipPathFoldShadowA, Region.Op.INTERSECT);
                        if (null != nextBitmap) {
                            canvas.drawBitmap(nextBitmap, 0, 0, paint);
                        }

                        canvas.rotate(foldDegrees + 90, foldEdgeB.x, foldEdgeB.y);
                        float centerLineDis = (float) Math.hypot(foldEdgeB.x - rightEdgeB.x, foldEdgeB.y - rightEdgeB.y);
                        // Bounds run upward from foldEdgeB here, so the turn by foldDegrees + 90
                        // lays the strip along the line from foldEdgeB down to rightEdgeB, inside
                        // the uncovered area.
                        foldShadowUpper.setBounds((int) (foldEdgeB.x - dragDiagonalLength / 4), (int) (foldEdgeB.y - centerLineDis),
                                (int) foldEdgeB.x, (int) (foldEdgeB.y));
                        foldShadowUpper.draw(canvas);
                        canvas.restore();

                        // 绘制翻起页的背面
                        Path clipPathFoldShadowB = new Path();
                        clipPathFoldShadowB.reset();
                        clipPathFoldShadowB.moveTo(controlRightPoint.x, controlRightPoint.y);
                        clipPathFoldShadowB.lineTo(controlLeftPoint.x, controlLeftPoint.y);
                        clipPathFoldShadowB.lineTo(intersectA.x, intersectA.y);
                        clipPathFoldShadowB.lineTo(cornerPoint.x, cornerPoint.y);
                        clipPathFoldShadowB.lineTo(intersectB.x, intersectB.y);
                        clipPathFoldShadowB.close();
                        canvas.save();
                        canvas.clipPath(foldPath);
                        canvas.clipPath(clipPathFoldShadowB, Region.Op.INTERSECT);

                        // 背面三角区域以外填充背景
                        canvas.save();
                        Path flipedBackgroundClipPath = new Path();
                        flipedBackgroundClipPath.moveTo(rightEdgeA.x, rightEdgeA.y);
                        flipedBackgroundClipPath.lineTo(cornerPoint.x, cornerPoint.y);
                        flipedBackgroundClipPath.lineTo(foldEdgeA.x, foldEdgeA.y);
                        flipedBackgroundClipPath.lineTo(foldEdgeA.x, foldEdgeA.y);
                        flipedBackgroundClipPath.lineTo(viewWidth, 0);
                        flipedBackgroundClipPath.close();
                        canvas.clipPath(flipedBackgroundClipPath, Region.Op.DIFFERENCE);
                        drawBackground(canvas);
                        canvas.restore();

                        if (null != currentBitmap) {
                            // 将当前页水平镜像后作为背面，并加上着色滤镜
                            int width = this.viewWidth;
                            int height = this.viewHeight;
                            if (width > 0 && height > 0) {
                                Matrix mirror = new Matrix();
                                // x maps to width - x with y unchanged, so the bitmap's top-right
                                // pixel (width, 0) lands at the origin; the translate then puts it
                                // at the dragged corner before the canvas turns by -(180 - 2 ×
                                // foldDegrees).
                                mirror.setScale(-1, 1);
                                mirror.preTranslate(-width / 2, -height / 2);
                                mirror.postTranslate(width / 2, height / 2);

                                paint.setColorFilter(colorFilter);
                                canvas.translate(cornerPoint.x, cornerPoint.y);
                                canvas.rotate(-(180f - 2 * foldDegrees));
                                canvas.drawBitmap(currentBitmap, mirror, paint);
                                paint.setColorFilter(null);
                            }
                        }
                        canvas.restore();


                        // 绘制背面折痕处的阴影
                        canvas.save();
                        canvas.clipPath(this.foldPath);
                        canvas.clipPath(clipPathFoldShadowB, Region.Op.INTERSECT);
                        canvas.rotate(foldDegrees + 90, foldEdgeA.x, foldEdgeA.y);
                        float centerBLineDis = (float) Math.hypot(controlRightPoint.x - controlLeftPoint.x,
                                controlRightPoint.y - controlLeftPoint.y);
                        // Bounds rise from foldEdgeA, so after the turn by foldDegrees + 90 the
                        // strip starts at foldEdgeA, is a quarter of the drag length wide and
                        // spans the crease length between the curve midpoints.
                        foldShadowLower.setBounds((int) foldEdgeA.x, (int) (foldEdgeA.y - centerBLineDis),
                                (int) (foldEdgeA.x + dragDiagonalLength / 4), (int) foldEdgeA.y);
                        foldShadowLower.draw(canvas);
                        canvas.restore();


                        canvas.save();
                        Paint tPaint = new Paint();
                        tPaint.setAntiAlias(true);
                        tPaint.setStyle(Paint.Style.STROKE);
                        tPaint.setStrokeWidth(1);
                        tPaint.setColor(Color.BLUE);
                        canvas.restore();

                        // 绘制翻起页在当前页上投下的阴影，左侧部分
                        canvas.save();
                        Path tPath = new Path();
                        tPath.reset();
                        tPath.moveTo(midDragBottomLeftPoint.x, midDragBottomLeftPoint.y);
                        tPath.lineTo(cornerPoint.x, cornerPoint.y);
                        tPath.lineTo(foldEdgeA.x, foldEdgeA.y);
                        tPath.lineTo(controlLeftPoint.x, controlLeftPoint.y);
                        tPath.close();
                        canvas.clipPath(foldPath, Region.Op.XOR);
                        canvas.clipPath(tPath, Region.Op.INTERSECT);

                        // Top-curl counterparts of the two cast shadows: turns of 90 + 2 ×
                        // foldDegrees about foldEdgeA here and 2 × foldDegrees about rightEdgeA
                        // below, with bounds sized by the same apex distances as the bottom curl.
                        canvas.rotate(90 + foldDegrees * 2, foldEdgeA.x, foldEdgeA.y);
                        float lineFoldDis = (float) Math.hypot(midDragBottomLeftPoint.x - foldEdgeA.x,
                                midDragBottomLeftPoint.y - foldEdgeA.y);
                        float upperDis = distanceToLine(this.cornerPoint, foldEdgeA, midDragBottomLeftPoint);
                        foldShadowLower.setBounds((int) foldEdgeA.x, (int) (foldEdgeA.y - lineFoldDis),
                                (int) (foldEdgeA.x + upperDis), (int) (foldEdgeA.y)
                        );
                        foldShadowLower.draw(canvas);
                        canvas.restore();

                        // 右侧部分
                        canvas.save();
                        tPath.reset();
                        tPath.moveTo(midDragBottomLeftPoint.x, midDragBottomLeftPoint.y);
                        tPath.lineTo(cornerPoint.x, cornerPoint.y);
                        tPath.lineTo(rightEdgeA.x, rightEdgeA.y);
                        tPath.lineTo(controlRightPoint.x, controlRightPoint.y);
                        tPath.close();
                        canvas.clipPath(foldPath, Region.Op.XOR);
                        canvas.clipPath(tPath, Region.Op.INTERSECT);
                        canvas.rotate(2 * foldDegrees, rightEdgeA.x, rightEdgeA.y);
                        float rightLineFoldDis = (float) Math.hypot(midDragBottomLeftPoint.x - rightEdgeA.x,
                                midDragBottomLeftPoint.y - rightEdgeA.y);
                        float rightDis = distanceToLine(this.cornerPoint, rightEdgeA, midDragBottomLeftPoint);
                        foldShadowLower.setBounds((int) rightEdgeA.x, (int) rightEdgeA.y,
                                (int) (rightEdgeA.x + rightDis), (int) (rightEdgeA.y + rightLineFoldDis)
                        );
                        foldShadowLower.draw(canvas);
                        canvas.restore();
                    } // 上部翻页模式
                    else {
                        // 中部对折翻页：折痕起点为触摸点，折叠部分宽度为剩余宽度的一半
                        foldStartX = (int) touchPoint.x;
                        // With viewWidth 1080 and touchPoint.x 600 the crease sits at 600 and the
                        // flap covers half the remaining 480 pixels, so foldMidX is 840.
                        foldMidX = (int) (foldStartX + (viewWidth - touchPoint.x) / 2f);

                        clipPath.reset();
                        clipPath.moveTo(foldStartX, 0);
                        clipPath.lineTo(viewWidth, 0);
                        clipPath.lineTo(viewWidth, viewHeight);
                        clipPath.lineTo(foldStartX, viewHeight);
                        clipPath.lineTo(foldStartX, 0);
                        clipPath.close();
                        // 第一次切割，绘制折痕左侧的当前页
                        canvas.save();
                        // DIFFERENCE with the strip from foldStartX to the right edge leaves 0 to
                        // 600 for the current page.
                        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
                        if (null != currentBitmap) {
                            canvas.drawBitmap(currentBitmap, 0, 0, paint);
                        }
                        // 阴影宽度按翻起比例计算，最大30
                        int margin = (viewWidth - foldStartX) * 30 / viewWidth;
                        // (1080 - 600) × 30 / 1080 is 13 in integer math, so the shadow spans 587
                        // to 600; it reaches 30 only when foldStartX is 0.
                        leftPageShadow.setBounds(foldStartX - margin, 0, foldStartX, viewHeight);
                        leftPageShadow.draw(canvas);
                        canvas.restore();

                        // 第二次切割，绘制右侧露出的下一页
                        clipPath.reset();
                        clipPath.moveTo(foldMidX, 0);
                        clipPath.lineTo(viewWidth, 0);
                        clipPath.lineTo(viewWidth, viewHeight);
                        clipPath.lineTo(foldMidX, viewHeight);
                        clipPath.lineTo(foldMidX, 0);
                        clipPath.close();
                        canvas.save();
                        // The next page shows only right of the flap, 840 to 1080 in the example.
                        canvas.clipPath(clipPath, Region.Op.INTERSECT);
                        if (null != nextBitmap) {
                            canvas.drawBitmap(nextBitmap, 0, 0, paint);
                        }
                        // 阴影宽度按翻起比例计算，最大30
                        margin = (viewWidth - foldStartX) * 30 / viewWidth;
                        // Drawn rightward from foldMidX, so the next page darkens right beside the
                        // flap.
                        rightPageShadow.setBounds(foldMidX, 0, (foldMidX + margin), viewHeight);
                        rightPageShadow.draw(canvas);
                        canvas.restore();

                        // 第三次切割，绘制镜像并着色的翻起页背面
                        clipPath.reset();
                        clipPath.moveTo(foldStartX, 0);
                        clipPath.lineTo(foldMidX, 0);
                        clipPath.lineTo(foldMidX, viewHeight);
                        clipPath.lineTo(foldStartX, viewHeight);
                        clipPath.lineTo(foldStartX, 0);
                        clipPath.close();
                        canvas.save();
                        canvas.clipPath(clipPath, Region.Op.INTERSECT);
                        int width = this.viewWidth;
                        int height = this.viewHeight;

                        // With x mapped to width - x and the canvas moved by foldStartX, screen x
                        // shows bitmap column 600 + 1080 - x; across the flap, 600 to 840, that is
                        // columns 1080 down to 840, the page's right edge seen from behind.
                        Matrix mirror = new Matrix();
                        mirror.setScale(-1, 1);
                        mirror.preTranslate(-width / 2, -height / 2);
                        mirror.postTranslate(width / 2, height / 2);
                        paint.setColorFilter(colorFilter);
                        canvas.translate(foldStartX, 0);
                        if (null != currentBitmap) {
                            canvas.drawBitmap(currentBitmap, mirror, paint);
                        }
                        paint.setColorFilter(null);
                        canvas.restore();

                        canvas.save();
                        // 阴影宽度按翻起比例计算，最大30
                        margin = (viewWidth - foldStartX) * 30 / viewWidth;
                        // This strip ends at foldMidX on the flap itself, darkening it toward its
                        // outer edge.
                        leftPageShadow.setBounds(foldMidX - margin, 0, foldMidX, viewHeight);
                        leftPageShadow.draw(canvas);
                        canvas.restore();
                    }
                } // 向后翻页
                else {
                    // 向前翻页：折痕位于触摸点，上一页从左侧对折展开
                    foldStartX = (int) (touchPoint.x - (viewWidth - touchPoint.x));
                    foldMidX = (int) touchPoint.x;

                    clipPath.reset();
                    clipPath.moveTo(foldStartX, 0);
                    clipPath.lineTo(viewWidth, 0);
                    clipPath.lineTo(viewWidth, viewHeight);
                    clipPath.lineTo(foldStartX, viewHeight);
                    clipPath.lineTo(foldStartX, 0);
                    clipPath.close();
                    // 第一次切割，绘制折痕左侧的页面及阴影
                    canvas.save();
                    canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
                    if (nextBitmap != null)
                        canvas.drawBitmap(nextBitmap, 0, 0, paint);

                    // 阴影宽度按翻起比例计算，最大30
                    int margin = (viewWidth - foldStartX) * 30 / viewWidth;
                    leftPageShadow.setBounds(foldStartX - margin, 0, foldStartX, viewHeight);
                    leftPageShadow.draw(canvas);
                    canvas.restore();

                    // 第二次切割，绘制右侧的当前页
                    clipPath.reset();
                    clipPath.moveTo(foldMidX, 0);
                    clipPath.lineTo(viewWidth, 0);
                    clipPath.lineTo(viewWidth, viewHeight);
                    clipPath.lineTo(foldMidX, viewHeight);
                    clipPath.lineTo(foldMidX, 0);
                    clipPath.close();

                    canvas.save();
                    // The current page stays fixed and is visible only right of the crease, 800 to
                    // 1080 here.
                    canvas.clipPath(clipPath, Region.Op.INTERSECT);
                    if (null != currentBitmap) {
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);
                    }
                    // 阴影宽度按翻起比例计算，最大30
                    margin = (viewWidth - foldStartX) * 30 / viewWidth;
                    rightPageShadow.setBounds(foldMidX, 0, foldMidX + margin, viewHeight);
                    rightPageShadow.draw(canvas);
                    canvas.restore();

                    // 第三次切割，绘制镜像并着色的翻起页背面
                    clipPath.reset();
                    clipPath.moveTo(foldStartX, 0);
                    clipPath.lineTo(foldMidX, 0);
                    clipPath.lineTo(foldMidX, viewHeight);
                    clipPath.lineTo(foldStartX, viewHeight);
                    clipPath.lineTo(foldStartX, 0);
                    clipPath.close();
                    canvas.save();
                    canvas.clipPath(clipPath, Region.Op.INTERSECT);
                    int width = this.viewWidth;
                    int height = this.viewHeight;
                    // Same mirror as the forward fold but drawn from nextBitmap: screen x shows
                    // column 520 + 1080 - x, so the flap from 520 to 800 shows columns 1080 down
                    // to 800. The filter stays on the paint until after the last shadow below.
                    Matrix mirror = new Matrix();
                    mirror.setScale(-1, 1);
                    mirror.preTranslate(-width / 2, -height / 2);
                    mirror.postTranslate(width / 2, height / 2);
                    paint.setColorFilter(colorFilter);
                    canvas.translate(foldStartX, 0);
                    if (nextBitmap != null)
                        canvas.drawBitmap(nextBitmap, mirror, paint);
                    canvas.restore();

                    canvas.save();
                    // 阴影宽度按翻起比例计算，最大30
                    margin = (viewWidth - foldStartX) * 30 / viewWidth;
                    leftPageShadow.setBounds(foldMidX - margin, 0, foldMidX, viewHeight);
                    leftPageShadow.draw(canvas);
                    // Cleared only after the final shadow, leaving the shared paint untinted for
                    // the next frame.
                    paint.setColorFilter(null);
                    canvas.restore();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 求直线 AB 与直线 CD 的交点
     */
    private static PointF computeIntersection(PointF pA, PointF pB, PointF pC,
                                              PointF pD) {
        // Writes each line as y = kx + b: the slope is rise over run and the intercept (x1 y2 - x2
        // y1) / (x1 - x2) equals y1 - k x1; equating the lines gives x = (bAB - bCD) / (kCD -
        // kAB). AB through (0,0) and (2,2) and CD through (0,2) and (2,0) have slopes 1 and -1,
        // intercepts 0 and 2, and meet at (1, 1). A vertical line or parallel lines make a divisor
        // 0, giving infinite or NaN coordinates rather than an exception.
        PointF crossP = new PointF();
        // 直线方程：y=kx+b
        float ka, kb, kc, kd;
        ka = (pB.y - pA.y) / (pB.x - pA.x);
        kb = (pA.x * pB.y - pB.x * pA.y) / (pA.x - pB.x);
        kc = (pD.y - pC.y) / (pD.x - pC.x);
        kd = (pC.x * pD.y - pD.x * pC.y) / (pC.x - pD.x);
        crossP.x = (kb - kd) / (kc - ka);
        crossP.y = ka * crossP.x + kb;
        return crossP;
    }

    /**
     * 点 pC 到直线 AB 的距离
     */
    private static float distanceToLine(PointF pA, PointF pB, PointF pC) {
        // 直线方程：y=kx+b
        float ka, kb, dis = 0;
        // Distance from pC to the line through pA and pB: with the line as kx - y + b = 0 it is
        // |kx + b - y| / √(k² + 1). For the line through (0,0) and (1,1) and pC = (0,2) that is 2
        // / √2, about 1.414. onDraw passes the dragged corner and a fold point as the line and the
        // apex as pC.
        ka = (pB.y - pA.y) / (pB.x - pA.x);
        kb = (pA.x * pB.y - pB.x * pA.y) / (pA.x - pB.x);
        // 0=kx-y+b
        dis = (float) (Math.abs(kb + pC.x * ka - pC.y) / Math.hypot(ka, 1.0));
        return dis;
    }

    /**
     * 两点确定直线的斜率{y=ax+b}
     *
     * @param pA 点1
     * @param pB 点2
     * @return 斜率 a
     */
    private static float slopeOf(PointF pA, PointF pB) {
        // Rise over run; equal x coordinates give an infinite slope or NaN.
        return (pB.y - pA.y) / (pB.x - pA.x);
    }


    // 绘制翻页时露出的背景：有背景图时缩放铺满，否则填充背景色。
    private void drawBackground(Canvas canvas) {
        // The shared paint's color filter tints a background image the same way as a back face and
        // is removed again before returning. Without an image, drawColor fills the whole current
        // clip with backgroundColor and does not use the paint or its filter.
        paint.setColorFilter(colorFilter);
        if (null != this.backgroundBitmap) {
            // The image is stretched independently on each axis to the view size: a 540×960 image
            // in a 1080×1920 view is scaled by 2 both ways.
            Matrix matrix = new Matrix();
            // 按 View 尺寸缩放背景图。
            matrix.postScale((float) viewWidth / backgroundBitmap.getWidth(),
                    (float) viewHeight / backgroundBitmap.getHeight());
            canvas.drawBitmap(this.backgroundBitmap, matrix, paint);
        } else {
            canvas.drawColor(backgroundColor);
        }
        paint.setColorFilter(null);
    }

    /**
     * 翻面监听器
     */
    public interface FlipListener {
    }
}
