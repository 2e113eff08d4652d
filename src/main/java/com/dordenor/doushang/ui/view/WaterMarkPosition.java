package com.dordenor.doushang.ui.view;

import android.graphics.Matrix;

/**
 * Where a watermark sits: its drawing matrix, its centre as a fraction of the picture's width and
 * height, and its size.
 */
public class WaterMarkPosition {
	private final Matrix mMatrix;
	private float mRelativeRateX;
	private float mRelativeRateY;
	private float mWaterMarkWidth;
	private float mWaterMarkHeight;

	public WaterMarkPosition(Matrix matrix) {
		mMatrix = matrix;
	}

	public Matrix getMatrix() {
		return mMatrix;
	}

	public float getRelativeRateX() {
		return mRelativeRateX;
	}

	public void setRelativeRateX(float relativeRateX) {
		mRelativeRateX = relativeRateX;
	}

	public float getRelativeRateY() {
		return mRelativeRateY;
	}

	public void setRelativeRateY(float relativeRateY) {
		mRelativeRateY = relativeRateY;
	}

	public void setWaterMarkWidth(float waterMarkWidth) {
		mWaterMarkWidth = waterMarkWidth;
	}

	public void setWaterMarkHeight(float waterMarkHeight) {
		mWaterMarkHeight = waterMarkHeight;
	}
}
