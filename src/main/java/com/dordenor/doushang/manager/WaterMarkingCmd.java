/*
 * Holds the paths, watermark size, position, time window and thread count for one watermark job,
 * and turns them into a single ffmpeg command line in toCmdString. The object is Serializable so
 * it can travel in a service intent. The setters, above all setWatermarkType, must be called
 * before toCmdString, because the type picks which command template is used. toCmdString also
 * reads the hard-decode setting and, when a decoder name is found for the source, puts it in front
 * of the first input.
 */
package com.dordenor.doushang.manager;

import android.content.Context;
import android.text.TextUtils;

import com.dordenor.doushang.utils.HardDecodeUtils;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;

import java.io.Serializable;

/**
 * 拼接ffmpeg水印命令
 *
 */
public class WaterMarkingCmd implements Serializable {

    /**
     * Values for watermarkType; each selects one branch of toCmdString, and any other value,
     * including the default -1, makes it return null.
     */
    public static final int PICTURE_AND_PNG_JPG_GIF = 0;
    public static final int VIDEO_AND_PNG_JPG = 1;
    public static final int VIDEO_AND_GIF = 2;
    public static final int TEST = 3;
    public static final int PICTURE_AND_VIDEO = 4;

    private int watermarkType = -1; // ------------ 水印类型
    /**
     * Passed as the ffmpeg -threads value; the PICTURE_AND_VIDEO and TEST commands leave it out.
     */
    private int threadCount = 1;
    private String srcFilePath; // ------------- 视频文件路径
    private String waterMarkImgPath; // -------- 水印路径
    /**
     * Size the watermark is scaled to before the overlay (scale=%d:%d) in every template except
     * TEST.
     */
    private int imageWidth; // ---------------- 水印显示宽
    private int imageHeight; // --------------- 水印显示高
    /**
     * Top-left offset of the watermark in the source frame, used as the overlay x and y in every
     * template except TEST.
     */
    private int posX; // ---------------------- 原始视频水印x
    private int posY; // ---------------------- 原始视频水印y
    private String outFilePath; // ------------- 处理后视频

    /**
     * Start and end of the window in which the two video templates show the watermark at
     * posX/posY; they are compared with ffmpeg's time t in seconds, and the picture and TEST types
     * ignore them.
     */
    private int minValue; // ----------------- 最小
    private int maxValue; // ----------------- 最大

    /**
     * Stored for callers only; no command template reads it.
     */
    private String previewVideoImagePath; //--- 视频预览截图


    /**
     * Only stored and returned here; toCmdString uses neither the index nor the total.
     */
    private int imgCurrentIndex; // ----------- 第几张公共（专用）
    private int  imgCurrentTotal; // ---------- 总数公共（专用）




    /**
     * Leaves watermarkType at -1, so setWatermarkType must be called before toCmdString yields a
     * command; minValue and maxValue stay 0 unless they are set.
     */
    public WaterMarkingCmd(String srcFilePath,
                           String waterMarkImgPath,
                           int imageWidth,
                           int imageHeight,
                           int posX,
                           int posY,
                           String outFilePath) {

        this.srcFilePath = srcFilePath;
        this.waterMarkImgPath = waterMarkImgPath;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.posX = posX;
        this.posY = posY;
        this.outFilePath = outFilePath;
    }


    /**
     * Same as the seven-argument constructor plus the preview image path, which toCmdString never
     * reads.
     */
    public WaterMarkingCmd(String srcFilePath,
                           String waterMarkImgPath,
                           int imageWidth,
                           int imageHeight,
                           int posX,
                           int posY,
                           String outFilePath,
                           String previewVideoImagePath) {

        this.srcFilePath = srcFilePath;
        this.waterMarkImgPath = waterMarkImgPath;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.posX = posX;
        this.posY = posY;
        this.outFilePath = outFilePath;
        this.previewVideoImagePath  = previewVideoImagePath;
    }


    /**
     * No range is checked; the value is turned into a string and inserted with %s in the GIF,
     * PNG/JPG video and picture templates.
     */
    public void setThreadCount(int threadCount){
        this.threadCount = threadCount;
    }

    public void setMinValue(int minValue){
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue){
        this.maxValue = maxValue;
    }

    /**
     * Must be one of the type constants for toCmdString to produce a command.
     */
    public void setWatermarkType(int watermarkType){
        this.watermarkType = watermarkType;
    }

    public void setImgCurrentIndex(int imgCurrentIndex){ this.imgCurrentIndex = imgCurrentIndex;}
    public void setImgCurrentTotal(int imgCurrentTotal){ this.imgCurrentTotal = imgCurrentTotal;}

    public int getImgCurrentIndex(){ return this.imgCurrentIndex;}
    public int getImgCurrentTotal(){ return this.imgCurrentTotal;}

    public int getThreadCount(){
        return this.threadCount;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }

    public String getWaterMarkImgPath() {
        return waterMarkImgPath;
    }

    public void setWaterMarkImgPath(String waterMarkImgPath) {
        this.waterMarkImgPath = waterMarkImgPath;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public void setOutFilePath(String outFilePath) {
        this.outFilePath = outFilePath;
    }

    public String getPreviewVideoImagePath() {
        return previewVideoImagePath;
    }

    public void setPreviewVideoImagePath(String previewVideoImagePath) {
        this.previewVideoImagePath = previewVideoImagePath;
    }

    /**
     * Returns null when any of the three paths is null or empty, and also when watermarkType
     * matches none of the constants.
     */
    public String toCmdString(Context context) {
        if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(waterMarkImgPath) || TextUtils.isEmpty(outFilePath)) {
            // Logs all three paths so the empty one can be seen.
            L.l("WaterMarkingCmd", "invalid path " + "src=" + srcFilePath + ", waterMark=" + waterMarkImgPath + ", out=" + outFilePath);
            return null;
        }

        String cmd = null;


        boolean useHardDecode = false;
        String hardDecodeCmd = null;
        // Hard decoding is used only when the setting is on and a decoder name is found for this
        // source; otherwise the command falls back to the plain template.
        if (MyConfig.getIsHardDecode(context)) {
            hardDecodeCmd = HardDecodeUtils.getHardDecoderName(context, srcFilePath);
            if (hardDecodeCmd == null) {
                L.l("WaterMarkingCmd", "src video does not support hard decode, fallback to soft decode:" + srcFilePath);
            }
        }

        // Derived from the decoder name alone; e.g. with the setting on but no decoder found,
        // useHardDecode stays false and re stays empty.
        useHardDecode = (hardDecodeCmd != null);

        // Holds the input codec option; e.g. decoder name D gives "-vcodec D ". It sits before the
        // first -i, so ffmpeg applies it to decoding that input and not to the output.
        String re = "";
        if(useHardDecode){
            re = "-vcodec " + hardDecodeCmd + " ";
        }

        // Type VIDEO_AND_GIF reads the GIF as the second input with -ignore_loop 0 so it keeps
        // looping, and shortest=1 ends the output with the video. Both overlay coordinates use
        // gte(t,minValue)*lte(t,maxValue), which is 1 only while minValue <= t <= maxValue. For
        // example, with minValue 2, maxValue 5 and posX 30, x is 30 at t=3 and 10000 at t=6. The
        // soft and hard templates differ only in the re prefix, and the shared argument list must
        // match their placeholders in order.
        if(this.watermarkType == WaterMarkingCmd.VIDEO_AND_GIF){

            // 视频加gif的水印
            cmd = String.format(
                    !useHardDecode
                            ?
                            "ffmpeg -y " + "-threads %s " +
                            "-i %s " +
                            "-ignore_loop 0 " +
                            "-i %s " +
                            "-filter_complex [0:0]" +
                            "scale=iw:ih" +
                            "[a];" +
                            "[1:0]" +
                            "scale=%d:%d" +
                            "[wm];" +
                            "[a][wm]" +
                            "overlay=" +
                            "x='if(gte(t,%d)*lte(t,%d),%d,%d)':" +
                            "y='if(gte(t,%d)*lte(t,%d),%d,%d)':" +
                            "shortest=1 %s"


                            :

                            "ffmpeg -y " + re +"-threads %s " +
                            "-i %s " +
                            "-ignore_loop 0 " +
                            "-i %s " +
                            "-filter_complex [0:0]" +
                            "scale=iw:ih" +
                            "[a];" +
                            "[1:0]" +
                            "scale=%d:%d" +
                            "[wm];" +
                            "[a][wm]" +
                            "overlay=" +
                            "x='if(gte(t,%d)*lte(t,%d),%d,%d)':" +
                            "y='if(gte(t,%d)*lte(t,%d),%d,%d)':" +
                            "shortest=1 %s",
                            threadCount + "",
                            srcFilePath,            // 视频路径
                            waterMarkImgPath,       // gif水印
                            imageWidth,             // 展示水印宽
                            imageHeight,            // 展示水印高
                            minValue,               // 动画最小值
                            maxValue,               // 动画最大值
                            posX,                   // 对应x坐标
                            10000,                  // x坐标消失
                            minValue,               // 动画最小值
                            maxValue,               // 动画最大值
                            posY,                   // y坐标
                            10000,                  // y坐标消失
                            outFilePath);
        }

        else if(this.watermarkType == WaterMarkingCmd.VIDEO_AND_PNG_JPG){

            // 视频加png图片的水印
            cmd = String.format(
                    !useHardDecode
                    ?
                    "ffmpeg -y " +
                    "-threads %s " +
                    "-i %s " +
                    "-threads %s " +
                    "-vf " +
                    "movie=%s," +
                    "scale=%d:%d" +
                    "[over1],[in][over1]" +
                    "overlay=" +
                    "x='if(gte(t,%d)*lte(t,%d),%d,%d)':" +
                    "y='if(gte(t,%d)*lte(t,%d),%d,%d)'" +
                    "[out] %s"


                    :

                    "ffmpeg -y " + re +"-threads %s " +
                    "-i %s " +
                    "-threads %s " +
                    "-vf " +
                    "movie=%s," +
                    "scale=%d:%d" +
                    "[over1],[in][over1]" +
                    "overlay=" +
                    "x='if(gte(t,%d)*lte(t,%d),%d,%d)':" +
                    "y='if(gte(t,%d)*lte(t,%d),%d,%d)'," +
                    "format=pix_fmts=yuv420p[out] %s",

                    threadCount + "",
                    srcFilePath,        // 视频路径
                    threadCount + "",   // 并行线程
                    waterMarkImgPath,   // png图片水印
                    imageWidth,
                    imageHeight,
                    minValue,
                    maxValue,
                    posX,
                    10000,
                    minValue,
                    maxValue,
                    posY,
                    10000,
                    outFilePath);

        }else if(this.watermarkType == WaterMarkingCmd.PICTURE_AND_PNG_JPG_GIF){

            // 图片加gif、png、jpg水印
            cmd = String.format(
                    !useHardDecode
                            ?
                            "ffmpeg -y " + "-threads %s " +
                            "-i %s " +
                            "-vf " +
                            "movie=%s," +
                            "scale=%d:%d" +
                            "[over1];" +
                            "[in][over1]" +
                            "overlay=%d:%d[out] %s"

                            :

                            "ffmpeg -y " + re +"-threads %s " +
                            "-i %s " +
                            "-vf " +
                            "movie=%s," +
                            "scale=%d:%d" +
                            "[over1];" +
                            "[in][over1]" +
                            "overlay=%d:%d[out] %s",


                            threadCount + "",
                            srcFilePath,        // 原始图片
                            waterMarkImgPath,   // gif或者png
                            imageWidth,         // 水印宽
                            imageHeight,        // 水印高
                            posX,               // 水印x坐标
                            posY,               // 水印y坐标
                            outFilePath);

        } else if(this.watermarkType == WaterMarkingCmd.TEST){

            // 测试
            cmd = String.format(
                    "ffmpeg -y -i %s -vf delogo=x=45:y=45:w=100:h=50 %s",
                    srcFilePath,
                    outFilePath);

        }else if(this.watermarkType == WaterMarkingCmd.PICTURE_AND_VIDEO){

            // 图片叠加视频，音频取自第二输入
            cmd = String.format(
                    !useHardDecode
                            ?
                            "ffmpeg -y -i %s " +
                            "-i %s " +
                            "-filter_complex [0:v]" +
                            "scale=iw:ih" +
                            "[v];" +
                            "[1:a]" +
                            "atempo=1" +
                            "[a];" +
                            "[1:v]" +
                            "scale=%d:%d" +
                            "[vv];" +
                            "[v][vv]" +
                            "overlay=%d:%d" +
                            "[bb] " +

                            "-map " +
                            "[a] " +

                            "-map " +
                            "[bb] " +

                            "%s"

                            :

                            "ffmpeg -y " + re +
                            "-i %s " +
                            "-i %s " +
                            "-filter_complex [0:v]" +
                            "scale=iw:ih" +
                            "[v];" +
                            "[1:a]" +
                            "atempo=1" +
                            "[a];" +
                            "[1:v]" +
                            "scale=%d:%d" +
                            "[vv];" +
                            "[v][vv]" +
                            "overlay=%d:%d" +
                            "[bb] " +

                            "-map " +
                            "[a] " +

                            "-map " +
                            "[bb] " +

                            "%s"

                    ,
                    srcFilePath,        // 第一输入（底图）
                    waterMarkImgPath,   // 第二输入（带音频的视频）
                    imageWidth,
                    imageHeight,
                    posX,
                    posY,

                    outFilePath);

        }

        // cmd is still null here when no type matched. VIDEO_AND_PNG_JPG loads the image with the
        // movie filter, uses the same time window as the GIF branch and passes threadCount both
        // before and after the first -i; its hard-decode template also adds
        // format=pix_fmts=yuv420p. PICTURE_AND_PNG_JPG_GIF overlays at a fixed posX:posY with no
        // window. TEST ignores the watermark, position and hard decoding. PICTURE_AND_VIDEO
        // overlays the scaled video of the second input on the first and maps the second input's
        // audio, so that input must carry an audio stream.
        return cmd;
    }
}
