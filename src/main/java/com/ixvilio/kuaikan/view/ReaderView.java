/*
 * Draws a page turn between two bitmaps, currentBitmap and nextBitmap. It shows either a sliding
 * page (mode 2) or a curl or vertical fold with a mirrored, tinted page back (mode 1).
 * computeScroll moves touchPoint along the Scroller. When the run ends while animating is set, it
 * swaps the two bitmaps and marks the view idle, and onDraw then reads idle, mode, forward,
 * touchDown and touchPoint to pick what to draw. The curl geometry is rebuilt every frame from the
 * size recorded by onSizeChanged, using the static helpers intersect, slope and distanceToLine,
 * and the shared paint, clip and pagePath objects are reset or cleared by each branch that changes
 * them. XOR and DIFFERENCE path clips need a software layer; where that cannot be set on an
 * accelerated view, mode drops to 0 and only the current page is drawn.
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

public class ReaderView extends View {

    private static final String TAG = ReaderView.class.getName();
    /**
     * Column boundaries for the vertical fold: left of leftX shows one page, right of midX the
     * other, and the band between them the mirrored page back.
     */
    private int leftX;
    private int midX;
    /**
     * Shadow on the moving edge in mode 2, 30 pixels wide and darkest on its left side.
     */
    private GradientDrawable edgeShadow = null;
    /**
     * Used by the vertical fold: shadowLeft is darkest at its right edge and shadowRight at its
     * left edge, so both darken toward the fold lines.
     */
    private GradientDrawable shadowLeft = null;
    private GradientDrawable shadowRight = null;
    /**
     * Shadows along the fold in both curls; the top curl also uses them where the bottom curl uses
     * the corner shadows.
     */
    private GradientDrawable foldShadowLeft = null;
    private GradientDrawable foldShadowRight = null;
    /**
     * Only the bottom-right curl draws these, along the lines pointf3 to pointf2 and pointf8 to
     * pointf7.
     */
    private GradientDrawable cornerShadowLeft = null;
    private GradientDrawable cornerShadowRight = null;
    /**
     * drawBackground stretches this over the view when it is set and otherwise fills with
     * backgroundColor.
     */
    private Bitmap backgroundBitmap = null;
    private int backgroundColor = Color.GREEN;
    private FlipListener listener = null;
    /**
     * computeScroll only finishes a flip while this is true.
     */
    private boolean animating = false;
    /**
     * Only its y is read, to choose which shape a forward mode-1 flip uses.
     */
    private PointF touchDown = new PointF();
    /**
     * Current finger or animation position; computeScroll overwrites it from the scroller while
     * the scroller runs.
     */
    private PointF touchPoint = new PointF();
    /**
     * When false, onDraw brings nextBitmap in from the left instead of moving currentBitmap away.
     */
    private boolean forward = true;
    /**
     * While true, onDraw draws only currentBitmap; computeScroll sets it back to true when a flip
     * ends.
     */
    private boolean idle = true;
    /**
     * 2 slides the page, 1 curls or folds it, and 0 draws the current page only; onDraw sets 0
     * when a software layer cannot be had.
     */
    private int mode = 2;
    /**
     * Copy of touchPoint for the curls; the clamp in onDraw may pull it toward the corner without
     * touching touchPoint.
     */
    private PointF cornerPoint = new PointF();
    /**
     * Outline of the lifted part of the page, rebuilt on every curl frame.
     */
    private Path pagePath = new Path();
    /**
     * Both stay 0 until onSizeChanged runs, which makes the shadow-width divisions in onDraw
     * throw; the catch there absorbs it.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * A null bitmap is skipped, not drawn; at the end of a flip computeScroll swaps the two
     * references.
     */
    private Bitmap currentBitmap = null;
    private Bitmap nextBitmap = null;
    boolean pending = false;
    private float scrollProgress = 0;
    /**
     * Shared by every bitmap draw; branches that set colorFilter on it clear it again so later
     * draws are not tinted.
     */
    private Paint paint = new Paint();
    private ColorMatrix colorMatrix;
    private ColorFilter colorFilter;
    /**
     * Rectangle path reused by the slide and vertical-fold drawings, reset before each use.
     */
    private Path clip;
    private Scroller scroller;

    public ReaderView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        // Anti-aliasing smooths the bitmap edges that the curls draw under rotation.
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        colorMatrix = new ColorMatrix();
        // Per ColorMatrix rules each RGB channel becomes half its value plus 100 and alpha is
        // halved. An opaque black pixel turns into (100, 100, 100) at half opacity, which washes
        // out the page backs and background.
        colorMatrix.set(new float[] {
                0.5F, 0.0F, 0.0F, 0.0F, 100F, 0.0F, 0.5F, 0.0F, 0.0F, 100F, 0.0F,
                0.0F, 0.5F, 0.0F, 100F, 0.0F, 0.0F, 0.0F, 0.5F, 0.0F
        });
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        clip = new Path();
        // A linear interpolator moves touchPoint at constant speed across the scroller's run.
        scroller = new Scroller(getContext(), new LinearInterpolator());
        // Every gradient keeps one colour and only varies alpha: here partly opaque at the first
        // (left) stop and transparent at the second, so this shadow is darkest on its left.
        edgeShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {
                        0x35111111, 0x111111
                });
        edgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Transparent to partly opaque; with LEFT_RIGHT shadowLeft is darkest at its right edge,
        // with RIGHT_LEFT shadowRight at its left edge.
        int pageShadowColors[] = {
                0x111111, 0x40111111
        };
        shadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, pageShadowColors);
        shadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, pageShadowColors);
        shadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Same layout with a higher end alpha than the page shadows.
        int foldShadowColors[] = {
                0x111111, 0x80111111
        };
        foldShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                foldShadowColors);
        foldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        foldShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                foldShadowColors);
        foldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Highest end alpha of the four gradient sets.
        int cornerShadowColors[] = {
                0x111111, 0xf0111111
        };
        cornerShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                cornerShadowColors);
        cornerShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                cornerShadowColors);
        cornerShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every flip is laid out in the view's own size
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset advances the scroller and returns true while its run is in progress.
        if (scroller.computeScrollOffset()) {
            // Feeding the scroller position into touchPoint makes onDraw render the in-between
            // frame. postInvalidate schedules another draw, which calls computeScroll again, so
            // the loop runs until the scroller finishes.
            touchPoint.x = scroller.getCurrX();
            touchPoint.y = scroller.getCurrY();
            postInvalidate();
        } else if (animating) {
            animating = false;
            // The swap reads idle before it is set to true below, so this order matters. After a
            // flip from page A to page B, currentBitmap holds B and nextBitmap holds A.
            if (!idle) {
                Bitmap bitmap = currentBitmap;
                currentBitmap = nextBitmap;
                nextBitmap = bitmap;
            }
            idle = true;
            if (listener != null && idle)
                if (forward) {
                    FlipListener flipListener = listener;
                } else {
                    FlipListener flipListener1 = listener;
                }
        }
    }

    // Calls View.isHardwareAccelerated() by reflection; false if it is unavailable.
    private boolean isHardwareAcceleratedCompat() {
        Method method = null;
        try {
            method = View.class.getMethod("isHardwareAccelerated");
        } catch (NoSuchMethodException e) {
        }
        boolean accelerated = false;
        {
            try {
                // invoke returns a boxed Boolean that is unboxed here; any reflection failure
                // leaves accelerated false.
                accelerated = (method != null) ? (Boolean) method.invoke(this) : false;
            } catch (Exception exception1) {
            }
            return accelerated;
        }
    }

    // Switches to a software layer by reflection; false if that is not possible.
    private boolean trySetLayerType() {
        Method method = null;
        try {
            method = View.class.getMethod("setLayerType", int.class, Paint.class);
        } catch (NoSuchMethodException e) {

        }
        // Stays true only when the method was found and the call did not throw.
        boolean success = true;
        {
            if (method != null)
                try {
                    // A software layer is needed for the XOR and DIFFERENCE path clips used below.
                    method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
                } catch (Exception exception) {
                    success = false;
                }
            else
                success = false;
            return success;
        }
    }

    /**
     * Each frame is drawn from scratch from the fields; besides mode it writes only drawing
     * scratch state such as cornerPoint, leftX, midX, the paths and the paint filter.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Short-circuit evaluation tries the layer switch only on an accelerated view, and this
        // check runs on every frame.
        if (isHardwareAcceleratedCompat() && !trySetLayerType()) {
            Log.d(TAG, "Hardware Acceleration do not support path clip, disable");
            // With mode 0 the test below sends every frame to the plain current-page branch.
            mode = 0;

        }
        // Any exception thrown while drawing is printed and the rest of the frame is skipped. One
        // example is the integer division by zero in the shadow widths while viewWidth is 0.
        try {
            // An idle view or mode 0 falls through to the single-bitmap draw at the end.
            if (!idle && mode != 0) {
                if (mode == 2) {
                    if (forward) {
                        canvas.save();
                        // Shifts currentBitmap left so its right edge sits at touchPoint.x: with
                        // viewWidth 1000 and touchPoint.x 700 it spans -300 to 700.
                        canvas.translate(-(int) ((float) viewWidth - touchPoint.x), 0.0F);
                        if (currentBitmap != null) {
                            canvas.drawBitmap(currentBitmap, 0.0F, 0.0F, paint);
                        }
                        canvas.restore();
                        // Rectangle from touchPoint.x to the right edge; nextBitmap is drawn
                        // unshifted inside it, so the uncovered part of the next page stays in
                        // place.
                        clip.reset();
                        clip.moveTo(touchPoint.x, 0.0F);
                        clip.lineTo(viewWidth, 0.0F);
                        clip.lineTo(viewWidth, viewHeight);
                        clip.lineTo(touchPoint.x, viewHeight);
                        clip.lineTo(touchPoint.x, 0.0F);
                        clip.close();
                        canvas.save();
                        canvas.clipPath(clip, Region.Op.INTERSECT);
                        if (nextBitmap != null) {
                            canvas.drawBitmap(nextBitmap, 0.0F, 0.0F, paint);
                        }
                        // The 30-pixel edge shadow sits inside the same clip, darkening the next
                        // page right beside the sliding edge.
                        edgeShadow.setBounds((int)touchPoint.x,0,(int)touchPoint.x+30,viewHeight);
                        edgeShadow.draw(canvas);
                        canvas.restore();
                        clip.reset();
                        clip.moveTo(0.0F, 0.0F);
                        clip.lineTo(0.0F, viewHeight);
                        clip.lineTo(touchPoint.x - (float) viewWidth, viewHeight);
                        clip.lineTo(touchPoint.x - (float) viewWidth, 0.0F);
                        clip.lineTo(0.0F, 0.0F);
                        clip.close();
                        canvas.save();
                        canvas.clipPath(clip, Region.Op.INTERSECT);
                        if (nextBitmap != null) {
                            canvas.drawBitmap(nextBitmap, 0.0F, 0.0F, paint);
                        }
                        canvas.restore();
                    } else {
                        canvas.save();
                        // Going back, nextBitmap slides in from the left with its right edge at
                        // touchPoint.x, using the same shift as the forward case.
                        canvas.translate(-(int) ((float) viewWidth - touchPoint.x), 0.0F);
                        if (nextBitmap != null) {
                            canvas.drawBitmap(nextBitmap, 0.0F, 0.0F, paint);
                        }
                        canvas.restore();
                        clip.reset();
                        clip.moveTo(touchPoint.x, 0.0F);
                        clip.lineTo(viewWidth, 0.0F);
                        clip.lineTo(viewWidth, viewHeight);
                        clip.lineTo(touchPoint.x, viewHeight);
                        clip.lineTo(touchPoint.x, 0.0F);
                        clip.close();
                        canvas.save();
                        // currentBitmap stays in place right of the moving edge and gets the edge
                        // shadow.
                        canvas.clipPath(clip, Region.Op.INTERSECT);
                        if (currentBitmap != null) {
                            canvas.drawBitmap(currentBitmap, 0.0F, 0.0F, paint);
                        }
                        edgeShadow.setBounds((int)touchPoint.x,0,(int)touchPoint.x+30,viewHeight);
                        edgeShadow.draw(canvas);
                        canvas.restore();
                    }
                } else if (mode == 1) {
                    if (forward) {
                        // Integer division splits the height into thirds. With viewHeight 900, a
                        // touch starting at y 600 or more curls the bottom-right corner, at y 300
                        // or less the top-right corner, and anything between folds vertically.
                        if (touchDown.y >= 2 * viewHeight / 3) {
                            // Page curl from the bottom-right corner
                            cornerPoint.x = touchPoint.x;
                            // cornerPoint starts as the touch position and may be clamped below.
                            cornerPoint.y = touchPoint.y;
                            int right = viewWidth;
                            int bottom = viewHeight;
                            PointF pointf = new PointF();
                            // pointf is the midpoint between the dragged corner and the page
                            // corner (viewWidth, viewHeight); the fold line is the perpendicular
                            // bisector through it.
                            pointf.x = (cornerPoint.x + (float) viewWidth) / 2.0F;
                            pointf.y = (cornerPoint.y + (float) viewHeight) / 2.0F;
                            Float float2 = (float) viewHeight - pointf.y;
                            Float float5 = (float) viewWidth - pointf.x;
                            float f1 = float2;
                            // Where that bisector meets the bottom edge: x = pointf.x - float2 *
                            // float2 / float5. With viewWidth 1000, viewHeight 1500 and the corner
                            // dragged to (600, 1300), pointf is (800, 1400), float2 100, float5
                            // 200, float3 50 and pointf4.x 750.
                            Float float3= float2 * f1 / float5;
                            PointF pointf4 = new PointF();
                            pointf4.x = ((float) viewWidth - float5) - float3;
                            pointf4.y = viewHeight;
                            PointF pointf3 = new PointF();
                            // pointf3 lies past pointf4 by half of pointf4's distance to the
                            // corner, 750 - 250 / 2 = 625 in the example; the curved edge leaves
                            // the bottom of the page here.
                            pointf3.x = pointf4.x - ((float) viewWidth - pointf4.x) / 2.0F;
                            pointf3.y = viewHeight;
                            // Clamp: if the curve would start left of the view, the drag is
                            // shortened along its own direction until pointf3 lands on x = 0.
                            if (cornerPoint.x > 0.0F && cornerPoint.x < (float) viewWidth) {
                                if (pointf3.x < 0.0F) {
                                    // pointf3.x becomes its distance from the right edge.
                                    pointf3.x = (float) viewWidth
                                            - pointf3.x;
                                    float touchDis = Math.abs((float) right - cornerPoint.x);
                                    // Scale by viewWidth / pointf3.x. In a 1000 by 1500 view, a
                                    // corner dragged to (100, 700) puts pointf3 near -208, so both
                                    // drag components shrink by 1000 / 1208, about 0.83, and
                                    // cornerPoint moves to about (255, 838).
                                    float foldWidth = (float) viewWidth * touchDis
                                            / pointf3.x;
                                    cornerPoint.x = Math.abs((float) right - foldWidth);
                                    float newTouchDisY = Math.abs((float) right - cornerPoint.x)
                                            * Math.abs((float) bottom - cornerPoint.y)
                                            / touchDis;
                                    cornerPoint.y = Math.abs((float) bottom - newTouchDisY);
                                    // The bisector points are recomputed from the shortened drag.
                                    pointf.x = (cornerPoint.x + (float) right) / 2.0F;
                                    pointf.y = (cornerPoint.y + (float) bottom) / 2.0F;
                                    float f7 = (float) viewHeight - pointf.y;
                                    float f8 = (float) viewWidth - pointf.x;
                                    float f9 = f7;
                                    float f6 = f7*f9/f8;
                                    pointf4.x = ((float) viewWidth - f8) - f6;
                                    pointf4.y = viewHeight;
                                    pointf3.x = pointf4.x - ((float) viewWidth - pointf4.x) / 2.0F;
                                    pointf3.y = viewHeight;
                                }
                            }
                            // Where the bisector meets the right edge: pointf1.y = viewHeight -
                            // float6 - float1 * float1 / float6. In the unclamped example float1
                            // is 200 and float6 100, so pointf1.y is 1000.
                            Float float1 = (float) viewWidth - pointf.x;
                            Float float6 = (float) viewHeight - pointf.y;
                            float f10 = float1;
                            float3 = float1 * f10 / float6;
                            PointF pointf1 = new PointF();
                            pointf1.x = viewWidth;
                            pointf1.y = ((float) viewHeight - float6) - float3;
                            PointF pointf2 = new PointF();
                            pointf2.x = viewWidth;
                            // pointf2 mirrors pointf3 on the right edge, beyond pointf1 by half
                            // its distance to the corner: 1000 - 500 / 2 = 750.
                            pointf2.y = pointf1.y - ((float) viewHeight - pointf1.y) / 2.0F;
                            // pointf6 and pointf5 are where the line pointf3 to pointf2 crosses
                            // the page edges running from cornerPoint to pointf4 and to pointf1;
                            // they end the two curves.
                            PointF pointf6 = intersect(cornerPoint, pointf4, pointf2, pointf3);
                            PointF pointf5 = intersect(cornerPoint, pointf1, pointf2, pointf3);
                            PointF pointf7 = new PointF();
                            PointF pointf8 = new PointF();
                            // pointf8 and pointf7 are the midpoints (t = 0.5) of the quadratic
                            // curves pointf3, pointf4, pointf6 and pointf2, pointf1, pointf5: a
                            // quarter of each end point plus half the control point.
                            pointf8.x = pointf3.x / 4F + pointf4.x / 2.0F + pointf6.x / 4F;
                            pointf8.y = pointf3.y / 4F + pointf4.y / 2.0F + pointf6.y / 4F;
                            pointf7.x = pointf2.x / 4F + pointf1.x / 2.0F + pointf5.x / 4F;
                            pointf7.y = pointf2.y / 4F + pointf1.y / 2.0F + pointf5.y / 4F;
                            PointF pointf9 = new PointF();
                            // Angle of the fold line from pointf4 to pointf1 against the bottom
                            // edge; in the example atan2(500, 250) gives about 63.43 degrees.
                            float foldDegrees = (float) Math.toDegrees(Math.atan2((double)viewHeight - pointf1.y,(double)viewWidth - pointf4.x));
                            // Distance from the page corner to the possibly clamped drag point; a
                            // quarter of it sets the corner-shadow width.
                            float dragDiagonalLength = (float)Math.hypot(cornerPoint.x-right,cornerPoint.y-bottom);
                            // pointf9 is where the line through pointf8 parallel to
                            // cornerPoint-pointf4 meets the line through pointf7 parallel to
                            // cornerPoint-pointf1. Equal slopes make the division give an infinite
                            // or NaN point.
                            float k1 = slope(cornerPoint, pointf4);
                            float k2 = slope(cornerPoint, pointf1);
                            pointf9.x = (pointf7.y-pointf8.y+pointf8.x*k1-pointf7.x*k2)
                                    /(k1-k2);
                            pointf9.y = pointf8.y +(pointf9.x-pointf8.x)*k1;
                            // Outline of the lifted area: curve from pointf3 to pointf6, straight
                            // edges through cornerPoint to pointf5, curve to pointf2, then the
                            // page corner.
                            pagePath.reset();
                            pagePath.moveTo(pointf3.x, pointf3.y);
                            pagePath.quadTo(pointf4.x, pointf4.y, pointf6.x, pointf6.y);
                            pagePath.lineTo(cornerPoint.x, cornerPoint.y);
                            pagePath.lineTo(pointf5.x, pointf5.y);
                            pagePath.quadTo(pointf1.x, pointf1.y, pointf2.x, pointf2.y);
                            pagePath.lineTo(right, bottom);
                            pagePath.close();
                            canvas.save();
                            // XOR against the full view clip leaves everything outside pagePath,
                            // so the current page shows where it is not lifted.
                            canvas.clipPath(pagePath, android.graphics.Region.Op.XOR);
                            if (currentBitmap != null) {
                                canvas.drawBitmap(currentBitmap, 0.0F, 0.0F, paint);
                            }
                            canvas.restore();
                            // Polygon pointf3, pointf8, pointf7, pointf2 and the corner; its part
                            // inside pagePath is the uncovered strip of the next page.
                            Path path = new Path();
                            path.reset();
                            path.moveTo(pointf3.x, pointf3.y);
                            path.lineTo(pointf8.x, pointf8.y);
                            path.lineTo(pointf7.x, pointf7.y);
                            path.lineTo(pointf2.x, pointf2.y);
                            path.lineTo(right, bottom);
                            path.close();
                            canvas.save();
                            canvas.clipPath(pagePath);
                            canvas.clipPath(path, android.graphics.Region.Op.INTERSECT);
                            if (nextBitmap != null) {
                                canvas.drawBitmap(nextBitmap, 0.0F, 0.0F, paint);
                            }
                            // centerLineDis is the length of pointf3 to pointf2. Rotating by
                            // -foldDegrees - 90 about pointf3, about -153 degrees in the example,
                            // lines the shadow rectangle up with that line.
                            float centerLineDis = (float) Math.hypot(pointf3.x - pointf2.x, pointf3.y - pointf2.y);
                            canvas.rotate(-foldDegrees-90, pointf3.x, pointf3.y);
                            cornerShadowLeft.setBounds((int) (pointf3.x - dragDiagonalLength / 4F), (int) pointf3.y,(int)pointf3.x,(int)(pointf3.y+centerLineDis));
                            cornerShadowLeft.draw(canvas);
                            canvas.restore();
                            // Polygon pointf7, pointf8, pointf6, cornerPoint, pointf5; inside
                            // pagePath it is the back of the lifted page.
                            Path path1 = new Path();
                            path1.reset();
                            path1.moveTo(pointf7.x, pointf7.y);
                            path1.lineTo(pointf8.x, pointf8.y);
                            path1.lineTo(pointf6.x, pointf6.y);
                            path1.lineTo(cornerPoint.x, cornerPoint.y);
                            path1.lineTo(pointf5.x, pointf5.y);
                            path1.close();
                            canvas.save();
                            canvas.clipPath(pagePath);
                            canvas.clipPath(path1, android.graphics.Region.Op.INTERSECT);
                            // A nested save lets the DIFFERENCE clip below be dropped before the
                            // mirrored page is drawn, while the back-of-page clip stays.
                            canvas.save();
                            Path path2 = new Path();
                            path2.moveTo(pointf1.x, pointf1.y);
                            path2.lineTo(cornerPoint.x, cornerPoint.y);
                            path2.lineTo(pointf4.x, pointf4.y);
                            path2.lineTo(pointf4.x, pointf4.y);
                            path2.lineTo(right, bottom);
                            path2.close();
                            // Removes the quadrilateral between the fold line and the corner from
                            // the back-of-page area before the tinted background is painted.
                            canvas.clipPath(path2, android.graphics.Region.Op.DIFFERENCE);
                            drawBackground(canvas);
                            canvas.restore();
                            if (currentBitmap != null) {
                                int width = viewWidth;
                                int height = viewHeight;
                                if (width > 0 && height > 0) {
                                    // Mirror about the vertical centre, then turn 90 degrees about
                                    // the centre with width and height swapped. A bitmap point (x,
                                    // y) ends near (viewHeight - y, viewWidth - x), so the page's
                                    // bottom-right corner lands on the origin.
                                    Matrix matrix = new Matrix();
                                    matrix.postTranslate(-width / 2, -height / 2);
                                    matrix.postScale(-1F, 1.0F);
                                    matrix.postTranslate(width / 2, height / 2);
                                    matrix.postTranslate(-width / 2, -height / 2);
                                    matrix.postRotate(90F);
                                    matrix.postTranslate(height / 2, width / 2);
                                    paint.setColorFilter(colorFilter);
                                    // The origin is moved onto the dragged corner and turned by 90
                                    // - 2 * foldDegrees, about -36.87 degrees in the example,
                                    // before the tinted mirror is drawn.
                                    canvas.translate(cornerPoint.x, cornerPoint.y);
                                    canvas.rotate(-(90f-(180f-2*foldDegrees)));
                                    canvas.drawBitmap(currentBitmap, matrix, paint);
                                    // Clearing the filter here keeps the shared paint from tinting
                                    // later plain draws.
                                    paint.setColorFilter(null);
                                }
                            }
                            canvas.restore();
                            canvas.save();
                            canvas.clipPath(pagePath);
                            canvas.clipPath(path1, android.graphics.Region.Op.INTERSECT);
                            // cornerShadowRight spans a quarter of dragDiagonalLength right of
                            // pointf4 and the length of pointf8 to pointf7, turned to follow the
                            // fold.
                            canvas.rotate(-foldDegrees-90, pointf4.x, pointf4.y);
                            float centerBLineDis = (float) Math.hypot(pointf8.x - pointf7.x, pointf8.y - pointf7.y);
                            cornerShadowRight.setBounds((int) pointf4.x, (int) pointf4.y,(int)(pointf4.x+dragDiagonalLength/4f),(int)(pointf4.y+centerBLineDis));
                            cornerShadowRight.draw(canvas);
                            canvas.restore();
                            canvas.save();
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.STROKE);
                            paint2.setStrokeWidth(1f);
                            paint2.setColor(Color.BLUE);
                            canvas.restore();
                            canvas.save();
                            // Only the part of the quadrilateral pointf9, cornerPoint, pointf4,
                            // pointf8 outside pagePath gets this shadow.
                            Path path3 = new Path();
                            path3.reset();
                            path3.moveTo(pointf9.x, pointf9.y);
                            path3.lineTo(cornerPoint.x, cornerPoint.y);
                            path3.lineTo(pointf4.x, pointf4.y);
                            path3.lineTo(pointf8.x, pointf8.y);
                            path3.close();
                            canvas.clipPath(pagePath, android.graphics.Region.Op.XOR);
                            canvas.clipPath(path3, android.graphics.Region.Op.INTERSECT);
                            // Turn about pointf4 so the upright shadow rectangle follows the page
                            // edge.
                            canvas.rotate(90f-(2*foldDegrees),pointf4.x,pointf4.y);
                            float lineFoldDis = (float) Math.hypot(
                                    pointf9.x - pointf4.x, pointf9.y - pointf4.y);
                            // upperDis, the distance from pointf9 to the edge cornerPoint-pointf4,
                            // sets the shadow width; lineFoldDis, from pointf9 to pointf4, sets
                            // its height.
                            float upperDis = distanceToLine(cornerPoint, pointf4, pointf9);
                            foldShadowLeft.setBounds((int) (pointf4.x - upperDis), (int) (pointf4.y - lineFoldDis),
                                    (int) pointf4.x, (int) pointf4.y);
                            foldShadowLeft.draw(canvas);
                            canvas.restore();
                            canvas.save();
                            // Same for the other edge, using pointf1, pointf7 and the distance
                            // from pointf9 to cornerPoint-pointf1.
                            path3.reset();
                            path3.moveTo(pointf9.x, pointf9.y);
                            path3.lineTo(cornerPoint.x, cornerPoint.y);
                            path3.lineTo(pointf1.x, pointf1.y);
                            path3.lineTo(pointf7.x, pointf7.y);
                            path3.close();
                            canvas.clipPath(pagePath, android.graphics.Region.Op.XOR);
                            canvas.clipPath(path3, android.graphics.Region.Op.INTERSECT);
                            canvas.rotate(-2 * foldDegrees, pointf1.x, pointf1.y);
                            float rightLineFoldDis = (float) Math.hypot(
                                    pointf9.x - pointf1.x, pointf9.y - pointf1.y);
                            float rightDis = distanceToLine(cornerPoint, pointf1, pointf9);
                            foldShadowRight.setBounds((int) pointf1.x,
                                    (int) (pointf1.y - rightLineFoldDis), (int) (rightDis + pointf1.x),
                                    (int) pointf1.y);
                            foldShadowRight.draw(canvas);
                            canvas.restore();
                        } else if (touchDown.y <= viewHeight / 3) {
                            // Page curl from the top-right corner
                            cornerPoint.x = touchPoint.x;
                            cornerPoint.y = touchPoint.y;
                            int right = viewWidth;
                            PointF pointf = new PointF();
                            // Same construction against the corner (viewWidth, 0): the midpoint
                            // lies halfway to the top edge.
                            pointf.x = (cornerPoint.x + (float) viewWidth) / 2.0F;
                            pointf.y = (cornerPoint.y + 0.0F) / 2.0F;
                            Float float1 = pointf.y - 0.0F;
                            Float float2 = (float) viewWidth - pointf.x;
                            float f1 = float1;

                            // Bisector meets the top edge at pointf.x - pointf.y * pointf.y /
                            // float2. With viewWidth 1000 and the corner dragged to (600, 200),
                            // pointf is (800, 100), float3 is 50, pointf4.x 750 and pointf3.x 625.
                            Float float3 = float1*f1/float2;
                            PointF pointf4 = new PointF();
                            pointf4.x = ((float) viewWidth - float2) - float3;
                            pointf4.y = 0;
                            PointF pointf3 = new PointF();
                            pointf3.x = pointf4.x - ((float) viewWidth - pointf4.x) / 2.0F;
                            pointf3.y = 0;
                            // Same clamp as the bottom curl, scaling the drag so pointf3 lands on
                            // x = 0.
                            if (cornerPoint.x > 0.0F && cornerPoint.x < (float) viewWidth) {
                                if (pointf3.x < 0.0F) {
                                    pointf3.x = (float) viewWidth
                                            - pointf3.x;
                                    float touchDis = Math.abs((float) right - cornerPoint.x);
                                    float foldWidth = (float) viewWidth * touchDis
                                            / pointf3.x;
                                    cornerPoint.x = Math.abs((float) right - foldWidth);
                                    float newTouchDisY = Math.abs((float) right - cornerPoint.x)
                                            * Math.abs(0 - cornerPoint.y)
                                            / touchDis;
                                    cornerPoint.y = Math.abs(0 - newTouchDisY);
                                    pointf.x = (cornerPoint.x + (float) right) / 2.0F;
                                    pointf.y = (cornerPoint.y + (float) 0) / 2.0F;
                                    float f7 = pointf.y - 0;
                                    float f8 = (float) viewWidth - pointf.x;
                                    float f9 = f7;
                                    float1 = f7*f9/f8;
                                    pointf4.x = ((float) viewWidth - f8) - float1;
                                    pointf4.y = 0;
                                    pointf3.x = pointf4.x - ((float) viewWidth - pointf4.x) / 2.0F;
                                    pointf3.y = 0;
                                }
                            }
                            Float float5 = (float) viewWidth - pointf.x;
                            Float float6 = pointf.y - 0;
                            float f10 = float5;
                            // Bisector meets the right edge below the corner: pointf1.y = pointf.y
                            // + float5 * float5 / pointf.y, 100 + 40000 / 100 = 500 in the
                            // example, and pointf2.y is 1.5 times that, 750.
                            float3 = float5*f10/float6;
                            PointF pointf1 = new PointF();
                            pointf1.x = viewWidth;
                            pointf1.y = (float) 0 + float6
                                    + float3;
                            PointF pointf2 = new PointF();
                            pointf2.x = viewWidth;
                            pointf2.y = pointf1.y - ((float) 0 - pointf1.y) / 2.0F;
                            PointF pointf6 = intersect(cornerPoint, pointf4, pointf2, pointf3);
                            PointF pointf5 = intersect(cornerPoint, pointf1, pointf2, pointf3);
                            PointF pointf7 = new PointF();
                            PointF pointf8 = new PointF();
                            pointf8.x = pointf3.x / 4F + pointf4.x / 2.0F + pointf6.x / 4F;
                            pointf8.y = pointf3.y / 4F + pointf4.y / 2.0F + pointf6.y / 4F;
                            pointf7.x = pointf2.x / 4F + pointf1.x / 2.0F + pointf5.x / 4F;
                            pointf7.y = pointf2.y / 4F + pointf1.y / 2.0F + pointf5.y / 4F;
                            PointF pointf9 = new PointF();
                            // Measured from the top edge this time: atan2(500, 250), about 63.43
                            // degrees in the example.
                            float foldDegrees = (float) Math.toDegrees(Math.atan2(
                                    (double) pointf1.y-0,(double)viewWidth - pointf4.x));
                            float dragDiagonalLength = (float)Math.hypot(cornerPoint.x-right,cornerPoint.y-0);
                            float k1 = slope(cornerPoint, pointf4);
                            float k2 = slope(cornerPoint, pointf1);
                            pointf9.x = (pointf7.y-pointf8.y+pointf8.x*k1-pointf7.x*k2)
                                    /(k1-k2);
                            pointf9.y = pointf8.y +(pointf9.x-pointf8.x)*k1;
                            pagePath.reset();
                            pagePath.moveTo(pointf3.x, pointf3.y);
                            pagePath.quadTo(pointf4.x, pointf4.y, pointf6.x, pointf6.y);
                            pagePath.lineTo(cornerPoint.x, cornerPoint.y);
                            pagePath.lineTo(pointf5.x, pointf5.y);
                            pagePath.quadTo(pointf1.x, pointf1.y, pointf2.x, pointf2.y);
                            // The outline closes through the top-right corner instead of the
                            // bottom-right.
                            pagePath.lineTo(right, 0);
                            pagePath.close();
                            canvas.save();
                            canvas.clipPath(pagePath, android.graphics.Region.Op.XOR);
                            if (currentBitmap != null) {
                                canvas.drawBitmap(currentBitmap, 0.0F, 0.0F, paint);
                            }
                            canvas.restore();
                            Path path = new Path();
                            path.reset();
                            path.moveTo(pointf3.x, pointf3.y);
                            path.lineTo(pointf8.x, pointf8.y);
                            path.lineTo(pointf7.x, pointf7.y);
                            path.lineTo(pointf2.x, pointf2.y);
                            path.lineTo(right, 0);
                            path.close();
                            canvas.save();
                            canvas.clipPath(pagePath);
                            canvas.clipPath(path, android.graphics.Region.Op.INTERSECT);
                            if (nextBitmap != null) {
                                canvas.drawBitmap(nextBitmap, 0.0F, 0.0F, paint);
                            }
                            float centerLineDis = (float) Math.hypot(pointf3.x - pointf2.x, pointf3.y - pointf2.y);
                            // Here foldShadowLeft lines up with pointf3-pointf2 by turning 90 +
                            // foldDegrees about pointf3, reaching upward from pointf3 by
                            // centerLineDis.
                            canvas.rotate(90f+foldDegrees, pointf3.x, pointf3.y);
                            foldShadowLeft.setBounds((int) (pointf3.x - dragDiagonalLength / 4F), (int) (pointf3.y-centerLineDis),(int)pointf3.x,(int)pointf3.y);
                            foldShadowLeft.draw(canvas);
                            canvas.restore();
                            Path path1 = new Path();
                            path1.reset();
                            path1.moveTo(pointf7.x, pointf7.y);
                            path1.lineTo(pointf8.x, pointf8.y);
                            path1.lineTo(pointf6.x, pointf6.y);
                            path1.lineTo(cornerPoint.x, cornerPoint.y);
                            path1.lineTo(pointf5.x, pointf5.y);
                            path1.close();
                            canvas.save();
                            canvas.clipPath(pagePath);
                            canvas.clipPath(path1, android.graphics.Region.Op.INTERSECT);
                            canvas.save();
                            Path path2 = new Path();
                            path2.moveTo(pointf1.x, pointf1.y);
                            path2.lineTo(cornerPoint.x, cornerPoint.y);
                            path2.lineTo(pointf4.x, pointf4.y);
                            path2.lineTo(pointf4.x, pointf4.y);
                            path2.lineTo(right, 0);
                            path2.close();
                            canvas.clipPath(path2, android.graphics.Region.Op.DIFFERENCE);
                            drawBackground(canvas);
                            canvas.restore();
                            if (currentBitmap != null) {
                                int width = viewWidth;
                                int height = viewHeight;
                                if (width > 0 && height > 0) {
                                    // Mirror only: a bitmap point (x, y) ends near (viewWidth - x,
                                    // y), putting the page's top-right corner on the origin. The
                                    // canvas is then moved onto the dragged corner and turned by 2
                                    // * foldDegrees - 180.
                                    Matrix matrix = new Matrix();
                                    matrix.setScale(-1, 1);
                                    matrix.preTranslate(-width / 2, -height / 2);
                                    matrix.postTranslate(width / 2, height / 2);
                                    paint.setColorFilter(colorFilter);
                                    canvas.translate(cornerPoint.x, cornerPoint.y);
                                    canvas.rotate(-(180f-2*foldDegrees));
                                    canvas.drawBitmap(currentBitmap, matrix, paint);
                                    paint.setColorFilter(null);
                                }
                            }
                            canvas.restore();
                            canvas.save();
                            canvas.clipPath(pagePath);
                            canvas.clipPath(path1, android.graphics.Region.Op.INTERSECT);
                            // foldShadowRight, not a corner shadow, runs along pointf8 to pointf7
                            // on the page back.
                            canvas.rotate(90f+foldDegrees, pointf4.x, pointf4.y);
                            float centerBLineDis = (float) Math.hypot(pointf8.x - pointf7.x, pointf8.y - pointf7.y);
                            foldShadowRight.setBounds((int) pointf4.x, (int) (pointf4.y-centerBLineDis),(int)(pointf4.x+dragDiagonalLength/4f),(int)pointf4.y);
                            foldShadowRight.draw(canvas);
                            canvas.restore();
                            canvas.save();
                            Paint paint2 = new Paint();
                            paint2.setAntiAlias(true);
                            paint2.setStyle(Paint.Style.STROKE);
                            paint2.setStrokeWidth(1f);
                            paint2.setColor(Color.BLUE);
                            canvas.restore();
                            canvas.save();
                            Path path3 = new Path();
                            path3.reset();
                            path3.moveTo(pointf9.x, pointf9.y);
                            path3.lineTo(cornerPoint.x, cornerPoint.y);
                            path3.lineTo(pointf4.x, pointf4.y);
                            path3.lineTo(pointf8.x, pointf8.y);
                            path3.close();
                            canvas.clipPath(pagePath, android.graphics.Region.Op.XOR);
                            canvas.clipPath(path3, android.graphics.Region.Op.INTERSECT);
                            // Both outer fold strips of the top curl use foldShadowRight, turned
                            // about pointf4 here and about pointf1 below.
                            canvas.rotate(90f+(2*foldDegrees),pointf4.x,pointf4.y);
                            float lineFoldDis = (float) Math.hypot(
                                    pointf9.x - pointf4.x, pointf9.y - pointf4.y);
                            float upperDis = distanceToLine(cornerPoint, pointf4, pointf9);
                            foldShadowRight.setBounds((int) pointf4.x, (int) (pointf4.y - lineFoldDis),
                                    (int) (upperDis + pointf4.x), (int) pointf4.y);
                            foldShadowRight.draw(canvas);
                            canvas.restore();
                            canvas.save();
                            path3.reset();
                            path3.moveTo(pointf9.x, pointf9.y);
                            path3.lineTo(cornerPoint.x, cornerPoint.y);
                            path3.lineTo(pointf1.x, pointf1.y);
                            path3.lineTo(pointf7.x, pointf7.y);
                            path3.close();
                            canvas.clipPath(pagePath, android.graphics.Region.Op.XOR);
                            canvas.clipPath(path3, android.graphics.Region.Op.INTERSECT);
                            canvas.rotate(2 * foldDegrees, pointf1.x, pointf1.y);
                            float rightLineFoldDis = (float) Math.hypot(
                                    pointf9.x - pointf1.x, pointf9.y - pointf1.y);
                            float rightDis = distanceToLine(cornerPoint, pointf1, pointf9);
                            foldShadowRight.setBounds((int) pointf1.x,
                                    (int) (pointf1.y), (int) (rightDis + pointf1.x),
                                    (int) (rightLineFoldDis+pointf1.y));
                            foldShadowRight.draw(canvas);
                            canvas.restore();
                        } else {
                            // Vertical fold in the middle of the page
                            leftX = (int)touchPoint.x;
                            midX = (int)((int)touchPoint.x + ((float)viewWidth- touchPoint.x)/2F);
                            clip.reset();
                            clip.moveTo(leftX, 0F);
                            clip.lineTo(viewWidth, 0F);
                            clip.lineTo(viewWidth, viewHeight);
                            clip.lineTo(leftX, viewHeight);
                            clip.lineTo(leftX, 0F);
                            clip.close();
                            canvas.save();
                            // DIFFERENCE keeps only the area left of leftX for the current page.
                            canvas.clipPath(clip, android.graphics.Region.Op.DIFFERENCE);
                            if (currentBitmap != null) {
                                canvas.drawBitmap(currentBitmap, 0F,0F, paint);
                            }
                            // Shadow width shrinks from 30 pixels as the fold moves right: (30 *
                            // 400) / 1000 = 12 in the example. Integer division by a zero
                            // viewWidth throws here.
                            int leftShadowWidth = (30 * (viewWidth - leftX))/ viewWidth;
                            shadowLeft.setBounds(leftX - leftShadowWidth, 0, leftX, viewHeight);
                            shadowLeft.draw(canvas);
                            canvas.restore();
                            clip.reset();
                            clip.moveTo(midX, 0F);
                            clip.lineTo(viewWidth, 0F);
                            clip.lineTo(viewWidth, viewHeight);
                            clip.lineTo(midX, viewHeight);
                            clip.lineTo(midX, 0F);
                            clip.close();
                            canvas.save();
                            // The next page shows unshifted right of midX.
                            canvas.clipPath(clip, android.graphics.Region.Op.INTERSECT);
                            if (nextBitmap != null) {
                                canvas.drawBitmap(nextBitmap, 0F,0F, paint);
                            }
                            int rightShadowWidth = (30 * (viewWidth - leftX))/ viewWidth;
                            shadowRight.setBounds(midX, 0, rightShadowWidth+midX, viewHeight);
                            shadowRight.draw(canvas);
                            canvas.restore();
                            clip.reset();
                            clip.moveTo(leftX, 0F);
                            clip.lineTo(midX, 0F);
                            clip.lineTo(midX, viewHeight);
                            clip.lineTo(leftX, viewHeight);
                            clip.lineTo(leftX, 0F);
                            clip.close();
                            canvas.save();
                            canvas.clipPath(clip, android.graphics.Region.Op.INTERSECT);
                            int width = viewWidth;
                            int height = viewHeight;
                            // The mirror matrix maps bitmap x to viewWidth - x. After translating
                            // by leftX, the band from 600 to 800 shows bitmap columns 1000 down to
                            // 800: the right edge of the current page reversed and tinted.
                            Matrix matrix = new Matrix();
                            matrix.setScale(-1, 1);
                            matrix.preTranslate(-(width / 2), -(height / 2));
                            matrix.postTranslate(width / 2, height / 2);
                            paint.setColorFilter(colorFilter);
                            canvas.translate(leftX, 0F);
                            if (currentBitmap != null) {
                                canvas.drawBitmap(currentBitmap, matrix, paint);
                            }
                            paint.setColorFilter(null);
                            canvas.restore();
                            canvas.save();
                            // This shadow is drawn after the band clip is restored, so it falls
                            // left of midX without a clip.
                            int midShadowWidth = (30 * (viewWidth - leftX))/ viewWidth;
                            shadowLeft.setBounds(midX - midShadowWidth, 0, midX, viewHeight);
                            shadowLeft.draw(canvas);
                            canvas.restore();
                        }
                    } else {
                        // Going back, the band ends at the touch and starts as far left of it as
                        // the touch is from the right edge: with viewWidth 1000 and touchPoint.x
                        // 800, leftX is 600 and midX 800. touchDown.y is not read, so every
                        // backward mode-1 flip uses the vertical fold.
                        leftX = (int) (touchPoint.x - ((float) viewWidth - touchPoint.x));
                        midX = (int) touchPoint.x;
                        clip.reset();
                        clip.moveTo(leftX, 0F);
                        clip.lineTo(viewWidth, 0F);
                        clip.lineTo(viewWidth, viewHeight);
                        clip.lineTo(leftX, viewHeight);
                        clip.lineTo(leftX, 0F);
                        clip.close();
                        canvas.save();
                        canvas.clipPath(clip, android.graphics.Region.Op.DIFFERENCE);
                        // nextBitmap fills the area left of leftX and its mirrored right edge
                        // fills the band, while currentBitmap stays right of midX.
                        if (nextBitmap != null) {
                            canvas.drawBitmap(nextBitmap, 0F,0F, paint);
                        }
                        int leftShadowWidth = (30 * (viewWidth - leftX))/ viewWidth;
                        shadowLeft.setBounds(leftX - leftShadowWidth, 0, leftX, viewHeight);
                        shadowLeft.draw(canvas);
                        canvas.restore();
                        clip.reset();
                        clip.moveTo(midX, 0F);
                        clip.lineTo(viewWidth, 0F);
                        clip.lineTo(viewWidth, viewHeight);
                        clip.lineTo(midX, viewHeight);
                        clip.lineTo(midX, 0F);
                        clip.close();
                        canvas.save();
                        canvas.clipPath(clip, android.graphics.Region.Op.INTERSECT);
                        if (currentBitmap != null) {
                            canvas.drawBitmap(currentBitmap, 0F,0F, paint);
                        }
                        int rightShadowWidth = (30 * (viewWidth - leftX))/ viewWidth;
                        shadowRight.setBounds(midX, 0, rightShadowWidth+midX, viewHeight);
                        shadowRight.draw(canvas);
                        canvas.restore();
                        clip.reset();
                        clip.moveTo(leftX, 0F);
                        clip.lineTo(midX, 0F);
                        clip.lineTo(midX, viewHeight);
                        clip.lineTo(leftX, viewHeight);
                        clip.lineTo(leftX, 0F);
                        clip.close();
                        canvas.save();
                        canvas.clipPath(clip, android.graphics.Region.Op.INTERSECT);
                        int width = viewWidth;
                        int height = viewHeight;
                        Matrix matrix = new Matrix();
                        matrix.setScale(-1, 1);
                        matrix.preTranslate(-(width / 2), -(height / 2));
                        matrix.postTranslate(width / 2, height / 2);
                        paint.setColorFilter(colorFilter);
                        canvas.translate(leftX, 0F);
                        if (nextBitmap != null) {
                            canvas.drawBitmap(nextBitmap, matrix, paint);
                        }
                        canvas.restore();
                        canvas.save();
                        int midShadowWidth = (30 * (viewWidth - leftX))/ viewWidth;
                        shadowLeft.setBounds(midX - midShadowWidth, 0, midX, viewHeight);
                        shadowLeft.draw(canvas);
                        paint.setColorFilter(null);
                        canvas.restore();
                    }
                }
            } else {
                // Idle or mode 0: the current page alone, or nothing when currentBitmap is null.
                canvas.save();
                if (currentBitmap != null) {
                    canvas.drawBitmap(currentBitmap, 0.0F, 0.0F, paint);
                }
                canvas.restore();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }



    // Intersection of the line through a and b with the line through c and d.
    private static PointF intersect(PointF a, PointF b, PointF c,
                             PointF d) {
        // Each line is put in slope-intercept form and the two are solved for x. For a(0,0),
        // b(2,2), c(0,2), d(2,0): slopes 1 and -1, intercepts 0 and 2, so the crossing is (1, 1).
        // A vertical or parallel pair yields infinite or NaN coordinates, not an exception.
        PointF crossing = new PointF();
        float slopeAB = (b.y - a.y) / (b.x - a.x);
        float interceptAB = (a.x * b.y - b.x * a.y)
                / (a.x - b.x);
        float slopeCD = (d.y - c.y) / (d.x - c.x);
        float interceptCD = (c.x * d.y - d.x * c.y)
                / (c.x - d.x);
        crossing.x = (interceptCD - interceptAB) / (slopeAB - slopeCD);
        crossing.y = interceptAB + slopeAB * crossing.x;
        return crossing;
    }

    // Distance from p to the line through a and b.
    private static float distanceToLine(PointF a, PointF b, PointF p) {
        // For a(0,0), b(1,1) and p(0,2): slope 1, intercept 0, distance |0 + 0 - 2| / sqrt(2),
        // about 1.41.
        float slopeAB= (b.y - a.y) / (b.x - a.x);
        // The point-to-line distance |m*x - y + k| / sqrt(m*m + 1), with k the intercept written
        // as (x0*y1 - x1*y0)/(x0 - x1).
        return (float) (Math.abs( (a.x * b.y - b.x * a.y)
                / (a.x - b.x) +
                p.x * slopeAB -
                p.y) / Math.hypot(slopeAB, 1.0));
    }

    /**
     * Slope of the line from a to b; equal x values give an infinite or NaN result.
     */
    private static float slope(PointF a, PointF b) {
        // onDraw uses it for the page edges running from cornerPoint to pointf4 and to pointf1.
        return (b.y - a.y) / (b.x - a.x);
    }

    /**
     * Paints the tinted page-back background inside whatever clip the caller set.
     */
    private void drawBackground(Canvas canvas) {
        paint.setColorFilter(colorFilter);
        if (backgroundBitmap != null) {
            Matrix matrix = new Matrix();
            // Independent scales stretch the bitmap exactly over the view, so its aspect ratio is
            // not kept: a 500 by 500 bitmap in a 1000 by 1500 view is scaled 2 by 3.
            float scaleX = (float) viewWidth / (float) backgroundBitmap.getWidth();
            float scaleY = (float) viewHeight / (float) backgroundBitmap.getHeight();
            matrix.postScale(scaleX, scaleY);
            canvas.drawBitmap(backgroundBitmap, matrix, paint);
        } else {
            // drawColor takes no paint, so the colour filter does not apply to this fill.
            canvas.drawColor(backgroundColor);
        }
        // Clearing the filter keeps the shared paint untinted for the caller's next draws.
        paint.setColorFilter(null);
    }

    /**
     * Declares no methods; the listener field holds one.
     */
    public interface FlipListener  {}
}
