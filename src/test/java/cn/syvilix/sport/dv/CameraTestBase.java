package cn.syvilix.sport.dv;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.syvilix.sport.dv.activity.MainActivity;
import cn.syvilix.sport.dv.activity.PreviewActivity;
import cn.syvilix.sport.dv.sth.ProgressDialog;
import standin.CameraStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One camera stand-in for the whole run, on a free port of this machine; the app is pointed at it
 * through dv.camera before its Config class loads. Each test starts with an empty card and the
 * camera's default settings, and a phone that has its DCIM folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
    protected static File CARD;
    protected static CameraStandIn camera;

    static {
        try {
            CARD = Files.createTempDirectory("dv-camera-card").toFile();
            camera = new CameraStandIn(0, CARD);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("dv.camera", "127.0.0.1:" + camera.getPort());
    }

    /** Nothing answers at the camera's address until the test ends. */
    protected static void cameraOff() {
        camera.stop();
    }

    @After
    public void cameraBackOn() throws IOException {
        if (!camera.isRunning()) {
            camera = new CameraStandIn(camera.getPort(), CARD);
        }
    }

    @Before
    public void resetCameraAndPhone() throws Exception {
        for (String dir : new String[]{"SD/Photo", "SD/Video", "thumb/Video"}) {
            File[] files = new File(CARD, dir).listFiles();
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
        }
        new File(CARD, "camera.properties").delete();
        // Each test is a new app process on a phone that has its DCIM folder; the statics that a
        // process start sets are set again for this test's storage.
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, Environment.DIRECTORY_DCIM).mkdirs();
        DVApplication.FILE_DOWNLOAD_PATH = storage + File.separator + Environment.DIRECTORY_DCIM + File.separator + "LiveDV" + File.separator;
        DVApplication.initFilePaths(RuntimeEnvironment.getApplication());
        DVApplication.mCameraMode = DVApplication.CameraModeCapture;
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        // the host's media player knows the app's sounds as short clips
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        DVApplication.mCameraStatus.clear();
        DVApplication.mIsRecording = false;
    }

    /** Writes a file onto the camera's card, e.g. card("SD/Photo/A.JPG", bytes). */
    protected static File card(String path, byte[] content) throws IOException {
        File file = new File(CARD, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    protected static void setCameraSetting(String key, String value) throws IOException {
        Files.write(new File(CARD, "camera.properties").toPath(), (key + "=" + value + "\n").getBytes("UTF-8"), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    /** Runs the main looper until the condition holds; OkHttp replies arrive on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Starts the app as the launcher does: the package's launch intent. */
    protected static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // the system's storage permission screen that the start asks for
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Connects from the Device page and waits until the preview plays with its labels. */
    protected static PreviewActivity openPreview() throws Exception {
        MainActivity main = launch();
        click(main, R.id.start_connect);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        final PreviewActivity preview = follow(main, PreviewActivity.class);
        waitFor(() -> ((TextView) preview.findViewById(R.id.text_awb)).getText().length() > 0 && !ProgressDialog.isProgressDialogShowing());
        return preview;
    }

    /** A small picture as the camera writes it. */
    protected static byte[] jpeg() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 24, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The fragment the pager shows at the given page. */
    protected static Fragment page(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.ViewPagerLayout);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
