package com.dordenor.doushang;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.dordenor.doushang.activity.CameraActivity;
import com.dordenor.doushang.activity.MenuMainActivity;
import com.dordenor.doushang.data.AllConstanceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void probe() throws Exception {
        Activity a = driver.start(new Intent(RuntimeEnvironment.getApplication(), MenuMainActivity.class));
        driver.run(500);
        System.out.println("menu front " + driver.front() + " texts " + driver.texts());
        View v = driver.view("bottom_camera");
        System.out.println("bottom_camera " + v);
        if (v != null) v.performClick();
        driver.run(1000);
        System.out.println("front " + driver.front());
        driver.screenshot();
        driver.view("btn_shutter_camera").performClick();
        driver.run(1000);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        File dir = new File(AllConstanceData.getNamePath(AllConstanceData.PicturePathName));
        for (File f : dir.listFiles()) System.out.println(f + " " + f.length());
        driver.screenshot();
    }
}
