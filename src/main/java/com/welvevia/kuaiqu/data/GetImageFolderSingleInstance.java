/*
 * Scans the device's images on a background thread and groups them by directory. The results are a
 * list of folders, each with its image count and newest image, and one flat list of all those
 * images, newest first. Instance(context) creates the single object, keeps that first context and
 * starts the scan, while getInstance only returns the object and is null until Instance has run.
 * All state is static and filled by the worker thread, so callers poll getFinishFlag before
 * reading the lists. flashInit starts a fresh scan with the stored context.
 */
package com.welvevia.kuaiqu.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class GetImageFolderSingleInstance {
    private static ArrayList<ImageFolder> mImageFolders = new ArrayList<ImageFolder>();//图片文件夹


    private static List<File> mImgs = new ArrayList<File>();


    private static boolean HasFinishScan = false;
    private static Context mContext= null;


    private static GetImageFolderSingleInstance instance;

    /**
     * The null check is unsynchronized; once an instance exists, later calls ignore their context
     * argument and start no new scan.
     */
    public static GetImageFolderSingleInstance Instance(Context paramContext) {
        if (instance == null) {
            instance = new GetImageFolderSingleInstance();
            mContext=paramContext;
            instance.initImages(paramContext);

        }

        return instance;
    }
    public static GetImageFolderSingleInstance getInstance() {
        return instance;
    }

    public boolean getFinishFlag() {
        return this.HasFinishScan;
    }

    private void setFinishFlag(boolean flag) {
        this.HasFinishScan = flag;
    }


    public ArrayList<ImageFolder> getImageFolderArrayList() {

        return this.mImageFolders;
    }

    public List<File> getImgListFile() {
        return this.mImgs;
    }


    public void flashInit(){
        // The lists are replaced, not cleared, so a scan still running keeps filling its own old
        // lists and cannot write into the new ones.
        mImageFolders = new ArrayList<ImageFolder>();
        mImgs  = new ArrayList<File>();
        this.HasFinishScan = false;
        initImages(mContext);

    }

    private void initImages(Context context) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Returning here leaves the finish flag false, so a caller polling getFinishFlag never
            // sees this attempt complete.
            Toast.makeText(context, "暂无外部存储。", Toast.LENGTH_SHORT).show();
            return;
        }




        // Capturing the current lists lets the worker check at the end whether flashInit replaced
        // them while it ran.
        final ArrayList<ImageFolder> folders = mImageFolders;
        final List<File> imgs = mImgs;
        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();

                // MediaStore is asked only for JPEG and PNG rows, ordered by modification date;
                // the rows serve only to find candidate directories, whose files are then listed
                // from disk.
                Cursor cursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                HashSet<String> mDirPaths = new HashSet<String>();
                if (cursor != null) {


                    try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // The DATA column may be null, and a row can outlive its file, so both
                        // cases are skipped.
                        if (path == null)  continue;
                        File file = new File(path);
                        if (!file.exists())  continue;


                        File parentFile = file.getParentFile();
                        if (parentFile == null) continue;
                        String dirPath = parentFile.getAbsolutePath();

                        // Many rows share a directory; the set ensures each directory is listed
                        // once, and it records the directory even when no matching files are
                        // found.
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {

                            File[] files = getFilesFromDir(dirPath);
                            mDirPaths.add(dirPath);
                            ImageFolder imageFolder = new ImageFolder();
                            imageFolder.setDir(dirPath);
                            imageFolder.setFirstImagePath(lastFileModified(files));


                            // listFiles returns null for an unreadable directory, which counts
                            // here as zero, and folders with zero images are not added.
                            int picSize = files == null ? 0 : files.length;
                            imageFolder.setCount(picSize);
                            if (picSize > 0) {
                                folders.add(imageFolder);
                            }
                        }
                    }
                    } finally {
                        cursor.close();
                    }
                }

                // The flat list is rebuilt from each folder's directory listing, which also
                // includes GIF files that the MediaStore query did not ask for.
                for (int i = 0; i < folders.size(); i++) {
                    ImageFolder temp = folders.get(i);
                    List<File> tempList = getArrayListFromDir(temp.getDir()) ;
                    if (tempList!=null&&tempList.size()>0) imgs.addAll(tempList);
                }
                collectionsSort(imgs);

                // Only the scan whose lists are still current sets the flag; a scan superseded by
                // flashInit finishes without marking completion.
                if (folders == mImageFolders) setFinishFlag(true);
            }
        }).start();

    }

    public synchronized  void collectionsSort(List<File> list) {
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {

                // The sort is descending by lastModified, so files modified at times 5 and 9 sort
                // as 9, then 5; equal times compare as 0, and Collections.sort keeps their order.
                if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else if (o1.lastModified() == o2.lastModified()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }


    private File[] getFilesFromDir(String dir) {
        File file = new File(dir);
        return file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Suffix matching is case-sensitive and covers only the spellings listed, so names
                // such as "a.Jpg" or "a.webp" are excluded.
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg") || filename.endsWith(".gif")
                        || filename.endsWith(".JPG") || filename.endsWith(".PNG")
                        || filename.endsWith(".JPEG") || filename.endsWith(".GIF"))
                    return true;
                return false;
            }
        });
    }

    private List<File> getArrayListFromDir(String dir) {


        File file = new File(dir);
        File[] subFile;
        if (file.exists()) {

            subFile = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".jpg") || filename.endsWith(".png")
                            || filename.endsWith(".jpeg") || filename.endsWith(".gif")
                            || filename.endsWith(".JPG") || filename.endsWith(".PNG")
                            || filename.endsWith(".JPEG") || filename.endsWith(".GIF"))
                        return true;
                    return false;
                }
            });
            // Arrays.asList returns a fixed-size view of the array, so adding to or removing from
            // this list throws UnsupportedOperationException.
            return Arrays.asList(subFile);
        } else {
            return null;
        }
    }


    private String lastFileModified(File[] files) {
        if (files == null || files.length == 0) {
            return null;
        }
        File lastModifiedFile = files[0];
        // Starting at Long.MIN_VALUE lets the first file win the first comparison. A later file
        // replaces it only when strictly newer, so ties keep the earliest in array order; times 3,
        // 7, 7 pick the second file.
        long hour = Long.MIN_VALUE;
        for (int i = 0; i < files.length; i++) {
            if (files[i].lastModified() > hour) {
                hour = files[i].lastModified();
                lastModifiedFile = files[i];
            }
        }
        return lastModifiedFile.getAbsolutePath();
    }

}
