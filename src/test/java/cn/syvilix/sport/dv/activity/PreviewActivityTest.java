/*
 * Checks the live preview screen opened through the shared test base. Its player must run the
 * camera's live RTSP stream, stopping and starting again with the activity. The shutter takes a
 * photo or starts and stops recording, depending on the mode and on room left on the card. The
 * settings dialogs send resolution, white balance, exposure, format and reset to the camera.
 * Camera state is written with setCameraSetting before the preview opens and read back through
 * cameraSettings. settingsRow and pickItem walk the two levels of settings dialogs, and idle moves
 * the main looper's clock forward so timers and delayed restarts fire.
 */
package cn.syvilix.sport.dv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Properties;

import cn.sytalia.mediacodec.EZMoviePlayer;
import cn.syvilix.sport.dv.CameraTestBase;
import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.sth.Config;
import cn.syvilix.sport.dv.sth.PreferencesUtils;
import standin.ShadowEZMoviePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live preview, photo, video and the camera's settings. */
public class PreviewActivityTest extends CameraTestBase {

    private static ShadowEZMoviePlayer player(PreviewActivity preview) {
        // Reads the activity's current streamPlayer on each call, so a replaced player is seen.
        return Shadow.extract(preview.streamPlayer);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Properties cameraSettings() throws Exception {
        return camera.settings();
    }

    @Test
    public void previewPlaysTheLiveStreamWithTheCameraMenu() throws Exception {
        setCameraSetting("Videores", "720P30fps");
        PreviewActivity preview = openPreview();
        assertEquals(EZMoviePlayer.EZMoviePlayerState.Playing, player(preview).getPlayerState());
        // The camera value 720P30fps must show as 720P 30fps, with a space before the frame rate.
        assertEquals("720P 30fps", preview.mTVResolution.getText().toString());
        assertEquals("Auto", preview.mTVAWB.getText().toString());
        assertEquals("rtsp://" + Config.HOST + "/liveRTSP/av4", player(preview).getMovie());
        assertTrue(cameraSettings().containsKey("TimeSettings"));
        assertEquals("capture", DVApplication.mCameraMode);

        // leaving stops the stream, coming back plays it again
        preview.onPause();
        assertEquals(EZMoviePlayer.EZMoviePlayerState.Stopped, player(preview).getPlayerState());
        preview.onResume();
        // 300 ms of looper time lets the player come back to Playing after resume.
        idle(300);
        assertEquals(EZMoviePlayer.EZMoviePlayerState.Playing, player(preview).getPlayerState());

        // A copy of the current configuration with only the orientation changed, passed straight
        // to the callback instead of rotating the device.
        Configuration landscape = new Configuration(preview.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        preview.onConfigurationChanged(landscape);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preview.mViewsForMode.getLayoutParams();
        // In landscape the mode buttons align to the parent's left edge; RelativeLayout stores
        // TRUE as the value of a set rule.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);

        click(preview, R.id.btn_back);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void photoIsTakenOnlyWithRoomOnTheCard() throws Exception {
        PreviewActivity preview = openPreview();
        click(preview, R.id.btn_action);
        // Success is judged by the toast, which the test waits for.
        waitFor(() -> preview.getString(R.string.pre_shot_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new File(CARD, "SD/Photo").list().length);
        idle(1000);
        // The action button must be enabled again once a second has passed.
        assertTrue(preview.mAction.isEnabled());

        // With zero shots remaining, the shutter only toasts the no-space text and the photo count
        // stays at one.
        setCameraSetting("Camera.Capture.Remaining", "0");
        click(preview, R.id.btn_action);
        waitFor(() -> preview.getString(R.string.activity_preivew_tf_no_space).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new File(CARD, "SD/Photo").list().length);
    }

    @Test
    public void recordingStartsBlocksLeavingAndStops() throws Exception {
        PreviewActivity preview = openPreview();
        // Video mode switches the app-wide mCameraMode to record before the shutter is pressed.
        click(preview, R.id.video_mode_btn);
        assertEquals("record", DVApplication.mCameraMode);
        click(preview, R.id.btn_action);
        waitFor(() -> preview.mRecordtimeViews.getVisibility() == View.VISIBLE);
        assertTrue(DVApplication.mIsRecording);
        assertEquals("Recording", cameraSettings().getProperty("Camera.Preview.MJPEG.status.record"));
        // The start time is stored in preferences under RECORD_START_TIME so a later preview can
        // resume the count.
        assertTrue(PreferencesUtils.getValue(preview, "RECORD_START_TIME", 0L) > 0);
        int seconds = preview.mRecordTime;
        idle(1000);
        // One second of looper time adds exactly one to mRecordTime, and the label shows the
        // formatted new count.
        assertEquals(seconds + 1, preview.mRecordTime);
        assertEquals(DVApplication.getRecordTimeStr(seconds + 1), preview.mRecordTimeTV.getText().toString());

        // Resetting ShadowDialog lets the null latest dialog below prove that none of the four
        // taps opened one.
        ShadowDialog.reset();
        // While recording, back, settings, album and photo mode are refused: the activity stays,
        // no dialog or activity opens, the mode stays record, and the recording toast shows.
        click(preview, R.id.btn_back);
        click(preview, R.id.btn_settings);
        click(preview, R.id.btn_album);
        click(preview, R.id.photo_mode_btn);
        assertFalse(preview.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
        assertEquals("record", DVApplication.mCameraMode);
        assertEquals(preview.getString(R.string.activity_is_recording), ShadowToast.getTextOfLatestToast());

        click(preview, R.id.btn_action);
        waitFor(() -> preview.mRecordtimeViews.getVisibility() == View.GONE);
        assertFalse(DVApplication.mIsRecording);
        assertEquals("Standby", cameraSettings().getProperty("Camera.Preview.MJPEG.status.record"));
        // Stopping stores 0 as the start time; it is read with a -1 default so a stored 0 can be
        // told apart from a missing key.
        assertEquals(0L, PreferencesUtils.getValue(preview, "RECORD_START_TIME", -1L));
        assertEquals(preview.getString(R.string.pre_stop_record_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewOpenedWhileTheCameraRecordsResumesTheTimer() throws Exception {
        // The camera reports video mode and an active recording, so the preview must come up
        // recording without the shutter being pressed.
        setCameraSetting("Camera.Preview.MJPEG.status.mode", "Videomode");
        setCameraSetting("Camera.Preview.MJPEG.status.record", "Recording");
        // 95400 ms before now, so the timer must resume from about 95 seconds rather than from 0.
        PreferencesUtils.saveValue(org.robolectric.RuntimeEnvironment.getApplication(), "RECORD_START_TIME", System.currentTimeMillis() - 95400);
        PreviewActivity preview = openPreview();
        assertTrue(DVApplication.mIsRecording);
        assertEquals("record", DVApplication.mCameraMode);
        assertEquals(View.VISIBLE, preview.mRecordtimeViews.getVisibility());
        idle(1000);
        // counted on from the stored start, 95 s ago, plus the ticks while the preview opened
        assertTrue(String.valueOf(preview.mRecordTime), preview.mRecordTime >= 95 && preview.mRecordTime < 110);
        assertEquals(DVApplication.getRecordTimeStr(preview.mRecordTime), preview.mRecordTimeTV.getText().toString());
    }

    /** Opens the settings dialog, taps one of its rows and returns the dialog that opens then. */
    private static Dialog settingsRow(PreviewActivity preview, int row) {
        click(preview, R.id.btn_settings);
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        // Idling lets the row's click open its dialog before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void pickItem(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.settings_item_rec);
        // A spec of 0 is unspecified on both axes; the 1000 by 3000 layout then gives room to bind
        // the rows being picked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The tap lands on the row's item_settings_tv child rather than on the row itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_settings_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsSendResolutionAwbAndEv() throws Exception {
        PreviewActivity preview = openPreview();
        Dialog resolutions = settingsRow(preview, R.id.settings_resolution);
        // Four resolutions are offered; position 1 is 720P60fps, and picking it stops the stream
        // before the new value shows.
        assertEquals(4, ((RecyclerView) resolutions.findViewById(R.id.settings_item_rec)).getAdapter().getItemCount());
        pickItem(resolutions, 1);
        assertEquals(EZMoviePlayer.EZMoviePlayerState.Stopped, player(preview).getPlayerState());
        waitFor(() -> "720P 60fps".equals(preview.mTVResolution.getText().toString()));
        assertEquals("720P60fps", cameraSettings().getProperty("Videores"));
        idle(1000);
        // A second later the stream plays again at the new resolution.
        assertEquals(EZMoviePlayer.EZMoviePlayerState.Playing, player(preview).getPlayerState());

        // Position 2 in the white balance list is Cloudy.
        pickItem(settingsRow(preview, R.id.settings_awb), 2);
        waitFor(() -> "Cloudy".equals(preview.mTVAWB.getText().toString()));
        assertEquals("Cloudy", cameraSettings().getProperty("AWB"));

        Dialog ev = settingsRow(preview, R.id.settings_ev);
        // The EV list has the thirteen items the application builds, and position 0, EVN200, is
        // sent as the camera's Exposure value.
        assertEquals(13, ((RecyclerView) ev.findViewById(R.id.settings_item_rec)).getAdapter().getItemCount());
        pickItem(ev, 0);
        waitFor(() -> "EVN200".equals(cameraSettings().getProperty("Exposure")));

        // The dialog still showing after the EV choice is kept, to prove that the next settings
        // tap opens a new dialog.
        Dialog settings = ShadowDialog.getLatestDialog();
        click(preview, R.id.btn_settings);
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertNotSame(settings, cancelled);
        cancelled.findViewById(R.id.settings_cancel).performClick();
        assertFalse(cancelled.isShowing());
    }

    @Test
    public void formatAndResetAskFirstAndToastTheAnswer() throws Exception {
        card("SD/Photo/A.JPG", new byte[10]);
        setCameraSetting("AWB", "Cloudy");
        PreviewActivity preview = openPreview();

        // Format asks first in an AlertDialog, and the card file survives until the positive
        // button is pressed.
        AlertDialog confirm = (AlertDialog) settingsRow(preview, R.id.settings_format);
        assertTrue(new File(CARD, "SD/Photo/A.JPG").exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> preview.getString(R.string.format_sd_card_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(CARD, "SD/Photo/A.JPG").exists());

        confirm = (AlertDialog) settingsRow(preview, R.id.settings_reset);
        // The negative button sends nothing, so AWB stays Cloudy; the positive one below resets it
        // to Auto.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cloudy", cameraSettings().getProperty("AWB"));
        confirm = (AlertDialog) settingsRow(preview, R.id.settings_reset);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> preview.getString(R.string.reset_device_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Auto", cameraSettings().getProperty("AWB"));
    }
}
