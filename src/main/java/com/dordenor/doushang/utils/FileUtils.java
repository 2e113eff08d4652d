package com.dordenor.doushang.utils;

/** 文件名工具：视频前缀与 generateFileName 见 kuaiqu 的 FileUtils，这里加上拍照和图片的前缀。 */
public class FileUtils extends com.welvevia.kuaiqu.crop.util.FileUtils {
    public static String PREFIX_CAMERA = "拍照by抖商水印";   // 文件名前缀
    public static String PREFIX_PICTURE = "加水印by抖商水印";   // 文件名前缀
}
