/*
 * Scans the device's image index on a background thread to build a list of folders holding photos
 * and a flat list of every image file in those folders, newest first. The lists, finish flag,
 * context and thread are static, so all callers share one result. The first scan starts inside
 * Instance; flashInit swaps in empty lists and rescans unless a scan is still running. A
 * registered FinishFlashDirInterface hears beginFlash and endFlash from the scan thread, and
 * getFinishFlag lets late callers see that the scan is done.
 */
package com.dordenor.doushang.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dordenor.doushang.utils.L;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 获取手机中的所有的照片文件夹
 *
 */
public class GetImageFolderSingleInstance {
    private static GetImageFolderSingleInstance instance;

    private static ArrayList<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

    private static List<File> mImgs = new ArrayList<File>();

    private static boolean HasFinishScan = false;

    private static Context mContext = null;

    private static Thread scanThread;

    private FinishFlashDirInterface finishFlashDirInterface = null;

    public void setFinishFlashDirInterface(
        FinishFlashDirInterface finishFlashDirInterface) {
        this.finishFlashDirInterface = finishFlashDirInterface;
    }

    /**
     * Only the first call stores the context and starts a scan; later calls ignore their context.
     * Since the scan begins here, a listener set afterwards may miss beginFlash and, for a quick
     * scan, endFlash too.
     */
    public static GetImageFolderSingleInstance Instance(Context context) {
        if (instance == null) {
            instance = new GetImageFolderSingleInstance();
            mContext = context;
            instance.initImages(mContext);
        }
        return instance;
    }

    /**
     * False while a scan runs, after flashInit resets it, and when storage was unmounted so no
     * scan started.
     */
    public boolean getFinishFlag() {
        return HasFinishScan;
    }

    private void setFinishFlag(boolean flag) {
        HasFinishScan = flag;
    }

    public ArrayList<ImageFloder> getImageFolderArrayList() {
        return mImageFloders;
    }

    public synchronized List<File> getImgListFile() {
        return mImgs;
    }

    public synchronized void flashInit() {
        if (scanThread != null && scanThread.isAlive()) return; // the running scan answers the listener
        // Fresh lists are assigned rather than cleared, so lists already handed to callers keep
        // their old contents.
        mImageFloders = new ArrayList<ImageFloder>();
        mImgs = new ArrayList<File>();
        HasFinishScan = false;
        initImages(mContext);

    }

    /**
     * With no mounted storage it shows a toast and returns without starting a thread, so no
     * listener call follows and the finish flag stays false.
     */
    private synchronized void initImages(final Context context) {
        if (!Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "暂无外部存储。", Toast.LENGTH_SHORT).show();
            return;
        }
        scanThread = new Thread(new Runnable() {
            public void run() {
                if (finishFlashDirInterface != null) {
                    finishFlashDirInterface.beginFlash();
                }
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                // Only JPEG and PNG rows come back; their date order does not matter since each
                // folder is recorded once and the file list is sorted afterwards.
                Cursor cursor = mContentResolver.query(mImageUri, null,
                    MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_MODIFIED);
                HashSet<String> mDirPaths = new HashSet<String>();

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                        L.l("==========file==0====" + path);
                        if (path == null)
                            continue;
                        File file = new File(path);//找到所有的照片文件
                        if (!file.exists())
                            continue;
                        File parentFile = file.getParentFile();
                        if (parentFile == null)
                            continue;
                        L.l("==========file======" + file.getName());
                        String dirPath = parentFile.getAbsolutePath();
                        L.l("==========dirPath======" + dirPath);
                        // Many images share a folder, so the set lists each folder once per scan.
                        if (mDirPaths.contains(dirPath)) {// 去掉已经遍历过的文件夹
                            continue;
                        }
                        L.l("==========dirPath======" + dirPath);
                        // This local array shadows the static mImgs field inside the loop; the
                        // addAll after the loop writes to the static list.
                        File[] mImgs = getFilesFromDir(dirPath);
                        // 加入已经遍历过的文件夹
                        mDirPaths.add(dirPath);
                        ImageFloder imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        // lastFileModified yields null for a null or empty array, so it can run
                        // before the null check below.
                        imageFloder
                            .setFirstImagePath(lastFileModified(mImgs));
                        if (null != mImgs) {
                            int picSize = mImgs.length;

                            imageFloder.setCount(picSize);
                            // Folders with no file passing the extension filter are dropped, e.g.
                            // an indexed JPEG named "a.Jpg" counts as zero and its folder is
                            // skipped.
                            if (picSize > 0) {
                                mImageFloders.add(imageFloder);
                            }
                        }

                    }
                    cursor.close();
                }
                // Re-lists each kept folder to build the flat list; the filter also accepts GIF
                // names, so GIFs in those folders are included although the query asked only for
                // JPEG and PNG.
                for (int i = 0; i < mImageFloders.size(); i++) {
                    List<File> list = getArrayListFromDir(mImageFloders.get(i).getDir());
                    if (list == null || list.size() <= 0) {
                        continue;
                    }
                    mImgs.addAll(list);
                }
                L.l("===========mImgs:" + mImgs.size());
                collectionsSort(mImgs);
                // Set before endFlash, so anyone reading the flag from then on sees the scan as
                // finished.
                setFinishFlag(true);
                if (finishFlashDirInterface != null) {
                    finishFlashDirInterface.endFlash(mImgs, mImageFloders);
                }
            }
        });
        scanThread.start();
    }

    /**
     * Sorts in place by descending last-modified time: files stamped 100 and 200 end up as 200,
     * 100; equal times keep their order because Collections.sort is stable.
     */
    public synchronized void collectionsSort(List<File> list) {
        // Newest first
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File file, File newFile) {
                if (file.lastModified() < newFile.lastModified()) {
                    return 1;
                } else if (file.lastModified() == newFile.lastModified()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * 获取指定目录下的所有图片
     */
    private File[] getFilesFromDir(String dir) {
        // Returns null when dir is not a readable directory; extensions match only in all-lower or
        // all-upper case.
        File file = new File(dir);
        return file.listFiles(new FilenameFilter() {
            public boolean accept(File file, String s) {
                if (s.endsWith(".jpg") || s.endsWith(".png")
                    || s.endsWith(".jpeg") || s.endsWith(".gif")
                    || s.endsWith(".JPG") || s.endsWith(".PNG")
                    || s.endsWith(".JPEG") || s.endsWith(".GIF")) { // 判断是否为图片文件
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns null when the folder no longer exists; otherwise a fixed-size view of the array,
     * which the caller only reads.
     */
    private List<File> getArrayListFromDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            return null;
        }
        return Arrays.asList(file.listFiles(new FilenameFilter() {
            public boolean accept(File file, String s) {
                if (s.endsWith(".jpg") || s.endsWith(".png")
                    || s.endsWith(".jpeg") || s.endsWith(".gif")
                    || s.endsWith(".JPG") || s.endsWith(".PNG")
                    || s.endsWith(".JPEG") || s.endsWith(".GIF")) { // 判断是否为图片文件
                    return true;
                }
                return false;
            }
        }));
    }

    /**
     * 找到日期最后修改的文件
     */
    private String lastFileModified(File[] arrImgs) {
        File fileChosen = null;
        // Starting at Long.MIN_VALUE makes the first file win even if it reports 0, so a non-empty
        // array always sets fileChosen; strict ">" keeps the earliest-listed of equally dated
        // files.
        long newestDate = Long.MIN_VALUE;

        if (arrImgs == null || arrImgs.length == 0) {
            return null;
        }

        for (File file : arrImgs) {
            if (file.lastModified() > newestDate) {
                newestDate = file.lastModified();
                fileChosen = file;
            }
        }
        return fileChosen.getAbsolutePath();
    }


    /**
     * Both methods run on the scan thread, not the UI thread, and endFlash receives the shared
     * static lists themselves.
     */
    public interface FinishFlashDirInterface {
        void beginFlash();

        void endFlash(List<File> allImageList,
                      ArrayList<ImageFloder> imageFolderList);
    }

}
