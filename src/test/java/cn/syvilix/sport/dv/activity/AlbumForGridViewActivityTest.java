/*
 * Runs the grid form of the camera album straight from Robolectric rather than through the
 * preview, against files on the test card. openGrid waits until the progress dialog closes so the
 * list is loaded. tap builds a fresh cell and hands it to performItemClick, which is what reaches
 * the grid's item click listener. The tests cover listing with covers, select all and delete,
 * toggling a selection and downloading. They also cover failures where a card file vanishes or the
 * camera goes off, and each of these must still close its dialog.
 */
package cn.syvilix.sport.dv.activity;

import android.app.Dialog;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.syvilix.sport.dv.CameraTestBase;
import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.sth.ProgressDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The camera's album in a GridView. */
public class AlbumForGridViewActivityTest extends CameraTestBase {

    private static AlbumForGridViewActivity openGrid() throws Exception {
        AlbumForGridViewActivity grid = Robolectric.buildActivity(AlbumForGridViewActivity.class).setup().get();
        waitFor(() -> !ProgressDialog.isProgressDialogShowing());
        return grid;
    }

    private static void tap(AlbumForGridViewActivity grid, int position) {
        GridView view = grid.mGridView;
        // getView with a null convertView builds a cell that is not in the grid; performItemClick
        // still sends it to the listener, with the position used as both position and id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void listsCoversSelectsAllAndDeletes() throws Exception {
        for (String name : new String[]{"A.JPG", "B.JPG"}) {
            card("SD/Photo/" + name, jpeg());
        }
        card("SD/Video/MOV001.MOV", new byte[10]);
        card("thumb/Video/MOV001.MOV", jpeg());
        AlbumForGridViewActivity grid = openGrid();
        // Only the two photos load at first; the video appears only after switching tabs.
        assertEquals(2, grid.mGridView.getAdapter().getCount());
        // Only index 1's cover is waited for before its file is checked.
        waitFor(() -> grid.mMediaInfos.get(1).getmCoverPicState() == MediaInfo.CoverPicState.DOWNLOADED);
        assertTrue(new File(grid.mMediaInfos.get(1).getCoverPath()).isFile());

        click(grid, R.id.action_delete);
        assertEquals(grid.getString(R.string.activity_album_select_file), ShadowToast.getTextOfLatestToast());
        click(grid, R.id.action_select_all);
        click(grid, R.id.action_delete);
        waitFor(() -> grid.mMediaInfos.isEmpty());
        // Once the list is empty, both photos must also be gone from the card folder.
        assertEquals(0, new File(CARD, "SD/Photo").list().length);

        click(grid, R.id.select_video);
        waitFor(() -> grid.mMediaInfos.size() == 1 && grid.mMediaInfos.get(0).getmCoverPicState() == MediaInfo.CoverPicState.DOWNLOADED);
        assertEquals("MOV001.MOV", grid.mMediaInfos.get(0).getName());
    }

    @Test
    public void aTapSelectsAndDownloadWritesTheFile() throws Exception {
        card("SD/Photo/A.JPG", jpeg());
        byte[] b = jpeg();
        card("SD/Photo/B.JPG", b);
        AlbumForGridViewActivity grid = openGrid();
        tap(grid, 1);
        // One tap selects B. Two taps on A end in EDIT_MODE_SEL_UN, so the second tap unselects it
        // and only B is downloaded.
        assertEquals(MediaInfo.EDIT_MODE_SEL, grid.mMediaInfos.get(1).getEditState());
        tap(grid, 0);
        tap(grid, 0);
        assertEquals(MediaInfo.EDIT_MODE_SEL_UN, grid.mMediaInfos.get(0).getEditState());
        click(grid, R.id.action_download);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
        assertArrayEquals(b, Files.readAllBytes(new File(DVApplication.FILE_DOWNLOAD_PATH + "B.JPG").toPath()));
        assertTrue(!new File(DVApplication.FILE_DOWNLOAD_PATH + "A.JPG").exists());
    }

    @Test
    public void failuresCloseTheirDialogs() throws Exception {
        card("SD/Photo/A.JPG", jpeg());
        card("SD/Photo/B.JPG", jpeg());
        AlbumForGridViewActivity grid = openGrid();
        // the camera no longer has A, so the first delete fails and nothing leaves the grid
        new File(CARD, "SD/Photo/A.JPG").delete();
        click(grid, R.id.action_select_all);
        click(grid, R.id.action_delete);
        waitFor(() -> !ProgressDialog.isProgressDialogShowing());
        // B stays as well, although it still existed on the card.
        assertEquals(2, grid.mMediaInfos.size());

        // its download gets not-found: no file, and the dialog closes
        click(grid, R.id.action_download);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
        assertTrue(!new File(DVApplication.FILE_DOWNLOAD_PATH + "A.JPG").exists());

        // With the camera off, the tab switch must still end with the progress dialog closed;
        // getting past this wait is the whole check.
        cameraOff();
        click(grid, R.id.select_video);
        waitFor(() -> !ProgressDialog.isProgressDialogShowing());
    }
}
