/*
 * Robolectric tests that drive the app's camera screens through an AppDriver and then check what
 * each one wrote to the works folder or showed on screen. Each test opens a screen from the menu,
 * the launcher or an explicit intent, and presses views found by id or by their text. Between
 * steps it lets the app run for a set number of milliseconds, and usually checks the class of the
 * activity that driver.run hands back. Results are judged by counting and decoding the JPEG and
 * MP4 files in the folder named by AllConstanceData.VideoPathName, and by reading toasts,
 * visibilities and grid counts.
 */
package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.dordenor.doushang.activity.CameraActivity;
import com.dordenor.doushang.activity.CameraVideoActivity;
import com.dordenor.doushang.activity.FinishedWatermarkActivity;
import com.dordenor.doushang.activity.MainTabActivity;
import com.dordenor.doushang.activity.MenuMainActivity;
import com.dordenor.doushang.activity.PictureDealActivity;
import com.dordenor.doushang.activity.TakePhotoActivity;
import com.dordenor.doushang.camera.view.CameraContainer;
import com.dordenor.doushang.camera.view.CameraView.FlashMode;
import com.dordenor.doushang.ui.view.ImgWaterMarkImageView;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.utils.MyConfig;
import com.syvolin.utils.MyPreferenceUtil;
import com.welvevia.kuaiqu.ui.FinishDealActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The watermark camera, the filter cameras (main screen page and screens) and the picture filter. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    /**
     * JUnit builds a new test-class instance for every test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        // Runs before every test, ahead of any screen the test starts.
        TestSupport.startBackend();
    }

    /** Opens a screen the way MenuMainActivity routes it, by its button id. */
    private Activity fromMenu(String buttonId) throws Exception {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MenuMainActivity.class));
        // Gives the menu time to lay out its views before one is looked up and clicked.
        driver.run(300);
        // performClick answers true only when a click listener ran, so this checks that the button
        // is wired to something.
        assertTrue(driver.view(buttonId).performClick());
        // Callers check the class of the returned activity to see which screen the button routed
        // to.
        return driver.run(500);
    }

    /**
     * Collects the regular files in the works folder whose names end with the suffix, such as
     * ".jpg" or ".mp4".
     */
    private static List<File> works(String suffix) {
        List<File> out = new ArrayList<>();
        File[] files = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName)).listFiles();
        // listFiles gives null when the folder does not exist yet, which is counted here as no
        // works.
        if (files != null) for (File f : files) if (f.isFile() && f.getName().endsWith(suffix)) out.add(f);
        return out;
    }

    /**
     * Counts the entries of the works grid after the thumbnail or works button has been pressed,
     * and fails unless that screen is FinishedWatermarkActivity.
     */
    private int worksShown() throws Exception {
        Activity works = driver.run(500);
        assertTrue(works instanceof FinishedWatermarkActivity);
        return ((GridView) works.findViewById(R.id.finished_grid)).getAdapter().getCount();
    }

    /**
     * Flips one check box, found by its label, in the settings dialog that a long press on the
     * shutter opens.
     */
    private void settings(String box) throws Exception {
        // performLongClick answers true only when a long-click listener handled the press.
        assertTrue(driver.view("btn_shutter_camera").performLongClick());
        driver.run(200);
        assertNotNull(driver.dialog());
        driver.click(box); // a check box's click answers false: it has no click listener, only a checked one
        driver.dialog().dismiss();
    }

    @Test
    public void watermarkCameraSavesTheWatermarkedShotBesideTheOriginal() throws Exception {
        MyConfig.setDefaultWatermarkTex(RuntimeEnvironment.getApplication(), "水印 TEST 123");
        // Checking the "保存原图" box below is what makes one shot produce two JPEG files.
        assertTrue(fromMenu("bottom_camera") instanceof CameraActivity);
        settings("保存原图");
        ImgWaterMarkImageView overlay = ((CameraContainer) driver.view("container")).getWaterMarkImageView();
        assertTrue(driver.view("btn_shutter_camera").performClick());
        driver.run(500);
        // Expects two files: the shot as taken and its watermarked copy.
        List<File> shots = works(".jpg");
        assertEquals(2, shots.size());
        Bitmap a = BitmapFactory.decodeFile(shots.get(0).getPath());
        Bitmap b = BitmapFactory.decodeFile(shots.get(1).getPath());
        assertEquals(a.getWidth(), b.getWidth());
        assertEquals(a.getHeight(), b.getHeight());
        // left and top start at the far edges and right and bottom at zero, so the first differing
        // sample sets all four bounds.
        int differ = 0, total = 0, left = a.getWidth(), right = 0, top = a.getHeight(), bottom = 0;
        // Samples every second pixel in each direction, a quarter of the picture: a 1000×800 shot
        // gives 500×400 = 200,000 samples in total.
        for (int y = 0; y < a.getHeight(); y += 2) {
            for (int x = 0; x < a.getWidth(); x += 2, total++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                // Adds up the absolute differences of the blue, green and red bytes and ignores
                // alpha; channel gaps of 20, 20 and 10 sum to 50 and count as differing, while
                // smaller noise under 48 does not.
                if (Math.abs((p & 0xff) - (q & 0xff)) + Math.abs((p >> 8 & 0xff) - (q >> 8 & 0xff))
                        + Math.abs((p >> 16 & 0xff) - (q >> 16 & 0xff)) > 48) {
                    differ++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Between 21 samples and half of all samples must differ, so the watermark changed a
        // region of the picture and not the whole of it.
        assertTrue("watermark region differs", differ > 20);
        assertTrue("only a region differs", differ < total / 2);
        // The preview shows the shot fitted to the overlay view and the watermark around the view's centre point.
        float fit = Math.min((float) overlay.getWidth() / a.getWidth(), (float) overlay.getHeight() / a.getHeight());
        // Takes off the letterbox margin and divides by the scale to map the view point into the
        // shot: a 1920×1080 shot in a 1080×1920 view has fit 0.5625 and a top margin of 656.25, so
        // view y 960 maps to (960 − 656.25) / 0.5625 = 540.
        float cx = (overlay.getCenterPoint().x - (overlay.getWidth() - a.getWidth() * fit) / 2) / fit;
        float cy = (overlay.getCenterPoint().y - (overlay.getHeight() - a.getHeight() * fit) / 2) / fit;
        // Failure message giving the differing box, the expected centre and the expected width in
        // shot pixels.
        String at = left + "," + top + "-" + right + "," + bottom + " for " + cx + "," + cy + " " + overlay.mViewWidth / fit;
        // The centre of the differing box must lie within a fiftieth of the shot's width of the
        // mapped point, which is 38.4 pixels for a shot 1920 wide.
        assertEquals(at, cx, (left + right) / 2f, a.getWidth() / 50f);
        assertEquals(at, cy, (top + bottom) / 2f, a.getWidth() / 50f);
        // The box must span more than 60% of mViewWidth scaled into the shot, and at most that
        // width plus 4 pixels of slack for the 2-pixel sampling step.
        assertTrue(at, right - left > overlay.mViewWidth / fit * 0.6f && right - left <= overlay.mViewWidth / fit + 4);
        driver.screenshot();
        assertTrue(driver.view("btn_thumbnail").performClick());
        assertEquals(2, worksShown());
    }

    @Test
    public void slowShutterSavesOnlyOnTheSecondPressAndCancelKeepsNothing() throws Exception {
        fromMenu("bottom_camera");
        // Turning the "快速拍照" box off makes the shutter ask before it saves.
        settings("快速拍照");
        driver.view("btn_shutter_camera").performClick();
        driver.run(300);
        // After the first press the shot waits: a cancel button is visible and a "保存" choice is
        // shown.
        assertEquals(View.VISIBLE, driver.view("btn_shutter_cancel").getVisibility());
        assertTrue(driver.texts().contains("保存"));
        driver.view("btn_shutter_cancel").performClick();
        // Cancelling must leave no JPEG behind.
        assertEquals(0, works(".jpg").size());
        driver.view("btn_shutter_camera").performClick();
        driver.run(300);
        assertTrue(driver.click("保存"));
        driver.run(300);
        assertEquals(1, works(".jpg").size());
        // Once the save goes through, the cancel button is hidden again.
        assertEquals(View.INVISIBLE, driver.view("btn_shutter_cancel").getVisibility());
    }

    @Test
    public void flashModeAndCameraSwitchAreRemembered() throws Exception {
        fromMenu("bottom_camera");
        // A fresh start uses flash ON and camera id 0.
        assertEquals(FlashMode.ON, ((CameraContainer) driver.view("container")).getFlashMode());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Two presses of the flash button must land on AUTO, which is checked after the screen has
        // been reopened.
        driver.view("btn_flash_mode").performClick();
        driver.view("btn_flash_mode").performClick();
        driver.view("btn_switch_camera").performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        driver.view("back_paizhao_button").performClick();
        assertTrue(driver.run(300) instanceof MenuMainActivity);
        driver.view("bottom_camera").performClick();
        assertTrue(driver.run(500) instanceof CameraActivity);
        assertEquals(FlashMode.AUTO, ((CameraContainer) driver.view("container")).getFlashMode());
        // Both the flash mode and the camera chosen in the earlier visit are in force after
        // reopening.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aWatermarkFileThatIsGoneStillLetsThePhotoBeSaved() throws Exception {
        // A template watermark whose file path does not exist must not stop the photo from being
        // written.
        MyConfig.setDefaultWatermarkWatermarkType(RuntimeEnvironment.getApplication(), MyConfig.WATERMARK_TYPE_TEMPLATE);
        MyConfig.setDefaultWatermarkPath(RuntimeEnvironment.getApplication(), "/nonexistent/template.png");
        fromMenu("bottom_camera");
        driver.view("btn_shutter_camera").performClick();
        driver.run(500);
        assertEquals(1, works(".jpg").size());
    }

    @Test
    public void filterCameraSwitchesFiltersTakesAPhotoAndRecordsAVideoShownInMyWorks() throws Exception {
        assertTrue(fromMenu("filter_video_button") instanceof CameraVideoActivity);
        ViewGroup filters = (ViewGroup) driver.view("menuLinearLayout");
        // The filter menu holds seven entries, and the first child of the fourth one is clicked to
        // pick a filter.
        assertEquals(7, filters.getChildCount());
        ((ViewGroup) filters.getChildAt(3)).getChildAt(0).performClick();
        // Selecting by the "拍照" text puts the record button into photo mode, and "录像" below
        // switches it to video.
        driver.click("拍照");
        driver.view("camera_recordBtn").performClick();
        driver.run(500);
        assertEquals(1, works(".jpg").size());
        driver.click("录像");
        driver.view("camera_recordBtn").performClick();
        driver.run(1500);
        driver.view("back_record_video").performClick();
        // While recording, the back button refuses to leave and says so in a toast.
        assertEquals("先结束录制才能退出！", ShadowToast.getTextOfLatestToast());
        driver.view("camera_recordBtn").performClick();
        driver.run(500);
        assertEquals("录制成功，结束", ShadowToast.getTextOfLatestToast());
        List<File> videos = works(".mp4");
        assertEquals(1, videos.size());
        // Bytes 4 to 7 of an ISO base media file (MP4) hold the type of its first box, "ftyp",
        // after a 4-byte size.
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(videos.get(0))) {
            assertEquals(8, in.read(head));
        }
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        driver.view("haveVideoBtn").performClick();
        // The works grid lists both the photo and the video.
        assertEquals(2, worksShown());
    }

    @Test
    public void filterCameraShowsTheLastPhotoWhenOpenedAgain() throws Exception {
        fromMenu("filter_video_button");
        driver.click("拍照");
        driver.view("camera_recordBtn").performClick();
        driver.run(500);
        driver.view("back_record_video").performClick();
        driver.run(300);
        driver.view("filter_video_button").performClick();
        driver.run(500);
        // The thumbnail shown on reopening must have the same size as the saved JPEG.
        Bitmap photo = BitmapFactory.decodeFile(works(".jpg").get(0).getPath());
        Bitmap shown = ((BitmapDrawable) ((ImageView) driver.view("have_video_imageview")).getDrawable()).getBitmap();
        assertEquals(photo.getWidth(), shown.getWidth());
        assertEquals(photo.getHeight(), shown.getHeight());
    }

    @Test
    public void mainScreenCameraPageTakesAPhotoAndRecordsAVideo() throws Exception {
        // With the first-use flag set to "false", starting the launcher intent must reach
        // MainTabActivity within the 2500 ms run.
        MyPreferenceUtil.setFirstUse(RuntimeEnvironment.getApplication(), "false");
        driver.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(driver.run(2500) instanceof MainTabActivity);
        driver.view("tab_camera").performClick();
        driver.run(300);
        // The first tab press opens the camera page, and later presses of the same tab take the
        // shot or start and stop recording, as the file counts show.
        driver.click("拍照");
        driver.view("tab_camera").performClick();
        driver.run(500);
        assertEquals(1, works(".jpg").size());
        driver.click("录像");
        driver.view("tab_camera").performClick();
        driver.run(1500);
        driver.view("tab_camera").performClick();
        driver.run(500);
        assertEquals(1, works(".mp4").size());
        assertTrue(works(".mp4").get(0).length() > 0);
    }

    @Test
    public void takePhotoScreenSavesAJpeg() throws Exception {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class));
        driver.run(1200);
        driver.view("filterPicBtn").performClick();
        ((ViewGroup) ((ViewGroup) driver.view("menuLinearLayout")).getChildAt(2)).getChildAt(0).performClick();
        driver.view("takePicBtn").performClick();
        driver.run(500);
        List<File> shots = works(".jpg");
        assertEquals(1, shots.size());
        assertNotNull(BitmapFactory.decodeFile(shots.get(0).getPath()));
        driver.view("havePicBtn").performClick();
        assertTrue(driver.run(300) instanceof FinishDealActivity);
        // The works screen's text reports one work.
        assertTrue(driver.texts().contains("我的作品(1)"));
    }

    /**
     * Opens the picture filter screen and answers its gallery request with the given URI, then
     * returns that screen.
     */
    private Activity pick(Uri picture) throws Exception {
        Activity deal = driver.start(new Intent(RuntimeEnvironment.getApplication(), PictureDealActivity.class));
        driver.run(300);
        driver.view("galleryBtn").performClick();
        // The gallery button must ask for a picture with ACTION_PICK, for a result.
        assertEquals(Intent.ACTION_PICK, shadowOf(deal).getNextStartedActivityForResult().intent.getAction());
        driver.run(100);
        // Returns the picture as the result of that pick request.
        assertTrue(driver.answer(null, picture));
        driver.run(300);
        return deal;
    }

    @Test
    public void pictureFilterSavesAFilteredCopyOfThePickedPicture() throws Exception {
        // A 300×200 single-colour PNG in the cache folder is the picture that gets picked.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(Uri.fromFile(picked));
        ((ViewGroup) ((ViewGroup) driver.view("menuPictureLayout")).getChildAt(4)).getChildAt(0).performClick();
        driver.run(200);
        driver.view("saveSingleFrameBtn").performClick();
        assertTrue(driver.run(500) instanceof FinishDealActivity);
        assertTrue(driver.texts().contains("我的作品(1)"));
        List<File> saved = works(".jpg");
        assertEquals(1, saved.size());
        Bitmap copy = BitmapFactory.decodeFile(saved.get(0).getPath());
        assertEquals(300, copy.getWidth());
        assertEquals(200, copy.getHeight());
        assertTrue(picked.exists());
    }

    @Test
    public void pictureFilterTellsWhenThePickedPictureCannotBeOpened() throws Exception {
        // A file URI that points at nothing must raise an error toast and leave the filter screen
        // open.
        Activity deal = pick(Uri.fromFile(new File("/nonexistent/picture.jpg")));
        assertEquals("Error: 未能打开图片", ShadowToast.getTextOfLatestToast());
        assertFalse(deal.isFinishing());
    }
}
