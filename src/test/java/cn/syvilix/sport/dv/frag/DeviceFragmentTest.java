/*
 * Presses the Device page's start_connect button on a launched MainActivity and checks which
 * screen comes next. PreviewActivity opens once the status request has answered; Wi-Fi settings
 * open when nothing answers or when Wi-Fi is off. The first two tests poll with waitFor because
 * the answer arrives off the main thread, and only then read the started intent.
 */
package cn.syvilix.sport.dv.frag;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.syvilix.sport.dv.CameraTestBase;
import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.activity.MainActivity;
import cn.syvilix.sport.dv.activity.PreviewActivity;
import cn.syvilix.sport.dv.sth.CommonUtils;
import cn.syvilix.sport.dv.sth.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Device page's connect button. */
public class DeviceFragmentTest extends CameraTestBase {

    @Test
    public void connectOpensThePreviewWhenTheCameraAnswers() throws Exception {
        final MainActivity activity = launch();
        click(activity, R.id.start_connect);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The button press alone has filled the status map; the log lines below show that the
        // status URL was requested and what it answered.
        assertEquals("Capturemode", DVApplication.getCameraStatusValue(DVApplication.VIDEO_MODE_KEY));
        assertEquals("Standby", DVApplication.getCameraStatusValue(DVApplication.RECORD_MODE_KEY));
        String log = CommonUtils.readFileByLines();
        assertTrue(log, log.contains("URL=" + Config.GET_camera_status));
        assertTrue(log, log.contains("Camera.Preview.MJPEG.status.record=Standby"));
    }

    @Test
    public void connectOpensWifiSettingsWhenNothingAnswers() throws Exception {
        cameraOff();
        final MainActivity activity = launch();
        click(activity, R.id.start_connect);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void connectWithWifiOffOpensWifiSettingsWithoutAsking() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        MainActivity activity = launch();
        click(activity, R.id.start_connect);
        // There is no waitFor here, because with Wi-Fi disabled the intent must already be there.
        // The empty mCameraStatus shows that no status was fetched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());
        assertTrue(DVApplication.mCameraStatus.isEmpty());
    }
}
