/*
 * View that lets the user paint strokes over a background bitmap and then fills the marked areas
 * using OpenCV inpainting through the native Utils calls. It keeps two image-and-mask pairs. The
 * show pair comes from the base class's currentBackgroundBitmap and is used for the on-screen
 * preview. The save pair comes from the bitmap passed to setBackgroundBitmap, and its stroke
 * coordinates are divided by mBitmapScale. Each touch draws on both pairs. pressDealMat inpaints
 * the preview, and pressSaveMat inpaints the save pair and writes it as a PNG. setBackgroundBitmap
 * must run before any touch or press method, because the Mats are null until it does.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.utils.BitmapUtil;
import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.utils.MyTimeUtils;

import java.io.File;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class PaintMatMaskDrawView extends AbstractDrawView {

    public static int  CV_BGRA2GRAY=10;
    public static int  CV_GRAY2BGRA=9;
    public static int  CV_BGRA2BGR=1;

    private Mat saveMat;
    private Mat showMat;
    private Mat showMaskPaintMat;
    private Mat saveMaskPaintMat;
    /**
     * True from pressDealMat until the next touch down; while it is set, onDraw shows only the
     * inpainted bitmap with no stroke overlay.
     */
    private boolean dealFlag=false;
    private float startX,startY,endX,endY;
    private Context mContex;
    private int penSize=30;
    /**
     * Set when a finger lifts and cleared by pressDealMat and pressSaveMat, so getHaveLine reports
     * whether strokes were added since the last processing.
     */
    private boolean HAVE_LINE=false;


    public PaintMatMaskDrawView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContex=context;
    }

    /**
     * 设置当前的修复画笔粗细
     * @param pensize
     */
    public void setPenSize(int pensize){
        penSize=pensize;
    }
    public int getPenSize(){
        return penSize;
    }
    public boolean getHaveLine(){
        return HAVE_LINE;
    }

    @Override
    public void setBackgroundBitmap(Bitmap bitmap, SHOW_TYPE showType, POSITION position){
        super.setBackgroundBitmap(bitmap, showType, position);
        System.gc();
        System.gc();
        dealFlag=false;
        //先从BitMap 转成Mat 对象然后在进行后面的操作
        showMat=new Mat();
        saveMat =new Mat();
        // saveMat is built from the bitmap argument, while showMat below is built from
        // currentBackgroundBitmap, which the super call has just set.
        Utils.bitmapToMat(bitmap, saveMat);
        //先创建一张灰色的mask
        saveMaskPaintMat =Mat.zeros(saveMat.size(),0);//创建全黑图像
        Utils.cvtColor(saveMat.getNativeObjAddr(), saveMat.getNativeObjAddr(), CV_BGRA2BGR);

        Utils.bitmapToMat(currentBackgroundBitmap, showMat);
        Utils.cvtColor(showMat.getNativeObjAddr(), showMat.getNativeObjAddr(), CV_BGRA2BGR);
        showMaskPaintMat=Mat.zeros(showMat.size(),0);//创建全黑图像
        Utils.cvtColor(showMaskPaintMat.getNativeObjAddr(), showMaskPaintMat.getNativeObjAddr(), CV_GRAY2BGRA);
        // The preview mask ends up as a 4-channel zero image so that drawMyMat can convert it to
        // an ARGB_8888 bitmap.
        showMaskPaintMat=Mat.zeros(showMat.size(),CvType.CV_8UC4);//创建全黑图像

    }
    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        drawMyMat(canvas);
    }

    private void drawMyMat( Canvas canvas){
        if(currentBackgroundBitmap != null){
            if(dealFlag == false){
                canvas.drawBitmap(currentBackgroundBitmap,currentDrawPoint.x,currentDrawPoint.y, mPaint);
                // A new bitmap is made on every draw; unpainted mask pixels are all zero, which is
                // transparent in ARGB_8888, so only the strokes cover the background.
                Bitmap srcBit=Bitmap.createBitmap((int)showMaskPaintMat.size().width,(int) showMaskPaintMat.size().height,  Bitmap.Config.ARGB_8888 );
                Utils.matToBitmap(showMaskPaintMat,srcBit);
                canvas.drawBitmap(srcBit,currentDrawPoint.x,currentDrawPoint.y, mPaint);
            }else{
                canvas.drawBitmap(currentBackgroundBitmap,currentDrawPoint.x,currentDrawPoint.y, mPaint);
            }
        }
    }
    /**
     * 保存预览的修复结果
     */
    public boolean pressSaveMat( String savePath){
        L.l("=======save====currentBitmap==:"+currentBackgroundBitmap);
        if(currentBackgroundBitmap != null){
            HAVE_LINE=false;
            // The image and its mask receive the same lines at the same width, so the painted red
            // strokes in saveMat lie inside the area that inpaint refills.
            Utils.inpaint(saveMat.getNativeObjAddr(), saveMaskPaintMat.getNativeObjAddr(), saveMat.getNativeObjAddr());
            Bitmap dealedBitmap=Bitmap.createBitmap((int)saveMat.size().width,(int)saveMat.size().height,  Bitmap.Config.ARGB_8888 );
            Utils.matToBitmap(saveMat,dealedBitmap);
            //还原为全黑的mask
            saveMaskPaintMat = Mat.zeros(saveMat.size(), 0);

            String picName= AllConstanceData.APP_TAG+MyTimeUtils.getNowDateString()+".png";
            boolean saveStatus= BitmapUtil.saveBitmap(dealedBitmap, savePath,picName);
            // The media scan runs only when the PNG was written, so that the new file appears in
            // the device's image collections.
            if(saveStatus){
                String savepicPath=savePath+ File.separator+picName;
                ImageUtils.scanImageFile(mContex,savepicPath);
            }
            return saveStatus;
        }else{
            return false;
        }
    }

    /**
     * 处理当前的抹去内容
     *
     */
    public void pressDealMat(){

        if(currentBackgroundBitmap != null){
            HAVE_LINE=false;
            // inpaint is given a single-channel mask and a 3-channel image, so both Mats are
            // converted in place first.
            Utils.cvtColor(showMaskPaintMat.getNativeObjAddr(),showMaskPaintMat.getNativeObjAddr(), CV_BGRA2GRAY);
            Utils.cvtColor(showMat.getNativeObjAddr(),showMat.getNativeObjAddr(), CV_BGRA2BGR);
            Utils.inpaint(showMat.getNativeObjAddr(), showMaskPaintMat.getNativeObjAddr(), showMat.getNativeObjAddr());
            Bitmap dealedBitmap=Bitmap.createBitmap((int)showMat.size().width,(int)showMat.size().height,  Bitmap.Config.ARGB_8888 );
            Utils.matToBitmap(showMat,dealedBitmap);
            // The inpainted result replaces the displayed bitmap, and showMat keeps it, so further
            // strokes and deals continue from it.
            currentBackgroundBitmap=dealedBitmap;
            dealFlag=true;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(currentBackgroundBitmap != null) {
            // Touch positions are made relative to the point where the bitmap is drawn, giving
            // coordinates in showMat pixels.
            float cureentX = event.getX() - currentDrawPoint.x;
            float curresntY = event.getY() - currentDrawPoint.y;
            //按下不抬起不滑动减的块
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The first touch after a deal replaces the preview mask with a fresh 4-channel
                // zero Mat, so old strokes are not drawn again over the result.
                if (dealFlag) {
                    dealFlag = false;
                    //清除掉当前的 showMaskPaintMat 然后创建一张黑色的Mat
                    Utils.cvtColor(showMaskPaintMat.getNativeObjAddr(), showMaskPaintMat.getNativeObjAddr(), CV_GRAY2BGRA);
                    showMaskPaintMat = Mat.zeros(showMat.size(), CvType.CV_8UC4);//创建全黑图像
                }
                // On down both ends are the same point, so the line calls below draw a single dot
                // of pen width.
                startX = cureentX;
                startY = curresntY;
                endX = cureentX;
                endY = curresntY;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Each move chains segments: the previous end becomes the new start.
                startX = endX;
                startY = endY;
                endX = cureentX;
                endY = curresntY;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On up the coordinates stay unchanged, so the calls below redraw the last
                // segment.
                HAVE_LINE = true;
            }
            //在展示层和保存层上同时画线做标记，保存层按原图比例换算坐标
            Utils.line(showMaskPaintMat.getNativeObjAddr(), startX, startY, endX, endY, 100, 0, 0, 90, getPenSize(), 4, 0);
            Utils.lineRGB(showMat.getNativeObjAddr(), startX, startY, endX, endY, 255, 0, 0, getPenSize(), 4, 0);
            // Save-layer coordinates and width are divided by mBitmapScale; with scale 0.5, a
            // touch at x 100 with pen 30 becomes x 200 with width 60.
            Utils.lineR(saveMat.getNativeObjAddr(), startX * (1.0F / mBitmapScale), startY * (1.0F / mBitmapScale), endX * (1.0F / mBitmapScale), endY * (1.0F / mBitmapScale), 255, (int) (getPenSize() * (1.0F / mBitmapScale)), 4, 0);
            Utils.lineR(saveMaskPaintMat.getNativeObjAddr(), startX * (1.0F / mBitmapScale), startY * (1.0F / mBitmapScale), endX * (1.0F / mBitmapScale), endY * (1.0F / mBitmapScale), 255, (int) (getPenSize() * (1.0F / mBitmapScale)), 4, 0);
            invalidate();
        }
        return true;
    }

}
