/*
 * Robolectric tests for the font and settings screens and the services they rely on. They download
 * a font through DownloadService and follow its button through download, in-progress, use and
 * in-use states, then check that the picture screen's watermark font list shows the font in use.
 * Other tests check a broken download against a local socket server, the folder and asset setup
 * that opening settings does, importing a TTF by VIEW intent, the camera-permission rationale and
 * denial dialogs, the static text pages and the default-font choice in SettingActivity. Because
 * singletons outlive a test, setUp resets the font list and the downloader's static service
 * connection, and gives each bound service its own binder.
 */
package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenor.doushang.activity.AboutAgentAppActivity;
import com.dordenor.doushang.activity.AboutAppActivity;
import com.dordenor.doushang.activity.AboutPrivacyActivity;
import com.dordenor.doushang.activity.AboutTableActivity;
import com.dordenor.doushang.activity.FontManagerActivity;
import com.dordenor.doushang.activity.ImgMainActivity;
import com.dordenor.doushang.activity.MainTabActivity;
import com.dordenor.doushang.activity.SettingActivity;
import com.dordenor.doushang.activity.TeachUseActivity;
import com.dordenor.doushang.activity.UserProtocolActivity;
import com.dordenor.doushang.activity.WaterMarkingService;
import com.dordenor.doushang.activity.VipProtocolActivity;
import com.dordenor.doushang.activity.YinQuanActivity;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetFontTTFSingleInstance;
import com.dordenor.doushang.download.DownloadService;
import com.dordenor.doushang.download.DownloaderServiceConnection;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.TTFParser;
import com.syvolin.utils.MyPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Settings and fonts (download, use, import), the permission requests and the static pages. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontsSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        MyPreferenceUtil.setFirstUse(app, "false");
        // Singletons outlive one test: forget the last test's folders and bound service.
        GetFontTTFSingleInstance.instance().init();
        // The static field "Connection" is set to null by reflection, so the next bind happens
        // again against this test's services.
        Field connection = DownloaderServiceConnection.class.getDeclaredField("Connection");
        connection.setAccessible(true);
        connection.set(null, null);
        driver = new AppDriver();
        // AppDriver's setComponentNameAndServiceForBindService sets one binder for every bind (the
        // last service's): bind the services used here to their own binders.
        bindOwn(DownloadService.class);
        bindOwn(WaterMarkingService.class);
    }

    /**
     * create() runs the service's onCreate before onBind, and the binder it returns is registered
     * for that service's own component, so a bind for one service never gets another's binder.
     */
    private void bindOwn(Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls);
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(cls).create().get().onBind(intent));
    }

    private Activity openSettings() throws Exception {
        driver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(driver.run(2000) instanceof MainTabActivity);
        driver.view("tab_me").performClick();
        driver.run(200);
        assertTrue(driver.click("设置"));
        Activity settings = driver.run(300);
        assertTrue(settings instanceof FontManagerActivity);
        return settings;
    }

    private Button fontButton(Activity a, int row) {
        ListView list = a.findViewById(R.id.font_typeface_setting);
        // Rows are found by child index, which matches list positions only while the list is
        // unscrolled.
        return list.getChildAt(row).findViewById(R.id.download_ttf);
    }

    private File bundledFont(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // A TTF shipped as a resource beside the backend class is copied to a file, giving tests a
        // real font to parse and list.
        try (InputStream in = local.backend.BackendServer.class.getResourceAsStream("font.ttf")) {
            Files.write(f.toPath(), in.readAllBytes());
        }
        return f;
    }

    @Test
    public void downloadAFontShowItsProgressUseItAndTheWatermarkSettingsTakeIt() throws Exception {
        Activity settings = openSettings();
        ListView list = settings.findViewById(R.id.font_typeface_setting);
        // The list must have at least 12 rows; row 0 is the font used for the download.
        assertTrue(list.getAdapter().getCount() >= 12);
        assertEquals("毛泽东字体(2.4M)", ((TextView) list.getChildAt(0).findViewById(R.id.font_name)).getText().toString());
        assertEquals("下载", fontButton(settings, 0).getText().toString());

        fontButton(settings, 0).performClick();
        // During the download, the button says it is downloading and is disabled, so a second tap
        // cannot start another.
        assertEquals("下载中", fontButton(settings, 0).getText().toString());
        assertFalse(fontButton(settings, 0).isEnabled());
        driver.run(2000);
        // The service's begin and end broadcasts reach the screen.
        assertTrue(ShadowToast.showedToast("开始下载毛泽东字体.ttf"));
        assertTrue(ShadowToast.showedToast("下载完成毛泽东字体.ttf"));
        File font = new File(AllConstanceData.getNamePath(AllConstanceData.FontOfficialTypeFacePathName), "毛泽东字体.ttf");
        assertTrue(font.length() > 0);
        // The finished file exists with content, and the button then offers to use the font and is
        // enabled again.
        assertEquals("使用", fontButton(settings, 0).getText().toString());
        assertTrue(fontButton(settings, 0).isEnabled());

        fontButton(settings, 0).performClick();
        assertEquals("使用中", fontButton(settings, 0).getText().toString());
        // Using the font stores its absolute path as the default font path.
        assertEquals(font.getAbsolutePath(), MyConfig.getDefautlFontPath(app));

        // The watermark settings of the picture screen list the font and mark it as the one in use.
        File pic = new File(AllConstanceData.getNamePath(AllConstanceData.PicturePathName), "p.jpg");
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picture screen opens on a generated JPEG by a VIEW intent with a file URI.
        Activity img = driver.start(new Intent(app, ImgMainActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(pic)));
        driver.run(300);
        img.findViewById(R.id.img_shuiyin).performClick();
        AlertDialog options = (AlertDialog) driver.dialog();
        // The view is null and the position 0; the first watermark option opens the font dialog.
        options.getListView().performItemClick(null, 0, 0);
        driver.run(300);
        ListView fonts = driver.dialog().findViewById(R.id.word_typeface_listview);
        // The two rows are expected to be index 0 and the downloaded font at index 1.
        assertEquals(2, fonts.getAdapter().getCount());
        View row = fonts.getChildAt(1);
        assertEquals("毛泽东字体(2.4M)", ((TextView) row.findViewById(R.id.font_name)).getText().toString());
        // The font in use is marked by an #fe7c09 background.
        assertEquals(Color.parseColor("#fe7c09"), ((ColorDrawable) row.getBackground()).getColor());

        // Tapping the font in use again stops using it.
        driver.dialog().dismiss();
        driver.run(100);
        img.finish();
        driver.run(300);
        fontButton(settings, 0).performClick();
        assertEquals("使用", fontButton(settings, 0).getText().toString());
        // After the second tap, the stored path is the "/Default" value.
        assertEquals("/Default", MyConfig.getDefautlFontPath(app));
    }

    @Test
    public void aDownloadThatBreaksOffLeavesNoFile() throws Exception {
        File dir = new File(AllConstanceData.getNamePath(AllConstanceData.FontOfficialTypeFacePathName));
        // Port 0 lets the system pick a free port; backlog 1 and the loopback address keep the
        // server to this one local connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread host = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // The header promises 100000 bytes while only a few follow, so the download
                    // sees a body that ends early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nthe first bytes".getBytes());
                    Thread.sleep(500);
                    // Linger on with a zero timeout makes the close in try-with-resources reset
                    // the connection instead of ending it normally.
                    s.setSoLinger(true, 0); // the connection is reset halfway
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            host.start();
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
            // downloadFile is called on the service directly, so no bind or broadcast is involved.
            service.get().downloadFile("http://localhost:" + server.getLocalPort() + "/f.ttf", dir.getPath(), "f.ttf");
            // join waits until the reset is sent, then destroy shuts the service down.
            host.join();
            service.destroy();
            Field pool = DownloadService.class.getDeclaredField("executorService");
            pool.setAccessible(true);
            // awaitTermination returns true only after the pool is shut down and its tasks have
            // ended, so this waits up to 5 seconds for the failed download's task before the file
            // check.
            assertTrue(((ExecutorService) pool.get(service.get())).awaitTermination(5, TimeUnit.SECONDS));
        }
        assertFalse(new File(dir, "f.ttf").exists());
    }

    @Test
    public void openingSettingsMakesTheFoldersAndCopiesTheAssets() throws Exception {
        openSettings();
        assertTrue(new File(AllConstanceData.getNamePath(AllConstanceData.FontOfficialTypeFacePathName)).isDirectory());
        assertTrue(new File(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName)).isDirectory());
        // The app_info asset folder must hold at least one file; the first of them must appear
        // under the external files directory.
        String[] assets = app.getAssets().list("app_info");
        assertTrue(assets.length > 0);
        assertTrue(new File(app.getExternalFilesDir(null), "app_info/" + assets[0]).exists());
        // The settings screen shows the picture folder's path.
        assertTrue(driver.texts().toString().contains(AllConstanceData.getNamePath(AllConstanceData.PicturePathName)));
    }

    @Test
    public void aTtfOpenedWithViewIsImportedOnceAndListedByItsFontName() throws Exception {
        File src = bundledFont(app.getCacheDir(), "mine.ttf");
        // The font's name is read with TTFParser, so the list row can be compared with it.
        String name = new TTFParser().parse(src.getPath());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(src)).setClass(app, FontManagerActivity.class);
        Activity a = driver.start(view);
        // Starting the screen with the file imports it at once and shows the success toast before
        // any looper run.
        assertEquals("字体文件导入成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName), "mine.ttf").isFile());
        driver.run(1700);
        ListView list = a.findViewById(R.id.font_typeface_setting);
        // The imported font is expected as row 12, the thirteenth row after the other fonts.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals(name, ((GetFontTTFSingleInstance.FontInfo) list.getAdapter().getItem(12)).showName);
        // Tapping the imported row tells its path.
        list.performItemClick(null, 12, 12);
        assertEquals(new File(AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName), "mine.ttf").getPath(),
                ShadowToast.getTextOfLatestToast());

        // The same file again: already in the font folder, so nothing is copied.
        ShadowToast.reset();
        a.finish();
        driver.run(100);
        driver.start(view);
        // A null latest toast after reset shows the second start showed no toast, since the file
        // is already in the folder.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeniedPermissionShowsTheRationaleThenAsksAgainOrCloses() throws Exception {
        FontManagerActivity a = (FontManagerActivity) openSettings();
        // The rationale flag is set before the check, so the check takes the branch that shows the
        // explanation dialog first.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With camera not granted the check returns false; request code 7 is passed back in the
        // results below.
        assertFalse(a.haveGetPermissionForCamera(7, true));
        driver.run(100);
        assertTrue(driver.texts().contains("拒绝后部分功能无法使用"));
        assertTrue(driver.click("同意"));
        driver.run(100);
        // Agreeing in the rationale dialog is what sends the actual system permission request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        // Denied while the system still shows rationales: the rationale comes again.
        a.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        driver.run(100);
        assertTrue(driver.texts().contains("拒绝后部分功能无法使用"));
        assertTrue(driver.click("拒绝"));
        driver.run(100);
        // Refusing the second rationale closes the screen.
        assertTrue(a.isFinishing());

        // Denied for good: the user is told, and the screen closes.
        Activity b = driver.start(new Intent(app, FontManagerActivity.class));
        // With no rationale to show, the request goes straight to the system, as the next
        // assertion checks.
        shadowOf(b.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        ((FontManagerActivity) b).haveGetPermissionForCamera(8, true);
        assertEquals(Manifest.permission.CAMERA, shadowOf(b).getLastRequestedPermission().requestedPermissions[0]);
        b.onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        driver.run(100);
        // A permanent denial shows a different dialog, and acknowledging it closes the screen.
        assertTrue(driver.texts().contains("拒绝且不再询问"));
        assertTrue(driver.click("我知道了"));
        driver.run(100);
        assertTrue(b.isFinishing());

        // Granted: nothing to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the check returns true at once.
        assertTrue(((FontManagerActivity) driver.start(new Intent(app, FontManagerActivity.class))).haveGetPermissionForCamera(9, true));
    }

    @Test
    public void staticPagesOpen() throws Exception {
        openSettings();
        // Each row holds a settings label, the page it opens and the start of its body text.
        Object[][] fromSettings = {{"权限说明", AboutTableActivity.class, "本应用申请的权限及用途"},
                {"用户协议", UserProtocolActivity.class, "用户协议"}, {"隐私政策", AboutPrivacyActivity.class, "隐私政策"}};
        for (Object[] p : fromSettings) {
            assertTrue(driver.click((String) p[0]));
            assertEquals(p[1], driver.run(200).getClass());
            // Requiring more than 40 characters makes the page show real body text, not only a
            // title that matches the label.
            assertTrue(driver.texts().stream().anyMatch(t -> t.startsWith((String) p[2]) && t.length() > 40));
            // The page is finished by hand so that the next label is clicked on the settings
            // screen again.
            driver.front().finish();
            assertTrue(driver.run(200) instanceof FontManagerActivity);
        }
        // These pages are opened by intent alone; each must show the given text exactly as one of
        // its texts.
        Object[][] byIntent = {{AboutAgentAppActivity.class, "doushang"}, {AboutAgentAppActivity.class, "official"},
                {VipProtocolActivity.class, "会员服务协议"}, {TeachUseActivity.class, "使用教程"},
                {YinQuanActivity.class, "隐私权限说明"}, {AboutAppActivity.class, "关于我们"},
                {SettingActivity.class, "当前版本：2.4.3"}};
        for (Object[] p : byIntent) {
            driver.start(new Intent(app, (Class<?>) p[0]));
            assertTrue(p[1] + " " + driver.texts(), driver.texts().contains(p[1]));
        }
    }

    @Test
    public void settingActivityPicksTheDefaultWatermarkFont() throws Exception {
        // The font is placed in the user font folder before the screen starts, so it appears in
        // the list built at creation.
        File font = bundledFont(new File(AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName)), "mine.ttf");
        Activity a = driver.start(new Intent(app, SettingActivity.class));
        View root = a.getWindow().getDecorView();
        // Font entries are tagged with their font path; the default entry uses "/Default".
        TextView def = root.findViewWithTag("/Default");
        assertEquals("默认字体", def.getText().toString());
        // The selected entry has an #fe7c09 background; the same colour with alpha 0x33 marks
        // unselected entries.
        assertEquals(Color.parseColor("#fe7c09"), ((ColorDrawable) def.getBackground()).getColor());
        TextView mine = root.findViewWithTag(font.getAbsolutePath());
        assertTrue(mine.getText().toString().endsWith("(k王)"));
        assertTrue(driver.click(mine.getText().toString()));
        assertEquals(font.getAbsolutePath(), MyConfig.getDefautlFontPath(app));
        // The entry is looked up again by tag after the click, not through the earlier reference.
        mine = root.findViewWithTag(font.getAbsolutePath());
        assertEquals(Color.parseColor("#fe7c09"), ((ColorDrawable) mine.getBackground()).getColor());
        assertEquals(Color.parseColor("#33fe7c09"), ((ColorDrawable) ((TextView) root.findViewWithTag("/Default")).getBackground()).getColor());
    }
}
