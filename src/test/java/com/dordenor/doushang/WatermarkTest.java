/*
 * Robolectric tests, with native graphics, cover the image screen's text and picture watermarks,
 * its pickers, and video watermarks that run as background tasks. Test pictures are written as
 * real bitmaps at the paths the media store assigns, so the pickers list them. Video clips are
 * made with the ffmpeg binary. Most tests start from the tab screen, reach ImgMainActivity, choose
 * a watermark from the 水印 menu through choose(), and save. save() then waits for the works screen
 * and returns its files. assertMarked and near judge the results by pixel colour, and
 * startVideoTask records in previewed where the preview placed the clip so the video test can
 * compare it with the rendered frame.
 */
package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dordenor.doushang.activity.FinishedWatermarkActivity;
import com.dordenor.doushang.activity.ImgMainActivity;
import com.dordenor.doushang.activity.MainTabActivity;
import com.dordenor.doushang.activity.SelectOriginalPicturesActivity;
import com.dordenor.doushang.activity.SelectWatermarkPictureActivity;
import com.dordenor.doushang.activity.WaterMarkingTasksActivity;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetImageFolderSingleInstance;
import com.syvolin.utils.MyPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import vn.tungdx.mediapicker.activities.MediaPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Watermarking pictures and videos in ImgMainActivity, its pickers, service and task list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {
    /**
     * Drives activities, clicks, drags and the main looper for every test.
     */
    private final AppDriver driver = new AppDriver();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder for pictures written directly by path rather than through the media store.
     */
    private File photos;
    /**
     * Set by startVideoTask, so it is only valid in tests that call that method first.
     */
    private Rect previewed;

    @Before
    public void setUp() {
        // The backend must be running before any screen that contacts it is opened.
        TestSupport.startBackend();
        // The flag is stored as the string "false", not as a boolean.
        MyPreferenceUtil.setFirstUse(app, "false");
        photos = new File(app.getExternalFilesDir(null), "DCIM");
        photos.mkdirs();
        // Grants the media read permissions the pickers query for, so they can list the pictures
        // and clips.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    @Test
    public void twoPickedPhotosGetATextThenAPictureWatermarkAndShowInMyWorks() throws Exception {
        // Three pictures go into the media store: two gray photos of different sizes and a red
        // 120x60 mark.
        File a = media("a.jpg", 400, 300, Color.GRAY);
        File b = media("b.jpg", 300, 500, Color.GRAY);
        File mark = media("mark.png", 120, 60, Color.RED);
        driver.start(new Intent(app, MainTabActivity.class));
        driver.run(300);
        assertTrue(driver.click("图片加水印"));
        assertTrue(driver.run(500) instanceof ImgMainActivity);

        driver.view("img_xiangce").performClick();
        assertTrue(driver.run(1500) instanceof SelectOriginalPicturesActivity);
        GridView grid = (GridView) driver.view("id_gridView");
        // Four cells means the camera cell plus each of the three stored pictures, listed once.
        assertEquals("camera cell and each picture once", 4, grid.getAdapter().getCount());
        cell(grid, a).findViewById(R.id.id_item_image).performClick();
        cell(grid, b).findViewById(R.id.id_item_image).performClick();
        // The label counts the selected pictures, so two picks show 完成(2).
        assertTrue(driver.click("完成(2)"));
        assertTrue(driver.run(800) instanceof ImgMainActivity);

        Dialog settings = openTextSettings();
        ((EditText) settings.findViewById(R.id.edtInput)).setText("抖商 Watermark");
        settings.findViewById(R.id.sure).performClick();
        driver.run(300);
        // Two photos give two works.
        List<File> works = save(2);
        List<String> sizes = new ArrayList<>();
        for (File out : works) {
            assertMarked(out, Color.GRAY);
            Bitmap bmp = BitmapFactory.decodeFile(out.getPath());
            sizes.add(bmp.getWidth() + "x" + bmp.getHeight());
        }
        // Each work keeps its own photo's size.
        assertTrue(sizes.toString(), sizes.containsAll(List.of("400x300", "300x500")));

        driver.view("finished_back").performClick();
        driver.run(300);
        // The mark is picked from the 水印 menu, while the two photos stay loaded in the screen.
        driver.view("img_shuiyin").performClick();
        choose("图片水印");
        Activity picker = driver.run(500);
        assertTrue(picker instanceof SelectWatermarkPictureActivity);
        GridView marks = (GridView) driver.view("select_gridview");
        View markCell = cell(marks, mark);
        // The position passed is the adapter position, the child's index plus the first visible
        // position.
        marks.performItemClick(markCell, marks.indexOfChild(markCell) + marks.getFirstVisiblePosition(), 0);
        assertTrue(driver.run(500) instanceof ImgMainActivity);
        // The list now holds the two earlier works and two new ones.
        works = save(4);
        int red = 0;
        // Works are newest first, so the first two are the ones with the red picture mark.
        for (File out : works.subList(0, 2)) red += assertMarked(out, Color.GRAY)[1];
        // More than 500 strongly red pixels in the central regions, summed over both works.
        assertTrue("red picture watermark in the new works", red > 500);
    }

    @Test
    public void aPickedGifWatermarkSavesAnAnimatedGif() throws Exception {
        File photo = media("g.jpg", 400, 300, Color.GRAY); // the picker lists a GIF in a folder of photos
        // The store row is made as a 8x8 picture, and the file is then replaced by the app's GIF
        // asset.
        File gif = media("mark.gif", 8, 8, Color.RED);
        try (java.io.InputStream in = app.getAssets().open("twoman.gif")) {
            java.nio.file.Files.copy(in, gif.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        driver.start(new Intent(app, MainTabActivity.class)); // the start makes the app's folders and scans the pictures
        // The picture scan runs on another thread, so this waits up to 50 x 100 ms of real time
        // for its finish flag.
        for (int i = 0; i < 50 && !GetImageFolderSingleInstance.Instance(app).getFinishFlag(); i++) Thread.sleep(100);
        // A view intent with the photo's file URI, aimed directly at the watermark screen.
        driver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo), app, ImgMainActivity.class));
        driver.run(500);
        driver.view("img_shuiyin").performClick();
        choose("图片水印");
        GridView marks = (GridView) driver.run(500).findViewById(R.id.select_gridview);
        View markCell = cell(marks, gif);
        marks.performItemClick(markCell, marks.indexOfChild(markCell) + marks.getFirstVisiblePosition(), 0);
        driver.run(500);
        // One photo gives one work.
        File out = save(1).get(0);
        assertTrue(out.getName().endsWith(".gif"));
        // The frames are counted with the JDK's ImageIO rather than Android.
        try (javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(out)) {
            javax.imageio.ImageReader frames = javax.imageio.ImageIO.getImageReadersByFormatName("gif").next();
            frames.setInput(in);
            // getNumImages(true) reads through the whole file, so every frame is counted; the
            // output must have 8.
            assertEquals(8, frames.getNumImages(true));
        }
    }

    @Test
    public void pictureWatermarkPickerListsThePicturesOnItsFirstOpening() throws Exception {
        File mark = media("mark.png", 120, 60, Color.RED);
        driver.start(new Intent(app, MainTabActivity.class));
        driver.run(300);
        assertTrue(driver.click("图片加水印"));
        driver.run(500);
        driver.view("img_shuiyin").performClick();
        choose("图片水印");
        assertTrue(driver.run(500) instanceof SelectWatermarkPictureActivity);
        // cell() throws when the mark is missing, so this call alone is the check.
        cell((GridView) driver.view("select_gridview"), mark);
    }

    @Test
    public void savingWithNoPhotoOrNoTextIsRefusedWithTheScreensMessage() throws Exception {
        driver.start(new Intent(app, ImgMainActivity.class));
        driver.run(500);
        // Saving with no photo loaded.
        driver.view("btn_save_share").performClick();
        driver.run(300);
        assertEquals("请先点击左下角选择图片", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.front() instanceof ImgMainActivity);
        // The refusal is a toast only, with no dialog.
        assertNull(driver.dialog());

        Dialog settings = openTextSettings();
        ((EditText) settings.findViewById(R.id.edtInput)).setText("");
        settings.findViewById(R.id.sure).performClick();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        // The settings dialog stays open after the refusal.
        assertTrue(settings.isShowing());
    }

    @Test
    public void eachTabOfTheTextSettingsOpensWhenItsMiddleIsTouched() throws Exception {
        driver.start(new Intent(app, ImgMainActivity.class));
        driver.run(500);
        View decor = openTextSettings().getWindow().getDecorView();
        // Each tab is tapped in turn at its centre.
        for (int id : new int[] {R.id.setting_background_color, R.id.SETTING_SHADOW_COLOR, R.id.setting_word_color}) {
            android.widget.TextView tab = decor.findViewById(id);
            int[] at = new int[2];
            // Coordinates are taken in the window, because the drag is sent to the dialog's decor
            // view.
            tab.getLocationInWindow(at);
            float x = at[0] + tab.getWidth() / 2f, y = at[1] + tab.getHeight() / 2f;
            // A drag with the same start and end point acts as a tap.
            driver.drag(decor, x, y, x, y); // a tap at the tab's middle
            driver.run(100);
            // A selected tab's text turns #fe7c09.
            assertEquals(tab.getText() + " selected", Color.parseColor("#fe7c09"), tab.getCurrentTextColor());
        }
    }

    @Test
    public void tappingTheAlphaBarWhereItStandsKeepsTheAlpha() throws Exception {
        driver.start(new Intent(app, ImgMainActivity.class));
        driver.run(500);
        View decor = openTextSettings().getWindow().getDecorView();
        android.widget.SeekBar bar = decor.findViewById(R.id.alpha_seekbar);
        // The alpha bar starts at 100.
        assertEquals(100, bar.getProgress());
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The thumb at progress 100 sits at the right end, inside the right padding, so the tap
        // lands on it without moving it.
        float x = at[0] + bar.getWidth() - bar.getPaddingRight(), y = at[1] + bar.getHeight() / 2f;
        driver.drag(decor, x, y, x, y); // a tap on the thumb at the bar's end
        driver.run(100);
        ((EditText) decor.findViewById(R.id.edtInput)).setText("抖商");
        decor.findViewById(R.id.sure).performClick();
        driver.run(300);

        // Reopening the dialog must show the alpha unchanged.
        assertEquals(100, ((android.widget.SeekBar) openTextSettings().findViewById(R.id.alpha_seekbar)).getProgress());
    }

    @Test
    public void viewedImageWithSpacesAndChineseInItsNameIsWatermarkedAndKept() throws Exception {
        // Written directly by path, with spaces and Chinese characters in the name.
        File photo = picture(new File(photos, "我的 照片 1.jpg"), 400, 300, Color.GRAY);
        driver.start(new Intent(app, MainTabActivity.class)); // on a fresh device: the start makes the app's folders
        // The photo reaches the screen as a file URI in a view intent.
        driver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo), app, ImgMainActivity.class));
        driver.run(500);
        assertMarked(save(1).get(0), Color.GRAY);
        assertTrue(photo.exists());
        // The source photo is not overwritten. The packed ARGB ints are compared as doubles, so
        // the tolerance of 0x0a0a0a applies to the whole number, not per channel.
        assertEquals(Color.GRAY, BitmapFactory.decodeFile(photo.getPath()).getPixel(200, 150), 0x0a0a0a);
    }

    @Test
    public void aGalleryPictureSentByItsContentUriReachesTheWatermarkScreenThroughItsFilterAndIsSaved() throws Exception {
        File photo = media("gallery.jpg", 400, 300, Color.GRAY);
        Uri uri;
        // Looks up the store row by its file path to get its _ID, and builds the content URI from
        // it.
        try (android.database.Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[] {photo.getPath()}, null)) {
            assertTrue(c.moveToFirst());
            uri = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        driver.start(new Intent(app, MainTabActivity.class));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg");
        // resolveActivity picks whichever activity the manifest declares for viewing image/jpeg
        // content, and the intent is then addressed to it.
        driver.start(view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name));
        driver.run(500);
        assertMarked(save(1).get(0), Color.GRAY);
    }

    @Test
    public void videoWatermarkRunsAsATaskThatLeavesTheListWhenDone() throws Exception {
        RecyclerView tasks = startVideoTask();
        // The started job is listed as a single task.
        assertEquals(1, tasks.getAdapter().getItemCount());
        String name = null;
        // The task row shows the output's .mp4 name; the last such text is kept.
        for (String t : driver.texts()) if (t.endsWith(".mp4")) name = t;
        assertTrue(driver.texts().toString(), name != null);
        // Polls up to 600 x 100 ms of looper time for the task to leave the list.
        for (int i = 0; i < 600 && tasks.getAdapter().getItemCount() > 0; i++) driver.run(100);
        assertEquals(0, tasks.getAdapter().getItemCount());
        driver.run(300);
        assertTrue(driver.front() instanceof FinishedWatermarkActivity);
        // The first work in the grid must be the file the task row named.
        File video = ((File) ((GridView) driver.view("finished_grid")).getAdapter().getItem(0));
        assertEquals(name, video.getName());
        File frame = new File(photos, "frame.png");
        // Extracts the frame at 5 s as a PNG.
        sh("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-ss", "5", "-i", video.getPath(), "-frames:v", "1", frame.getPath());
        Bitmap bmp = BitmapFactory.decodeFile(frame.getPath());
        // The rectangle starts inverted, with left at the width and right at 0, so the first
        // non-gray pixel sets all four edges and later pixels only widen it.
        Rect overlay = new Rect(bmp.getWidth(), bmp.getHeight(), 0, 0);
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                if (!near(bmp.getPixel(x, y), Color.GRAY)) overlay.set(Math.min(overlay.left, x), Math.min(overlay.top, y),
                        Math.max(overlay.right, x + 1), Math.max(overlay.bottom, y + 1));
            }
        }
        // The overlay may be up to 4 px off in position and 6 px off in size from where the
        // preview showed it.
        assertTrue("overlay " + overlay + ", preview " + previewed, Math.abs(overlay.left - previewed.left) <= 4
                && Math.abs(overlay.top - previewed.top) <= 4 && Math.abs(overlay.width() - previewed.width()) <= 6
                && Math.abs(overlay.height() - previewed.height()) <= 6);
    }

    @Test
    public void aTaskThatEndsWhileTheListIsInTheBackgroundIsGoneOnReturn() throws Exception {
        RecyclerView tasks = startVideoTask();
        assertEquals(1, tasks.getAdapter().getItemCount());
        // The main tab screen goes in front while the task is still running.
        driver.start(new Intent(app, MainTabActivity.class));
        // Waits up to 600 x 100 ms for the works screen that the task opens when it ends.
        for (int i = 0; i < 600 && !(driver.front() instanceof FinishedWatermarkActivity); i++) driver.run(100);
        driver.front().onBackPressed();
        driver.run(300);
        driver.front().onBackPressed();
        // Two backs return to the task list that was left in the background.
        assertTrue(driver.run(300) instanceof WaterMarkingTasksActivity);
        // The finished task is no longer in the list.
        assertEquals(0, tasks.getAdapter().getItemCount());
    }

    @Test
    public void stoppingTheTaskFromTheListCancelsItAndLeavesNoWork() throws Exception {
        RecyclerView tasks = startVideoTask();
        // Both clicks must find a view labelled 停止.
        assertTrue(driver.click("停止"));
        assertTrue(driver.click("停止"));
        // Polls up to 100 x 100 ms for the cancelled task to leave the list.
        for (int i = 0; i < 100 && tasks.getAdapter().getItemCount() > 0; i++) driver.run(100);
        assertEquals(0, tasks.getAdapter().getItemCount());
        assertEquals("任务已取消", ShadowToast.getTextOfLatestToast());
        driver.run(1000);
        assertTrue(driver.front() instanceof WaterMarkingTasksActivity);
        // No .mp4 is left in the video output folder.
        String[] left = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName)).list((d, n) -> n.endsWith(".mp4"));
        assertEquals(0, left.length);
    }

    /** Picks a 40 s clip in the 水印 menu's video picker over a viewed photo, saves, and opens the task list. */
    private RecyclerView startVideoTask() throws Exception {
        // The photo the clip will be laid over.
        File photo = picture(new File(photos, "v.jpg"), 400, 300, Color.GRAY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        // The row only has a display name, and the store assigns the file path, which is read back
        // below.
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        File clip;
        try (android.database.Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            clip = new File(c.getString(0));
        }
        // The store gives a path but not a folder, so the folder is made before ffmpeg writes
        // there.
        clip.getParentFile().mkdirs();
        // A 40 s 160x120 test pattern with a sine track, cut to the shorter stream.
        sh("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=s=160x120:r=25:d=40", "-f", "lavfi",
                "-i", "sine=d=40", "-shortest", "-pix_fmt", "yuv420p", clip.getPath());
        // What the device's media retriever reads from the clip.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        // The duration is given in milliseconds: 40 s is 40000.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "40000");

        driver.start(new Intent(app, MainTabActivity.class));
        driver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo), app, ImgMainActivity.class));
        driver.run(500);
        driver.view("img_shuiyin").performClick();
        choose("视频水印");
        Activity picker = driver.run(500);
        assertTrue(picker instanceof MediaPickerActivity);
        // The grid is reached by its place in the layout: the second child of the content view's
        // first child.
        GridView clips = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The first clip is picked.
        clips.performItemClick(clips.getChildAt(0), 0, 0);
        assertTrue(driver.run(500) instanceof ImgMainActivity);
        // Where the preview shows the clip over the photo, in the photo's pixels.
        View shown = driver.view("video_watermark"), src = driver.view("imgview_src");
        float[] fit = new float[9];
        ((android.widget.ImageView) src).getImageMatrix().getValues(fit);
        int[] at = new int[2], origin = new int[2];
        shown.getLocationInWindow(at);
        src.getLocationInWindow(origin);
        // Removes the offset between the two views and the image translation, then divides by the
        // scale. For example, a clip shown 110 px right of the image view, with a translation of
        // 10 and a scale of 2, sits at photo x 50.
        float left = (at[0] - origin[0] - fit[2]) / fit[0], top = (at[1] - origin[1] - fit[5]) / fit[4];
        // The right and bottom edges add the clip view's size, scaled the same way.
        previewed = new Rect(Math.round(left), Math.round(top), Math.round(left + shown.getWidth() / fit[0]),
                Math.round(top + shown.getHeight() / fit[4]));
        // Opened again later, the screen shows the remembered clip as before, and saves it.
        driver.front().finish();
        driver.run(300);
        driver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo), app, ImgMainActivity.class));
        driver.run(500);
        // The save starts the video task.
        driver.view("btn_save_share").performClick();
        driver.run(1000);
        // Opening the task list brings up the recycler that the tests watch.
        RecyclerView tasks = (RecyclerView) driver.start(new Intent(app, WaterMarkingTasksActivity.class)).findViewById(R.id.recycler_view);
        // Robolectric lists a bindService intent as a started service, and AppDriver would hand the
        // list's bind intent to onStartCommand, which no device does.
        shadowOf(app).clearStartedServices();
        driver.run(300);
        return tasks;
    }

    // ---- helpers ----

    private static void sh(String... cmd) throws Exception {
        // Stderr is merged into stdout so that a failing command's messages become the assertion
        // message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read fully before waitFor, so a full pipe cannot block the process.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    /** Taps the item of the shown list dialog that has the given text. */
    /** Opens the 水印 menu's 文字水印 settings dialog. */
    private Dialog openTextSettings() throws Exception {
        // The text settings are reached through the 水印 menu, like the other watermark kinds.
        driver.view("img_shuiyin").performClick();
        choose("文字水印");
        driver.run(300);
        return driver.dialog();
    }

    private void choose(String text) {
        // The front dialog must be an AlertDialog with a list, or the cast fails.
        android.widget.ListView list = ((android.app.AlertDialog) driver.dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by their string value.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // The child is found by its index minus the first visible position, while the
                // click is given the adapter position.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** Clicks save on ImgMainActivity and runs until "my works" opens with the given count; returns its files, newest first. */
    private List<File> save(int expected) throws Exception {
        driver.view("btn_save_share").performClick();
        // Polls up to 300 x 100 ms for the works screen.
        for (int i = 0; i < 300 && !(driver.front() instanceof FinishedWatermarkActivity); i++) driver.run(100);
        Activity works = driver.front();
        assertTrue(works instanceof FinishedWatermarkActivity);
        ListAdapter adapter = ((GridView) works.findViewById(R.id.finished_grid)).getAdapter();
        List<File> files = new ArrayList<>();
        // Collects every entry in the grid's adapter, not only the visible cells.
        for (int i = 0; i < adapter.getCount(); i++) files.add((File) adapter.getItem(i));
        // The count must match exactly; the failure message lists the files found.
        assertEquals(files.toString(), expected, files.size());
        return files;
    }

    /** Asserts the picture keeps its background at the corners and has a watermark near its centre; returns {changed, red}. */
    private static int[] assertMarked(File out, int background) {
        Bitmap bmp = BitmapFactory.decodeFile(out.getPath());
        int w = bmp.getWidth(), h = bmp.getHeight(), changed = 0, red = 0;
        // Corners at (2,2) and (w-3,h-3) must keep the background, so the watermark may not cover
        // the whole picture.
        assertTrue(out + " corner", near(bmp.getPixel(2, 2), background) && near(bmp.getPixel(w - 3, h - 3), background));
        // Only the central half in each direction is scanned. For a 400x300 picture that is x
        // 100..299 and y 75..224, 30000 pixels.
        for (int y = h / 4; y < h * 3 / 4; y++) {
            for (int x = w / 4; x < w * 3 / 4; x++) {
                int p = bmp.getPixel(x, y);
                if (!near(p, background)) changed++;
                // A pixel counts as red when red is above 180 and green below 80.
                if (Color.red(p) > 180 && Color.green(p) < 80) red++;
            }
        }
        // Fewer than 201 changed pixels in the centre means no watermark was found.
        assertTrue(out + " has no watermark: " + changed, changed > 200);
        return new int[] {changed, red};
    }

    private static boolean near(int p, int q) {
        // Two colours are near when each of red, green and blue differs by less than 30.
        return Math.abs(Color.red(p) - Color.red(q)) < 30 && Math.abs(Color.green(p) - Color.green(q)) < 30
                && Math.abs(Color.blue(p) - Color.blue(q)) < 30;
    }

    private static File picture(File f, int w, int h, int color) throws Exception {
        // A solid bitmap of the given size and colour.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Names ending in .png are written as PNG, and any other name as JPEG at quality 95.
            bmp.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    private static View cell(GridView grid, File file) {
        // Only visible children are searched, so the file must be on screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child i shows the item at the first visible position plus i.
            Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
            // Items are compared with File.equals, so the path must match exactly.
            if (file.equals(item)) return grid.getChildAt(i);
        }
        throw new AssertionError(file + " not in the grid");
    }

    /** Adds a picture to the device's image store (as the camera or the media scanner would) and writes it at its path. */
    private static File media(String name, int w, int h, int color) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The MIME type follows the extension: png, gif, or jpeg for anything else.
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (name.endsWith(".png") ? "png" : name.endsWith(".gif") ? "gif" : "jpeg"));
        // The row lives under DCIM/Test, so the pickers find it in that folder.
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Test");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (android.database.Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            // The picture is written at the path the store assigned to the row.
            return picture(new File(c.getString(0)), w, h, color);
        }
    }
}
