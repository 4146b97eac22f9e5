/*
 * Tests the phone-side album pages and the about page against files written into the app's
 * download folder. downloaded creates the files before the activity or fragment loads, and the
 * album lists only the media files among them. AlbumFragment is reached as page 1 of the main
 * activity, and AboutFragment as page 2. The grid form is hosted alone in a plain
 * FragmentActivity. Share, delete and open are driven through the fragments' mView and list
 * fields, and clickIn idles the main looper after each click so posted work has run before the
 * asserts.
 */
package cn.syvilix.sport.dv.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.syvilix.sport.dv.CameraTestBase;
import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.activity.ActionLogActivity;
import cn.syvilix.sport.dv.activity.MainActivity;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.sth.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's album, its grid form, about and the request log. */
public class AlbumFragmentTest extends CameraTestBase {

    private static void downloaded(String... names) throws Exception {
        for (String name : names) {
            // Each file is 2048 zero bytes; only the names and extensions matter to these tests.
            java.nio.file.Files.write(new File(DVApplication.FILE_DOWNLOAD_PATH + name).toPath(), new byte[2048]);
        }
    }

    private static void tapItem(AlbumFragment album, int position) {
        RecyclerView list = album.mRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        // Unlike clickIn this does not idle the looper afterwards; the next clickIn does that.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void clickIn(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneAlbumListsSharesOneAndDeletes() throws Exception {
        downloaded("A.JPG", "B.MP4", "C.MOV", "notes.txt");
        MainActivity main = launch();
        AlbumFragment album = (AlbumFragment) page(main, 1);
        // Four files are written but three are listed: notes.txt is not a media file.
        assertEquals(3, album.mediaInfos.size());
        View root = album.mView;

        clickIn(root, R.id.action_share);
        assertEquals(main.getString(R.string.select_one_file), ShadowToast.getTextOfLatestToast());

        clickIn(root, R.id.action_select);
        assertEquals(main.getString(R.string.action_select_un), ((TextView) root.findViewById(R.id.action_select)).getText().toString());
        // A.JPG's position is found by name, since the list order is not assumed.
        int jpg = album.mediaInfos.indexOf(find(album.mediaInfos, "A.JPG"));
        tapItem(album, jpg);
        clickIn(root, R.id.action_share);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("cn.syvilix.sport.dv.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/A.JPG"));

        // (jpg + 1) % 3 picks another of the three items, so two are selected and share must
        // refuse again; the toast is reset so a fresh toast is what gets checked.
        tapItem(album, (jpg + 1) % 3);
        ShadowToast.reset();
        clickIn(root, R.id.action_share);
        assertEquals(main.getString(R.string.select_one_file), ShadowToast.getTextOfLatestToast());

        clickIn(root, R.id.action_delete);
        // 600 ms lets the delete's delayed work finish: the two selected files go, one item
        // remains, and the non-media file stays on disk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, album.mediaInfos.size());
        assertFalse(new File(DVApplication.FILE_DOWNLOAD_PATH + "A.JPG").exists());
        assertTrue(new File(DVApplication.FILE_DOWNLOAD_PATH + "notes.txt").exists());

        // outside select mode a tap opens the file in a viewer
        clickIn(root, R.id.action_select);
        tapItem(album, 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());

        // the pager detaches the page and attaches it again with its kept view: one divider stays
        main.getSupportFragmentManager().beginTransaction().detach(album).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(album).commitNow();
        // Exactly one decoration after attaching again, so setting up the kept view must not add
        // the divider a second time.
        assertEquals(1, album.mRecyclerView.getItemDecorationCount());
    }

    private static MediaInfo find(java.util.List<MediaInfo> list, String name) {
        for (MediaInfo info : list) {
            if (info.getName().equals(name)) {
                return info;
            }
        }
        // Failing with the missing name puts it in the test output.
        throw new AssertionError(name);
    }

    @Test
    public void gridFormListsSelectsAndDeletes() throws Exception {
        downloaded("A.JPG", "B.MP4");
        // A bare FragmentActivity hosts the grid fragment in android.R.id.content, outside the
        // main pager.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlbumForGridViewFragment album = new AlbumForGridViewFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = album.mGridView;
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        // Cell 0's name label shows the name of the first list item.
        assertEquals(album.mediaInfos.get(0).getName(), ((TextView) cell.findViewById(R.id.name)).getText().toString());

        clickIn(album.mView, R.id.action_select);
        int jpg = album.mediaInfos.indexOf(find(album.mediaInfos, "A.JPG"));
        // The cell built for position 0 is passed as the clicked view, while the position and id
        // given are A's.
        grid.performItemClick(cell, jpg, jpg);
        clickIn(album.mView, R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, album.mediaInfos.size());
        assertEquals("B.MP4", album.mediaInfos.get(0).getName());
        assertFalse(new File(DVApplication.FILE_DOWNLOAD_PATH + "A.JPG").exists());
    }

    @Test
    public void aboutShowsTheVersionAndThreeQuickTapsOpenTheRequestLog() throws Exception {
        MainActivity main = launch();
        click(main, R.id.start_connect);
        // The connect button starts an activity; it is waited for and cleared so the logo check
        // below starts with nothing pending.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(main).clearNextStartedActivities();

        AboutFragment about = (AboutFragment) page(main, 2);
        assertEquals("1.0", ((TextView) about.mView.findViewById(R.id.version)).getText().toString());
        View logo = about.mView.findViewById(R.id.logo_view);
        logo.performClick();
        logo.performClick();
        // Two quick taps open nothing; the third opens the request log.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        logo.performClick();
        ActionLogActivity log = follow(main, ActionLogActivity.class);
        String text = ((TextView) log.findViewById(R.id.log_tv)).getText().toString();
        // The log holds the status request sent during connect and a line with the camera's
        // capture-mode status.
        assertTrue(text, text.contains("URL=" + Config.GET_camera_status));
        assertTrue(text, text.contains("Camera.Preview.MJPEG.status.mode=Capturemode"));
    }
}
