/*
 * Draws one movable watermark drawable over the image of a GifScrollableImageView and lets touch
 * drag, rotate and scale it. All geometry flows from three fields, the centre point, the degree
 * and the scale. transformDraw turns them into the drawing matrix and, through computeRect and
 * obtainRoationPoint, into four rotated frame corners, their bounding box and the control-icon
 * point, then invalidates. onTouchEvent picks a mode on ACTION_DOWN (the control icon means rotate
 * and zoom, anywhere else means drag), changes the centre or the degree and scale on each
 * ACTION_MOVE, and calls transformDraw again. The getWaterMarkPosition methods export the matrix
 * and the position relative to the displayed image as a WaterMarkPosition.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.dordenor.doushang.R;
import com.dordenor.doushang.ui.view.ImgWaterMarkImageView;
import com.dordenor.doushang.ui.view.WaterMarkPosition;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Besides the watermark it keeps an edit state: when editable, onDraw strokes the rotated frame
 * and draws the control icon at one of its corners. Setters that change geometry call
 * transformDraw, while colour, stroke width and editable only invalidate.
 */
public class DrawableWatermarkImageView extends GifScrollableImageView {
    /**
     * Touch modes kept in mStatus: JudgeStatus chooses one on ACTION_DOWN, and ACTION_UP resets it
     * to STATUS_INIT, under which ACTION_MOVE changes nothing.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_DRAG = 1;
    public static final int STATUS_ROTATE_ZOOM = 2;

    /**
     * Corner indices for controlLocation; LocationToPoint maps them to the rotated frame corners
     * and falls back to the left-top corner for any other value.
     */
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int RIGHT_BOTTOM = 2;
    public static final int LEFT_BOTTOM = 3;

    /**
     * Clamp range for the scale derived from a touch gesture; setImageScale and the scale
     * attribute are not clamped.
     */
    public static final float MIN_SCALE = 0.3f;
    public static final float MAX_SCALE = 10.0f;

    /**
     * The padding and frame width defaults are in dp and are converted to pixels with the display
     * metrics before use.
     */
    public static final int DEFAULT_FRAME_PADDING = 4;
    public static final int DEFAULT_FRAME_COLOR = Color.RED;
    public static final int DEFAULT_CONTROL_LOCATION = RIGHT_TOP;
    public static final boolean DEFAULT_EDITABLE = false;
    public static final int DEFAULT_FRAME_WIDTH = 1;
    public static final float DEFAULT_DEGREE = 0.0f;
    public static final float DEFAULT_SCALE = 1.0f;

    public Drawable getWaterMarkDrawable() {
        return mWaterMarkDrawable;
    }

    /**
     * Bounds of the view's own drawable, read by calculateRectCanvas to size the displayed image.
     */
    private Rect mImageViewDrawingRect;

    private Paint mPaint;

    /**
     * Watermark centre in view coordinates. onMeasure resets it to the view centre unless
     * mIsCenterSetByUser is set; drags shift it, and setCenterPoint replaces the object.
     */
    private PointF mCenterPoint = new PointF();
    /************************** Necessary Attributes ****************************/
    private Drawable mWaterMarkDrawable;

    /************************** Optional Attributes ****************************/
    private float mDegree = DEFAULT_DEGREE;
    /**
     * Multiplier on the watermark's intrinsic size; a touch sets it absolutely from the finger's
     * distance to the centre, not as a running product.
     */
    private float mScale = DEFAULT_SCALE;

    /**
     * Intrinsic size of the control icon, not of the watermark; it sets the icon's drawn bounds
     * and the hit radius in JudgeStatus.
     */
    private int mDrawableWidth;
    private int mDrawableHeight;

    /**
     * Rotated corners of the padded frame in view coordinates, rebuilt as new objects by
     * computeRect. They stay null until transformDraw has run with a watermark, which is why
     * ACTION_DOWN checks them.
     */
    private PointF mLTPoint;
    private PointF mRTPoint;
    private PointF mRBPoint;
    private PointF mLBPoint;

    /**
     * Watermark transform built in transformDraw and concatenated onto the canvas in onDraw;
     * getWaterMarkMatrix hands out this same object.
     */
    private Matrix matrix = new Matrix();
    /**
     * Refers to the same PointF object as the corner picked by controlLocation, and is replaced on
     * every computeRect.
     */
    private PointF mControlPoint = new PointF();
    private Path mPath = new Path();
    /**
     * Axis-aligned bounding box of the rotated, padded frame, in whole pixels;
     * getWaterMarkPosition converts its width and height into image pixels.
     */
    public int mViewWidth;
    public int mViewHeight;
    public int mViewMinX;
    public int mViewMaxX;
    public int mViewMinY;
    public int mViewMaxY;
    /************************** Temp Attributes ****************************/
    private int mStatus = STATUS_INIT; // 0 对应初始状态； 1 对应拖动状态；2 对应旋转、缩放状态

    /**
     * Frame style in pixels plus its colour; the padding is added on every side of the scaled
     * watermark before the corners are rotated.
     */
    private int framePadding = DEFAULT_FRAME_PADDING;
    private int frameColor = DEFAULT_FRAME_COLOR;
    private int frameWidth = DEFAULT_FRAME_WIDTH;
    // 偏移
    private int mViewPaddingLeft, mViewPaddingTop;
    private boolean isEditable = DEFAULT_EDITABLE;

    /**
     * Previous and current touch positions. The previous one is overwritten at the end of each
     * ACTION_MOVE, so every move works on the step since the last event.
     */
    private PointF mPreMovePointF = new PointF();
    private PointF mCurMovePointF = new PointF();
    private Drawable controlDrawable;

    // ControlDrawable's location : LEFT_TOP,RIGHT_TOP,RIGHT_BOTTOM,LEFT_BOTTOM
    private int controlLocation = DEFAULT_CONTROL_LOCATION;
    /**
     * Cached by obtainStyledAttributes so that setFramePadding and setFrameWidth can convert dp
     * values later.
     */
    private DisplayMetrics metrics;
    /**
     * Once true, onMeasure stops recentring the watermark; the first accepted tap and
     * setCenterPoint set it.
     */
    private boolean mIsCenterSetByUser = false;
    /**
     * Tap tracking for ACTION_UP: 0 when idle, 1 after an ACTION_DOWN that hits the watermark
     * while already editable, and 2 once any ACTION_MOVE arrives. Only a value still at 1 on
     * ACTION_UP counts as a plain tap.
     */
    private int xulie = 0;

    public void setIsCenterSetByUser(boolean mIsCenterSetByUser) {
        this.mIsCenterSetByUser = mIsCenterSetByUser;
    }

    /**
     * Attributes are read before init because init builds the frame paint from frameColor and
     * frameWidth and takes its icon size from controlDrawable.
     */
    public DrawableWatermarkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        obtainStyledAttributes(attrs);
        init();
    }

    public DrawableWatermarkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableWatermarkImageView(Context context) {
        this(context, null);
    }

    /**
     * Defaults are computed in pixels first, so a missing attribute still yields a dp-based size;
     * for example, 4 dp at density 2.0 gives an 8 px padding. The display metrics are cached here
     * for later setters.
     */
    private void obtainStyledAttributes(AttributeSet attrs) {
        framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FRAME_PADDING, metrics = getContext().getResources().getDisplayMetrics());
        frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FRAME_WIDTH, metrics);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WaterMarkView);
        mWaterMarkDrawable = a.getDrawable(R.styleable.WaterMarkView_waterMarkDrawable);
        // Bounds at intrinsic size put the watermark at the origin, so the matrix alone positions
        // it when onDraw concatenates it.
        if (mWaterMarkDrawable != null)
            mWaterMarkDrawable.setBounds(0, 0, mWaterMarkDrawable.getIntrinsicWidth(), mWaterMarkDrawable.getIntrinsicHeight());
        framePadding = a.getDimensionPixelSize(R.styleable.WaterMarkView_framePadding, framePadding);
        frameWidth = a.getDimensionPixelSize(R.styleable.WaterMarkView_frameWidth, frameWidth);
        frameColor = a.getColor(R.styleable.WaterMarkView_frameColor, DEFAULT_FRAME_COLOR);
        mScale = a.getFloat(R.styleable.WaterMarkView_scale, DEFAULT_SCALE);
        mDegree = a.getFloat(R.styleable.WaterMarkView_degree, DEFAULT_DEGREE);
        controlDrawable = a.getDrawable(R.styleable.WaterMarkView_controlDrawable);
        controlLocation = a.getInt(R.styleable.WaterMarkView_controlLocation, DEFAULT_CONTROL_LOCATION);
        isEditable = a.getBoolean(R.styleable.WaterMarkView_editable, DEFAULT_EDITABLE);
        a.recycle();
    }

    /**
     * Returns the live matrix plus the watermark's size and centre relative to the displayed
     * image. Size is the bounding box in view pixels divided by the image matrix scale, times
     * rate: a 200 px wide box over an image drawn at scale 2 gives 100, or 150 with rate 1.5.
     * Centre is the offset from the image's left or top edge divided by the view's width or
     * height, so centre x 300, image left 50 and view width 500 give 0.5.
     */
    public WaterMarkPosition getWaterMarkPosition(float rate) {
        Matrix matrix = getWaterMarkMatrix(rate);
        WaterMarkPosition result = new WaterMarkPosition(matrix);
        //Scale// TranslateX  // TranslateY
        float[] imgMatrixValues = new float[9];
        getImageMatrix().getValues(imgMatrixValues);
        float imageMatrixScaleX = imgMatrixValues[Matrix.MSCALE_X];
        float imageMatrixScaleY = imgMatrixValues[Matrix.MSCALE_Y];
        float currentWaterMarkWidth = mViewWidth / imageMatrixScaleX;
        float currentWaterMarkHeight = mViewHeight / imageMatrixScaleY;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Without a measured image rectangle, the offset is taken from the view origin.
        float relativeRateX = (mCenterPoint.x - (rectCanvas == null ? 0 : rectCanvas.left)) / viewWidth;
        float relativeRateY = (mCenterPoint.y - (rectCanvas == null ? 0 : rectCanvas.top)) / viewHeight;
        result.setWaterMarkWidth(currentWaterMarkWidth * rate);
        result.setWaterMarkHeight(currentWaterMarkHeight * rate);
        result.setRelativeRateX(relativeRateX);
        result.setRelativeRateY(relativeRateY);
        return result;
    }

    /**
     * The icon falls back to the bundled rotate drawable, so the icon size is always known after
     * this. The final transformDraw returns at once when no watermark came from the attributes.
     */
    private void init() {
        mPaint = new Paint();

        // Init the paint
        mPaint.setAntiAlias(true);
        mPaint.setColor(frameColor);
        mPaint.setStrokeWidth(frameWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        if (controlDrawable == null)
            controlDrawable = this.getContext().getResources().getDrawable(R.drawable.icon_rotate);
        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();

        transformDraw();
    }

    /**
     * The centre uses the spec sizes, halved with integer division, before the superclass
     * measures. calculateRectCanvas also runs before super.onMeasure, so it reads the image matrix
     * as it is at that moment.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (!mIsCenterSetByUser)
            mCenterPoint.set(width / 2, height / 2);
        calculateRectCanvas();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        transformDraw();
    }

    /**
     * 调整控件摆放位置
     */
    private void adjustLayout() {
        int frameWidth = mDrawableWidth;
        int frameHeight = mDrawableHeight;
        int left = (int) (mCenterPoint.x - frameWidth / 2);
        int top = (int) (mCenterPoint.y - frameHeight / 2);
        // Left/top here come from the control icon size. The matrix and corners are rebuilt from
        // the current centre.
        if ((mViewPaddingLeft != left) || (mViewPaddingTop != top)) {
            mViewPaddingLeft = left;
            mViewPaddingTop = top;
        }
        transformDraw();
    }

    /**
     * The drawable becomes both the view's own image, through the superclass, and the watermark;
     * transformDraw then rebuilds the frame and matrix for its intrinsic size.
     */
    public void setWaterMarkDrawable(Drawable resId) {
        super.setImageDrawable(resId);
        mWaterMarkDrawable = resId;
        transformDraw();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a watermark nothing is drawn, including the frame and the icon.
        if (mWaterMarkDrawable == null) {
            return;
        }
        // 绘制当前的图像，以及，边框和圆圈图标

        if (matrix != null) {
            canvas.save();
            canvas.concat(matrix);
        }
        mWaterMarkDrawable.draw(canvas); // The current displayed WaterMark
        // Restoring before the frame matters: the corners are already rotated in view coordinates,
        // so drawing them under the watermark matrix would transform them twice.
        canvas.restore();
        if (isEditable) {
            // The Frame Rectangle
            // Specify Paint through it
            mPath.reset();
            mPath.moveTo(mLTPoint.x, mLTPoint.y);
            mPath.lineTo(mRTPoint.x, mRTPoint.y);
            mPath.lineTo(mRBPoint.x, mRBPoint.y);
            mPath.lineTo(mLBPoint.x, mLBPoint.y);
            // Continuing past the starting corner to the second one makes the first corner a
            // stroked join instead of two open line ends.
            mPath.lineTo(mLTPoint.x, mLTPoint.y);
            mPath.lineTo(mRTPoint.x, mRTPoint.y);
            canvas.drawPath(mPath, mPaint);
            // The Control Drawable At A Specific Location
            controlDrawable.setBounds((int) mControlPoint.x - mDrawableWidth / 2, (int) mControlPoint.y - mDrawableHeight / 2, (int) mControlPoint.x
					+ mDrawableWidth / 2, (int) mControlPoint.y + mDrawableHeight / 2);
            controlDrawable.draw(canvas);
        }
    }

    /**
     * 调整正确的变换矩阵
     */
    private void transformDraw() {
        if (mWaterMarkDrawable == null) {
            return;
        }

        // The width for the specified watermark actual width
        int wmWidth = (int) (getWidthPixelOfDrawable() * mScale);
        // The height for the specified watermark actual height
        int wmHeight = (int) (getHeightPixelOfDrawable() * mScale);

        // left top point
        int left = (int) mCenterPoint.x - wmWidth / 2 - framePadding;
        int top = (int) mCenterPoint.y - wmHeight / 2 - framePadding;

        // right bottom point
        int right = (int) mCenterPoint.x + wmWidth / 2 + framePadding;
        int bottom = (int) mCenterPoint.y + wmHeight / 2 + framePadding;

        // computeRect must run before the translation, because it resets offsetX and offsetY,
        // which the translation subtracts. It gets the raw accumulated degree, while the matrix
        // uses the degree modulo 360; both describe the same rotation.
        computeRect(left, top, right, bottom, mDegree);

        matrix.setScale(mScale, mScale);
        // Positive degrees turn clockwise on screen, the same sense obtainRoationPoint uses for
        // the frame corners.
        matrix.postRotate(mDegree % 360, wmWidth / 2, wmHeight / 2);
        // 调整位置即可
        matrix.postTranslate(mCenterPoint.x - (offsetX + wmWidth / 2), mCenterPoint.y - (offsetY + wmHeight / 2));
        invalidate();
    }

    /**
     * The Current watermark width pixel of the drawable
     *
     */
    private float getWidthPixelOfDrawable() {
        return mWaterMarkDrawable.getIntrinsicWidth();
    }

    /**
     * The Current watermark height pixel of the drawable
     *
     */
    private float getHeightPixelOfDrawable() {
        return mWaterMarkDrawable.getIntrinsicHeight();
    }

    private float distance4PointF(PointF pointF1, PointF pointF2) {
        float disX = pointF2.x - pointF1.x;
        float disY = pointF2.y - pointF1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * getAction is used here, so pointer-down and pointer-up events of extra fingers match no case
     * and are consumed without effect. Every path except a move outside edit mode returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /**
                 * 1. 若当前为整体移动；
                 * 2. 若当前为缩放旋转；
                 * 3.若为缩放图标位置，出现缩放图标框图--》 显示
                 * 4.隐藏则为相反
                 */
                mPreMovePointF.set(event.getX(), event.getY());
                // The mode is chosen from the icon hit test before the corner null check.
                mStatus = JudgeStatus(event.getX(), event.getY());
                // Until a watermark has been laid out the corners are null; the event is still
                // consumed.
                if (mLTPoint == null || mLBPoint == null || mRTPoint == null || mRBPoint == null) {
                    return true;
                }
                // Hit test of the touch against the four frame corners, passed in the argument
                // order calculatePoint expects.
                boolean navigation = calculatePoint(mLTPoint, mLBPoint, mRTPoint, mRBPoint, new PointF(event.getX(), event.getY()));
                if (navigation) {
                    // A first hit enters edit mode and pins the centre so later measures do not
                    // recentre the watermark; a hit while already editable is marked as a possible
                    // tap.
                    if (!isEditable) {
                        setEditable(true);
                        mIsCenterSetByUser = true;
                    } else {
                        xulie = 1;
                    }

                } else {
                    // A touch on the control icon keeps edit mode even when the hit test rejects
                    // it, since the icon sits partly outside the frame. Any other miss leaves edit
                    // mode and passes the event to the listener and the superclass, whose result
                    // is ignored.
                    if (mStatus != STATUS_ROTATE_ZOOM) {
                        setEditable(false);
                        if (waterMarkViewTouchListener != null) {
                            waterMarkViewTouchListener.onWaterMarkViewTouchEvent(event);

                        }
                        super.onTouchEvent(event);
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                xulie = 2;
                // Outside edit mode, moves go to the superclass unchanged.
                if (!isEditable) {
                    return super.onTouchEvent(event);
                }
                //当前手指位于控制图标内
                //拉动绕圆心进行旋转和拉伸
                mCurMovePointF.set(event.getX(), event.getY());
                if (mStatus == STATUS_ROTATE_ZOOM) {
                    // Scale is the finger's distance from the centre over the half-diagonal of the
                    // unscaled watermark. A 100x50 watermark has halves 50 and 25 and a
                    // half-diagonal near 55.9, so a finger 111.8 px from the centre gives scale 2.
                    // The result is then clamped to 0.3..10.
                    int halfX = (int) getWidthPixelOfDrawable() / 2;
                    int halfY = (int) getHeightPixelOfDrawable() / 2;
                    float the_diagonal = (float) Math.sqrt(halfX * halfX + halfY * halfY);
                    float distance_diagonal = distance4PointF(mCenterPoint, mCurMovePointF);
                    float scale = distance_diagonal / the_diagonal;
                    scale = scale <= MIN_SCALE ? MIN_SCALE : (scale >= MAX_SCALE ? MAX_SCALE : scale);
                    float degree;
                    // The law of cosines over the triangle formed by the centre, the previous
                    // point and the current point gives the unsigned angle swept at the centre
                    // since the last event. Rounding can push cosB slightly above 1, which would
                    // make acos return NaN, hence the clamp.
                    double lenA = distance4PointF(mCenterPoint, mPreMovePointF);
                    double lenB = distance4PointF(mPreMovePointF, mCurMovePointF);
                    double lenC = distance4PointF(mCenterPoint, mCurMovePointF);
                    double cosB = (lenA * lenA + lenC * lenC - lenB * lenB) / (2 * lenA * lenC);
                    if (cosB >= 1) {
                        cosB = 1f;
                    }

                    // A为旋转之前中心点到触摸点的距离 B为旋转之前触摸点到旋转后触摸点的距离 C为旋转后中心点到触摸点的距离
                    degree = (float) radianToDegree(Math.acos(cosB));
                    //  得到旋转的角度
                    PointF centerToPre = new PointF(mPreMovePointF.x - mCenterPoint.x, mPreMovePointF.y - mCenterPoint.y);
                    PointF centerToCur = new PointF(mCurMovePointF.x - mCenterPoint.x, mCurMovePointF.y - mCenterPoint.y);
                    // The sign comes from the cross product of the two centre-to-finger vectors.
                    // With y pointing down, a positive value is a clockwise turn on screen,
                    // matching positive Canvas rotation, so a negative value makes the step
                    // negative.
                    float mi = centerToPre.x * centerToCur.y - centerToPre.y * centerToCur.x;
                    if (mi < 0) {
                        degree = -degree;
                    }
                    // Degrees accumulate without bound; transformDraw reduces them modulo 360 for
                    // the matrix.
                    mDegree += degree;    // 旋转角度
                    mScale = scale; // 缩放系数
                    transformDraw(); // 调整控件
                } else if (mStatus == STATUS_DRAG) {
                    // translate
                    // 更新 PreVector 与 CurVector，从而更新 WaterMark 的位置
                    mCenterPoint.x += mCurMovePointF.x - mPreMovePointF.x;
                    mCenterPoint.y += mCurMovePointF.y - mPreMovePointF.y;
                    transformDraw();
                }
                // Runs in every mode, so the next move measures from here.
                mPreMovePointF.set(mCurMovePointF);
                break;
            case MotionEvent.ACTION_UP:
                mStatus = STATUS_INIT;
                // The tap callback fires only in edit mode, and only when no move came between
                // down and up.
                if (isEditable && waterMarkViewTouchListener != null && xulie == 1) {
                    waterMarkViewTouchListener.onTouchInTheWaterMark();
                }
                xulie = 0;
                break;
        }
        return true;
    }

    /**
     * 计算框矩形的四个顶点坐标
     */
    private void computeRect(int left, int top, int right, int bottom, float mDegree2) {
        PointF p1 = new PointF(left, top);
        PointF p2 = new PointF(right, top);
        PointF p3 = new PointF(right, bottom);
        PointF p4 = new PointF(left, bottom);
        PointF center = new PointF((left + right) / 2, (top + bottom) / 2);

        mLTPoint = obtainRoationPoint(center, p1, mDegree2);
        mRTPoint = obtainRoationPoint(center, p2, mDegree2);
        mRBPoint = obtainRoationPoint(center, p3, mDegree2);
        mLBPoint = obtainRoationPoint(center, p4, mDegree2);

        // The casts truncate, so the box is in whole pixels.
        int viewWidthPlus = (int) getMaxValue(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x);
        int viewWidthMinus = (int) getMinValue(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x);
        mViewMinX = viewWidthMinus;
        mViewMaxX = viewWidthPlus;
        mViewWidth = viewWidthPlus - viewWidthMinus;

        int viewHeightPlus = (int) getMaxValue(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y);
        int viewHeightMinus = (int) getMinValue(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y);
        mViewMinY = viewHeightMinus;
        mViewMaxY = viewHeightPlus;
        mViewHeight = viewHeightPlus - viewHeightMinus;

        Point viewPoint = new Point((viewWidthPlus + viewWidthMinus) / 2, (viewHeightPlus + viewHeightMinus) / 2);
        offsetX = 0;
        offsetY = 0;

        int cx = mDrawableWidth / 2;
        int cy = mDrawableHeight / 2;

        // The control point aliases the corner object rather than copying it.
        mControlPoint = LocationToPoint(controlLocation);
    }

    private PointF LocationToPoint(int mode) {
        PointF controlPoint = null;
        switch (mode) {
            case LEFT_TOP:
                controlPoint = mLTPoint;
                break;
            case RIGHT_TOP:
                controlPoint = mRTPoint;
                break;
            case RIGHT_BOTTOM:
                controlPoint = mRBPoint;
                break;
            case LEFT_BOTTOM:
                controlPoint = mLBPoint;
                break;
            default:
                controlPoint = mLTPoint;
        }
        return controlPoint;
    }

    /**
     * Sorts a list view backed by the varargs array, so the array itself is reordered; callers
     * here pass fresh boxed arrays. A null element throws during the sort, and a call with no
     * values fails on index -1.
     */
    public float getMaxValue(Float... values) {
        List valueList = Arrays.asList(values);
        Collections.sort(valueList);
        return (Float) valueList.get(valueList.size() - 1);
    }

    /**
     * Same approach as getMaxValue, taking the first element after sorting.
     */
    public float getMinValue(Float... values) {
        List valueList = Arrays.asList(values);
        Collections.sort(valueList);
        return (Float) valueList.get(0);
    }

    /**
     * 计算点进行任意角度旋转后的新坐标
     *
     * @param mPoint1 旋转中心
     * @param mPoint2 待旋转的点
     * @param degree2 旋转角度（度）
     * @return 旋转后点坐标
     */
    public static PointF obtainRoationPoint(PointF mPoint1, PointF mPoint2, float degree2) {
        PointF mPoint = new PointF();
        mPoint.x = mPoint2.x - mPoint1.x;
        mPoint.y = mPoint2.y - mPoint1.y;

        PointF newPoint = new PointF();
        double r = Math.sqrt(mPoint.x * mPoint.x + mPoint.y * mPoint.y);
        double d = 0;

        // A point on the centre returns the centre object itself, not a new point.
        if (mPoint.x == 0 && mPoint.y == 0) {
            return mPoint1;
        }
        // 指明该点与x正半轴的夹角d
        if (mPoint.x >= 0 && mPoint.y >= 0) {
            d = Math.asin(mPoint.y / r);
        } else if (mPoint.x < 0 && mPoint.y >= 0) {
            d = Math.asin(Math.abs(mPoint.x) / r) + Math.PI / 2;
        } else if (mPoint.x < 0 && mPoint.y < 0) {
            d = Math.asin(Math.abs(mPoint.y) / r) + Math.PI;
        } else if (mPoint.x >= 0 && mPoint.y < 0) {
            d = Math.asin(mPoint.x / r) + Math.PI * 3 / 2;
        }

        // 计算旋转degree后点的位置
        // 由于图像具有左上角作为原点，y轴正方向向上弯曲，与一般坐标系不同
        // 故后面x，y计算的两个公式与一般情况下相反
        double l = degreeToRadian(radianToDegree(d) + degree2);
        // Coordinates are rounded to whole pixels though stored as floats.
        newPoint.x = (int) Math.round(r * Math.cos(l));
        newPoint.y = (int) Math.round(r * Math.sin(l));

        newPoint.x += mPoint1.x;
        newPoint.y += mPoint1.y;
        return newPoint;
    }

    /**
     * Rotate-and-zoom mode applies when the touch lies strictly within half the icon's smaller
     * side of the control point; a 48x40 icon gives a 20 px radius. Any other touch is a drag.
     */
    private int JudgeStatus(float evenX, float evenY) {
        if (distance4PointF(new PointF(evenX, evenY), mControlPoint) < Math.min(mDrawableWidth / 2, mDrawableHeight / 2)) {
            return STATUS_ROTATE_ZOOM;
        }
        return STATUS_DRAG;
    }

    public static double radianToDegree(double angle) {
        return angle * 180 / Math.PI;
    }

    public static double degreeToRadian(double arc) {
        return arc * Math.PI / 180;
    }

    public float getImageDegree() {
        return mDegree;
    }

    /**
     * Only a changed value rebuilds the transform; no range is applied.
     */
    public void setImageDegree(float degree) {
        if (mDegree != degree) {
            mDegree = degree;
            transformDraw();
        }
    }

    public float getImageScale() {
        return mScale;
    }

    /**
     * Unlike touch scaling, no MIN_SCALE or MAX_SCALE clamp applies here; only a changed value
     * rebuilds the transform.
     */
    public void setImageScale(float scale) {
        if (mScale != scale) {
            mScale = scale;
            transformDraw();
        }
    }

    public Drawable getControlDrawable() {
        return controlDrawable;
    }

    /**
     * The icon size drives both its drawn bounds and the rotate hit radius; a null drawable throws
     * at getIntrinsicWidth.
     */
    public void setControlDrawable(Drawable controlDrawable) {
        this.controlDrawable = controlDrawable;
        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();
        transformDraw();
    }

    public int getFramePadding() {
        return framePadding;
    }

    /**
     * Takes dp and stores pixels, so getFramePadding returns pixels; 4 dp at density 1.5 becomes 6
     * px, and the equality check is made after conversion.
     */
    public void setFramePadding(int padding) {
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, metrics);
        if (framePadding == paddingPx) {
            return;
        }
        framePadding = paddingPx;
        transformDraw();
    }

    public int getFrameColor() {
        return frameColor;
    }

    /**
     * Colour affects only the paint, so a redraw is enough.
     */
    public void setFrameColor(int frameColor) {
        if (this.frameColor == frameColor) {
            return;
        }
        this.frameColor = frameColor;
        mPaint.setColor(frameColor);
        invalidate();
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    /**
     * Takes dp, truncated to whole pixels: 1 dp at density 1.5 gives 1 px. The getter returns
     * pixels.
     */
    public void setFrameWidth(int frameWidth) {
        int frameWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, frameWidth, metrics);
        if (this.frameWidth == frameWidthPx) {
            return;
        }
        this.frameWidth = frameWidthPx;
        mPaint.setStrokeWidth(this.frameWidth);
        invalidate();
    }

    /**
     * transformDraw re-picks the corner in computeRect; without a watermark it returns early, and
     * mControlPoint keeps the old corner.
     */
    public void setControlLocation(int mode) {
        if (controlLocation == mode) {
            return;
        }
        controlLocation = mode;
        transformDraw();
    }

    public int getControlLocation() {
        return controlLocation;
    }

    /**
     * Returns the live object; changing it moves the watermark only when something next calls
     * transformDraw, such as onMeasure.
     */
    public PointF getCenterPoint() {
        return mCenterPoint;
    }

    /**
     * The caller's PointF is kept, not copied, and marked as user-set so onMeasure no longer
     * recentres it.
     */
    public void setCenterPoint(PointF mCenterPoint) {
        mIsCenterSetByUser = true;
        this.mCenterPoint = mCenterPoint;
        adjustLayout();
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * Only the frame and the icon depend on this flag, so no geometry is rebuilt.
     */
    public void setEditable(boolean editable) {
        this.isEditable = editable;
        invalidate();
    }

    public static class NotSupportedException extends RuntimeException {

        private static final long serialVersionUID = 1674773263868453754L;

        public NotSupportedException() {
        }

        public NotSupportedException(String detailMessage) {
            super(detailMessage);
        }
    }

    private int offsetX; // The x offset of View content to the waterMark contents union rectangle's left border 
    private int offsetY; // The y offset of View content to the waterMark contents union rectangle's top border  

	/*
     *
	 * For The watermark position
	 */

    private static final String TAG = "ImgWaterMarkImageView";
    /**
     * Image matrix of the view, read in calculateRectCanvas; its scale and translation place the
     * displayed image.
     */
    private Matrix mImageViewMatrix; // The InnerImageView matrix
    /**
     * On-screen rectangle of the displayed image; null until a measure runs with a drawable, and
     * left unchanged by a measure without one.
     */
    private RectF rectCanvas;
    private RectF waterMarkRect;

    /**
     * Maps the drawable bounds through the image matrix scale and translation: 400x300 bounds at
     * scale 0.5 with translation (40,60) give the rectangle (40,60)-(240,210). Rotation or skew in
     * the matrix is not taken into account.
     */
    private void calculateRectCanvas() {
        if (getDrawable() != null) {
            mImageViewDrawingRect = getDrawable().getBounds();
            float[] imgMatrixValues = new float[9];
            mImageViewMatrix = getImageMatrix();
            mImageViewMatrix.getValues(imgMatrixValues);
            float currentZoomImageWidth = imgMatrixValues[Matrix.MSCALE_X]
                    * mImageViewDrawingRect.width();
            float currentZoomImageHeight = imgMatrixValues[Matrix.MSCALE_Y]
                    * mImageViewDrawingRect.height();
            float deltaX = imgMatrixValues[Matrix.MTRANS_X];
            float deltaY = imgMatrixValues[Matrix.MTRANS_Y];
            rectCanvas = new RectF();
            rectCanvas.left = deltaX;
            rectCanvas.right = deltaX + currentZoomImageWidth;
            rectCanvas.top = deltaY;
            rectCanvas.bottom = deltaY + currentZoomImageHeight;

        }
    }

    /**
     * Returns the same matrix object that onDraw uses, so a caller that modifies it changes the
     * drawn watermark.
     */
    public Matrix getWaterMarkMatrix(float zoomScale) {
        return matrix;
    }

    /**
     * Get the watermark position inside the view
     *
     * @param baseWidth  , measured width of current bitmap
     * @param baseHeight , measured height of current bitmap
     */

    public WaterMarkPosition getWaterMarkPosition(float zoomScale, float baseWidth, float baseHeight) {
        Matrix matrix = getWaterMarkMatrix(zoomScale);
        WaterMarkPosition result = new WaterMarkPosition(matrix);

        //Scale// TranslateX  // TranslateY
        float[] imgMatrixValues = new float[9];
        matrix.getValues(imgMatrixValues);

        float relativeRateX = imgMatrixValues[Matrix.MTRANS_X] / baseWidth;
        float relativeRateY = imgMatrixValues[Matrix.MTRANS_Y] / baseHeight;
        result.setRelativeRateX(relativeRateX);
        result.setRelativeRateY(relativeRateY);
        return result;

    }

    /**
     * Sums four angles seen from the touch point, each from the law of cosines on the triangle
     * formed by the touch point and a pair of corners taken in parameter order, and accepts the
     * touch when the sum passes 2π. A touch exactly on a corner divides by zero.
     */
    private boolean calculatePoint(PointF topLeft, PointF bottomLeft, PointF topRight, PointF bottomRight, PointF touchPoint) {
        double angle1 = 0;
        double angle2 = 0;
        double angle3 = 0;
        double angle4 = 0;
        double distancePLTSquare = Math.pow(touchPoint.x - topLeft.x, 2) + Math.pow(touchPoint.y - topLeft.y, 2);
        double distancePLBSquare = Math.pow(touchPoint.x - bottomLeft.x, 2) + Math.pow(touchPoint.y - bottomLeft.y, 2);
        double distancePRTSquare = Math.pow(touchPoint.x - topRight.x, 2) + Math.pow(touchPoint.y - topRight.y, 2);
        double distancePRBSquare = Math.pow(touchPoint.x - bottomRight.x, 2) + Math.pow(touchPoint.y - bottomRight.y, 2);
        double distanceTopSqrt = Math.pow(bottomLeft.x - topLeft.x, 2) + Math.pow(bottomLeft.y - topLeft.y, 2);
        double distanceRightSqrt = Math.pow(bottomLeft.x - topRight.x, 2) + Math.pow(bottomLeft.y - topRight.y, 2);
        double distanceBottomSqrt = Math.pow(bottomRight.x - topRight.x, 2) + Math.pow(bottomRight.y - topRight.y, 2);
        double distanceLeftSqrt = Math.pow(bottomRight.x - topLeft.x, 2) + Math.pow(bottomRight.y - topLeft.y, 2);

        angle1 = Math.acos((distancePLTSquare + distancePLBSquare - distanceTopSqrt) / (2 * Math.pow(distancePLTSquare, 0.5) * Math.pow(distancePLBSquare, 0.5)));
        angle2 = Math.acos((distancePLBSquare + distancePRTSquare - distanceRightSqrt) / (2 * Math.pow(distancePLBSquare, 0.5) * Math.pow(distancePRTSquare, 0.5)));
        angle3 = Math.acos((distancePRTSquare + distancePRBSquare - distanceBottomSqrt) / (2 * Math.pow(distancePRTSquare, 0.5) * Math.pow(distancePRBSquare, 0.5)));
        angle4 = Math.acos((distancePRBSquare + distancePLTSquare - distanceLeftSqrt) / (2 * Math.pow(distancePRBSquare, 0.5) * Math.pow(distancePLTSquare, 0.5)));
        double radian1 = angle1 + angle2 + angle3 + angle4;
        double radian2 = Math.PI * 2;

        // Inside only when the angle sum strictly exceeds 2π (NaN counts as outside)
        return radian2 < radian1;
    }

    /**
     * 变色状态，当处于水印编辑状态，且触摸点位于该水印范围内，并且点击的时间段为按下与弹起之间的单纯点击，而不是滑动行为
     */
    ImgWaterMarkImageView.OnWaterMarkViewTouchListener waterMarkViewTouchListener;

    /**
     * The listener gets onWaterMarkViewTouchEvent for ACTION_DOWN events that miss both the
     * watermark and the icon, and onTouchInTheWaterMark after a plain tap in edit mode; null
     * disables both.
     */
    public void setOnWaterMarkViewTouchListener(ImgWaterMarkImageView.OnWaterMarkViewTouchListener waterMarkViewTouchListener) {
        this.waterMarkViewTouchListener = waterMarkViewTouchListener;
    }

    public interface OnWaterMarkViewTouchListener {
        void onTouchInTheWaterMark();

        void onWaterMarkViewTouchEvent(MotionEvent event);
    }
}
