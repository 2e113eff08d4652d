/*
 * Robolectric tests for the douka, daidaihuo and kuaiqu screens and for the shared module's share,
 * profile and tutorial screens, each opened directly with driver.open rather than through the
 * launcher. setUp starts the backend and marks first use as done. Tests that need a user log in
 * through TestSupport.logIn, drive the screens through AppDriver, and check visible texts, toasts,
 * list sizes and the intents the screens start. NATIVE graphics mode makes Bitmap really encode
 * and decode images, so the crop tests can measure sizes and read pixel colours from the saved
 * files.
 */
package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.dordenor.douka.DoukaUserAddActivity;
import com.dordenor.douka.DoukaUserDetailActivity;
import com.dordenor.douka.DoushangMainActivity;
import com.dordenor.douka.DoushangSourceMainActivity;
import com.dordenor.douka.VideoPlayActivity;
import com.dordenor.doushang.activity.LoginUserActivity;
import com.dordenor.doushang.utils.SharedPreferencesUtils;
import com.ralvotia.daidaihuo.GoodInfoActivity;
import com.ralvotia.daidaihuo.MainDataActivity;
import com.ralvotia.daidaihuo.PersonInfoActivity;
import com.ralvotia.daidaihuo.SearchActivity;
import com.ralvotia.daidaihuo.SortColumnActivity;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.moutianshuiyinwang.UserInfoActivity;
import com.syvolin.utils.MyPreferenceUtil;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.ui.CoverCropActivity;
import com.welvevia.kuaiqu.ui.CropMainActivity;
import com.welvevia.kuaiqu.ui.FinishDealActivity;
import com.welvevia.kuaiqu.ui.SelectOriginalPictruesActivity;
import com.welvevia.kuaiqu.ui.TechActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The other apps' screens (douka, daidaihuo, kuaiqu) and the shared module's own: on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherAppsTest {
    /**
     * A new instance is made per test method, so no driver state is shared between tests.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // Marks first use as done, as MainScreenTest does to suppress the consent dialog, so no
        // test here starts with that dialog showing.
        MyPreferenceUtil.setFirstUse(RuntimeEnvironment.getApplication(), "false");
    }

    /** Clicks the row at pos of the front screen's list with the given id. */
    private Activity clickRow(RecyclerView list, int pos) throws Exception {
        // A RecyclerView has no view holders until it has been measured and laid out, so the list
        // is forced to 1080x1920 first. findViewHolderForAdapterPosition returns null for a row
        // that is not laid out, so pos must fall within that first screenful. After the click, the
        // driver runs for 1500 ms and returns the screen in front.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return driver.run(1500);
    }

    private static int rows(RecyclerView list) {
        // Counts a list with no adapter yet as 0 rows instead of throwing, so a list whose data
        // never arrived fails the count assertion.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void fillDoukaForm(String phone) {
        // Each pair holds a view id name and the text typed into that view. The phone number is a
        // parameter because the tests use the 7-digit "1381234" to get the phone-number rejection
        // status.
        String[][] fields = {{"call_name", "阿明"}, {"city", "广州"}, {"zone", "天河"}, {"skill", "剪辑"}, {"phone", phone},
                {"weixin_number", "aming_wx"}, {"source", "抖音"}, {"want_get", "接单"}};
        for (String[] f : fields) driver.type(f[0], f[1]);
    }

    @Test
    public void doukaApplicationIsSentAndItsStatusComesBack() throws Exception {
        TestSupport.logIn(driver, "douka_u1");
        Activity main = driver.open(DoushangMainActivity.class);
        RecyclerView doukas = main.findViewById(R.id.user_list);
        assertEquals(2, rows(doukas));
        assertTrue(clickRow(doukas, 1) instanceof DoukaUserDetailActivity);
        assertTrue(driver.texts().contains("小林"));
        // Finishing the detail screen and running 300 ms brings the main list back to the front,
        // where add_douka can then be clicked.
        driver.front().finish();
        driver.run(300);

        driver.view("add_douka").performClick();
        assertTrue(driver.run(1500) instanceof DoukaUserAddActivity);
        fillDoukaForm("1381234");
        // With skill emptied, upload shows the failure toast; skill is then filled again so the
        // second submit goes through.
        driver.type("skill", "");
        assertEquals("提交资料失败，请重新提交!", driver.toastAfterClick("upload"));
        driver.type("skill", "剪辑");
        driver.view("upload").performClick();
        driver.run(1500);
        assertTrue(driver.texts().contains("提交成功！正在等待审核..."));
        driver.front().finish();
        driver.run(300);

        // Reopening the add screen shows the status returned for the earlier submission, a
        // rejection because of the 7-digit phone, with that phone filled back into the form.
        driver.open(DoukaUserAddActivity.class);
        assertTrue(driver.texts().contains("审核不通过:手机号码不正确，请填写11位手机号码"));
        assertEquals("1381234", ((EditText) driver.view("phone")).getText().toString());
        // An 11-digit number is resubmitted; reopening the screen must show the pending status
        // again.
        driver.type("phone", "13812345678");
        driver.view("upload").performClick();
        driver.run(1500);
        driver.front().finish();
        driver.run(300);
        driver.open(DoukaUserAddActivity.class);
        assertTrue(driver.texts().contains("提交成功！正在等待审核..."));
    }

    @Test
    public void doukaApplicationKeepsAnAmpersandInItsText() throws Exception {
        TestSupport.logIn(driver, "douka_u3");
        driver.open(DoukaUserAddActivity.class);
        fillDoukaForm("1381234");
        // The value containing '&' must come back exactly as typed when the saved application is
        // loaded into the form again.
        driver.type("skill", "剪辑&配音");
        driver.view("upload").performClick();
        driver.run(1500);
        driver.front().finish();
        driver.run(300);
        driver.open(DoukaUserAddActivity.class);
        assertTrue(driver.texts().contains("审核不通过:手机号码不正确，请填写11位手机号码"));
        assertEquals("剪辑&配音", ((EditText) driver.view("skill")).getText().toString());
    }

    @Test
    public void doukaSourceVideoOpensInThePlayerAndScreensCheckTheirInput() throws Exception {
        Activity sources = driver.open(DoushangSourceMainActivity.class);
        RecyclerView videos = sources.findViewById(R.id.video_list);
        assertEquals(10, rows(videos));
        assertTrue(clickRow(videos, 0) instanceof VideoPlayActivity);
        assertTrue(driver.texts().contains("爆款带货视频 1"));

        // Clears earlier toasts so that each getTextOfLatestToast below reflects only the screen
        // just opened. VideoPlayActivity is opened with no video, and the other two screens are
        // opened without any login in this test.
        ShadowToast.reset();
        driver.open(VideoPlayActivity.class);
        assertEquals("没有可以播放的视频!", ShadowToast.getTextOfLatestToast());
        driver.open(DoushangMainActivity.class);
        assertEquals("请先登录，才能查询数据!", ShadowToast.getTextOfLatestToast());
        driver.open(DoukaUserAddActivity.class);
        assertEquals("请先登录，才能提交数据!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryTabListsStreamersWhosePageOpensAndSearchFindsOne() throws Exception {
        Activity main = driver.open(MainDataActivity.class);
        driver.run(1500);
        // Passing texts() as the failure message shows what was on screen if the check fails.
        assertTrue(driver.texts().toString(), driver.texts().contains("美妆"));
        RecyclerView persons = main.findViewById(R.id.person_list);
        assertEquals(3, rows(persons));
        Activity person = clickRow(persons, 0);
        assertTrue(person instanceof PersonInfoActivity);
        assertTrue(driver.texts().toString(), driver.texts().contains("小美美妆号"));
        RecyclerView personVideos = person.findViewById(R.id.videos_list);
        assertTrue(rows(personVideos) > 0);
        RecyclerView goods = person.findViewById(R.id.goods_list);
        assertTrue(clickRow(goods, 0) instanceof GoodInfoActivity);
        driver.front().finish();
        person.finish();
        driver.run(300);

        // good_layout switches the screen to goods and person_layout switches back to people, each
        // followed by a wait for the data to load.
        main.findViewById(R.id.good_layout).performClick();
        driver.run(2000);
        assertTrue(driver.texts().toString(), driver.texts().contains("热销"));

        main.findViewById(R.id.person_layout).performClick();
        driver.run(1500);
        EditText search = main.findViewById(R.id.mEditText);
        search.setText("阿强");
        // Sends the keyboard's search action, which should open SearchActivity for "阿强".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = driver.run(1500);
        assertTrue(results instanceof SearchActivity);
        RecyclerView found = results.findViewById(R.id.search_list);
        assertEquals(3, rows(found));
        assertTrue(clickRow(found, 0) instanceof PersonInfoActivity);
    }

    @Test
    public void columnMovedOnTheSortScreenComesBackToTheCategoryScreen() throws Exception {
        Activity main = driver.open(MainDataActivity.class);
        driver.run(1500);
        main.findViewById(R.id.sort_img).performClick();
        Activity sort = driver.run(1500);
        assertTrue(sort instanceof SortColumnActivity);
        assertEquals(3, rows((RecyclerView) sort.findViewById(R.id.old_columns)));
        // Tapping "+ 母婴" and then "美妆" has to end with 美妆 gone and 母婴 added at the end of the
        // tabs, as the check below shows.
        assertTrue(driver.click("+ 母婴"));
        driver.run(300);
        assertTrue(driver.click("美妆"));
        driver.view("finish_sort").performClick();
        driver.run(1500);
        TabLayout tabs = main.findViewById(R.id.tab);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) shown.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(Arrays.asList("美食", "服饰", "母婴"), shown);
        main.findViewById(R.id.sort_img).performClick();
        driver.run(1500);
        // Reopening the sort screen must list 母婴 as a current column and offer "+ 美妆", so the
        // change was kept.
        assertTrue(driver.texts().containsAll(Arrays.asList("母婴", "+ 美妆")));
    }

    /** A 200x120 photo outside the app's folders. */
    private static File photo() throws Exception {
        // The photo is written to the cache directory, which is outside the app's save folder, as
        // a solid blue 200x120 JPEG at quality 90. JPEG is lossy, so later pixel checks use the
        // ranges blue above 200 and red below 50 rather than exact values.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bmp = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Picks the photo through the screen's picker popup, as the gallery would hand it back. */
    private void pickPhoto(Activity screen) throws Exception {
        driver.view("select_picture").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The picker popup must open with menu_entries hidden before 相册 is chosen.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.menu_entries).getVisibility());
        assertTrue(driver.click("相册"));
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        driver.run(100);
        File photo = photo();
        // Hands the photo back to the screen's pending request as its result, the way the gallery
        // would.
        assertTrue(driver.answer(photo, Uri.fromFile(photo)));
    }

    /** The crop screen is open: crops with its frame and hands the result back; then the screen saves it. */
    private File cropAndSave() throws Exception {
        // Compares the simple class name because CropImageActivity is not imported; on failure,
        // the message gives the name of the screen that is actually in front.
        assertTrue(driver.front().getClass().getSimpleName(), driver.front().getClass().getSimpleName().equals("CropImageActivity"));
        assertTrue(driver.click("完成"));
        driver.run(1500);
        File dir = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        driver.toastAfterClick("save_pictrue");
        assertTrue(ShadowToast.showedToast("保存成功!"));
        // Exactly one file is expected in the save folder, so the helper relies on nothing else
        // having been saved there during the test.
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        return saved[0];
    }

    @Test
    public void photoIsCroppedAndSaved() throws Exception {
        Activity crop = driver.open(CropMainActivity.class);
        pickPhoto(crop);
        driver.run(1500);
        Bitmap out = BitmapFactory.decodeFile(cropAndSave().getPath());
        // Narrower than 200 px and no taller than 120 px shows that the crop frame actually cut
        // the photo.
        assertTrue(out.getWidth() < 200 && out.getHeight() <= 120);
        // The centre pixel must still be blue, which shows the crop kept the photo's content
        // rather than blank pixels.
        int middle = out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50);
    }

    @Test
    public void photoTakenWithTheCameraIsCroppedAndSaved() throws Exception {
        Activity crop = driver.open(CropMainActivity.class);
        driver.view("select_picture").performClick();
        assertTrue(driver.click("拍照"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(crop).getNextStartedActivityForResult().intent.getAction());
        driver.run(100);
        File photo = photo();
        assertTrue(driver.answer(photo, Uri.fromFile(photo))); // the camera writes its photo through the URI it was handed
        driver.run(1500);
        Bitmap out = BitmapFactory.decodeFile(cropAndSave().getPath());
        int middle = out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50);
    }

    @Test
    public void coverCropCameraWritesThroughAContentUriAndItsPhotoIsCropped() throws Exception {
        Activity cover = driver.open(CoverCropActivity.class);
        driver.view("select_picture").performClick();
        assertTrue(driver.click("拍照"));
        Uri out = shadowOf(cover).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        driver.run(100);
        assertTrue(driver.answer(photo(), out));
        driver.view("crop").performClick();
        driver.run(1500);
        assertTrue(cropAndSave().length() > 0);
    }

    @Test
    public void coverCropHasNoPhotoToSaveWhenTheCameraIsCancelled() throws Exception {
        Activity cover = driver.open(CoverCropActivity.class);
        driver.view("select_picture").performClick();
        assertTrue(driver.click("拍照"));
        Intent camera = shadowOf(cover).getNextStartedActivityForResult().intent;
        shadowOf(cover).receiveResult(camera, Activity.RESULT_CANCELED, null);  // the user backs out of the camera
        assertEquals("没有要保存的照片", driver.toastAfterClick("save_pictrue"));
    }

    @Test
    public void coverCropKeepsTheCroppedPhotoWhenALaterPickIsCancelled() throws Exception {
        Activity cover = driver.open(CoverCropActivity.class);
        pickPhoto(cover);
        // Crops and confirms with 完成 first, so a cropped photo exists before the gallery pick is
        // cancelled.
        driver.view("crop").performClick();
        driver.run(1500);
        assertTrue(driver.click("完成"));
        driver.run(1500);
        driver.view("select_picture").performClick();
        assertTrue(driver.click("相册"));
        Intent pick = shadowOf(cover).getNextStartedActivityForResult().intent;
        shadowOf(cover).receiveResult(pick, Activity.RESULT_CANCELED, null);  // the user backs out of the gallery
        driver.toastAfterClick("save_pictrue");
        assertTrue(ShadowToast.showedToast("保存成功!"));
        File[] saved = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).getWidth() < 200);  // the crop, not the 200 px photo
    }

    @Test
    public void coverCropScreenCropsAndSavesAndEachScreenChecksForAPhoto() throws Exception {
        Activity cover = driver.open(CoverCropActivity.class);
        // With no photo chosen yet, both crop and save must refuse and show their toasts.
        assertEquals("请先选择照片！", driver.toastAfterClick("crop"));
        assertEquals("没有要保存的照片", driver.toastAfterClick("save_pictrue"));
        pickPhoto(cover);
        driver.view("crop").performClick();
        driver.run(1500);
        assertTrue(cropAndSave().length() > 0);

        // Each of the other kuaiqu screens, opened empty, must show its own toast instead of
        // carrying on.
        driver.open(CropMainActivity.class);
        assertEquals("请先选择照片！", driver.toastAfterClick("continue_picture"));
        driver.open(FinishDealActivity.class);
        assertEquals("请先点选作品", driver.toastAfterClick("finished_share"));
        driver.open(SelectOriginalPictruesActivity.class);
        assertEquals("请先选择图片", driver.toastAfterClick("picture_sure"));
    }

    @Test
    public void shareProfileAndTutorialScreensDoTheirJobs() throws Exception {
        driver.open(com.syvolin.share.MainActivity.class);
        // Polls up to 40 times at 500 ms each, about 20 seconds, until button1 appears.
        for (int i = 0; i < 40 && driver.view("button1") == null; i++) driver.run(500);  // the screen shows once the video is in
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "videos/demovideos.mp4");
        assertTrue(video.length() > 1000);
        // In an MP4 file, bytes 4 to 7 hold the type of the first box, "ftyp", so this checks that
        // the copied file is a real MP4 and not an error page or a truncated copy.
        assertEquals("ftyp", new String(Files.readAllBytes(video.toPath()), 4, 4, "US-ASCII"));
        // No sharing app is installed under Robolectric, so button1 must report that it cannot
        // share.
        assertEquals("未安装分享平台，无法分享：水印王分享", driver.toastAfterClick("button1"));

        TestSupport.logIn(driver, "profile_u6");
        // The profile screen is started with "from" set to "syw_login" and must show the logged-in
        // user's name.
        driver.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("from", "syw_login"));
        driver.run(1500);
        assertTrue(driver.texts().contains("profile_u6"));
        assertEquals("退出登录成功!", driver.toastAfterClick("loginout"));
        // Logging out must both show its toast and clear the login state.
        assertTrue(!LoginUserManager.isLogin());

        Activity tech = driver.open(TechActivity.class);
        // The tutorial screen must have loaded an http or https URL into its WebView, read through
        // the WebView's shadow.
        String url = shadowOf((WebView) tech.findViewById(R.id.document_content)).getLastLoadedUrl();
        assertTrue(url, url != null && url.startsWith("http"));
    }
}
