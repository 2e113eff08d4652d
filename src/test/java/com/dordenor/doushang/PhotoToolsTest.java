/*
 * Drives the photo tool screens under Robolectric with native graphics, so the bitmaps the app
 * saves can be decoded and their pixels checked. photo writes one-colour PNGs into the cache and
 * records each path in the static gallery list. The Gallery provider, registered for
 * MediaStore.AUTHORITY in setUp, returns that list for every query, so the pickers see just the
 * photos each test made. A test reaches its picture by answering the pick request through the
 * AppDriver, by clicking list rows, or by clicking grid cells. It then saves and finds the one new
 * file by comparing folder listings taken before and after. setUp must run before photo because it
 * clears the gallery.
 */
package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordenor.doushang.activity.InpaintActivity;
import com.dordenor.doushang.activity.MainEditPintuActivity;
import com.dordenor.doushang.activity.MainTabActivity;
import com.dordenor.doushang.activity.SelectOriginalPicturesActivity;
import com.dordenor.doushang.crop.CropImageActivity;
import com.dordenor.doushang.data.AllConstanceData;
import com.syvolin.imageedit.activity.MainStylizeTensorActivity;
import com.syvolin.imageedit.activity.MainSwitchActivity;
import com.syvolin.utils.MyPreferenceUtil;
import com.welvevia.kuaiqu.ui.CoverActivity;
import com.welvevia.kuaiqu.ui.CoverCropActivity;
import com.welvevia.kuaiqu.ui.CropMainActivity;
import com.welvevia.kuaiqu.ui.SelectOriginalPictruesActivity;
import com.xinlan.imageeditlibrary.picchooser.SelectPictureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picture repair, drawing over a picture, crop, stitching and styles, from their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolsTest {
    /**
     * Red 20 and blue 200 let the repair check test the channels separately and tell the photo
     * apart from white marks and red drawing.
     */
    private static final int BLUE = Color.rgb(20, 120, 200);
    /**
     * Static because the provider instance is made by Robolectric and can reach the list only
     * through the class. The provider reads it under its lock.
     */
    private static final List<String> gallery = new ArrayList<>();
    private final AppDriver driver = new AppDriver();
    /**
     * pictures is the save folder of the app's own tools, and kuaiquWorks that of the kuaiqu
     * module. setUp resolves each through its module's AllConstanceData.
     */
    private File pictures, kuaiquWorks;

    /** The device's media store: lists the photos made for the run. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The selection, arguments and order are ignored, so every query gets all photos. In the
         * requested columns, _data holds the path, _id the position counted from 1, and any other
         * column null. Example: two photos with projection {"_data", "x"} give rows {path1, null}
         * and {path2, null}.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Without a projection, the cursor has just _id and _data.
            String[] cols = p != null ? p : new String[] {"_id", "_data"};
            MatrixCursor c = new MatrixCursor(cols);
            // The lock is held for the whole read, so a test that holds it blocks queries until it
            // lets go.
            synchronized (gallery) {
                for (int i = 0; i < gallery.size(); i++) {
                    Object[] row = new Object[cols.length];
                    for (int k = 0; k < cols.length; k++) row[k] = cols[k].equals("_data") ? gallery.get(i) : cols[k].equals("_id") ? i + 1 : null;
                    c.addRow(row);
                }
            }
            return c;
        }
        /**
         * The other calls change nothing: getType and insert return null, and delete and update
         * report 0 rows.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // External storage counts as mounted for screens that check it before reading or saving.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyPreferenceUtil.setFirstUse(RuntimeEnvironment.getApplication(), "false");
        // Granted up front, so pickers that check this media permission find it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        // Empties the list left by an earlier test before the provider is registered for this one.
        gallery.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        pictures = new File(AllConstanceData.getNamePath(AllConstanceData.PicturePathName));
        kuaiquWorks = new File(com.welvevia.kuaiqu.data.AllConstanceData.getNamePath(com.welvevia.kuaiqu.data.AllConstanceData.VideoPathName));
    }

    /**
     * Each photo is one colour. Names starting with "mark" also get a white bar at x 150..249, y
     * 95..104, the spot the repair test paints over. The path is added to the gallery without
     * taking its lock.
     */
    private File photo(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        if (name.startsWith("mark")) for (int x = 150; x < 250; x++) for (int y = 95; y < 105; y++) b.setPixel(x, y, Color.WHITE);
        // The folder name holds a space and non-ASCII letters, and it is the folder the picker
        // test later selects by that name.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "相册 photos");
        dir.mkdirs();
        File f = new File(dir, name);
        // PNG is lossless, so the saved pixels keep the exact colour the pixel asserts compare
        // against.
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        gallery.add(f.getAbsolutePath());
        return f;
    }

    /**
     * Lists only plain files. When listFiles returns null, as it does for a folder that does not
     * exist, the result is an empty list.
     */
    private static List<File> files(File dir) {
        File[] f = dir.listFiles(File::isFile);
        return f == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(f));
    }

    /**
     * Requires exactly one new file since the before listing and returns it. The test fails if
     * saving made no file or several.
     */
    private static File added(File dir, List<File> before) {
        List<File> now = files(dir);
        now.removeAll(before);
        assertEquals(1, now.size());
        return now.get(0);
    }

    /**
     * Gives the screen 100 ms to send its pick request, answers it with f and its file Uri, and
     * returns the activity in front 300 ms later.
     */
    private Activity pickFromGallery(File f) throws Exception {
        driver.run(100);
        assertTrue(driver.answer(f, Uri.fromFile(f)));
        return driver.run(300);
    }

    /**
     * Clicks each photo's row at its gallery index, then confirms with "确定". This relies on the
     * list showing the photos in gallery order and on those rows being laid out, since getChildAt
     * reaches only the child views that exist.
     */
    private Activity pickInList(File... photos) throws Exception {
        ListView list = findList(driver.front().getWindow().getDecorView());
        for (File p : photos) {
            int i = gallery.indexOf(p.getAbsolutePath());
            list.performItemClick(list.getChildAt(i), i, i);
        }
        assertTrue(driver.click("确定"));
        return driver.run(300);
    }

    /**
     * Depth-first search from the decor view. Returns the first ListView found, or null if there
     * is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void repairPaintsOverAMarkAndSavesIt() throws Exception {
        File src = photo("mark.png", 400, 200, BLUE);
        // The launcher intent runs the splash first, which leads on to MainTabActivity.
        driver.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(driver.run(2000) instanceof MainTabActivity);
        assertTrue(driver.click("图片去水印"));
        Activity repair = driver.run(300);
        assertTrue(repair instanceof InpaintActivity);
        assertTrue(driver.click("取消"));
        assertTrue(driver.click("选择图片"));
        assertTrue(driver.run(1000) instanceof SelectOriginalPicturesActivity);
        GridView grid = (GridView) driver.view("id_gridView");
        int i = 0;
        while (!src.equals(grid.getAdapter().getItem(i))) i++;
        grid.getChildAt(i).findViewById(R.id.id_item_image).performClick();
        assertTrue(driver.click("完成(1)"));
        // Picking returns to the same repair screen instance rather than a new one.
        assertSame(repair, driver.run(300));

        // the 400x200 photo shows at 320x160 from y 95 in the 320x350 view: the mark is at x 120..200, y 171..179
        View paint = driver.view("paintMat");
        assertEquals(350, paint.getHeight());
        // A stroke along y 175 from x 110 to 210 covers the mark's full shown width of 120..200,
        // with margin on both sides.
        driver.drag(paint, 110, 175, 210, 175);
        assertTrue(driver.click("修复"));
        List<File> before = files(pictures);
        driver.view("save_inpaint").performClick();
        driver.run(1000);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        // Saved at the source width of 400. (200,100) lies in the white bar and must now be
        // bluish, with red below 100 and blue above 150. (200,150) and (10,10) lie outside the
        // stroke and keep the exact BLUE.
        Bitmap out = BitmapFactory.decodeFile(added(pictures, before).getPath());
        assertEquals(400, out.getWidth());
        int repaired = out.getPixel(200, 100);
        assertTrue(Integer.toHexString(repaired), Color.red(repaired) < 100 && Color.blue(repaired) > 150);
        assertEquals(BLUE, out.getPixel(200, 150));
        assertEquals(BLUE, out.getPixel(10, 10));
    }

    @Test
    public void repairAsksForAMarkKeepsItsPictureAndCountsFreeSaves() throws Exception {
        File src = photo("水印 图.png", 300, 300, BLUE);
        // Opens the repair screen directly with a view intent that carries the photo's file Uri.
        Activity repair = driver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(src))
                .setClass(RuntimeEnvironment.getApplication(), InpaintActivity.class));
        driver.run(300);
        assertTrue(driver.click("取消"));
        repair.onWindowFocusChanged(true); // the driver gives no window focus; the screen loads its picture then
        assertTrue(driver.click("修复"));
        // Repairing before anything is drawn only shows a toast.
        assertEquals("请先涂鸦标识需要修复的位置", ShadowToast.getTextOfLatestToast());

        assertTrue(driver.click("选择图片"));
        driver.run(1000);
        assertTrue(driver.click("完成"));    // nothing picked: said so, and the shown picture stays
        assertSame(repair, driver.run(300));
        assertEquals("没有选择图片", ShadowToast.getTextOfLatestToast());
        repair.onWindowFocusChanged(true);

        List<File> before = files(pictures);
        // Three saves in a row add only two files, and afterwards the screen shows "评价". The third
        // save does not write a file.
        for (int n = 1; n <= 3; n++) {
            driver.view("save_inpaint").performClick();
            driver.run(500);
        }
        assertEquals(2, files(pictures).size() - before.size());
        assertTrue(driver.texts().contains("评价"));
    }

    @Test
    public void coverDrawsAShapeOverThePhotoAndSavesIt() throws Exception {
        File src = photo("cover.png", 400, 200, Color.WHITE);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), CoverCropActivity.class));
        assertTrue(driver.click("选择图片"));
        assertTrue(driver.click("相册"));
        pickFromGallery(src);
        assertTrue(driver.click("遮盖"));
        Activity cover = driver.run(300);
        assertTrue(cover instanceof CoverActivity);
        cover.onWindowFocusChanged(true); // the driver gives no window focus; the screen loads its picture then
        View paint = driver.view("cover_paint");
        // A 2:1 photo filling the width is shown width/2 high, and top is the gap above it.
        // Example: a 320x480 view gives (480 - 160) / 2 = 160.
        float top = (paint.getHeight() - paint.getWidth() / 2f) / 2;  // the photo fills the width, centred
        // Shown-to-photo scale is 400/width, so x 0.1..0.9 of the width maps to photo x 40..360,
        // and y = top + 0.45 × width maps to photo y 180: the line checked at (200,180).
        driver.drag(paint, paint.getWidth() * 0.1f, top + paint.getWidth() * 0.45f, paint.getWidth() * 0.9f, top + paint.getWidth() * 0.45f); // the shown pen, red
        assertTrue(driver.click("画笔"));
        assertTrue(driver.click("实心矩形"));
        // At the same scale, 0.125 and 0.375 of the width map to photo y 50 and 150, and x maps to
        // 100..300, so the filled rectangle covers (200,100).
        driver.drag(paint, paint.getWidth() * 0.25f, top + paint.getWidth() * 0.125f, paint.getWidth() * 0.75f, top + paint.getWidth() * 0.375f);
        assertTrue(driver.click("完成"));
        assertTrue(driver.run(1000) instanceof CoverCropActivity);
        List<File> before = files(kuaiquWorks);
        assertTrue(driver.click("保存"));
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // (200,100) is red from the rectangle, (200,180) red from the line, and (20,20) stays
        // untouched white.
        Bitmap out = BitmapFactory.decodeFile(added(kuaiquWorks, before).getPath());
        assertEquals(400, out.getWidth());
        assertEquals(Color.RED, out.getPixel(200, 100));
        assertEquals(Color.RED, out.getPixel(200, 180));
        assertEquals(Color.WHITE, out.getPixel(20, 20));
    }

    @Test
    public void kuaiquPickerListsThePhotosOnItsFirstOpening() throws Exception {
        File src = photo("pick.png", 100, 100, BLUE);
        Activity picker;
        // Holding the lock stalls the provider's query until the screen has started, so the photo
        // list arrives after opening, which is the case under test.
        synchronized (gallery) {  // the media store answers the scan after the screen has opened
            picker = driver.start(new Intent(RuntimeEnvironment.getApplication(), SelectOriginalPictruesActivity.class));
        }
        driver.run(1000);
        GridView grid = picker.findViewById(R.id.id_gridView);
        assertEquals(2, grid.getAdapter().getCount());  // the camera cell and the photo
        assertEquals(src, grid.getAdapter().getItem(1));
    }

    @Test
    public void kuaiquPickerListsTheFoldersAfterTheSplashAndShowsTheChosenOne() throws Exception {
        File src = photo("folder.png", 100, 100, BLUE);
        driver.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(driver.run(2000) instanceof MainTabActivity);  // the splash stores the screen size
        Activity picker = driver.start(new Intent(RuntimeEnvironment.getApplication(), SelectOriginalPictruesActivity.class));
        driver.run(1000);
        // Opens the folder choice before the folder named like the cache folder of photo is
        // picked. If it is missing, the assert message lists all shown texts.
        assertTrue(driver.click("all_pics_layout"));
        driver.run(300);
        assertTrue(driver.texts().toString(), driver.click("相册 photos"));
        driver.run(300);
        GridView grid = picker.findViewById(R.id.id_gridView);
        // Only the one photo in that folder, and no extra cell, unlike the first-opening listing.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(src, grid.getAdapter().getItem(0));
    }

    @Test
    public void cropCutsThePickedPhotoAndSavesIt() throws Exception {
        File src = photo("crop.png", 500, 300, Color.BLUE);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainEditPintuActivity.class));
        assertTrue(driver.click("图片裁剪"));
        assertTrue(driver.run(300) instanceof CropMainActivity);
        assertTrue(driver.click("相册"));
        assertTrue(pickFromGallery(src) instanceof CropImageActivity);
        assertTrue(driver.click("完成"));
        assertTrue(driver.run(300) instanceof CropMainActivity);
        List<File> before = files(kuaiquWorks);
        assertTrue(driver.click("保存"));
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        Bitmap out = BitmapFactory.decodeFile(added(kuaiquWorks, before).getPath());
        // A 500x300 source saved as 400x240 keeps its 5:3 shape at 0.8 of the size.
        assertEquals(400, out.getWidth());
        assertEquals(240, out.getHeight());
    }

    @Test
    public void stitchJoinsTwoPhotosIntoOneLongImage() throws Exception {
        File top = photo("top.png", 100, 50, Color.RED);
        File bottom = photo("bottom.png", 100, 70, Color.GREEN);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainEditPintuActivity.class));
        assertTrue(driver.click("长图拼接"));
        assertTrue(driver.run(300) instanceof MainSwitchActivity);
        assertTrue(driver.click("选择图片"));
        assertTrue(driver.run(300) instanceof SelectPictureActivity);
        assertTrue(pickInList(top, bottom) instanceof MainSwitchActivity);
        assertTrue(driver.click("生成长图"));
        driver.run(1000);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("保存成功!"));
        // The toast text ends with the saved path, taken after the prefix and decoded.
        Bitmap out = BitmapFactory.decodeFile(toast.substring("保存成功!".length()));
        // 100 wide and 50 + 70 = 120 high, so the photos are stacked. (50,20) lies in the red top,
        // and (50,100) in the green bottom, which starts at y 50.
        assertEquals(100, out.getWidth());
        assertEquals(120, out.getHeight());
        assertTrue(Color.red(out.getPixel(50, 20)) > 200 && Color.green(out.getPixel(50, 100)) > 200);
    }

    @Test
    public void styleIsAppliedToThePickedPhotoAndSaved() throws Exception {
        File src = photo("style.png", 200, 100, Color.YELLOW);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainEditPintuActivity.class));
        assertTrue(driver.click("风格化"));
        Activity style = driver.run(300);
        assertTrue(style instanceof MainStylizeTensorActivity);
        driver.view("bottom_stylize_layout").performClick();
        driver.run(300);
        assertTrue(pickInList(src) instanceof MainStylizeTensorActivity);
        RecyclerView styles = (RecyclerView) driver.view("recyclerView");
        // Clicks the style at adapter position 2. findViewHolderForAdapterPosition returns null if
        // that item is not laid out.
        styles.findViewHolderForAdapterPosition(2).itemView.performClick();
        driver.run(1000);
        assertTrue(driver.click("保存"));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("保存成功!"));
        Bitmap out = BitmapFactory.decodeFile(toast.substring("保存成功!".length()));
        // The saved output keeps the 2:1 shape of the 200x100 source.
        assertEquals(out.getWidth(), 2 * out.getHeight());
    }

    @Test
    public void eachToolSaysWhatIsMissing() throws Exception {
        // Each tool is opened with nothing chosen, and each action has to answer with a toast
        // instead of working.
        driver.start(new Intent(RuntimeEnvironment.getApplication(), CoverCropActivity.class));
        assertTrue(driver.click("遮盖"));
        assertEquals("请先选择照片！", ShadowToast.getTextOfLatestToast());

        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainEditPintuActivity.class));
        assertTrue(driver.click("图片裁剪"));
        driver.run(300);
        assertTrue(driver.click("继续裁剪"));
        assertEquals("请先选择照片！", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.click("保存"));
        assertEquals("没有要保存的照片", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.click("返回"));
        assertTrue(driver.run(300) instanceof MainEditPintuActivity);

        assertTrue(driver.click("长图拼接"));
        driver.run(300);
        assertTrue(driver.click("生成长图"));
        driver.run(500);
        // The stitch screen's message only has to contain "没有图片", so extra wording around it still
        // passes.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("没有图片"));
        assertTrue(driver.click("选择图片"));
        driver.run(300);
        // Confirming the list picker with no row clicked gives its own toast.
        assertTrue(driver.click("确定"));
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // The first finish closes the list picker and the second closes the stitch screen, leaving
        // MainEditPintuActivity in front.
        driver.front().finish();
        driver.run(300);
        driver.front().finish();
        assertTrue(driver.run(300) instanceof MainEditPintuActivity);

        assertTrue(driver.click("风格化"));
        driver.run(300);
        assertTrue(driver.click("保存"));
        // Saving in the style screen before any style is chosen only shows a toast.
        assertEquals("请先选择一种风格", ShadowToast.getTextOfLatestToast());
    }
}
