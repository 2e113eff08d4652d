package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.doushang.activity.ImgMainActivity;
import com.dordenor.doushang.activity.StickActivity;
import com.dordenor.doushang.activity.StickDetailActivity;
import com.dordenor.doushang.activity.TemplateActivity;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.template.CustomizeMainActivity;
import com.dordenor.doushang.template.SecondActivity;
import com.dordenor.doushang.template.TemplateStoreActivity;
import com.dordenor.doushang.template.view.TemplateTextView;
import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.StickManager;
import com.syvolin.manager.TemplateManager;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.SecurityUtil;

import local.backend.BackendServer;

import net.sourceforge.simcpux.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Sticker and template stores and the template editor, from the watermark screen, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoresTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        StickManager.Instance(RuntimeEnvironment.getApplication()).clearStickManager();
        TemplateManager.Instance(RuntimeEnvironment.getApplication()).clearTemplateManager();
    }

    /** Opens the watermark screen and picks the given entry of its watermark menu. */
    private Activity openFromWatermarkScreen(String entry) throws Exception {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), ImgMainActivity.class));
        driver.run(300);
        driver.view("img_shuiyin").performClick();
        driver.run(100);
        AlertDialog menu = (AlertDialog) driver.dialog();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) items.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        int pos = items.indexOf(entry);
        menu.getListView().performItemClick(null, pos, pos);
        menu.dismiss();
        return driver.run(3000);
    }

    /** The shown grids of the front window that have items. */
    private List<GridView> grids() {
        List<GridView> out = new ArrayList<>();
        collect(driver.front().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<GridView> out) {
        if (!v.isShown()) return;
        if (v instanceof GridView && ((GridView) v).getAdapter() != null && ((GridView) v).getAdapter().getCount() > 0) out.add((GridView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void tap(GridView g, int pos) {
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
    }

    /** The colour at the centre of the watermark button's picture: the stand-in draws each sticker as a disc of its own colour. */
    private int watermarkCentre(Activity watermarkScreen) {
        Bitmap b = ((BitmapDrawable) ((ImageView) watermarkScreen.findViewById(R.id.img_shuiyin)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void logIn(String name, boolean vip) throws Exception {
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
        LoginUserManager.loginWebApi(MyConstance.SYSTEMUSER_LOGIN_URL, name, pw);
        assertEquals(vip, LoginUserManager.isVIP());
    }

    @Test
    public void stickerPickedInTheStoreComesBackOnThePicture() throws Exception {
        Activity store = openFromWatermarkScreen("贴纸");
        assertTrue(store instanceof StickActivity);
        assertTrue(driver.texts().containsAll(List.of("推荐", "可爱", "VIP专享", "春节", "情人节")));
        GridView spring = grids().get(0);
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
        GridView all = grids().get(0);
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
        ShadowToast.reset();
        tap(grids().get(0), 0);
        driver.run(1000);
        assertTrue(ShadowToast.showedToast("请先登录"));
        assertTrue(driver.front() instanceof StickActivity);

        logIn("vipfan", true);
        tap(grids().get(0), 0);
        assertTrue(driver.run(3000) instanceof ImgMainActivity);
    }
}
