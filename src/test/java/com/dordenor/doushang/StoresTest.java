package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.doushang.activity.ImgMainActivity;
import com.dordenor.doushang.activity.MainTabActivity;
import com.dordenor.doushang.activity.PintuActivity;
import com.dordenor.doushang.activity.SplashActivity;
import com.dordenor.doushang.activity.StickActivity;
import com.dordenor.doushang.activity.StickDetailActivity;
import com.dordenor.doushang.activity.TemplateActivity;
import com.dordenor.doushang.crop.CropImageActivity;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.download.DownloadService;
import com.dordenor.doushang.download.DownloaderServiceConnection;
import com.dordenor.doushang.template.CustomizeMainActivity;
import com.dordenor.doushang.template.SecondActivity;
import com.dordenor.doushang.template.TemplateStoreActivity;
import com.dordenor.doushang.template.view.TemplateTextView;
import com.dordenor.doushang.ui.view.store.TemplateGridViewContentAdapter;
import com.syvolin.goods.GoodsStaticTemplate;
import com.syvolin.goods.GoodsStick;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.StickManager;
import com.syvolin.manager.TemplateManager;
import com.syvolin.model.SYWUser;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.MyPreferenceUtil;
import com.syvolin.utils.SecurityUtil;

import local.backend.BackendServer;

import net.sourceforge.simcpux.MD5;

import vn.tungdx.mediapicker.MediaItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sticker and template stores and the template editor, from the watermark screen, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoresTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a driver of its own.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // Both managers are reached through Instance and cleared here, so stickers or templates
        // loaded by one test cannot show up in the next.
        StickManager.Instance(RuntimeEnvironment.getApplication()).clearStickManager();
        TemplateManager.Instance(RuntimeEnvironment.getApplication()).clearTemplateManager();
    }

    /** Opens the watermark screen and picks the given entry of its watermark menu. */
    private Activity openFromWatermarkScreen(String entry) throws Exception {
        // The watermark screen is started only when it is not already in front. A test that opened
        // it on a photo keeps that screen, and the photo under it.
        if (!(driver.front() instanceof ImgMainActivity)) {
            driver.start(new Intent(RuntimeEnvironment.getApplication(), ImgMainActivity.class));
            driver.run(300);
        }
        // The watermark button opens the menu as an AlertDialog with a list. The cast fails if the
        // front dialog is anything else.
        driver.view("img_shuiyin").performClick();
        driver.run(100);
        AlertDialog menu = (AlertDialog) driver.dialog();
        List<String> items = new ArrayList<>();
        // The menu's labels are collected as strings so that an entry can be found by its visible
        // text rather than by a fixed position.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) items.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        int pos = items.indexOf(entry);
        // The item is clicked with a null view and its position doubling as the id. The menu is
        // then dismissed by hand so it does not stay over the screen the entry opens.
        menu.getListView().performItemClick(null, pos, pos);
        menu.dismiss();
        // Returns the activity in front after the run, which each caller checks against the store
        // it expects.
        return driver.run(3000);
    }

    /** The grid of the front window that shows the stickers or templates of the class. */
    private GridView grid(int classId) {
        // Only shown grids with a non-empty adapter are collected, so getItem(0) always has an
        // item to read. For example, grid(21) in the sticker store returns the grid whose first
        // GoodsStick has class id 21. A page with no such grid fails the test with the class id in
        // the message.
        List<GridView> found = new ArrayList<>();
        collect(driver.front().getWindow().getDecorView(), found);
        for (GridView g : found) {
            Object o = g.getAdapter().getItem(0);
            if (o instanceof GoodsStick && ((GoodsStick) o).getClassId() == classId) return g;
            if (o instanceof GoodsStaticTemplate && ((GoodsStaticTemplate) o).getClassId() == classId) return g;
        }
        throw new AssertionError("no grid of class " + classId);
    }

    private static void collect(View v, List<GridView> out) {
        // isShown is false when the view or any ancestor is hidden, so grids on pages that are not
        // showing are skipped. This is what lets a class id pick out the page that is on screen.
        if (!v.isShown()) return;
        if (v instanceof GridView && ((GridView) v).getAdapter() != null && ((GridView) v).getAdapter().getCount() > 0) out.add((GridView) v);
        // The walk is depth-first, so callers that take the first collected grid get the first
        // shown grid in view order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void tap(GridView g, int pos) {
        // The item view is built fresh from the adapter rather than taken from the laid-out
        // children. This lets a position beyond the children on screen, such as 7 in the detail
        // grid, be tapped.
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
    }

    /** The colour at the centre of the watermark button's picture: the stand-in draws each sticker as a disc of its own colour. */
    private int watermarkCentre(Activity watermarkScreen) {
        // This assumes the button's drawable is a BitmapDrawable. Integer division picks the
        // centre, so a 100×100 bitmap is sampled at (50, 50).
        Bitmap b = ((BitmapDrawable) ((ImageView) watermarkScreen.findViewById(R.id.img_shuiyin)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void logIn(String name, boolean vip) throws Exception {
        // The password is SecurityUtil.encrypt of the fixed "secret1" and the MD5 digest of the
        // name, so each name gets its own password value.
        String pw = SecurityUtil.encrypt("secret1", MD5.getMessageDigest(name.getBytes()));
        LoginUserManager.registerWebApi(MyConstance.SYSTEMUSER_REGISTER_URL, name, pw, "");
        if (vip) {
            JSONArray users = BackendServer.load("users.json");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (name.equals(u.optString("username"))) u.put("group_id", 9).put("end_time", System.currentTimeMillis() / 1000 + 86400);
            }
            BackendServer.save("users.json", users);
        }
        // The login comes after the save, so the logged-in user carries the changed fields. The
        // assert below checks that isVIP follows the flag asked for.
        LoginUserManager.loginWebApi(MyConstance.SYSTEMUSER_LOGIN_URL, name, pw);
        assertEquals(vip, LoginUserManager.isVIP());
    }

    @Test
    public void stickerPickedInTheStoreComesBackOnThePicture() throws Exception {
        Activity store = openFromWatermarkScreen("贴纸");
        assertTrue(store instanceof StickActivity);
        assertTrue(driver.texts().containsAll(List.of("推荐", "可爱", "VIP专享", "春节", "情人节")));
        // Class 21 shows 6 items in the store here, while the detail screen in the next test lists
        // 8 of the same class.
        GridView spring = grid(21);
        assertEquals(6, spring.getAdapter().getCount());
        tap(spring, 1);
        Activity back = driver.run(3000);
        assertTrue(back instanceof ImgMainActivity);
        assertEquals(0xff43a047, watermarkCentre(back));
    }

    @Test
    public void moreOpensTheWholeClassAndItsPickComesBackThroughTheStore() throws Exception {
        openFromWatermarkScreen("贴纸");
        assertTrue(driver.click("更多"));
        assertTrue(driver.run(2000) instanceof StickDetailActivity);
        GridView all = grid(21);
        assertEquals(8, all.getAdapter().getCount());
        tap(all, 7);
        Activity back = driver.run(3000);
        assertTrue(back instanceof ImgMainActivity);
        assertEquals(0xfffe7c09, watermarkCentre(back));
    }

    @Test
    public void vipOnlyClassesAskALoggedOutUserToLogInAndServeAVip() throws Exception {
        openFromWatermarkScreen("贴纸");
        assertTrue(driver.click("VIP专享"));
        driver.run(2000);
        // The reset comes before the tap, so showedToast only sees toasts that this tap caused.
        ShadowToast.reset();
        tap(grid(51), 0);
        driver.run(1000);
        assertTrue(ShadowToast.showedToast("请先登录"));
        // The store stays in front: the logged-out tap did not hand a sticker back.
        assertTrue(driver.front() instanceof StickActivity);

        // The suffix is a number below 100000, added to the name.
        logIn("vipfan" + System.nanoTime() % 100000, true);
        tap(grid(51), 0);
        assertTrue(driver.run(3000) instanceof ImgMainActivity);
        // Clearing the user logs out, so the template check that follows runs as a logged-out
        // user.
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
        ShadowToast.reset();

        openFromWatermarkScreen("模板");
        assertTrue(driver.click("VIP模板"));
        driver.run(2000);
        // getChildAt(0) needs the grid to be laid out, which the run before it lets happen.
        TextView download = grid(56).getChildAt(0).findViewById(R.id.download_template);
        download.performClick();
        assertTrue(ShadowToast.showedToast("请先登录"));
        // The label still begins with "下载(", so no download was started for the logged-out user.
        assertTrue(download.getText().toString().startsWith("下载("));
    }

    @Test
    public void downloadedTemplateIsEditedAndComesBackAsTheWatermark() throws Exception {
        // A 400×300 grey photo is written to the cache and opened with ACTION_VIEW through its
        // file URI, so the watermark screen has a picture under the watermark.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap grey = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The temporary picture folder is created before the screen starts.
        new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)).mkdirs();
        driver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo), RuntimeEnvironment.getApplication(), ImgMainActivity.class));
        driver.run(500);
        assertTrue(openFromWatermarkScreen("模板") instanceof TemplateActivity);
        assertTrue(driver.click("商务"));
        driver.run(2000);
        GridView business = grid(55);
        TextView download = business.getChildAt(0).findViewById(R.id.download_template);
        assertTrue(download.getText().toString().startsWith("下载("));
        download.performClick();
        // A fresh item view is built from the adapter because it reads the current state, which
        // the laid-out child may not show yet. Right after the click, that state is "下载中0%".
        TextView progress = business.getAdapter().getView(0, null, business).findViewById(R.id.download_template);
        assertEquals("下载中0%", progress.getText().toString());
        driver.run(3000);
        assertTrue(driver.click("编辑"));
        assertTrue(driver.run(1500) instanceof CustomizeMainActivity);
        assertTrue(driver.click("商务模板1")); // the first tap of a loaded view arms it, the next edits
        assertTrue(driver.click("商务模板1"));
        assertTrue(driver.run(500) instanceof SecondActivity);
        driver.type("et", "新年快乐");
        assertTrue(driver.click("完成"));
        assertTrue(driver.run(500) instanceof CustomizeMainActivity);
        assertTrue(driver.texts().contains("新年快乐"));
        driver.view("btnConfirm").performClick();
        Activity back = driver.run(3000);
        assertTrue(back instanceof ImgMainActivity);
        assertNotNull(((ImageView) back.findViewById(R.id.img_shuiyin)).getDrawable());
        // The saved current template is decrypted from disk, and it must hold the text typed in
        // the editor.
        String saved = TemplateManager.aesTempateDecrypt(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName)
                + File.separator + AllConstanceData.CurrentTemplateDefaultName);
        assertTrue(saved.contains("新年快乐"));
        // Saved over the photo: the template's picture (a disc with a white ring) shows, and the photo around it.
        driver.view("btn_save_share").performClick();
        driver.run(3000);
        File[] works = new File(AllConstanceData.getNamePath(AllConstanceData.PicturePathName)).listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, works.length);
        Bitmap out = android.graphics.BitmapFactory.decodeFile(works[0].getPath());
        // Pure white pixels are counted as the template's ring. Separately, pixels with red within
        // 7 of 0xdd (0xd6 to 0xe4) and red equal to blue are counted. The test passes with more
        // than 50 of the first and fewer than 20 of the second.
        int white = 0, board = 0;
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                if (out.getPixel(x, y) == Color.WHITE) white++;
                if (Math.abs(Color.red(out.getPixel(x, y)) - 0xdd) < 8 && Color.red(out.getPixel(x, y)) == Color.blue(out.getPixel(x, y))) board++;
            }
        }
        assertTrue("ring " + white + ", board " + board, white > 50 && board < 20);
    }

    @Test
    public void templateCoverTappedInTheStoreBecomesTheWatermark() throws Exception {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)); // the start makes the app's folders
        assertTrue(openFromWatermarkScreen("模板") instanceof TemplateActivity);
        assertTrue(driver.click("商务"));
        driver.run(2000);
        GridView business = grid(55);
        // The cover is read through the view holder kept in the child's tag. Its centre pixel must
        // match the watermark centre after the tap.
        ImageView coverView = ((TemplateGridViewContentAdapter.KindViewHolder) business.getChildAt(0).getTag()).coverImageView;
        Bitmap cover = ((BitmapDrawable) coverView.getDrawable()).getBitmap();
        business.performItemClick(business.getChildAt(0), 0, 0);
        Activity back = driver.run(1500);
        assertTrue(back instanceof ImgMainActivity);
        assertEquals(cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2), watermarkCentre(back));
    }

    @Test
    public void templateMadeInTheEditorIsSavedListedSharedAndDeleted() throws Exception {
        openFromWatermarkScreen("模板");
        assertTrue(driver.click("我的模板"));
        assertTrue(driver.run(500) instanceof TemplateStoreActivity);
        // The count of saved templates before this test adds one; the delete at the end must bring
        // it back.
        int before = ((GridView) driver.view("listTemplateView")).getAdapter().getCount();
        assertTrue(driver.click("新建"));
        driver.run(500);
        ShadowToast.reset();
        driver.view("btnConfirm").performClick();
        // Confirming with nothing added only shows this toast.
        assertEquals("还没有添加", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.click("添加文字"));
        driver.run(500);
        // Empty text is refused with "请输入文字", and the editor stays open for the next try.
        driver.type("et", "");
        assertTrue(driver.click("完成"));
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        driver.type("et", "店铺招牌");
        assertTrue(driver.click("完成"));
        driver.run(2000);
        driver.view("btnConfirm").performClick();
        ((EditText) findEdit(driver.dialog().getWindow().getDecorView())).setText("我的招牌");
        assertTrue(driver.click("确定"));
        driver.run(2000);
        assertEquals("模板保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.click("返回"));
        assertTrue(driver.run(500) instanceof TemplateStoreActivity);
        GridView saved = (GridView) driver.view("listTemplateView");
        assertEquals(before + 1, saved.getAdapter().getCount());
        assertTrue(driver.texts().contains("我的招牌"));
        // Shared as a picture: the share stand-in gets the saved copy, and the list still draws its own.
        assertTrue(driver.click("分享"));
        ((AlertDialog) driver.dialog()).getListView().performItemClick(null, 0, 0);
        // getNextStartedActivity removes the intent from the queue. The second share below uses
        // peek, which leaves it in place.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Uri picture = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme()); // a file: URI fails on Android 7 and later
        // The picture must decode through the content resolver, not just have a content URI.
        assertNotNull(BitmapFactory.decodeStream(driver.front().getContentResolver().openInputStream(picture)));
        // Shared as the template's file, readable by the app that gets it.
        assertTrue(driver.click("分享"));
        ((AlertDialog) driver.dialog()).getListView().performItemClick(null, 1, 1);
        share = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Uri json = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", json.getScheme());
        // The shared file's bytes must contain the text added in the editor.
        assertTrue(new String(driver.front().getContentResolver().openInputStream(json).readAllBytes()).contains("店铺招牌"));
        driver.screenshot();
        assertTrue(driver.click("删除"));
        driver.run(300);
        assertEquals(before, saved.getAdapter().getCount());
        assertFalse(driver.texts().contains("我的招牌"));
    }

    @Test
    public void closedTemplateStoreLeavesNoDownloadListenerOrBinding() throws Exception {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)); // the start makes the app's folders
        // The number of bindings before the store opens is the baseline that must return once the
        // store has finished.
        int appBindings = bindings();
        Activity store = openFromWatermarkScreen("模板");
        assertTrue(store instanceof TemplateActivity);
        // The open store must have registered at least one download receiver, or the later zero
        // would prove nothing.
        assertTrue(receivers(store) > 0);
        store.finish();
        driver.run(300);
        assertEquals(0, receivers(store));
        assertEquals(appBindings, bindings());
    }

    /** The download receivers that the screen's pages and sections registered on it. */
    private static int receivers(Activity a) {
        int n = 0;
        // Receivers are matched by identity against the activity's base context, and only those
        // whose filter has the download action are counted.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.context == a.getBaseContext() && w.intentFilter.hasAction(DownloadService.DOCIN_ACTION_DOWN)) n++;
        }
        return n;
    }

    /** The bindings of the download service's shared connection. */
    private static int bindings() {
        // Collections.frequency counts how many times the shared connection object appears among
        // the bound connections, comparing with equals.
        return Collections.frequency(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections(),
                DownloaderServiceConnection.instance(RuntimeEnvironment.getApplication()));
    }

    /** The device's media store: one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * The field is static so the provider instance that Robolectric creates reads the path the
         * test set.
         */
        static String photo;
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its URI or selection, returns one row whose DATA column holds that
         * path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {photo});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void collageOfAPickedPhotoIsSavedAmongTheWorks() throws Exception {
        startWithAPhotoInTheGallery();
        assertTrue(driver.click("拼图"));
        assertTrue(driver.run(500) instanceof PintuActivity);
        ShadowToast.reset();
        driver.view("btnConfirm").performClick();
        driver.run(500);
        assertEquals("还没有添加", ShadowToast.getTextOfLatestToast());

        addTheGalleryPhotoToTheCollage();
        assertTrue(driver.click("裁剪"));
        assertTrue(driver.run(500) instanceof CropImageActivity);
        assertTrue(driver.click("完成"));
        Activity photoScreen = driver.run(500);
        assertTrue(driver.click("确定"));
        // the photo screen hands the cropped picture (the middle 80%) on to the collage
        MediaItem picked = shadowOf(photoScreen).getResultIntent().<MediaItem>getParcelableArrayListExtra("extra_media_selected").get(0);
        // The photo is 300 wide, so the middle 80% the crop keeps is 240 wide.
        assertEquals(240, BitmapFactory.decodeFile(picked.getUriOrigin().getPath()).getWidth());
        driver.run(2000);
        assertTrue(driver.front() instanceof PintuActivity);
        driver.view("btnConfirm").performClick();
        driver.run(1500);
        assertTrue(ShadowToast.showedToast("保存成功!"));
        // Exactly one PNG must land in the output folder for watermarked pictures.
        File[] works = new File(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName)).listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, works.length);
    }

    @Test
    public void croppingThePickedPhotoTwiceKeepsThePhoto() throws Exception {
        File photo = startWithAPhotoInTheGallery();
        assertTrue(driver.click("拼图"));
        driver.run(500);
        addTheGalleryPhotoToTheCollage();
        // Cropping twice must leave the source photo file in place.
        for (int i = 0; i < 2; i++) {
            assertTrue(driver.click("裁剪"));
            assertTrue(driver.run(500) instanceof CropImageActivity);
            assertTrue(driver.click("完成"));
            driver.run(500);
        }
        assertTrue(photo.exists());
    }

    /** Puts one photo in the gallery and starts the program past its privacy dialog. */
    private File startWithAPhotoInTheGallery() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A 300×200 photo filled with one colour, so its width after cropping is easy to check.
        b.eraseColor(0xff1e88e5);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.photo = photo.getAbsolutePath();
        // The provider is registered under the MediaStore authority, so the app's media queries
        // reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Setting first use to "false" lets the splash screen go on past its privacy dialog.
        MyPreferenceUtil.setFirstUse(RuntimeEnvironment.getApplication(), "false");
        driver.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        driver.run(2000);
        return photo;
    }

    /** Picks the gallery's photo from the collage's 添加图片 picker. */
    private void addTheGalleryPhotoToTheCollage() throws Exception {
        assertTrue(driver.click("添加图片"));
        driver.run(500);
        List<GridView> photos = new ArrayList<>();
        collect(driver.front().getWindow().getDecorView(), photos);
        // The first shown grid in depth-first order is taken, and position 0 is the gallery's only
        // photo.
        tap(photos.get(0), 0);
        assertTrue(driver.click("完成"));
        driver.run(500);
    }

    private static View findEdit(View v) {
        // The search is depth-first and returns the first EditText it meets, or null when the tree
        // has none.
        if (v instanceof EditText) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View e = findEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
