/*
 * The three fields hold references to CameraUtils' arrays, not copies, so subclasses read that
 * same data by index.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;

import com.dordenor.doushang.utils.CameraUtils;

/**
 * 滤镜相机和图片滤镜的基类：滤镜按钮的背景、名称和滤镜配置，三者按同一下标对应。
 */
public class BaseCGEActivity extends Activity {

	protected final int[] effectBackground = CameraUtils.effectBackground;
	protected final String[] effectTitle = CameraUtils.effectTitle;
	protected final String[] effectConfigs = CameraUtils.effectConfigs;
}
