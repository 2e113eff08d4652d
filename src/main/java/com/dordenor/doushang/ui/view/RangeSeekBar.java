/*
 * Draws a two-thumb range selector: a grey track with a coloured segment between the thumbs, a
 * tick ruler above it and, while a thumb moves, a marker bitmap showing that thumb's value. The
 * two ThumbView children report positions through listeners that store the left and right values
 * and pass both to one OnRangeChangeListener. onMeasure must run before onLayout and onDraw,
 * because it sets the track limits from half the thumb width. onLayout then derives the tick
 * spacing and places the thumbs, keeping their fractional positions when the size changes. Shown
 * values map a thumb's place on the track to 0..mMaxValue, rescaled when a video duration is set.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dordenor.doushang.R;
import com.dordenor.doushang.utils.DensityUtil;

public class RangeSeekBar extends ViewGroup {
//	接口
	public interface OnRangeChangeListener {
		/**
		 * Receives the raw positions last reported by each thumb; until a thumb reports, left is 0
		 * and right is mMaxValue.
		 */
		void onRangeChange(double leftValue, double rightValue);
	}
//	属性
	// 最大值， 批定份数
	private int mMaxValue = 100;
	// 显示当前值
	private double mLeftValue, mRightValue = mMaxValue;
//	多少秒
	private int degs[] = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
	private String unitStr = "秒";
	private int mCurrentVideoDuration = 0;
//	接口
	private OnRangeChangeListener mOnRangeChangeListener;
	// 是否该截取， 预防意外触发
	private int mJustOpen = 0;
	// 标尺点 数
	private static final int PART_ITEM = 5;

	private ThumbView mThumbLeft, mThumbRight;
	/**
	 * Half the measured thumb width, so a thumb centred on either limit stays inside the view.
	 */
	private int proPaddingLeftAndRight;
	/**
	 * Pixel width of one of the mMaxValue units along the track; set in onLayout.
	 */
	private float mPartWidth;
	private int mLeftLimit, mRightLimit; // 两端的边界线
	/**
	 * Static, so each construction overwrites it for every instance with the pixel height for that
	 * context's density.
	 */
	public static  int RULE_HEIGHT_PX; // 标尺高度
	public static final int RULE_HEIGHT_DP = 20; // 标尺高度
	public static final int LONGLINE_HEIGHT = 10; // 长刻度高度
	public static final int SHORTLINE_HEIGHT = 5; // 短刻度高度
	private int mProBaseline; // 条的y轴坐标
	private int mProgressBarHeight; // 进度条高度
	private int mThumbPlaceHeight; // 棍位置
	private Drawable mThumbDrawable, mThumbPlaceDrawable;
	/**
	 * Limits from the previous layout pass; while they are equal (both 0 at start), onLayout
	 * treats the view as never laid out and puts the thumbs at the ends.
	 */
	private int mLaidOutLeft, mLaidOutRight; // 上次布局时的边界
	private int mProgressColor; // 选中段颜色，0 为黑色

	//////////////////////////////////////////////////
//	构造 注册
	public RangeSeekBar(Context context) {
		this(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RangeSeekBar(final Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// A ViewGroup skips its own drawing by default, and a non-null background makes onDraw
		// run.
		setBackgroundDrawable(new BitmapDrawable());


		// 标尺高度
		RULE_HEIGHT_PX = DensityUtil.dip2px(context, RULE_HEIGHT_DP);
		// 进度条高度
		mProgressBarHeight = DensityUtil.dip2px(context, 4);
		mThumbDrawable = getResources().getDrawable(R.drawable.rod_handshank_butten);
		mThumbPlaceDrawable = getResources().getDrawable(R.drawable.rod_place_icon);
		// The marker's height is reserved above the ruler, so the track baseline sits below both.
		mThumbPlaceHeight = mThumbPlaceDrawable.getIntrinsicHeight();
		// 进度条y轴坐标
		mProBaseline = RULE_HEIGHT_PX + mThumbPlaceHeight;

		//两个棍子
		mThumbLeft = new ThumbView(getContext());
		mThumbLeft.setRangeSeekBar(this);
		mThumbLeft.setImageDrawable(mThumbDrawable);
		mThumbRight = new ThumbView(getContext());
		mThumbRight.setRangeSeekBar(this);
		mThumbRight.setImageDrawable(mThumbDrawable);
		addView(mThumbLeft);
		addView(mThumbRight);
//左边
		mThumbLeft.setOnThumbListener(new ThumbView.OnThumbListener() {
			@Override
			public void onThumbChange(int pos) {
				// The first three callbacks, counted across both thumbs together, only advance
				// mJustOpen and change no value; from the fourth on, each one stores the position
				// and notifies the listener.
				if(mJustOpen>=3){
					mLeftValue = pos;
					if (mOnRangeChangeListener != null) {
						mOnRangeChangeListener.onRangeChange(mLeftValue, mRightValue);
					}
				}else{
					mJustOpen++;
				}


			}
		});
//		右边
		mThumbRight.setOnThumbListener(new ThumbView.OnThumbListener() {
			@Override
			public void onThumbChange(int pos) {
				if(mJustOpen>=3){
					mRightValue = pos;
					if (mOnRangeChangeListener != null) {
						mOnRangeChangeListener.onRangeChange(mLeftValue, mRightValue);
					}
				}else{
					mJustOpen++;
				}

			}
		});

	}

	////////////////////////////////////////////////
//	setter

	public void setCurrentVideoDuration(int mCurrentVideoDuration) {
		// A duration of 0 keeps shown values on the plain 0..mMaxValue scale; any other value
		// rescales them in geneareThumbValue.
		this.mCurrentVideoDuration = mCurrentVideoDuration;
		// The listener gets the thumbs' range again, to work it out in the new duration.
		if (mOnRangeChangeListener != null) {
			mOnRangeChangeListener.onRangeChange(mLeftValue, mRightValue);
		}
	}

	public void setOnRangeChangeListener(OnRangeChangeListener intf) {
		this.mOnRangeChangeListener = intf;
	}

	public void setProgressColor(int progressColor) {
		this.mProgressColor = progressColor;
		invalidate();
	}


	//////////////////////////////////////////////
//	方法 draw
//	画条
	protected void drawProgressBar(Canvas canvas) {
		// 画出进度条画出来
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(getResources().getColor(R.color.grey));

		// The grey rectangle spans the whole track and the coloured one drawn next covers only the
		// stretch between thumb centres, so this order matters.
		Rect noProRec = new Rect(mLeftLimit, mProBaseline, mRightLimit, mProBaseline + mProgressBarHeight);
		canvas.drawRect(noProRec, p);

		// 0 means unset and falls back to the black colour resource.
		p.setColor(mProgressColor != 0 ? mProgressColor : getResources().getColor(R.color.black));
		Rect progressRec = new Rect(mThumbLeft.getCenterX(), mProBaseline,
				mThumbRight.getCenterX(),
				mProBaseline + mProgressBarHeight);
		canvas.drawRect(progressRec, p);


	}
//	标尺
	protected void drawRule(Canvas canvas) {
		Paint p = new Paint();
		p.setStrokeWidth(1);
		p.setColor(getResources().getColor(R.color.grey)); // 设置画笔颜色

		p.setTextSize(20);
		p.setTextAlign(Paint.Align.CENTER); // 设置文本显示位置

		p.setAntiAlias(true);

		// With mMaxValue 100, ticks fall on the odd units 5, 7, ..., 95: the loop steps by 2 from
		// PART_ITEM and the inner check drops anything within PART_ITEM of the right end.
		for(int i=PART_ITEM; i <= mMaxValue; i += 2) {
			if(i>= PART_ITEM && i <= mMaxValue-PART_ITEM){
				float x = mLeftLimit + i * mPartWidth;
				int ruleHeight;
				// Units 5, 15, 25 and so on get the long tick, the rest the short one; lines run
				// upward from the baseline.
				if((i-PART_ITEM)%10==0) {
					ruleHeight = mProBaseline - DensityUtil.dip2px(getContext(), LONGLINE_HEIGHT);
				} else {
					ruleHeight = mProBaseline - DensityUtil.dip2px(getContext(), SHORTLINE_HEIGHT);
				}
				canvas.drawLine(x, mProBaseline, x, ruleHeight, p);
			}
		}
	}

	protected void drawRodPlaceValue(Canvas canvas, ThumbView thumb) {
		int mLastX = thumb.getCenterX();
		Paint p = new Paint();
		// The cast requires the marker drawable to be a BitmapDrawable, otherwise it throws
		// ClassCastException.
		Bitmap mLineBitmap = ((BitmapDrawable) mThumbPlaceDrawable).getBitmap();
		canvas.drawBitmap(mLineBitmap, mLastX - mThumbPlaceDrawable.getIntrinsicWidth() / 2, 0, p);
		p.setColor(Color.WHITE);
		p.setTextAlign(Paint.Align.CENTER); // 设置文本显示位置
		p.setTextSize(30);
		canvas.drawText(geneareThumbValue(thumb) + "", mLastX, mThumbDrawable.getIntrinsicHeight()/2, p);
	}

	//////////////////////////////////////////////
//	杂

//	棍子放到两端
	private void onLayoutPrepared(){
		mThumbLeft.setCenterX(mLeftLimit);
		mThumbRight.setCenterX(mRightLimit);

	}
//	根据棍子的x计算显示值，有视频时长时按时长换算
	private int geneareThumbValue(ThumbView thumb){
		// Integer maths: limits 20 and 420 with centre 220 give 100*200/400 = 50, and a duration
		// of 30 turns that into 30*50/100 = 15.
		int unliveVlue = mMaxValue* (thumb.getCenterX() - mLeftLimit)/(mRightLimit-mLeftLimit);
		if(mCurrentVideoDuration!=0){
			return mCurrentVideoDuration*unliveVlue/100;
		}
		else
			return unliveVlue;
	}

//	继承
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
										  final int heightMeasureSpec) {
		// Children are measured first because the thumb's measured size sets the limits and this
		// view's height.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int mWidth = MeasureSpec.getSize(widthMeasureSpec);

		proPaddingLeftAndRight = mThumbLeft.getMeasuredWidth() / 2;
		mLeftLimit = proPaddingLeftAndRight;
		mRightLimit = mWidth - proPaddingLeftAndRight;
		// The height stacks the ruler, track, marker space and one thumb, replacing whatever the
		// height spec asked for.
		setMeasuredDimension(mWidth, RULE_HEIGHT_PX
				+ mProgressBarHeight + mThumbPlaceHeight + mThumbLeft.getMeasuredHeight());
	}
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画出进度条
		drawProgressBar(canvas);
		// 画标尺
		drawRule(canvas);
		// 画棍子上部指定时长 表示
		if (mThumbLeft.isMoving()) {
			drawRodPlaceValue(canvas, mThumbLeft); // 画靠左的
		} else if (mThumbRight.isMoving()) {
			drawRodPlaceValue(canvas, mThumbRight); // 画靠右的
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int thumbTop = mThumbPlaceHeight + 0 + RULE_HEIGHT_PX + mProgressBarHeight;
		int w = mRightLimit-mLeftLimit;
		mPartWidth = (float) w / mMaxValue;
		boolean laidOut = mLaidOutRight > mLaidOutLeft;
		// Ratios use the previous pass's limits before they are updated below: old limits 20..420
		// with centre 120 give 0.25, which on new limits 20..620 puts the centre at 20+150 = 170.
		float leftRatio = laidOut ? (float) (mThumbLeft.getCenterX() - mLaidOutLeft) / (mLaidOutRight - mLaidOutLeft) : 0f;
		float rightRatio = laidOut ? (float) (mThumbRight.getCenterX() - mLaidOutLeft) / (mLaidOutRight - mLaidOutLeft) : 1f;

		mThumbLeft.setLimit(mLeftLimit, mRightLimit);
		// Both thumbs are laid out at x 0. Their real position comes from setCenterX below.
		mThumbLeft.layout(0, thumbTop, mThumbLeft.getMeasuredWidth(), b-t-LONGLINE_HEIGHT);

		mThumbRight.setLimit(mLeftLimit, mRightLimit);
		mThumbRight.layout(0, thumbTop, mThumbLeft.getMeasuredWidth(), b-t-LONGLINE_HEIGHT);

		// The first layout pass puts both thumbs at the two ends; later passes keep their relative positions.
		if (laidOut) {
			mThumbLeft.setCenterX(mLeftLimit + Math.round(leftRatio * w));
			mThumbRight.setCenterX(mLeftLimit + Math.round(rightRatio * w));
		} else {
			onLayoutPrepared();
		}
		// Stored last, so the next pass reads these as the old limits.
		mLaidOutLeft = mLeftLimit;
		mLaidOutRight = mRightLimit;
	}


}
