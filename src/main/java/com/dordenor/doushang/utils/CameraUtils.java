/*
 * Parallel arrays of seven entries: filter i has thumbnail effectBackground[i], label
 * effectTitle[i] and rule effectConfigs[i], so adding or removing a filter means changing all
 * three at the same index.
 */
package com.dordenor.doushang.utils;

import com.dordenor.doushang.R;

/** 相机滤镜：缩略图、名称和滤镜配置，三者按同一下标对应。 */
public class CameraUtils {
	public static final int[] effectBackground = { R.drawable.filter_original, R.drawable.filter_bright,
			R.drawable.filter_warm, R.drawable.filter_cold, R.drawable.filter_gray, R.drawable.filter_vivid,
			R.drawable.filter_soft };
	public static final String[] effectTitle = { "原图", "明亮", "暖色", "冷色", "黑白", "鲜艳", "柔和" };
	public static final String[] effectConfigs = { "", "@adjust brightness 0.15",
			"@adjust whitebalance 0.3 1", "@adjust whitebalance -0.3 1", "@adjust saturation 0",
			"@adjust saturation 1.5", "@adjust contrast 0.8" };
}
