/*
 * Drives the camera album, opened from the preview, against files placed on the test card, and
 * checks listing, cover download, select mode, deletion, download to the phone and playback.
 * openAlbum clicks the preview's album button, follows the started AlbumActivity and waits until
 * the progress dialog closes, so each test starts with a loaded list. coversIn and tapItem read
 * and act on the activity's mMediaInfos and mRecyclerView directly. tapItem lays the list out
 * first, because a RecyclerView binds no view holders until it has a size. Playback is checked
 * through the shadow of the activity's stream player.
 */
package cn.syvilix.sport.dv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.sytalia.mediacodec.EZMoviePlayer;
import cn.syvilix.sport.dv.CameraTestBase;
import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.sth.Config;
import cn.syvilix.sport.dv.sth.ProgressDialog;
import standin.ShadowEZMoviePlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's album, opened from the preview, and playback of a camera file. */
public class AlbumActivityTest extends CameraTestBase {

    private AlbumActivity openAlbum() throws Exception {
        PreviewActivity preview = openPreview();
        click(preview, R.id.btn_album);
        final AlbumActivity album = follow(preview, AlbumActivity.class);
        waitFor(() -> !ProgressDialog.isProgressDialogShowing());
        return album;
    }

    /**
     * True only when every listed item's cover state is DOWNLOADED and its cover file exists on
     * disk; an empty list also yields true, so a size check is needed where that matters.
     */
    private static boolean coversIn(AlbumActivity album) {
        for (MediaInfo info : album.mMediaInfos) {
            if (info.getmCoverPicState() != MediaInfo.CoverPicState.DOWNLOADED || !new File(info.getCoverPath()).isFile()) {
                return false;
            }
        }
        return true;
    }

    private static void tapItem(AlbumActivity album, int position) {
        RecyclerView list = album.mRecyclerView;
        // Exact specs of 1000 by 5000 pixels give the list room to bind holders for the tapped
        // positions; without layout, findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling the main looper runs work the click posted to the main thread before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsBothTabsPageByPageWithTheirCovers() throws Exception {
        byte[] picture = jpeg();
        // Twenty-three photos, IMG000 to IMG022 through the %03d padding; finding IMG022.JPG at
        // index 22 shows that all of them loaded in order, not just a first page.
        for (int i = 0; i < 23; i++) {
            card(String.format("SD/Photo/IMG%03d.JPG", i), picture);
        }
        card("SD/Video/MOV001.MOV", new byte[3000]);
        // The thumb path mirrors the video's SD path, and its bytes are what the album should
        // fetch as the cover, as the byte comparison below checks.
        card("thumb/Video/MOV001.MOV", picture);
        final AlbumActivity album = openAlbum();
        assertEquals(23, album.mMediaInfos.size());
        assertEquals("IMG022.JPG", album.mMediaInfos.get(22).getName());
        waitFor(() -> coversIn(album));

        click(album, R.id.select_video);
        // Switching to the video tab replaces the list, so the wait needs both the new size of one
        // and its covers.
        waitFor(() -> album.mMediaInfos.size() == 1 && coversIn(album));
        assertEquals("/SD/Video/MOV001.MOV", album.mMediaInfos.get(0).getPath());
        assertArrayEquals(picture, Files.readAllBytes(new File(album.mMediaInfos.get(0).getCoverPath()).toPath()));
    }

    @Test
    public void selectModeSelectAllAndDeleteFromTheCamera() throws Exception {
        for (String name : new String[]{"A.JPG", "B.JPG", "C.JPG"}) {
            card("SD/Photo/" + name, jpeg());
        }
        final AlbumActivity album = openAlbum();
        // With nothing selected, delete only toasts the select-a-file hint.
        click(album, R.id.action_delete);
        assertEquals(album.getString(R.string.activity_album_select_file), ShadowToast.getTextOfLatestToast());

        click(album, R.id.btn_select);
        assertEquals(album.getString(R.string.action_select_un), album.mSelect.getText().toString());
        assertEquals(View.VISIBLE, album.mBottomViews.getVisibility());
        click(album, R.id.action_select_all);
        // Select all marks all three, and tapping position 1 turns B back to unselected, so the
        // delete removes A and C and leaves only B on the card.
        tapItem(album, 1);
        assertEquals(MediaInfo.EDIT_MODE_SEL_UN, album.mMediaInfos.get(1).getEditState());
        click(album, R.id.action_delete);
        waitFor(() -> album.mMediaInfos.size() == 1);
        assertEquals("B.JPG", album.mMediaInfos.get(0).getName());
        assertEquals(1, new File(CARD, "SD/Photo").list().length);
        assertTrue(new File(CARD, "SD/Photo/B.JPG").exists());

        // A second tap on the select button leaves select mode: the label returns, the bottom bar
        // goes, and the remaining item's edit state resets.
        click(album, R.id.btn_select);
        assertEquals(album.getString(R.string.action_select), album.mSelect.getText().toString());
        assertEquals(View.GONE, album.mBottomViews.getVisibility());
        assertEquals(MediaInfo.EDIT_MODE_UN, album.mMediaInfos.get(0).getEditState());
    }

    @Test
    public void downloadWritesTheSelectedFilesToThePhone() throws Exception {
        byte[] big = new byte[10000];
        // Bytes run 0 to 255 over and over across 10000 bytes, so a truncated or reordered copy
        // would not match.
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        card("SD/Video/MOV001.MOV", big);
        card("SD/Video/MOV002.MOV", new byte[]{9});
        AlbumActivity album = openAlbum();
        click(album, R.id.select_video);
        waitFor(() -> album.mMediaInfos.size() == 2);
        click(album, R.id.btn_select);
        click(album, R.id.action_download);
        assertEquals(album.getString(R.string.activity_album_select_file), ShadowToast.getTextOfLatestToast());

        // Only MOV001 is selected, so MOV002 must not reach the download folder.
        tapItem(album, 0);
        click(album, R.id.action_download);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opened by download is identified by its settings_item_rec view, and its
        // closing is taken as the end of the download.
        assertTrue(dialog.findViewById(R.id.settings_item_rec) != null);
        waitFor(() -> !dialog.isShowing());
        assertArrayEquals(big, Files.readAllBytes(new File(DVApplication.FILE_DOWNLOAD_PATH + "MOV001.MOV").toPath()));
        assertFalse(new File(DVApplication.FILE_DOWNLOAD_PATH + "MOV002.MOV").exists());
        assertEquals(MediaInfo.FileDownloadState.DOWNLOADED, album.mMediaInfos.get(0).getFileDownloadState());
    }

    @Test
    public void aTapOutsideSelectModePlaysTheFile() throws Exception {
        card("SD/Photo/A.JPG", jpeg());
        card("SD/Video/MOV001.MOV", new byte[100]);
        AlbumActivity album = openAlbum();
        // a photo tap opens playback too, which must not fail for want of a duration
        tapItem(album, 0);
        // Finishing that playback at once lets the video half of the test start from the album
        // again.
        follow(album, PlaybackActivity.class).finish();

        click(album, R.id.select_video);
        waitFor(() -> "MOV001.MOV".equals(album.mMediaInfos.get(0).getName()));
        tapItem(album, 0);
        // getNextStartedActivity removes the intent from the queue; it is reused to build the
        // playback activity by hand so its lifecycle can be driven below.
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals("/SD/Video/MOV001.MOV", intent.getStringExtra("path"));

        ActivityController<PlaybackActivity> controller = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        PlaybackActivity playback = controller.get();
        // 500 ms of looper time lets delayed start-up work run before the player is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ShadowEZMoviePlayer player = Shadow.extract(playback.streamPlayer);
        // The played source is Config.DOWNLOAD_FILE joined with the camera path carried in the
        // intent.
        assertEquals(Config.DOWNLOAD_FILE + "/SD/Video/MOV001.MOV", player.getMovie());
        assertEquals(EZMoviePlayer.EZMoviePlayerState.Playing, player.getPlayerState());
        // the player knows no duration, so the whole run is one second
        assertEquals("/00:01", playback.mTimeTotal.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        // After one more second the bar is full: 100 is the progress at the end of the one-second
        // run, matching the 00:01 label.
        assertEquals(100, playback.mPb.getProgress());
        assertEquals("00:01", playback.mTimeProgress.getText().toString());

        // leaving the screen and coming back plays the file again
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // streamPlayer is read again rather than reusing the earlier shadow, so the check still
        // holds if the field now points to another player.
        player = Shadow.extract(playback.streamPlayer);
        assertEquals(Config.DOWNLOAD_FILE + "/SD/Video/MOV001.MOV", player.getMovie());
        assertEquals(EZMoviePlayer.EZMoviePlayerState.Playing, player.getPlayerState());

        click(playback, R.id.btn_back);
        assertTrue(playback.isFinishing());
    }
}
