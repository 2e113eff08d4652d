/*
 * Keeps a Robolectric app's shared storage, private data and granted permissions under
 * target/device, so they carry from one run to the next. boot must run before the app touches
 * storage: it mounts the sdcard folder, restores data and permissions, and registers an in-memory
 * MediaStore provider. It also adds a back and a front camera and scans every file already on the
 * sdcard into MediaStore; save writes the data and permissions back afterwards. Scanning and
 * registering put audio and video durations and first frames, read with ffprobe and ffmpeg, into
 * Robolectric's media retriever and player. read does the same on demand for files first handed to
 * a player or retriever, and keeps the results in READ by path and modification time.
 */
package com.dordenor.doushang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.app.AppOpsManager;
import android.os.Process;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The phone's storage for the start: the shared storage is target/device/sdcard, the app's private
 * data is put back from target/device/data and saved there again, granted permissions are kept, and
 * MediaStore lists the shared storage's pictures, videos and audio as the media scanner does.
 */
public class Device {
    /**
     * Made absolute once, so every path below stays fixed to the working directory at class load.
     */
    static final File HOME = new File("target/device").getAbsoluteFile();
    /**
     * GRANTED is a text file holding one permission name per line.
     */
    private static final File SDCARD = new File(HOME, "sdcard"), DATA = new File(HOME, "data"), GRANTED = new File(HOME, "permissions");

    /** Mounts the kept storage, puts the app's data back, grants what was granted and scans the media. */
    public static void boot() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        // The shadow's EXTERNAL_FILES_DIR static is set by reflection to the same sdcard folder.
        ReflectionHelpers.setStaticField(ShadowEnvironment.class, "EXTERNAL_FILES_DIR", SDCARD.toPath());
        // Runs only after an earlier save; files already in the data dir are overwritten by the
        // kept ones.
        if (DATA.isDirectory()) copy(DATA.toPath(), app.getDataDir().toPath());
        // Maps this process's uid to the app's package so that lookups by uid find it.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // a new phone has not given the app all-files access yet (Robolectric's app ops allow everything)
        ((ShadowAppOpsManager) Shadow.extract(app.getSystemService(AppOpsManager.class))).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Grants each kept permission again through AppDriver.grant.
        if (GRANTED.exists()) for (String p : Files.readAllLines(GRANTED.toPath())) AppDriver.grant(p);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // A camera's id equals its facing value, so id 0 is the back camera (CAMERA_FACING_BACK is
        // 0) and id 1 the front one.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Gives the media player the duration found by read; files read cannot handle get no media
        // info, and known ones get no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Long millis = read(source);
            return millis == null ? null : new ShadowMediaPlayer.MediaInfo(millis.intValue(), 0);
        });
        try (Stream<Path> files = Files.walk(SDCARD.toPath())) {
            // Casting the stream's iterator method to Iterable lets a for-each loop call scan,
            // which throws IOException, something a forEach lambda could not do; files under
            // Android/ are skipped.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                if (!p.startsWith(SDCARD.toPath().resolve("Android"))) scan(p.toFile());
            }
        }
    }

    /** Keeps the app's private data and the granted permissions for the next start. */
    public static void save() throws IOException {
        // Copies into data.new first, and only then swaps it for data, so a copy that fails leaves
        // the previous data in place.
        Path fresh = new File(HOME, "data.new").toPath();
        // Clears any data.new left over from an earlier run.
        delete(fresh);
        copy(RuntimeEnvironment.getApplication().getDataDir().toPath(), fresh);
        delete(DATA.toPath());
        Files.move(fresh, DATA.toPath());
        Files.write(GRANTED.toPath(), AppDriver.GRANTED);
    }

    /**
     * Sorting in reverse puts every path after its own children, since a path sorts before the
     * paths it contains, so each directory is already empty when it is deleted; a missing path
     * does nothing.
     */
    private static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) try (Stream<Path> old = Files.walk(dir)) {
            old.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        // Files.walk lists a directory before its contents, so every directory exists before files
        // are copied into it; the root maps to `to` itself.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies a file of this machine into the shared storage (DCIM/Camera unless a folder is named) and scans it. */
    public static Uri push(File file, String folder) throws IOException {
        // A null folder puts the file in DCIM/Camera.
        File to = new File(new File(SDCARD, folder == null ? "DCIM/Camera" : folder), file.getName());
        to.getParentFile().mkdirs();
        Files.copy(file.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return scan(to);
    }

    /** The MediaStore row of a file in the shared storage, added as the media scanner adds it. */
    public static Uri scan(File f) throws IOException {
        String mime = URLConnection.guessContentTypeFromName(f.getName());
        // The type index follows the file's MIME major type: "photo.jpg" gives image/jpeg, which
        // is 1 (images). An unknown or other major type gives -1, and no MIME at all gives 0.
        int type = mime == null ? 0 : Arrays.asList("", "image", "audio", "video").indexOf(mime.split("/")[0]);
        // Files that are not media get a plain file URI and no row.
        if (type <= 0) return Uri.fromFile(f);
        Uri uri = Uri.parse("content://media/external/" + Media.TYPES[type] + "/media");
        // A path that already has a row returns that row's URI, so scanning the same file twice
        // adds nothing.
        try (Cursor c = Media.db().query("files", new String[] {"_id"}, "_data=?", new String[] {f.getPath()}, null, null, null)) {
            if (c.moveToFirst()) return ContentUris.withAppendedId(uri, c.getLong(0));
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_display_name", f.getName());
        // Drops only the last extension: "a.b.jpg" has the title "a.b".
        v.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
        v.put("mime_type", mime);
        v.put("media_type", type);
        v.put("_size", f.length());
        // MediaStore dates are in seconds, so the millisecond time is divided by 1000.
        v.put("date_added", f.lastModified() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("bucket_display_name", f.getParentFile().getName());
        // Relative to the sdcard root with a trailing slash, such as "DCIM/Camera/".
        v.put("relative_path", SDCARD.toPath().relativize(f.getParentFile().toPath()) + "/");
        if (type == 1) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Decodes only the image bounds, to read width and height without loading the pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getPath(), o);
            v.put("width", o.outWidth);
            v.put("height", o.outHeight);
        }
        uri = ContentUris.withAppendedId(uri, Media.db().insert("files", null, v));
        // Audio and video are probed now and cached under the same path-plus-time key that read
        // uses, so read will not probe them again.
        if (type > 1) READ.put(f.getPath() + f.lastModified(), register(f, uri));
        return uri;
    }

    /** Gives the media shadows a video's or an audio's duration, size, bit rate and first frame, read by ffprobe and ffmpeg; returns the duration. */
    public static long register(File f, Uri uri) throws IOException {
        Map<String, String> info = probe(f);
        // ffprobe reports the duration in seconds: "2.3456" becomes 2346 ms, and a missing
        // duration becomes 0.
        long millis = Math.round(Double.parseDouble(info.getOrDefault("duration", "0")) * 1000);
        ContentValues v = new ContentValues();
        v.put("duration", millis);
        v.put("width", info.get("width"));
        v.put("height", info.get("height"));
        // Updates the row only when a URI is given; read passes null.
        if (uri != null) Media.db().update("files", v, "_id=?", new String[] {uri.getLastPathSegment()});
        Bitmap first = null;
        // A width means the file has a video stream, so ffmpeg writes its first frame to a
        // temporary PNG; audio gets no frame.
        if (info.containsKey("width")) {
            File frame = File.createTempFile("frame", ".png");
            run("ffmpeg", "-v", "error", "-y", "-i", f.getPath(), "-frames:v", "1", frame.getPath());
            first = BitmapFactory.decodeFile(frame.getPath());
            frame.delete();
        }
        for (String source : new String[] {f.getPath(), Uri.fromFile(f).toString(), uri == null ? f.getPath() : uri.toString()}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, info.get("bit_rate"));
            if (first != null) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info.get("width"));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info.get("height"));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                // Adds the first frame at the times -1, 0 and 1.
                for (long t = -1; t <= 1; t++) ShadowMediaMetadataRetriever.addFrame(source, t, first);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo((int) millis, 0));
        }
        return millis;
    }

    /** The duration of a video or audio file of this machine, registered the first time a player or retriever is given it, as a phone reads any file. */
    static Long read(DataSource source) {
        // The DataSource's own string is read by reflection; a file: URI is turned back into a
        // path.
        String s = ReflectionHelpers.getField(source, "dataSource");
        File f = new File(s.startsWith("file:") ? Uri.parse(s).getPath() : s);
        String mime = URLConnection.guessContentTypeFromName(f.getName());
        // Only existing files whose names mark them as audio or video are read; anything else
        // gives null.
        if (!f.isFile() || mime == null || !mime.matches("(video|audio)/.*")) return null;
        try {
            // The key joins path and modification time, so a file that is rewritten gets probed
            // again: "/x/a.mp4" modified at 5000 gives the key "/x/a.mp45000".
            if (!READ.containsKey(f.getPath() + f.lastModified())) READ.put(f.getPath() + f.lastModified(), register(f, null));
        } catch (IOException unreadable) {
            // A file that fails to probe is cached as null, so it is not tried again and reads as
            // having no duration.
            READ.put(f.getPath() + f.lastModified(), null);
        }
        return READ.get(f.getPath() + f.lastModified());
    }

    /**
     * Static, so it is shared by scan, register and read for as long as the class stays loaded.
     */
    private static final Map<String, Long> READ = new HashMap<>();

    /** The phone's camera (its cameras are mounted at 90° and 270°, as a phone's are): a shot is a JPEG of the picture size as the sensor gives it, of what the preview shows. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Passing null for the JPEG callback keeps the base shadow from delivering a JPEG of
            // its own, while it still handles the shutter and raw callbacks.
            super.takePicture(shutter, raw, null);
            // Uses the picture size the app last set in the camera parameters, then hands a
            // uniformly coloured JPEG of that size to the app's callback along with the real
            // Camera object.
            Camera.Size size = getParameters().getPictureSize();
            Bitmap shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            shot.eraseColor(0xff58636e);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), ReflectionHelpers.getField(this, "realCamera"));
        }
    }

    /** The media retriever of the start: it reads the files it is given (see read). */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Override
        public void setDataSource(DataSource source) {
            // Registers the file's metadata before the base retriever is given the source.
            read(source);
            super.setDataSource(source);
        }
    }

    /** ffprobe's width, height, duration (seconds) and bit_rate of a media file. */
    public static Map<String, String> probe(File f) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "stream=width,height:format=duration,bit_rate",
                "-of", "default=nw=1", f.getPath()).split("\n")) {
            String[] kv = line.trim().split("=", 2);
            if (kv.length == 2 && !kv[1].equals("N/A")) m.putIfAbsent(kv[0], kv[1]);
        }
        return m;
    }

    private static String run(String... cmd) throws IOException {
        // Discards stderr, reads all of stdout before waiting for exit so a full pipe cannot hold
        // the process, and turns a nonzero exit or an interrupt into an IOException.
        java.lang.Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
            if (p.waitFor() != 0) throw new IOException(String.join(" ", cmd) + " failed");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out.toString();
    }

    /** MediaStore: one table of the shared storage's media, read through images, video, audio and file URIs. */
    public static class Media extends ContentProvider {
        /**
         * The index is the media_type value: 0 file, 1 images, 2 audio, 3 video, matching the
         * order scan uses.
         */
        static final String[] TYPES = {"file", "images", "audio", "video"};
        private static SQLiteDatabase db;

        /**
         * Built on first use as one in-memory SQLite database held in a static, so scan, register
         * and every provider call share one table.
         */
        static SQLiteDatabase db() {
            if (db == null) {
                db = SQLiteDatabase.create(null);
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                        + " media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, width INTEGER,"
                        + " height INTEGER, duration INTEGER, orientation INTEGER DEFAULT 0, artist TEXT, album TEXT, bucket_id INTEGER,"
                        + " bucket_display_name TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0)");
            }
            return db;
        }

        private static String where(Uri u, String selection) {
            List<String> path = u.getPathSegments();
            int type = Arrays.asList(TYPES).indexOf(path.size() > 1 ? path.get(1) : "");
            String w = type > 0 ? "media_type=" + type : "1";
            if (u.getLastPathSegment() != null && u.getLastPathSegment().matches("\\d+")) w += " AND _id=" + u.getLastPathSegment();
            return selection == null || selection.isEmpty() ? w : w + " AND (" + selection + ")";
        }

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri u, String[] projection, String selection, String[] args, String order) {
            return db().query("files", projection, where(u, selection), args, null, null, order);
        }

        @Override public String getType(Uri u) {
            try (Cursor c = query(u, new String[] {"mime_type"}, null, null, null)) {
                // Gives the MIME type of the first matching row, or null when no row matches.
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        /** Adds an app's own file, written through openFile, under its relative path and name (setting _data is refused, as on a phone). */
        @Override public Uri insert(Uri u, ContentValues v) {
            if (v.containsKey("_data")) throw new IllegalArgumentException("Mutation of _data is not allowed.");
            // The type comes from the URI's second segment, and without a relative_path the folder
            // defaults by type: Download, Pictures, Music or Movies.
            int type = Arrays.asList(TYPES).indexOf(u.getPathSegments().get(1));
            String folder = v.containsKey("relative_path") ? v.getAsString("relative_path") : new String[] {"Download", "Pictures", "Music", "Movies"}[type];
            // Works on a copy, so the caller's values are left unchanged when _data, media_type
            // and the dates are added.
            v = new ContentValues(v);
            v.put("_data", new File(new File(SDCARD, folder), v.getAsString("_display_name")).getPath());
            v.put("media_type", type);
            v.put("date_added", System.currentTimeMillis() / 1000);
            v.put("date_modified", System.currentTimeMillis() / 1000);
            return ContentUris.withAppendedId(u, db().insert("files", null, v));
        }

        @Override public int delete(Uri u, String selection, String[] args) {
            // Deletes the files of the matching rows from disk before their rows are removed.
            try (Cursor c = query(u, new String[] {"_data"}, selection, args, null)) {
                while (c.moveToNext()) new File(c.getString(0)).delete();
            }
            return db().delete("files", where(u, selection), args);
        }

        @Override public int update(Uri u, ContentValues v, String selection, String[] args) {
            return db().update("files", v, where(u, selection), args);
        }

        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            try (Cursor c = query(u, new String[] {"_data"}, null, null, null)) {
                // A URI with no matching row raises FileNotFoundException.
                if (!c.moveToFirst()) throw new FileNotFoundException(u.toString());
                File f = new File(c.getString(0));
                // Creates the parent folders, so a row just added through insert can be written
                // before its folder exists; the mode string, such as "w", is parsed into open
                // flags.
                f.getParentFile().mkdirs();
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
            }
        }
    }
}
