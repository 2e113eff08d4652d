/*
 * Static image and media helpers that share no state except the screenshot folder path and a
 * scan-stop flag. Text is rendered into overlay bitmaps, optionally drawn over a cropped
 * background image, with a percent opacity applied to every non-empty pixel; overlays are then
 * drawn onto a mutable copy of a photo through a matrix. Finished bitmaps are written to disk as
 * JPEG or PNG, copied into the public DCIM area (through MediaStore on Android Q and later, by
 * file copy and a scanner broadcast before that), and folders can be walked recursively to publish
 * video files. Also includes sample-size and area-based downscaling for large files, and a
 * byte-wise XOR used both to write and to read asset images.
 */
package com.dordenor.doushang.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.dordenor.doushang.application.MyApplication;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.ui.view.WaterMarkPosition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageUtil {

    /**
     * Family name handed to Typeface.create when a caller passes no typeface, and always used by
     * drawStringToBitmap.
     */
    static final String WATERMARK_FONT_NAME = "宋体";
    static final int WATERMARK_EXTRA_EDGE = 10;
    static final int WATERMARK_MARGIN_RIGHT = 10;
    static final int WATERMARK_MARGIN = 6;
    /**
     * Base text size that createBitmapFromBitmap multiplies by its scale argument, and the size
     * used in that method's text-only fallback.
     */
    static final int SIZE_TEXT = 25;
    /**
     * Folder under the external storage root that both screenshot savers and ensureSDCardAccess
     * work with; it is built once when the class loads.
     */
    private static String mScreenshotPath = Environment.getExternalStorageDirectory() + "/" + "zzdBitmap";


    /**
     * Draws matrixBmp onto a mutable ARGB_8888 copy of bitmapSrc and returns that copy. When
     * convertToMutable succeeds it recycles bitmapSrc, so the caller must not use the source
     * afterwards. With no position the overlay is drawn with an identity matrix, i.e. at the
     * top-left corner at its own size; otherwise the position's matrix places, scales and rotates
     * it.
     */
    public static Bitmap createFinalBitmapByBitmap(final Bitmap bitmapSrc, final Bitmap matrixBmp,
                                                   WaterMarkPosition movingWaterMarkPosition) {
        Bitmap bitmap = convertToMutable(bitmapSrc);
        Matrix matrix = new Matrix();
        if (movingWaterMarkPosition != null) {
            matrix = convertToRelativeMatrix(bitmap, movingWaterMarkPosition);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(matrixBmp, matrix, null);
        return bitmap;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with the source drawn at the origin. The
     * result is always mutable and leaves the source untouched, unlike convertToMutable.
     */
    public static Bitmap CloneBitmapFromBitmap(Bitmap bitmapSrc){
        Bitmap bitmap = Bitmap.createBitmap(
                bitmapSrc.getWidth(),
                bitmapSrc.getHeight(),
                Bitmap.Config.ARGB_8888
                );
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmapSrc, 0,0,paint);
        return bitmap;
    }

    /**
     * Publishes the file on a new background thread, so it returns before the copy is done and
     * reports no result; saveToPublic gets a null activity.
     */
    public static void fileScan(final Context context, final String path){

        new Thread(new Runnable() {
            @Override
            public void run() {
                saveToPublic(null, context, new File(path));
            }
        }).start();
    }

    private static File getPicturesDirectory(Context context) {
        // 使用 Environment.getExternalStoragePublicDirectory() 获取公共目录路径
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /**
     * Copies an existing file into the shared DCIM area and does nothing for a null or missing
     * file. On Android Q and later it goes through MediaStore into a subfolder named by
     * AllConstanceData.RootPathName; on older versions it is copied straight into DCIM itself. The
     * activity argument is not read.
     */
    public static void saveToPublic(Activity activiy, Context context, File file) {


        // Check if the file exists
        if (file == null || !file.exists()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToMediaStore(context, file);
        } else {
            File publicDirectory = getPicturesDirectory(context);
            if (publicDirectory == null)
                return;
            // Create directory if not exists
            if (!publicDirectory.exists()) {
                publicDirectory.mkdirs();
            }

            // Copy the file to the public directory
            copyFiles(context, file, publicDirectory);
        }
    }


    /**
     * Looks up the MIME type of the text after the last dot, lowercased; a name with no dot is
     * looked up whole. A known type outside the wanted family is replaced too, so "notes.txt"
     * saved as an image gets "image/jpeg" rather than a text type.
     */
    private static String getMimeType(String fileName, String prefix, String fallback) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase());
        return type != null && type.startsWith(prefix) ? type : fallback;
    }

    /**
     * The file goes into the video collection only if its lowercased name ends in one of the six
     * listed extensions; everything else goes into the image collection.
     */
    private static void saveToMediaStore(Context context, File file) {
        String fileName = file.getName();
        boolean isVideo = fileName.toLowerCase().endsWith(".mp4") ||
                fileName.toLowerCase().endsWith(".3gp") ||
                fileName.toLowerCase().endsWith(".flv") ||
                fileName.toLowerCase().endsWith(".avi") ||
                fileName.toLowerCase().endsWith(".mkv") ||
                fileName.toLowerCase().endsWith(".mov");
        
        Uri collection;
        ContentValues values = new ContentValues();
        
        if (isVideo) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            // The MIME type follows the extension. Unknown extensions fall back to video/mp4 or
            // image/jpeg.
            values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(fileName, "video/", "video/mp4"));
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + AllConstanceData.RootPathName);
            // IS_PENDING 1 keeps the new entry hidden from other apps while its bytes are still
            // being written; it is cleared once the copy finishes.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(fileName, "image/", "image/jpeg"));
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + AllConstanceData.RootPathName);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;

        try {
            // insert creates the MediaStore row first and returns its content Uri; a null result
            // means nothing was created, so the method returns without writing.
            uri = resolver.insert(collection, values);
            if (uri == null) {
                return;
            }

            try (InputStream inputStream = new FileInputStream(file);
                 OutputStream outputStream = resolver.openOutputStream(uri)) {
                if (outputStream == null) {
                    return;
                }

                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            // Clearing values first makes the update change only the pending flag, not the name,
            // type or path set at insert.
            if (isVideo) {
                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } else {
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
        }
    }


    private static void copyFiles(Context context, File source, File destination) {
        InputStream in = null;
        OutputStream out = null;

        try {
            File destFile = new File(destination ,  source.getName());
            in = new FileInputStream(source);
            out = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destFile.getAbsolutePath()));
            context.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Produces a mutable ARGB_8888 copy by staging the pixels in a memory-mapped file in the cache
     * directory. The mapping holds width*height*4 bytes, e.g. 1000x800 needs 3,200,000. The input
     * is recycled as soon as its pixels are copied out, before the new bitmap is made, so the peak
     * holds one bitmap plus the file. Every call reuses the same bitmap_cache file. On an IO error
     * before the copy, the original bitmap is returned unchanged.
     */
    private static Bitmap convertToMutable(Bitmap imgIn){
        Bitmap bitmap = imgIn;
        @SuppressWarnings("resource")
        RandomAccessFile randomAccessFile = null;
        try{
            final File file = new File(MyApplication.getInstance().getApplicationContext().getCacheDir(), "bitmap_cache");
            file.getParentFile().mkdirs();
            randomAccessFile = new RandomAccessFile(file, "rw");
            final int width = imgIn.getWidth(), height = imgIn.getHeight();
            final Bitmap.Config format = Bitmap.Config.ARGB_8888;
            final FileChannel fileChannel = randomAccessFile.getChannel();
            final MappedByteBuffer mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, width*height*4);
            imgIn.copyPixelsToBuffer(mappedByteBuffer);
            imgIn.recycle();
            bitmap = Bitmap.createBitmap(width, height, format);
            ((Buffer) mappedByteBuffer).position(0);
            bitmap.copyPixelsFromBuffer(mappedByteBuffer);
            fileChannel.close();
            randomAccessFile.close();
        } catch(final FileNotFoundException e){
            Log.i("zzd" , "::convertToMutable:" + Log.getStackTraceString(e));
        } catch(final IOException e){
            Log.i("zzd" , "::convertToMutable:" + Log.getStackTraceString(e));
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    Log.i("zzd" , "::convertToMutable:" + Log.getStackTraceString(e));
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns a new Matrix holding the same values as the position's matrix, so later changes to
     * the result leave the position's own matrix untouched. The bitmap size and relative rates are
     * read but not used in the result.
     */
    private static Matrix convertToRelativeMatrix(Bitmap bitmap, WaterMarkPosition movingWaterMarkPosition) {

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float x = movingWaterMarkPosition.getRelativeRateX();
        float y = movingWaterMarkPosition.getRelativeRateY();

        Matrix relativeMatrix =  new Matrix(movingWaterMarkPosition.getMatrix());
        float[] values = new float[9];
        relativeMatrix.getValues(values);

        relativeMatrix.setValues(values);

        return relativeMatrix;

    }


    /**
     * Renders text with the given size through initLongWordsWatermark and returns its result
     * unchanged.
     */
    public static Bitmap createBitmapFromText(int fontColor , int bgColor  , float[] shadowColor , String text ,int shadowAlpha , Typeface tf
            ,   float fontSize  ){

        Bitmap bitmap =  initLongWordsWatermark(fontColor, bgColor , shadowColor, text, shadowAlpha,tf,  fontSize);

        return bitmap;
    }

    /**
     * Renders multi-line text into a bitmap with one row per line, each row as tall as the font's
     * top-to-bottom height. Empty or null text is replaced with the default watermark string. With
     * bgColor 0 the alpha goes on the paint and the transparent bitmap is returned as drawn.
     * Otherwise the background colour is filled and the whole image, background included, gets
     * shadowAlpha as a percent opacity through getTransparentBitmap. shadowColor must hold at
     * least four values: radius, x offset, y offset and colour.
     */
    public static Bitmap initLongWordsWatermark(int fontColor , int bgColor , float[] shadowColor , String text , int shadowAlpha , Typeface tf
            , float textSize ){

        if (TextUtils.isEmpty(text)) {
            text = AllConstanceData.DefaultWatermarkString;
        }
        char[] charArray = text.toCharArray();

        ArrayList<String> stringList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        // Splits on '\n' by hand and always adds the text after the last break, even when empty.
        // "ab\ncd" gives ["ab","cd"], and "ab\n" gives ["ab",""], which still adds an empty row of
        // height to the bitmap.
        for(int i=0;i<charArray.length;i++){
            if(charArray[i] == '\n' ){
                stringList.add(sb.toString());
                sb = new StringBuffer();
            }else{
                sb.append(charArray[i]);
            }
            if(i == charArray.length -1){
                stringList.add(sb.toString());
            }
        }

        Rect mBounds  = new Rect();
        //设置背景图添加文字的画笔的属性
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint.setDither(true); // 获取跟清晰的图像采样
        mPaint.setColor(fontColor);
        // The fourth shadow value is a float cast to an int colour, so it must carry the colour's
        // exact int value.
        mPaint.setShadowLayer( shadowColor[0] ,  shadowColor[1]
                ,  shadowColor[2] , (int)shadowColor[3] );

        if(bgColor == 0)
            mPaint.setAlpha(shadowAlpha * 255/100);
        mPaint.setTypeface(tf);
        mPaint.setFilterBitmap(true);

////////直接绘制外部文本  start//////////
        mPaint.getTextBounds(text, 0, text.length(), mBounds);
        mPaint.setTextSize( textSize);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        int width =  Math.max( (int) (mPaint.measureText(text) + 0.5) ,mBounds.width() );
        int height = (int)(fontMetrics.bottom - fontMetrics.top + 0.5);
        int marginRight = (int)width/text.length() ;

        // Width comes from the widest line plus two insets; height is line height times line
        // count, so three lines of height 30 give a 90-pixel-tall bitmap.
        Bitmap  textBitmap = Bitmap.createBitmap( getLargestWidthFromStrings(stringList,textSize,tf), height*stringList.size(), Bitmap.Config.ARGB_8888);

        Canvas mCanvas = new Canvas(textBitmap);
        mCanvas.drawColor(bgColor);


        for(int i= 0; i< stringList.size();i++){
            // Baseline of row i sits fontMetrics.bottom above the bottom of that row, so
            // descenders end exactly at the row edge.
            int y= (int) (height * (i+1) - fontMetrics.bottom);

            mCanvas.drawText(stringList.get(i), marginRight  ,  y , mPaint);
        }
////////直接绘制外部文本  end//////////

        if(bgColor == 0)
            return textBitmap;
        return getTransparentBitmap(textBitmap, shadowAlpha);
    }

    /**
     * Returns the widest measured line plus twice an inset, where the inset is the width divided
     * by the character count of the first non-empty line. For lines "abc" (30 pixels) and "abcdef"
     * (60 pixels), the inset is 30/3 = 10 and the result is 60 + 20 = 80. With no lines, or only
     * empty ones, it returns 0.
     */
    private static int getLargestWidthFromStrings(ArrayList<String> strings , float textSize, Typeface tf){
        Rect mBounds = new Rect();
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(tf);

        int largestWidth= 0;
        int marginRight = 0;
        for(int i=0; i< strings.size();i++){
         mPaint.getTextBounds(strings.get(i), 0, strings.get(i).length(), mBounds);
         int width =  Math.max( (int)(mPaint.measureText(strings.get(i)) + 0.5)
                 ,mBounds.width()
         );
            int width2 = (int)( mPaint.measureText(strings.get(i)) + 0.5);
         if(width2- largestWidth > 0){
             largestWidth = width2;
         }
         if(marginRight == 0 && strings.get(i).length() > 0)
             marginRight = (int)width/strings.get(i).length() ;

        }
        return   largestWidth  + marginRight * 2 ;
    }

    /**
     * Saves the view's current drawing as a JPEG at quality 100, named after the current time in
     * milliseconds. It returns silently when the folder can't be made, and only logs write errors.
     * The view must already be laid out, because convertViewToBitmap uses its current width and
     * height.
     */
    public static void saveScreenshot(View view) {
        if (!ensureSDCardAccess()) {
            return;
        }
        Bitmap bitmap = convertViewToBitmap(view);
        File file = new File(mScreenshotPath + "/" +
                System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("Panel", "FileNotFoundException", e);
        } catch (IOException e) {
            Log.e("Panel", "IOEception", e);
        }
    }

    /**
     * Writes the bitmap as PNG whatever extension the path has, and returns the path on success or
     * null if the file can't be opened or written.
     */
    public static String saveScreenshot(String path, Bitmap bitmap) {
        File file = new File(path );
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("Panel", "FileNotFoundException", e);
            return null;
        } catch (IOException e) {
            Log.e("Panel", "IOException", e);
            return null;
        }
        return path ;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; a view with zero width or
     * height makes createBitmap throw.
     */
    public static Bitmap convertViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Draws single-line text over a background image cropped to the text's size; without an image
     * it falls back to the multi-line text renderer at SIZE_TEXT * scale. A null typeface is
     * replaced with WATERMARK_FONT_NAME. The result always passes through getTransparentBitmap, so
     * shadowAlpha sets the opacity of the image and the text together.
     */
    public static Bitmap createBitmapFromBitmap(int fontColor , int bgColor  , float[] shadowColor , String text ,int shadowAlpha , Typeface tf
            , Bitmap bitmapSrc  ,  float scale ){
        if(bitmapSrc == null){
            return createBitmapFromText(fontColor, bgColor, shadowColor, text, shadowAlpha , tf, SIZE_TEXT * scale);
        }
        Rect mBounds  = new Rect();

        //设置背景图添加文字的画笔的属性
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        if (tf == null){
        	tf = Typeface.create(WATERMARK_FONT_NAME, Typeface.NORMAL);
        }
        mPaint.setColor(fontColor);
        mPaint.setShadowLayer( shadowColor[0] ,  shadowColor[1] ,  shadowColor[2] , (int)shadowColor[3] );
        mPaint.setTypeface(tf);
        mPaint.setTextSize( SIZE_TEXT * scale);
        FontMetrics fontMetrics = mPaint.getFontMetrics();
        // mBounds was never filled by getTextBounds here, so it stays empty and the width is just
        // the measured text width.
        int width =  Math.max( (int) (mPaint.measureText(text) + 0.5) ,mBounds.width() );
        int orignalWidth = (int) (mPaint.measureText(text) + 0.5);
        int height = (int)(fontMetrics.bottom - fontMetrics.top + 0.5);
        int marginRight = (int)width/text.length() ;
        int y= (int) (height * (1) - fontMetrics.bottom);
        // extractThumbnail scales and center-crops the source to exactly the text width plus two
        // insets by one line height. For text measuring 120 pixels over 6 characters at line
        // height 30, the crop is 160x30.
        Bitmap mBitmap = ThumbnailUtils.extractThumbnail(bitmapSrc, orignalWidth + marginRight *2 , height);
        Canvas mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.TRANSPARENT);

        mCanvas.drawText(text, marginRight  ,  y , mPaint);

        return getTransparentBitmap(mBitmap, shadowAlpha);
    }

    /**
     * Copies src into a new ARGB_8888 bitmap, then draws up to two overlays and one line of text
     * at fixed pixel positions. The first overlay is cropped to 100x100 at (30,730), the second to
     * 240x240 at (340,400), and the text baseline starts at (160,770). Those positions do not
     * depend on the source size. src is recycled before returning, so the caller must use only the
     * returned bitmap.
     */
    public static Bitmap drawStringToBitmap(Bitmap src, String text, int textColor, int textSize , float scale , Bitmap waterMarkBitmap1,
                                            Bitmap waterMarkBitmap2) {
        Rect mBounds = new Rect();

        //设置背景图添加文字的画笔的属性
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setColor(textColor);
        mPaint.setTypeface(Typeface.create(WATERMARK_FONT_NAME, Typeface.NORMAL));
        mPaint.setTextSize( textSize * scale);
        FontMetrics fontMetrics = mPaint.getFontMetrics();

        Bitmap newB = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Config.ARGB_8888);
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        Canvas cans = new Canvas(newB);
        cans.drawBitmap(src, 0f, 0f, null);
        if(waterMarkBitmap1 != null) {
            Bitmap mBitmap2 = ThumbnailUtils.extractThumbnail(waterMarkBitmap1, 100 , 100);
            cans.drawBitmap(mBitmap2, 30, 730, mPaint);
            mBitmap2.recycle();
        }
        if(waterMarkBitmap2 != null) {
            Bitmap mBitmap = ThumbnailUtils.extractThumbnail(waterMarkBitmap2, 240 , 240);
            cans.drawBitmap(mBitmap, 340, 400, mPaint);
            mBitmap.recycle();
        }
        cans.drawColor(Color.TRANSPARENT);
        cans.drawText(text, 160, 770  , mPaint);
        src.recycle();
        return newB;
    }


    /**
     * Sets the alpha of every pixel whose ARGB value is not exactly 0 to a percent of 255, keeping
     * its RGB, and returns a new bitmap; the input is left as is. For example, 40 gives 255*40/100
     * = 102, so 0xFF336699 becomes 0x66336699. Fully transparent black pixels stay invisible,
     * which keeps the empty area around the text clear.
     */
    public static Bitmap getTransparentBitmap(Bitmap bitmap, int transparent) {
        if (bitmap == null) {
            return null;
        }

        Bitmap sourceImg = bitmap;
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
                sourceImg.getWidth(), sourceImg.getHeight());
        transparent = 255 * transparent / 100;

        for (int i = 0; i < argb.length; i++) {
            if(argb[i] != 0) {
                argb[i] = (argb[i] & 0xFFFFFF) | (transparent << 24);
            }
        }
        sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
                sourceImg.getHeight(), Config.ARGB_8888);
        return sourceImg;
    }

    /**
     * Returns true if the screenshot folder already exists or was just created along with any
     * missing parents.
     */
    private static boolean ensureSDCardAccess() {
        File file = new File(mScreenshotPath);
        if (file.exists()) {
            return true;
        }
        if (file.mkdirs()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decodes a raw resource and sets it as the view's background. If decoding runs out of memory,
     * the error is swallowed after requesting garbage collection and finalization, bm stays null,
     * and the background is left unchanged.
     */
    public static void setViewBackground(Context context, View view, int id) {
        Bitmap bm = null;

        Options options = new Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true; /* Tell to gc that whether it needs free
										 * memory, the Bitmap can be cleared */
        options.inInputShareable = true; /* Which kind of reference will be used to
												recover the Bitmap data after being
												clear, when it will be used in the
												future */
        InputStream is = null;
        try {
			is = context.getResources().openRawResource(id);
            bm = BitmapFactory.decodeStream(is, null, options);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
        } catch (Throwable e) {
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bm != null && bm.isRecycled() == false) {
            view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bm));
        }

    }

	/**
	 * Reads an asset one byte at a time, XORs each byte with 0x99 and decodes the result. XOR with
	 * the same value undoes itself, so this reads files written by encryptImg. It returns null if
	 * the asset can't be read or the bytes don't decode as an image.
	 */
	public static Bitmap readBitmap(Context context ,String fileName ) {
		InputStream fis = null;
		ArrayList<Byte> byteList = new ArrayList<Byte>();
		int ch;
		Bitmap bitmap = null;
		try {
			fis = context.getAssets().open(fileName);
			while ((ch = fis.read()) > -1) {
				byteList.add((byte) (ch ^ 0x99));
			}
			byte[] byteArray = new byte[byteList.size()];
			int i = 0;
			Iterator<Byte> iterator = byteList.iterator();
			while (iterator.hasNext()) {
				byte b = iterator.next();
				byteArray[i] = b;
				i++;
			}
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteList.size());
			System.out.println(bitmap);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        return bitmap;
    }

	/**
	 * Writes a copy of file to mFile with every byte XORed with 0x99; readBitmap reverses this
	 * when the output is shipped as an asset. IO errors propagate to the caller.
	 */
	public static void encryptImg(File file, File mFile) throws Exception {
		try (FileInputStream fis = new FileInputStream(file);
		     FileOutputStream fos = new FileOutputStream(mFile)) {
			int ch;
			while ((ch = fis.read()) > -1) {
				fos.write(ch ^ 0x99);
			}
			fos.flush();
			fos.close();
			fis.close();
		}
	}

    /**
     * Returns JPEG bytes of an image file shrunk in two steps. A bounds-only decode picks a sample
     * size that keeps the decode under 819,200 pixels, then the decoded bitmap is scaled so its
     * area is about 614,400 pixels. Example: a 4000x3000 photo needs ceil(sqrt(12,000,000 /
     * 819,200)) = 4, so it decodes at 1000x750. The ratio is sqrt(614,400 / 750,000) ≈ 0.905,
     * giving about 905x678. Images already under 614,400 pixels get a ratio above 1 and are scaled
     * up. It returns null when the file can't be decoded.
     */
    public static byte[] decodeBitmap(String bitmapFileName){
        byte[] bytes2 = null;
        //获取的图片过大进行缩放 不显示图片，只获取，不进行图片调用
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapFileName, options);
        options.inSampleSize = computeSampleSize(options, -1, 1024 * 800);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        options.inPurgeable = true;
        options.inTempStorage = new byte[16 * 1024];
        //获取的图片过大进行缩放 方案二
        FileInputStream s = null;
        ByteArrayOutputStream os = null;
        try {
            s = new FileInputStream(bitmapFileName);
            Bitmap bitmapCopy = BitmapFactory.decodeFileDescriptor(s.getFD(), null, options);
            if (bitmapCopy == null) {
                return null;
            }
            // After a real decode, outWidth and outHeight hold the sampled size, so the ratio is
            // computed from the bitmap actually in memory.
            double ratio = getScaling(options.outWidth * options.outHeight, 600 * 1024);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapCopy, (int) (options.outWidth * ratio), (int) (options.outHeight * ratio), true);
            bitmapCopy.recycle();
            os = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            scaledBitmap.recycle();
            bytes2 = os.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {//关闭流
                if (s != null) {
                    s.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.gc();//加强回收
        }
        return bytes2;
    }

    // 返回相应的缩放比例  cpacity  1024 * 600
    private static double getScaling(int options ,int cpacity) {
        double dee =  (double)(cpacity)/options;
        return (Math.sqrt(dee));
    }


    /**
     * Computes the sample size as a function of minSideLength
     * and maxNumOfPixels.
     * minSideLength is used to specify that minimal width or height of a
     * bitmap.
     * maxNumOfPixels is used to specify the maximal size in pixels that is
     * tolerable in terms of memory usage.
     *
     * The function returns a sample size based on the constraints.
     * Both size and minSideLength can be passed in as -1
     * which indicates no care of the corresponding constraint.
     * The functions prefers returning a sample size that
     * generates a smaller bitmap, unless minSideLength = -1.
     *
     * Also, the function rounds up the sample size to a power of 2 or multiple
     * of 8 because BitmapFactory only honors sample size this way.
     * For example, BitmapFactory downsamples an image by 2 even though the
     * request is 3. So we round up the sample size to avoid OOM.
     */
    public static int computeSampleSize(Options options,
                                        int minSideLength, int maxNumOfPixels) {
        // Up to 8 the size is rounded up to a power of two, e.g. 3 gives 4 and 5 gives 8. Above 8
        // it is rounded up to a multiple of 8, e.g. 9 and 12 both give 16.
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that brings the pixel count to maxNumOfPixels or below;
     * upperBound is the largest that keeps both sides at least minSideLength, or 128 when that
     * limit is -1. For a 4000x3000 image with max 819,200 and min -1, lowerBound is 4 and
     * upperBound 128, so 4 is returned. A lowerBound above 128 is still returned, because the
     * range is then empty.
     */
    private static int computeInitialSampleSize(Options options,
                                                int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }


    /**
     *
     * @param saveImg  保存到目标文件夹 并且 回收 bitmap
     * @param defSavePath  目标文件夹
     * @param fileName  文件名
     */
    public static boolean saveImgsAndOut(Bitmap saveImg, String defSavePath, String fileName) {
        // mkder nameList
        File nameDir = new File(defSavePath );
        if(!nameDir.exists()){
            nameDir.mkdirs();
        }
        // Adds a separator only when the folder path lacks a trailing one, so "/a/b" and "/a/b/"
        // both give "/a/b/name".
        boolean isPath22 = defSavePath.endsWith(File.separator);

        String filePath = isPath22 ? defSavePath + fileName : defSavePath + File.separator + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            file.createNewFile();

            out = new FileOutputStream(file);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        if (fileName.endsWith("jpg")) {
            saveImg.compress(CompressFormat.JPEG, 100, out);
        } else {
            saveImg.compress(CompressFormat.PNG, 100, out);
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            return false;
        } finally {
            saveImg.recycle();
        }
        return true;
    }


    /**
     * Same save as saveImgsAndOut, but the bitmap is never recycled, so the caller keeps ownership
     * and can go on using it.
     */
    public static boolean saveImgsAndOutNORecycle(Bitmap saveImg, String defSavePath, String fileName) {
        // mkder nameList
        File nameDir = new File(defSavePath );
        if(!nameDir.exists()){
            nameDir.mkdirs();
        }
        boolean isPath22 = defSavePath.endsWith(File.separator);

        String filePath = isPath22 ? defSavePath + fileName : defSavePath + File.separator + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            file.createNewFile();

            out = new FileOutputStream(file);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        if (fileName.endsWith("jpg")) {
            saveImg.compress(CompressFormat.JPEG, 100, out);
        } else {
            saveImg.compress(CompressFormat.PNG, 100, out);
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void scanImageFile(Context context,String defSavePath, String fileName){
        boolean isPath22 = defSavePath.endsWith(File.separator);

        String filePath = isPath22 ? defSavePath + fileName : defSavePath + File.separator + fileName;

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + filePath)));
    }

    /**
     * withVideo is not read; this behaves exactly like initLongWordsWatermark with the given size.
     */
    public static Bitmap createVideoBitmapFromText(int fontColor , int bgColor  , float[] shadowColor, String text , int shadowAlpha , Typeface tf
            , float textSize , boolean withVideo){

        Bitmap initLongWordsWatermark = initLongWordsWatermark(fontColor, bgColor , shadowColor , text, shadowAlpha, tf, textSize);

        return initLongWordsWatermark ;
    }

    /**
     * Same crop-and-draw as createBitmapFromBitmap, but the typeface is used as passed, with no
     * default for null. With withVideo false the text size is fixed at 25 instead of textSize.
     * getTextBounds runs after the size is set, so the width here can follow the glyph bounds when
     * they exceed the measured advance.
     */
    public static Bitmap createVideoBitmapFromBitmap(int fontColor , int bgColor  , float[] shadowColor , String text ,int shadowAlpha , Typeface tf
            , Bitmap bitmapSrc  ,  float textSize , boolean withVideo ){
        if(bitmapSrc == null){
            return createVideoBitmapFromText(fontColor, bgColor,  shadowColor, text, shadowAlpha , tf , textSize , true );
        }
        Rect mBounds  = new Rect();

        //设置背景图添加文字的画笔的属性
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mPaint.setColor(fontColor);
        mPaint.setShadowLayer( shadowColor[0] ,  shadowColor[1]
                ,  shadowColor[2] , (int)shadowColor[3] );
        mPaint.setTypeface(tf);
        if(withVideo)
            mPaint.setTextSize( textSize );
        else
            mPaint.setTextSize( 25 );

        mPaint.getTextBounds(text, 0, text.length(), mBounds);

        FontMetrics fontMetrics = mPaint.getFontMetrics();
        int width =  Math.max( (int) (mPaint.measureText(text) + 0.5) ,mBounds.width() );
        int orignalWidth = (int) (mPaint.measureText(text) + 0.5);
        int height = (int)(fontMetrics.bottom - fontMetrics.top + 0.5);

        int marginRight = (int)width/text.length() ;
        int y= (int) (height * (1) - fontMetrics.bottom );

        Bitmap mBitmap = ThumbnailUtils.extractThumbnail(bitmapSrc,orignalWidth + marginRight *2 ,height );
        Canvas mCanvas = new Canvas(mBitmap);

        mCanvas.drawColor(Color.TRANSPARENT);

        mCanvas.drawText(text, marginRight  ,  y , mPaint);

        return getTransparentBitmap(mBitmap, shadowAlpha);
    }


    /**
     * Shared static flag read by videoFolderScan. It is not volatile, so a change made on one
     * thread has no guaranteed visibility to a scan running on another.
     */
    public static boolean mShouldStopScan = false;

    public static void stopVideoFolderScan(){
        mShouldStopScan = true;
    }

    public static void startVideoFolderScan(){
        mShouldStopScan = false;
    }

    /**
     * Recursively walks path and publishes every file whose name contains ".mp4", ".3gp" or ".flv"
     * anywhere, so "a.mp4.txt" also matches. Each match starts its own thread through fileScan.
     * The stop flag is checked only on entry to each call, so stopVideoFolderScan skips subfolders
     * not yet entered while files in the current folder are still processed. A path that is not a
     * directory, or that can't be listed, does nothing.
     */
    public static  void videoFolderScan(Context context, String path){
        // 如果需要停止  则不进行
        if(mShouldStopScan){
            return;
        }
        File file = new File(path);
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (int i= 0; i< files.length; i++) {
                File readfile = files[i];
                if (readfile.isFile()) {
                    String name = readfile.getName();
                    if(name.contains(".mp4") || name.contains(".3gp") || name.contains(".flv")){
                        fileScan(context, readfile.getAbsolutePath());
                    }
                }
                else {
                    videoFolderScan(context , readfile.getAbsolutePath() );
                }
            }

        }


    }
}
