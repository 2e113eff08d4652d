/*
 * Robolectric tests that drive the logo-removal, video-crop and audio-cut screens end to end
 * through AppDriver. Real media is generated with the ffmpeg binary, and matching metadata is
 * registered with Robolectric's media shadows. Each test feeds a file to a screen, draws boxes or
 * drags range thumbs, and presses the screen's button. It then checks the toast, the next
 * activity, the file saved in the app's video folder and the trial save counters. setUp snapshots
 * that folder into before, so output() can find the one file a job added and refusal tests can
 * assert that nothing was added.
 */
package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dordenor.doushang.activity.CropAudioActivity;
import com.dordenor.doushang.activity.CropVideoActivity;
import com.dordenor.doushang.activity.FinishedWatermarkActivity;
import com.dordenor.doushang.activity.MainRepaintVideoActivity;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.activity.LoginUserActivity;
import com.dordenor.doushang.utils.SharedPreferencesUtils;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.welvevia.kuaiqu.ui.FinishDealActivity;
import com.welvevia.kuaiqu.utils.KuaiquConfig;

import local.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/** Remove a video's logo, crop a video (box and time), cut audio; their checks and trial gates. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoToolsTest {
    /**
     * A fresh temporary directory per test holds the generated clips and songs; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Drives activities, clicks, drags and the main looper for every test; the helpers below all
     * act on whatever screen it has in front.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * File names already in the video output folder before the test ran, compared against later
     * listings to spot new output.
     */
    private Set<String> before;

    @Before
    public void setUp() {
        // The backend must be running before any screen that logs in or checks membership is
        // opened.
        TestSupport.startBackend();
        // Clears toasts left over from earlier tests so getTextOfLatestToast only sees this test's
        // messages.
        ShadowToast.reset();
        // Taken before any screen runs, so files saved by this test never count as already
        // present.
        before = outputs();
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static byte[] exec(String... cmd) throws Exception {
        // Stderr is discarded so only stdout is collected, which logoGray relies on when it reads
        // raw pixels.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            // Stdout is drained fully before waitFor, since a process whose output pipe fills up
            // would block and waitFor would never return.
            in.transferTo(out);
        }
        // A non-zero exit fails the test with the whole command line as the message.
        assertEquals(Arrays.toString(cmd), 0, p.waitFor());
        return out.toByteArray();
    }

    /** A 320x240 blue video with a white "logo" box at (40,40) 80x60, registered with the media shadows. */
    private File video(int seconds) throws Exception {
        // The background string is prefixed directly onto the size options, so it must end in ':'
        // or '='.
        return video(seconds, "color=c=blue:");
    }

    private File video(int seconds, String background) throws Exception {
        return video("clip.mp4", seconds, background);
    }

    /**
     * With "color=c=blue:" and 2 seconds, the lavfi source becomes
     * "color=c=blue:s=320x240:r=25:d=2"; with "testsrc=" and 60 it becomes
     * "testsrc=s=320x240:r=25:d=60".
     */
    private File video(String name, int seconds, String background) throws Exception {
        File f = new File(tmp.getRoot(), name);
        exec("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", background + "s=320x240:r=25:d=" + seconds,
                "-preset", "ultrafast",
                "-vf", "drawbox=x=40:y=40:w=80:h=60:color=white:t=fill", "-pix_fmt", "yuv420p", "-c:v", "libx264",
                f.getPath());
        String p = f.getPath();
        // Robolectric cannot read the real file's headers, so the screen's metadata queries are
        // answered from these values, keyed by the exact path string.
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // The duration is given in milliseconds, so 2 seconds is registered as "2000".
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_BITRATE, "400000");
        return f;
    }

    /** Mean gray level of the first frame's 40x30 patch at (60,55), inside the logo. */
    private static double logoGray(File f) throws Exception {
        // The patch spans x 60..99 and y 55..84, well inside the white box at x 40..119 and y
        // 40..99, so it reads the logo and not its edges; one gray frame gives 40*30 = 1200 bytes.
        byte[] px = exec("/usr/bin/ffmpeg", "-v", "error", "-i", f.getPath(), "-frames:v", "1",
                "-vf", "crop=40:30:60:55,format=gray", "-f", "rawvideo", "-");
        double sum = 0;
        // Java bytes are signed, so the mask turns a white pixel's byte -1 back into 255.
        for (byte b : px) sum += b & 0xff;
        return sum / px.length;
    }

    /**
     * Lists the app's video output folder by name only.
     */
    private static Set<String> outputs() {
        String[] names = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName)).list();
        // A folder that does not exist yet lists as null and is treated as empty.
        return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
    }

    /** The one new file the job saved with the given extension. */
    private File output(String ext) {
        // Only names missing from the setUp snapshot and ending in the extension count.
        File found = null;
        for (String n : outputs()) {
            if (!before.contains(n) && n.endsWith(ext)) {
                // A second match fails at once, so a job that wrote two files cannot pass.
                assertTrue("one output only", found == null);
                found = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName), n);
            }
        }
        assertNotNull("no new " + ext, found);
        return found;
    }

    /** Picks the file in the picker that the screen opened, and lets the screen's player prepare it. */
    private Activity pick(File video, int seconds) throws Exception {
        // The screen under test must already have opened the media picker; this fails otherwise.
        Activity picker = driver.front();
        assertTrue(picker instanceof MediaPickerActivity);
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem(MediaItem.VIDEO, Uri.fromFile(video)));
        // The result carries a single video item, in the same extra the picker itself returns.
        picker.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_MEDIA_SELECTED, items));
        picker.finish();
        // Finishing the picker delivers the result to the screen, which becomes the front
        // activity.
        Activity screen = driver.run(500);
        // Robolectric's VideoView plays nothing: report the prepared video as the player would
        VideoView vv = screen.findViewById(R.id.vv);
        // The duration is set before onPrepared fires, so the screen reads the clip length the
        // test generated.
        shadowOf(vv).setDuration(seconds * 1000);
        shadowOf(vv).getOnPreparedListener().onPrepared(null);
        driver.run(500);
        return screen;
    }

    /** Drags on the overlay from one point to another, in the video's pixels. */
    private void drawBox(float x1, float y1, float x2, float y2) throws Exception {
        View vv = driver.view("vv");
        // Converts video pixels to view pixels: for a 640x480 view, sx and sy are 2, so the video
        // point (34,34) becomes (68,68).
        float sx = vv.getWidth() / 320f, sy = vv.getHeight() / 240f;
        // The drag goes to the cover_paint overlay, not the VideoView, although the scale comes
        // from the VideoView's size.
        driver.drag(driver.view("cover_paint"), x1 * sx, y1 * sy, x2 * sx, y2 * sy);
        driver.run(200);
    }

    /** Drags both thumbs of a range bar to the given percents. */
    private void dragRange(String idName, int leftPct, int rightPct) throws Exception {
        ViewGroup bar = (ViewGroup) driver.view(idName);
        // Thumb centres can only move between half a thumb from each end, so the usable span is
        // the bar width minus one thumb.
        int half = bar.getChildAt(0).getMeasuredWidth() / 2;
        int span = bar.getWidth() - 2 * half;
        // For a 1000 px bar with 40 px thumbs, half is 20 and span is 960, so 25% targets x = 20 +
        // 240 = 260 and 75% targets 740.
        drag(bar, bar.getChildAt(0), half + span * leftPct / 100f);
        drag(bar, bar.getChildAt(1), half + span * rightPct / 100f);
        driver.run(200);
    }

    /** Drags the thumb from its middle to x across the bar, as a finger does. */
    private void drag(ViewGroup bar, View thumb, float toX) {
        // Both ends of the drag keep the thumb's vertical centre, so only x changes.
        float y = thumb.getY() + thumb.getHeight() / 2f;
        driver.drag(bar, thumb.getX() + thumb.getWidth() / 2f, y, toX, y);
    }

    private Activity waitFor(Class<?> cls) throws Exception {
        // Polls up to 80 times with 500 ms of looper time each, about 40 s in all, stopping as
        // soon as the wanted activity is in front.
        for (int i = 0; i < 80 && !cls.isInstance(driver.front()); i++) driver.run(500);
        // On failure, the message names the screen it stopped on and the last toast, which is
        // usually the screen's refusal.
        assertTrue("stuck on " + driver.front() + ", toast " + ShadowToast.getTextOfLatestToast(), cls.isInstance(driver.front()));
        return driver.front();
    }

    // ---- logo removal --------------------------------------------------------------------------

    @Test
    public void repaintScreenRemovesTheDrawnLogoWithDelogo() throws Exception {
        // The 2 s blue clip has a white box at (40,40) of size 80x60.
        File clip = video(2);
        driver.open(MainRepaintVideoActivity.class);
        pick(clip, 2);
        // Clears any box left on the overlay, so only the box drawn next is sent to the job.
        driver.view("draw_clear").performClick();
        // The box spans 34..126 by 34..106, 6 px beyond each side of the logo, so the whole logo
        // lies inside it.
        drawBox(34, 34, 126, 106);
        assertTrue(driver.click("保存"));
        waitFor(FinishedWatermarkActivity.class);
        assertEquals("恭喜!去水印处理成功!", ShadowToast.getTextOfLatestToast());
        // Confirms the source patch really is white before judging the output, so a dark output
        // means the logo was removed.
        assertTrue(logoGray(clip) > 200);
        File out = output(".mp4");
        assertTrue("logo still there", logoGray(out) < 128);
        assertEquals("320", Device.probe(out).get("width"));
        // One successful save moves the repaint trial counter from 0 to 1.
        assertEquals(1, KuaiquConfig.getRepaintVideoSaveCount(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cancellingTheWaitingDialogStopsTheJob() throws Exception {
        // A 60 s test pattern keeps the job running long enough for the cancel to arrive mid-run.
        File clip = video(60, "testsrc=");   // long enough to be still running
        driver.open(MainRepaintVideoActivity.class);
        pick(clip, 60);
        assertTrue(driver.click("保存"));
        // Gives the job time to start and show its waiting dialog before the test looks for it.
        driver.run(500);
        assertNotNull(driver.dialog());
        assertTrue(driver.click("取消"));
        // The cancel needs looper time to stop the job, show its toast and dismiss the dialog.
        driver.run(1500);
        assertEquals("已取消去水印任务操作!", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.dialog() == null);
        assertTrue(driver.front() instanceof MainRepaintVideoActivity);
    }

    @Test
    public void repaintScreenChecksBoxVideoAndTrialBeforeRunning() throws Exception {
        driver.open(MainRepaintVideoActivity.class);
        // The screen opens the picker at once; pressing 完成 returns to the screen with no video.
        assertTrue(driver.click("完成"));          // the picker closes with nothing picked
        driver.run(500);
        // the screen's window gets the focus back, as on a device (AppDriver does not tell it)
        driver.front().getWindow().getDecorView().dispatchWindowFocusChanged(true);
        driver.run(200);
        // Clearing the overlay first means the save below finds no box at all.
        driver.view("draw_clear").performClick();
        // With neither box nor video, the box message comes first.
        assertEquals("没有处理的地方,请先在水印上画一个标记框!", driver.toastAfter("保存"));
        drawBox(34, 34, 126, 106);
        // With a box but still no video, the video message follows.
        assertEquals("没有选择视频，请先选择视频!", driver.toastAfter("保存"));
        // the trial is used up: a user who is not logged in is stopped
        KuaiquConfig.setRepaintVideoSaveCount(RuntimeEnvironment.getApplication(), KuaiquConfig.MAX_SAVE_VIDEO_COUNT);
        File clip = video(2);
        // play_select reopens the picker, which pick() requires to be in front.
        driver.view("play_select").performClick();
        driver.run(500);
        pick(clip, 2);
        driver.view("draw_clear").performClick();
        drawBox(34, 34, 126, 106);
        assertEquals("请先登录", driver.toastAfter("保存"));
        // Waits two seconds so any delayed navigation or job would have happened before the
        // checks.
        driver.run(2000);
        assertTrue(driver.front() instanceof MainRepaintVideoActivity);
        // No file was added to the output folder by any of the refused saves.
        assertTrue(outputs().equals(before));
    }

    // ---- video crop ----------------------------------------------------------------------------

    @Test
    public void cropScreenKeepsTheBoxAndTheTimeRange() throws Exception {
        // A 4 s clip gives the time range something to cut.
        File clip = video(4);
        driver.open(CropVideoActivity.class);
        pick(clip, 4);
        driver.view("draw_clear").performClick();
        // The box is normalised, so its size is 260-60 = 200 by 200-40 = 160 whichever corner the
        // drag starts from.
        drawBox(260, 200, 60, 40);                 // drawn right to left: 200x160
        // cut shows the time range bar that the drag below needs.
        driver.view("cut").performClick();
        // 25% to 75% of 4 s keeps 1.0 s to 3.0 s, hence the 2.0 s duration checked below.
        dragRange("video_setting_time_range", 25, 75);
        driver.view("down_time_layout").performClick();
        assertTrue(driver.click("裁剪"));
        waitFor(FinishedWatermarkActivity.class);
        assertEquals("恭喜!处理视频成功!", ShadowToast.getTextOfLatestToast());
        Map<String, String> info = Device.probe(output(".mp4"));
        // Width and height are allowed 2 px of difference from the drawn box.
        assertEquals(200, Integer.parseInt(info.get("width")), 2);
        assertEquals(160, Integer.parseInt(info.get("height")), 2);
        // The duration may differ from the 2 s range by up to 0.15 s.
        assertEquals(2.0, Double.parseDouble(info.get("duration")), 0.15);
        assertEquals(1, KuaiquConfig.getRepaintVideoSaveCount(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cropOfAVideoWithASpaceInItsNameLeavesTheFileNamedWithoutItAlone() throws Exception {
        // The file name contains a space.
        File clip = video("my clip.mp4", 2, "color=c=blue:");
        // Its name is the clip's name with the space removed, and its content is plain text, so
        // any change to it is easy to see.
        File other = new File(tmp.getRoot(), "myclip.mp4");
        Files.write(other.toPath(), "another video".getBytes());
        driver.open(CropVideoActivity.class);
        pick(clip, 2);
        driver.view("draw_clear").performClick();
        // A 200x160 box with no time range set.
        drawBox(60, 40, 260, 200);
        assertTrue(driver.click("裁剪"));
        waitFor(FinishedWatermarkActivity.class);
        // The source clip must still exist after the crop.
        assertTrue(clip.exists());
        assertTrue("the other video is gone", other.exists());
        // Checks the content as well, so an overwrite with the same name also fails.
        assertEquals("another video", new String(Files.readAllBytes(other.toPath())));
    }

    @Test
    public void cropScreenRefusesMissingSmallOrSeveralBoxesAndEndedTrial() throws Exception {
        File clip = video(2);
        driver.open(CropVideoActivity.class);
        pick(clip, 2);
        driver.view("draw_clear").performClick();
        // Without a box the screen refuses with the missing-area message.
        assertTrue(driver.toastAfter("裁剪").startsWith("没有裁剪或时间区域"));
        // This box is only 50 by 50.
        drawBox(100, 100, 150, 150);
        // The message includes the box's size, 50*50.
        assertTrue(driver.toastAfter("裁剪").startsWith("选框区域太小(50*50)"));
        // With the trial counter at zero the trial is unused, so the refusal below is about the
        // second box.
        KuaiquConfig.setRepaintVideoSaveCount(RuntimeEnvironment.getApplication(), 0);
        // A second box is added beside the 50x50 one.
        drawBox(10, 10, 30, 30);
        // Two boxes are refused with the one-area message.
        assertTrue(driver.toastAfter("裁剪").startsWith("裁剪视频只能画一个区域"));
        // The trial is now used up, and no user is logged in.
        KuaiquConfig.setRepaintVideoSaveCount(RuntimeEnvironment.getApplication(), KuaiquConfig.MAX_SAVE_VIDEO_COUNT);
        // Clearing leaves only the 200x160 box drawn next, which passes the size check.
        driver.view("draw_clear").performClick();
        drawBox(60, 40, 260, 200);
        assertEquals("请先登录", driver.toastAfter("裁剪"));
        // Waits two seconds so any delayed navigation or job would have happened before the
        // checks.
        driver.run(2000);
        assertTrue(driver.front() instanceof CropVideoActivity);
        // None of the refused crops added a file to the output folder.
        assertTrue(outputs().equals(before));
    }

    @Test
    public void afterTheTrialOnlyAVipMayCrop() throws Exception {
        // With the trial used up, only membership decides whether the crop runs.
        KuaiquConfig.setRepaintVideoSaveCount(RuntimeEnvironment.getApplication(), KuaiquConfig.MAX_SAVE_VIDEO_COUNT);
        // member1 starts as a non-VIP user.
        TestSupport.logIn(driver, "member1");
        File clip = video(2);
        driver.open(CropVideoActivity.class);
        pick(clip, 2);
        driver.view("draw_clear").performClick();
        drawBox(60, 40, 260, 200);
        // A logged-in user without membership gets the membership message instead of the login
        // message.
        assertEquals("请先开通会员", driver.toastAfter("裁剪"));
        // the backend makes the user VIP; the next login brings the VIP group and rules
        setVip("member1", true);
        // The finally block restores member1 even if an assertion fails.
        try {
            TestSupport.logIn(driver, "member1");
            // Logging in again returns to the crop screen, with the picked clip and drawn box
            // kept.
            assertTrue(driver.front() instanceof CropVideoActivity);
            assertTrue(driver.click("裁剪"));
            waitFor(FinishedWatermarkActivity.class);
            // The box from x 60 to 260 gives an output 200 px wide.
            assertEquals("200", Device.probe(output(".mp4")).get("width"));
        } finally {
            setVip("member1", false);   // the stand-in's data outlives the test
        }
    }

    /**
     * Rewrites every entry in the backend's users.json whose username matches; a missing name
     * changes nothing but still saves the file.
     */
    private static void setVip(String name, boolean vip) throws Exception {
        JSONArray users = BackendServer.load("users.json");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (name.equals(u.optString("username"))) {
                // VIP sets group 9 and an end_time one day ahead, in Unix seconds: now/1000 +
                // 86400. Otherwise it sets group 1 and end_time 0.
                u.put("group_id", vip ? 9 : 1).put("end_time", vip ? System.currentTimeMillis() / 1000 + 86400 : 0);
            }
        }
        // Saves the whole array back, so the next login reads the new group.
        BackendServer.save("users.json", users);
    }

    // ---- audio cut -----------------------------------------------------------------------------

    private Activity openAudio(File song) throws Exception {
        // The media player shadow reports a 4000 ms song for this path, matching the 4 s file made
        // by song().
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Activity screen = driver.open(CropAudioActivity.class);
        // The button must send an ACTION_GET_CONTENT request; the next line takes that request
        // from the shadow and checks it.
        assertTrue(driver.click("选择音频"));
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        driver.run(100);
        // Answers the screen's pending request with the song's file URI.
        assertTrue(driver.answer(song, Uri.fromFile(song)));
        driver.run(500);
        // Once loaded, the screen shows the song's file name.
        assertTrue(driver.texts().contains(song.getName()));
        return screen;
    }

    private File song() throws Exception {
        File f = new File(tmp.getRoot(), "song.mp3");
        // Generates a 4 s 440 Hz sine tone encoded as MP3.
        exec("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=4",
                "-c:a", "libmp3lame", f.getPath());
        return f;
    }

    @Test
    public void audioScreenCutsThePickedRange() throws Exception {
        openAudio(song());
        ViewGroup bar = (ViewGroup) driver.view("audio_setting_range");
        // Each thumb's bottom must lie within the bar's height, or the thumbs would be drawn
        // outside it.
        for (int i = 0; i < 2; i++) assertTrue("handle outside the bar", bar.getChildAt(i).getBottom() <= bar.getHeight());
        dragRange("audio_setting_range", 25, 75);
        // 25% to 75% of the 4000 ms song is 1.0 s to 3.0 s, shown in the label.
        assertTrue(driver.texts().contains("裁剪保留从第1.0秒到第3.0秒"));
        assertEquals("暂停", driver.toastAfter("播放/暂停"));   // a pause and a resume keep the range shown
        assertEquals("播放", driver.toastAfter("播放/暂停"));
        // The cut starts only after the range label has been checked.
        assertTrue(driver.click("裁剪音频"));
        waitFor(FinishDealActivity.class);
        // The works screen counts the one new file.
        assertTrue(driver.texts().contains("我的作品(1)"));
        // The cut keeps 2.0 s, with 0.15 s of tolerance.
        assertEquals(2.0, Double.parseDouble(Device.probe(output(".mp3")).get("duration")), 0.15);
        // Audio cuts count on the inpaint counter, not the repaint counter used by the video
        // screens.
        assertEquals(1, KuaiquConfig.getInpaintSaveCount(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void audioWithASpaceInItsNameLeavesTheFileNamedWithoutItAlone() throws Exception {
        File song = song();
        File spaced = new File(tmp.getRoot(), "my song.mp3");
        // Renames the generated song to a name containing a space.
        assertTrue(song.renameTo(spaced));
        // Its name is the song's name with the space removed, and its content is plain text, so
        // any change to it is easy to see.
        File other = new File(tmp.getRoot(), "mysong.mp3");
        Files.write(other.toPath(), "another song".getBytes());
        openAudio(spaced);
        assertTrue(driver.click("裁剪音频"));
        // Gives the cut time to run without waiting for a particular screen.
        driver.run(3000);
        assertTrue(spaced.exists());
        assertTrue("the other song is gone", other.exists());
        assertEquals("another song", new String(Files.readAllBytes(other.toPath())));
    }

    @Test
    public void closingTheAudioScreenLetsItsPlayerGo() throws Exception {
        driver.open(CropAudioActivity.class).finish();
        driver.run(300);
        // Any connection the screen bound would have a class name starting with the activity's
        // name, such as an inner or anonymous class, and none may remain bound after finish.
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            assertFalse(c.getClass().getName().startsWith(CropAudioActivity.class.getName()));
        }
    }

    @Test
    public void audioScreenAsksForARatingWhenTheTrialIsUsedUp() throws Exception {
        // The audio trial is used up before the screen opens.
        KuaiquConfig.setInpaintSaveCount(RuntimeEnvironment.getApplication(), KuaiquConfig.MAX_SAVE_VIDEO_COUNT);
        openAudio(song());
        assertTrue(driver.click("裁剪音频"));
        // Waits two seconds for the screen's response to the used-up trial.
        driver.run(2000);
        assertNotNull(driver.dialog());
        // Instead of cutting, the screen shows a dialog containing 评价.
        assertTrue(driver.texts().contains("评价"));
        assertTrue(driver.front() instanceof CropAudioActivity);
        // Nothing was added to the output folder.
        assertTrue(outputs().equals(before));
    }
}
