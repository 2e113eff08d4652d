/*
 * Robolectric tests that start the app from its launcher intent and follow it through the
 * first-start consent dialog into MainTabActivity and its 我的作品 tile. Each test calls
 * TestSupport.startBackend first. Tests that skip the dialog set MyPreferenceUtil values before
 * launch(), because the dialog is expected only when first use is not "false". AppDriver then
 * presses buttons by their visible text and reports which screen is in front after running for a
 * given number of milliseconds.
 */
package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.dordenor.doushang.activity.FinishedWatermarkActivity;
import com.dordenor.doushang.activity.MainTabActivity;
import com.dordenor.doushang.activity.SplashActivity;
import com.dordenor.doushang.data.AllConstanceData;
import com.syvolin.utils.MyPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The start: launcher, consent, main screen and its tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainScreenTest {
    /**
     * JUnit makes a new test instance for every test method, so each test gets its own driver and
     * no driver state carries over between tests.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /**
     * Builds the same launch intent that the home screen would use, taken from the package
     * manager, then runs for 300 ms; the tests expect SplashActivity to be in front at that point.
     */
    private Activity launch() throws Exception {
        driver.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        return driver.run(300);
    }

    @Test
    public void firstStartAsksConsentThenOpensTheMainScreen() throws Exception {
        assertTrue(launch() instanceof SplashActivity);
        assertNotNull(driver.dialog());
        assertTrue(driver.click("同意"));
        // 2000 ms gives the splash screen time to move on to MainTabActivity after consent is
        // given.
        assertTrue(driver.run(2000) instanceof MainTabActivity);
        assertTrue(driver.texts().contains("视频加水印"));
        assertTrue(driver.click("我的"));
        driver.run(300);
        assertTrue(driver.texts().contains("购买会员"));
    }

    @Test
    public void refusingConsentClosesTheApp() throws Exception {
        launch();
        assertTrue(driver.click("暂不使用"));
        // After the refusal, run returns null, which the test takes to mean that no screen is left
        // open.
        assertNull(driver.run(500));
    }

    @Test
    public void laterStartsSkipTheConsent() throws Exception {
        // This flag is the only difference from the first test, and it is what makes dialog() come
        // back null.
        MyPreferenceUtil.setFirstUse(RuntimeEnvironment.getApplication(), "false");
        launch();
        assertNull(driver.dialog());
        assertTrue(driver.run(2000) instanceof MainTabActivity);
    }

    @Test
    public void aBrokenSavedWeChatLoginStillOpensTheMainScreen() throws Exception {
        MyPreferenceUtil.setFirstUse(RuntimeEnvironment.getApplication(), "false");
        // An empty JSON object is saved as the WeChat login; the test only requires that startup
        // still reaches the main tab.
        MyPreferenceUtil.setWeixinUserLocal(RuntimeEnvironment.getApplication(), "{}");
        launch();
        assertTrue(driver.run(2000) instanceof MainTabActivity);
    }

    @Test
    public void myWorksTileListsTheSavedWorks() throws Exception {
        Activity works = openMyWorksWith("a.jpg", "a");
        assertTrue(works instanceof FinishedWatermarkActivity);
        assertEquals(1, ((GridView) works.findViewById(R.id.finished_grid)).getAdapter().getCount());
    }

    @Test
    public void myWorksSharesAPhotoAndAVideoTogetherAsFilesOfAnyType() throws Exception {
        GridView grid = openMyWorksWith("a.jpg", "b.mp4").findViewById(R.id.finished_grid);
        // Taps the share icon on both grid children so both works are selected before
        // finished_share is pressed.
        for (int i = 0; i < 2; i++) grid.getChildAt(i).findViewById(R.id.id_share_image).performClick();
        driver.view("finished_share").performClick();
        // The share is started as a chooser; the actual send intent is inside it as EXTRA_INTENT,
        // carrying one stream URI per selected file.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("*/*", share.getType());
    }

    /** Starts the program with these files among the saved works and opens 我的作品. */
    private Activity openMyWorksWith(String... names) throws Exception {
        MyPreferenceUtil.setFirstUse(RuntimeEnvironment.getApplication(), "false");
        launch();
        driver.run(2000);
        // The files are written after the main screen is up and before the tile is tapped, so the
        // works screen finds them when it opens.
        File dir = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        dir.mkdirs();
        // The files are empty; only their names and extensions matter here.
        for (String name : names) new FileOutputStream(new File(dir, name)).close();
        assertTrue(driver.click("我的作品"));
        return driver.run(500);
    }
}
