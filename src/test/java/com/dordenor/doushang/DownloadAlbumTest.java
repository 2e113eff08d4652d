package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dordenor.doushang.activity.AblumActivity;
import com.dordenor.doushang.activity.AboutAppActivity;
import com.dordenor.doushang.activity.BuyVipActivity;
import com.dordenor.doushang.activity.CameraActivity;
import com.dordenor.doushang.activity.CameraVideoActivity;
import com.dordenor.doushang.activity.CropVideoActivity;
import com.dordenor.doushang.activity.DouyinMainActivity;
import com.dordenor.doushang.activity.FinishedWatermarkActivity;
import com.dordenor.doushang.activity.FontManagerActivity;
import com.dordenor.doushang.activity.ImgMainActivity;
import com.dordenor.doushang.activity.LoginUserActivity;
import com.dordenor.doushang.activity.MainRepaintVideoActivity;
import com.dordenor.doushang.activity.MainTabActivity;
import com.dordenor.doushang.activity.MenuMainActivity;
import com.dordenor.doushang.activity.MultiImagePreviewActivity;
import com.dordenor.doushang.activity.PicturesPreviewActivity;
import com.dordenor.doushang.activity.SelectOriginalPicturesActivity;
import com.dordenor.doushang.activity.TestGifMainActivity;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.ImageFloder;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.utils.MyPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Short-video download, the album and its previews, the old home menu, the GIF test screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadAlbumTest {
    /**
     * Share text with a link embedded in other words; the download screen must find the link
     * inside it, and the VIP test reuses it as a link the backend knows.
     */
    private static final String SHARE = "7.43 复制打开抖音，看看【小明的作品】 https://v.douyin.com/e1AbCd/ 复制此链接";
    /**
     * Base name under which the downloaded video is expected in the works folder; the clipboard
     * test builds the video's path from it before the download exists.
     */
    private static final String VIDEO_NAME = "抖商水印_6912345678901234567";
    /**
     * Static because Robolectric, not the test, creates the Media provider, so a static list is
     * the only shared state both can reach; setUp clears and refills it before each test.
     */
    static final List<String> PICTURES = new ArrayList<>();

    /** The device's media store: the pictures made for the run. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort order and returns every generated picture in
         * one "_data" column, so any query the app makes sees the same three paths in creation
         * order.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            for (String f : PICTURES) c.addRow(new Object[]{f});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh driver.
     */
    private final AppDriver driver = new AppDriver();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Stores the first-use flag as the string "false" before any screen starts, so the
        // launches below run as for an existing user.
        MyPreferenceUtil.setFirstUse(app, "false");
        PICTURES.clear();
        // Two pictures go into one Camera folder and one into Shots, giving img0 and img1 in
        // Camera and img2 in Shots; the folder tests expect the counts 2 and 1 from this.
        for (String d : new String[]{"DCIM/Camera", "DCIM/Camera", "Pictures/Shots"}) {
            File dir = new File(Environment.getExternalStorageDirectory(), d);
            dir.mkdirs();
            File f = new File(dir, "img" + PICTURES.size() + ".png");
            Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            // Each picture gets its own colour, 0xFF204080, 0xFF507080 and 0xFF80A080 for sizes 0,
            // 1 and 2, so the three PNG files differ in content.
            b.eraseColor(0xFF204080 + PICTURES.size() * 0x303000);
            try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
            // Last-modified times rise by 1000 ms per picture, making img2 the newest; the album
            // test expects img2 right after the camera cell.
            f.setLastModified(1_700_000_000_000L + PICTURES.size() * 1000L);
            PICTURES.add(f.getPath());
        }
        // The authority "media" is the one MediaStore queries use, so the app's image scans reach
        // the Media provider above.
        Robolectric.setupContentProvider(Media.class, "media");
        // Granting these up front keeps permission dialogs from interrupting the screens under
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_VISUAL_USER_SELECTED", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA");
    }

    /** On the login screen the app opened: agree, register, log in; the screen closes. */
    private void logInOnTheOpenedLoginScreen(String name) throws Exception {
        // The front activity is put into the failure message, so a failed assertion shows which
        // screen was open instead.
        assertTrue(String.valueOf(driver.front()), driver.front() instanceof LoginUserActivity);
        // The agreement is ticked first; registering and logging in follow in that order.
        driver.view("selected_image_button").performClick();
        driver.type("username", name);
        driver.type("password", "secret1");
        driver.toastAfter("注册新用户");
        driver.toastAfter("登录");
        assertTrue(LoginUserManager.isLogin());
    }

    /** The download screen by intent, logged in by the login screen it sends a guest to. */
    private void openDownloadScreenLoggedIn(String name) throws Exception {
        // The screen is started by intent; a guest's first download attempt shows the
        // login-required toast and opens the login screen that the helper below expects.
        driver.start(new Intent(app, DouyinMainActivity.class));
        assertEquals("请先登录，否则无法解析数据！", driver.toastAfter("下载视频"));
        logInOnTheOpenedLoginScreen(name);
        assertTrue(driver.front() instanceof DouyinMainActivity);
    }

    private File worksDir() {
        // Works folder whose name comes from the app's constants; the download tests check it for
        // new or absent files.
        return new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
    }

    private View cell(GridView grid, int position) {
        // getChildAt counts laid-out children rather than adapter positions, so the index matches
        // a grid position only while the grid is unscrolled.
        return grid.getChildAt(position).findViewById(R.id.id_item_image);
    }

    @Test
    public void sharedLinkFromTheClipboardDownloadsIntoMyWorksWithAThumbnail() throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("share", SHARE));
        File video = new File(worksDir(), VIDEO_NAME + ".mp4");
        // Frames at times 0 and 1 are registered for the video's future path with a 32-pixel-wide
        // bitmap; the final width check ties the cell's thumbnail back to these frames.
        for (long t : new long[]{0, 1}) {
            ShadowMediaMetadataRetriever.addFrame(app, Uri.fromFile(video), t, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        }
        driver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(driver.run(2000) instanceof MainTabActivity);
        assertTrue(driver.click("短视频下载"));
        assertTrue(driver.run(300) instanceof DouyinMainActivity);
        assertEquals(SHARE, ((EditText) driver.view("video_search_editor")).getText().toString());
        // a guest is sent to log in first
        assertEquals("请先登录，否则无法解析数据！", driver.toastAfter("下载视频"));
        logInOnTheOpenedLoginScreen("wang");
        // After logging in, the box still holds the share text, so the download below uses it
        // without retyping.
        assertEquals(SHARE, ((EditText) driver.view("video_search_editor")).getText().toString());

        // Resetting toasts here means the success toast below can only come from this download.
        ShadowToast.reset();
        assertTrue(driver.click("下载视频"));
        assertTrue(driver.run(5000) instanceof FinishedWatermarkActivity);
        assertTrue(ShadowToast.showedToast("已下载到我的作品！"));
        assertTrue(video.length() > 1000);
        // No ".part" file is left beside the finished video.
        assertFalse(new File(video.getPath() + ".part").exists());
        // The list of visible texts is the failure message, so a wrong works count shows what was
        // on screen.
        assertTrue(driver.texts().toString(), driver.texts().contains("我的作品(1)"));
        // the cell shows the thumbnail saved beside the video, where my works reads it
        ImageView cell = ((GridView) driver.view("finished_grid")).getChildAt(0).findViewById(R.id.id_share_image);
        assertEquals(32, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void downloadChecksTheLinkAndAfterTheFreeDownloadsTheVip() throws Exception {
        openDownloadScreenLoggedIn("zhao");
        // An empty box is checked first; it must give the copy-a-link toast rather than a
        // download.
        driver.type("video_search_editor", "");
        assertTrue(driver.toastAfter("下载视频").startsWith("请先复制视频平台的分享链接"));
        // a link the platform does not know: its error is told, nothing lands in my works
        driver.type("video_search_editor", "看看 https://v.douyin.com/zz9999/ 复制此链接");
        String toast = driver.toastAfter("下载视频");
        // The backend's error for an unknown link reaches the user, and the test only requires
        // that it contains 404.
        assertTrue(toast, toast.contains("404"));
        assertTrue(driver.front() instanceof DouyinMainActivity);
        driver.toastAfter("下载视频"); // a failed analysis uses up a free download too
        // list() returns null when the works folder does not exist yet, so both null and empty
        // mean nothing was saved.
        String[] works = worksDir().list();
        assertTrue(works == null || works.length == 0);
        // the free downloads are used up: a plain user is sent to buy VIP
        driver.type("video_search_editor", SHARE);
        // After the two failed analyses, even the known share link is refused for a plain user and
        // the VIP purchase screen opens.
        assertEquals("请先开通会员", driver.toastAfter("下载视频"));
        assertTrue(driver.front() instanceof BuyVipActivity);
        works = worksDir().list();
        assertTrue(works == null || works.length == 0);
    }

    @Test
    public void albumFromTheOldMenuShowsThePicturesByFolderSharesAndPreviewsTwo() throws Exception {
        driver.start(new Intent(app, MenuMainActivity.class));
        assertTrue(driver.click("相册"));
        Activity album = driver.run(1500);
        assertTrue(album instanceof AblumActivity);
        GridView grid = album.findViewById(R.id.id_gridView);
        // the camera cell, then each picture once
        assertEquals(4, grid.getAdapter().getCount());
        // The camera cell's item is the pseudo-file "/capture", not a picture on disk.
        assertEquals("/capture", ((File) grid.getAdapter().getItem(0)).getPath());
        assertEquals(new File(PICTURES.get(2)), grid.getAdapter().getItem(1));

        // the camera cell asks the system camera for a photo; the one it takes joins the grid
        cell(grid, 0).performClick();
        // The capture request was started for a result by the album itself, so it is taken from
        // the album's shadow.
        Intent capture = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs under Robolectric, so the test writes a JPEG where the request's output
        // URI points: the temp image folder plus the URI's last path segment.
        File photo = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName), out.getLastPathSegment());
        photo.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(photo)) { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o); }
        // Returning RESULT_OK with the same request intent lets the album pick up the file it
        // asked for.
        shadowOf(album).receiveResult(capture, Activity.RESULT_OK, null);
        driver.run(200);
        assertEquals(5, grid.getAdapter().getCount());
        // The new photo goes at position 1, between the camera cell and the older pictures.
        assertEquals(photo, grid.getAdapter().getItem(1));

        // Two picture cells are selected, so the share button counts 2.
        cell(grid, 2).performClick();
        cell(grid, 4).performClick();
        assertTrue(driver.texts().contains("分享(2)"));
        assertTrue(driver.click("分享(2)"));
        // The share goes out as a chooser; the real send intent is the chooser's EXTRA_INTENT,
        // carrying one stream per selected picture.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        assertTrue(driver.click("预览"));
        Activity preview = driver.run(500);
        assertTrue(preview instanceof PicturesPreviewActivity);
        // The preview counter starts at the first of the two selected pictures.
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_num_of_images)).getText().toString());
        ((ViewPager) preview.findViewById(R.id.viewpager)).setCurrentItem(1);
        driver.run(200);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_num_of_images)).getText().toString());
        assertTrue(driver.click("确定"));
        assertTrue(driver.run(300) instanceof AblumActivity);

        // the folders: all pictures, then each folder with its count; choosing one shows its pictures
        assertTrue(driver.click("所有图片"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView dirs = popup.getContentView().findViewById(R.id.id_list_dir);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
            ImageFloder f = (ImageFloder) dirs.getAdapter().getItem(i);
            names.add(f.getName() + " " + f.getCount());
        }
        assertEquals("所有图片 3", names.get(0)); // the scanned pictures; the camera cell is no picture
        assertTrue(names.toString(), names.contains("Camera 2") && names.contains("Shots 1"));
        // The view argument is null and the id 0; the listener is expected to use only the
        // position.
        dirs.performItemClick(null, names.indexOf("Shots 1"), 0);
        driver.run(200);
        // The grid is looked up again after choosing the folder, and it shows only Shots' one
        // picture.
        grid = album.findViewById(R.id.id_gridView);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(new File(PICTURES.get(2)), grid.getAdapter().getItem(0));
    }

    @Test
    public void pickersMultiPreviewDeletesFromTheLastPageAndReturnsTheRest() throws Exception {
        // The "activity_tag" extra is given as "img_activity" for the picker under test.
        driver.start(new Intent(app, SelectOriginalPicturesActivity.class).putExtra("activity_tag", "img_activity"));
        Activity picker = driver.run(1500);
        GridView grid = picker.findViewById(R.id.id_gridView);
        // Positions 1 to 3 are clicked, selecting three cells; the counter must reach 3.
        for (int i = 1; i <= 3; i++) cell(grid, i).performClick();
        assertTrue(grid.getAdapter().getCount() + " " + driver.texts(), driver.texts().contains("完成(3)"));
        assertTrue(driver.click("预览"));
        Activity preview = driver.run(300);
        assertTrue(preview instanceof MultiImagePreviewActivity);
        TextView counter = preview.findViewById(R.id.tv_num_of_images);
        assertEquals("1/3", counter.getText().toString());
        ((ViewPager) preview.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.run(200);
        assertEquals("3/3", counter.getText().toString());
        assertTrue(driver.click("删除"));
        driver.run(200);
        // Deleting page 3 of 3 leaves two pictures and shows the new last one, 2/2; a second
        // deletion leaves 1/1.
        assertEquals("2/2", counter.getText().toString());
        assertTrue(driver.click("删除"));
        driver.run(200);
        assertEquals("1/1", counter.getText().toString());
        // Confirming returns the one remaining selection to the picker.
        assertTrue(driver.click("确定"));
        assertTrue(driver.run(300) instanceof SelectOriginalPicturesActivity);
        assertTrue(driver.texts().toString(), driver.texts().contains("完成(1)"));
    }

    @Test
    public void pickersFolderListShowsEachFolderOnceAndCountsOnlyThePictures() throws Exception {
        driver.start(new Intent(app, SelectOriginalPicturesActivity.class).putExtra("activity_tag", "img_activity"));
        driver.run(1500);
        driver.view("all_pics_layout").performClick();
        ListView dirs = driver.popup().getContentView().findViewById(R.id.id_list_dir);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
            ImageFloder f = (ImageFloder) dirs.getAdapter().getItem(i);
            names.add(f.getName() + " " + f.getCount());
        }
        assertEquals("所有图片 3", names.get(0));
        // Three rows mean all pictures plus two folders, so Camera's two pictures give it one row
        // only.
        assertEquals(names.toString(), 3, names.size());
        assertTrue(names.toString(), names.contains("Camera 2") && names.contains("Shots 1"));
        // The all-pictures row's cover must be one of the generated pictures, so the camera
        // pseudo-file is not counted or shown there.
        assertTrue(PICTURES.contains(((ImageFloder) dirs.getAdapter().getItem(0)).getFirstImagePath()));
    }

    @Test
    public void oldMenuButtonsOpenTheirScreens() throws Exception {
        Activity menu = driver.start(new Intent(app, MenuMainActivity.class));
        // Each row pairs a button label with the activity class it must start; two labels lead to
        // the same class.
        Object[][] buttons = {{"视频去水印", MainRepaintVideoActivity.class}, {"视频加水印", ImgMainActivity.class},
                {"视频裁剪", CropVideoActivity.class}, {"视频滤镜", CameraVideoActivity.class},
                {"关于", AboutAppActivity.class}, {"相机", CameraActivity.class}, {"道场", MainRepaintVideoActivity.class}};
        for (Object[] b : buttons) {
            assertTrue((String) b[0], driver.click((String) b[0]));
            // Started activities are read from the application shadow in order, one per click, so
            // each click is matched with its own intent.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals((String) b[0], ((Class<?>) b[1]).getName(), next.getComponent().getClassName());
            // Resolving the intent through the package manager shows the target activity is
            // declared in the manifest, not only named.
            assertNotNull((String) b[0], next.resolveActivityInfo(app.getPackageManager(), 0));
        }
        // the user menu's guide entry opens the settings screen
        menu.findViewById(R.id.user_button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // In the user menu popup, the picture entries are hidden.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.picture_entries).getVisibility());
        assertTrue(driver.click("shuoming"));
        assertTrue(driver.run(300) instanceof FontManagerActivity);
        // Opening the guide entry also dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void oldMenuRestoresTheSavedLoginAndAGuestCannotShare() throws Exception {
        driver.start(new Intent(app, MenuMainActivity.class));
        // As a guest, the share button gives a login-required toast.
        assertEquals("您没登录，请先登录才能获取您的昵称和头像，谢谢!", driver.toastAfter("分享"));
        driver.start(new Intent(app, LoginUserActivity.class));
        logInOnTheOpenedLoginScreen("sun");
        // a restart: the app's memory is gone, its saved login stays
        String saved = MyPreferenceUtil.getSYWUserLocal(app);
        SYWUser.Instance().clear(app);
        MyPreferenceUtil.setSYWUserLocal(app, saved);
        assertFalse(LoginUserManager.isLogin());
        // Resetting toasts means the check for a failed system login sees only toasts from the
        // restarted menu.
        ShadowToast.reset();
        driver.start(new Intent(app, MenuMainActivity.class));
        driver.run(500);
        assertTrue(LoginUserManager.isLogin());
        // The menu's start restores the saved user from preferences, so the username matches the
        // one logged in before.
        assertEquals("sun", LoginUserManager.getLogingUser().getUsername());
        assertFalse(ShadowToast.showedToast("系统用户登录失败"));
    }

    @Test
    public void gifTestScreenReencodesTheAssetGif() throws Exception {
        driver.start(new Intent(app, MainTabActivity.class)); // the start makes the app's folders
        driver.start(new Intent(app, TestGifMainActivity.class));
        ShadowToast.reset();
        driver.view("test").performClick();
        driver.run(3000);
        // The GIF test screen is expected to save its output as save.gif in the temp image folder.
        File gif = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName), "save.gif");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Gif已生成"));
        int source, saved;
        // ImageIO runs on the desktop JVM under Robolectric; getNumImages(true) reads the whole
        // stream to count frames.
        try (ImageInputStream in = ImageIO.createImageInputStream(app.getAssets().open("twoman.gif"))) {
            ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
            r.setInput(in);
            source = r.getNumImages(true);
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
            r.setInput(in);
            saved = r.getNumImages(true);
        }
        // More than one source frame makes the equal-count check meaningful for an animated GIF.
        assertTrue(source > 1);
        assertEquals(source, saved);
    }
}
