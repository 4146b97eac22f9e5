/*
 * Launches the main activity through the shared camera test base and checks how it starts. The
 * pager must hold a device, album and about page in that order. Both a tab tap and a direct pager
 * move must shift the selected tab and leave exactly one underline visible, and the storage write
 * permission must be requested. The second test checks what the application builds on launch: a
 * cover folder and a picture folder under its cache path, a log file, and an exposure list of
 * thirteen items from EVN200 to EVP200.
 */
package cn.syvilix.sport.dv;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import java.io.File;

import cn.syvilix.sport.dv.activity.MainActivity;
import cn.syvilix.sport.dv.frag.AboutFragment;
import cn.syvilix.sport.dv.frag.AlbumFragment;
import cn.syvilix.sport.dv.frag.DeviceFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts with its folders, log and EV options, and its three pages. */
public class MainActivityTest extends CameraTestBase {

    @Test
    public void startsWithThreePagesAndKeepsTheBarInStep() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.ViewPagerLayout);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(page(activity, 0) instanceof DeviceFragment);
        assertTrue(page(activity, 1) instanceof AlbumFragment);
        assertTrue(page(activity, 2) instanceof AboutFragment);

        // a tab tap moves the pager and the underline
        activity.findViewById(R.id.secondLinearLayout).performClick();
        // secondLinearLayout is the album tab, so its click must put the pager on index 1 and show
        // only the album underline.
        assertEquals(1, pager.getCurrentItem());
        assertUnderline(activity, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        assertTrue(activity.findViewById(R.id.secondLinearLayout).isSelected());

        // a swipe does the same
        pager.setCurrentItem(2);
        // Setting the pager item directly, as a swipe would, must still update the bar, so the bar
        // follows the pager's page changes and not only tab clicks.
        assertUnderline(activity, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        assertTrue(activity.findViewById(R.id.threeLinearLayout).isSelected());

        // Only the last permission request is read, and it must hold exactly the one storage
        // permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void applicationMakesItsFoldersLogAndEvOptions() {
        DVApplication app = (DVApplication) launch().getApplication();
        String cache = DVApplication.getAPPCachePath(app);
        assertTrue(new File(cache + DVApplication.FILE_COVER_PATH).isDirectory());
        assertTrue(new File(cache + DVApplication.FILE_JPG_PATH).isDirectory());
        assertTrue(new File(DVApplication.mLogFilePath).isFile());
        // Thirteen items with EVN200 first and EVP200 last; only the two ends are checked, not the
        // eleven between them.
        assertEquals(13, DVApplication.mSettingsForEV.getSettingItems().size());
        assertEquals("EVN200", DVApplication.mSettingsForEV.getSettingItems().get(0).getStrID());
        assertEquals("EVP200", DVApplication.mSettingsForEV.getSettingItems().get(12).getStrID());
    }

    /**
     * Takes the expected visibility of the device, album and about underlines in the same order as
     * the pager's pages.
     */
    private static void assertUnderline(MainActivity activity, int device, int album, int about) {
        assertEquals(device, activity.findViewById(R.id.device_line).getVisibility());
        assertEquals(album, activity.findViewById(R.id.album_line).getVisibility());
        assertEquals(about, activity.findViewById(R.id.about_line).getVisibility());
    }
}
