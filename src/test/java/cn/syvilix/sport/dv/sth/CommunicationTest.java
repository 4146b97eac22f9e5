/*
 * Calls Communication's camera methods directly and checks the result code and data that each one
 * passes to OnResultCallBack. It also checks what they leave in DVApplication's status and
 * settings fields and in the request log. Results queues every callback as a {code, data} pair, so
 * the test thread reads replies in arrival order. A test first sets camera values or card files
 * (setCameraSetting, card, cameraOff) and then makes the call.
 */
package cn.syvilix.sport.dv.sth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.syvilix.sport.dv.CameraTestBase;
import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.bean.MediaInfo;

import static cn.syvilix.sport.dv.sth.Communication.OnResultCallBack.reqData;
import static cn.syvilix.sport.dv.sth.Communication.OnResultCallBack.reqDownloadComp;
import static cn.syvilix.sport.dv.sth.Communication.OnResultCallBack.reqERR;
import static cn.syvilix.sport.dv.sth.Communication.OnResultCallBack.reqJsonErr;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The camera calls that the screens rest on, against the camera stand-in. */
public class CommunicationTest extends CameraTestBase {

    /** Collects the results that Communication hands back on OkHttp's threads. */
    static class Results implements Communication.OnResultCallBack {
        /**
         * The queue is unbounded and thread-safe, so onResult never blocks, and replies that come
         * before the test asks are kept in order.
         */
        final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        @Override
        public void onResult(int res, Object data) {
            queue.add(new Object[]{res, data});
        }

        Object[] next() throws InterruptedException {
            // poll gives null after ten seconds; the assert turns that into a "no reply" failure
            // instead of a later NullPointerException.
            Object[] result = queue.poll(10, TimeUnit.SECONDS);
            assertTrue("no reply", result != null);
            return result;
        }

        int nextCode() throws InterruptedException {
            // onResult autoboxes res, so element 0 is always an Integer.
            return (Integer) next()[0];
        }
    }

    @Test
    public void statusLinesKeepTheValueOnlyForExactlyOneEquals() throws Exception {
        // With the mode set to a=b, its status line has two equals signs, so the value expected
        // for it is empty. The Extra line has one equals sign and nothing after it. The ordinary
        // record line keeps Standby.
        setCameraSetting("Camera.Preview.MJPEG.status.mode", "a=b");
        setCameraSetting("Camera.Preview.Extra", "");
        Results results = new Results();
        Communication.getCameraStatus(RuntimeEnvironment.getApplication(), results);
        assertEquals(reqData, results.nextCode());
        assertEquals("", DVApplication.getCameraStatusValue(DVApplication.VIDEO_MODE_KEY));
        assertEquals("", DVApplication.getCameraStatusValue("Camera.Preview.Extra"));
        assertEquals("Standby", DVApplication.getCameraStatusValue(DVApplication.RECORD_MODE_KEY));
    }

    @Test
    public void noCameraGivesReqErrAndNoStatus() throws Exception {
        // With the camera off, both the status call and the settings call report reqERR, and the
        // status map stays empty.
        cameraOff();
        Results results = new Results();
        Communication.getCameraStatus(RuntimeEnvironment.getApplication(), results);
        assertEquals(reqERR, results.nextCode());
        assertTrue(DVApplication.mCameraStatus.isEmpty());
        Communication.getAllSettings(RuntimeEnvironment.getApplication(), results);
        assertEquals(reqERR, results.nextCode());
    }

    @Test
    public void onlyAnOkReplyIsSuccessAndTheMenuShowsWhatWasSet() throws Exception {
        Results results = new Results();
        // Cloudy is accepted with reqData. Purple is refused, and the refusal comes back as
        // reqJsonErr, not as reqERR.
        Communication.setAWB(RuntimeEnvironment.getApplication(), "Cloudy", results);
        assertEquals(reqData, results.nextCode());
        Communication.setAWB(RuntimeEnvironment.getApplication(), "Purple", results);
        assertEquals(reqJsonErr, results.nextCode());

        // Reading the menus afterwards shows the accepted Cloudy as selected, and the other menus
        // at the values the test expects. For example, video resolution has four items, and the
        // first item's text is 1080P 30fps.
        Communication.getAllSettings(RuntimeEnvironment.getApplication(), results);
        assertEquals(reqData, results.nextCode());
        assertEquals("Cloudy", DVApplication.mSettingsForAWB.getSelectedID());
        assertEquals("AWB", DVApplication.mSettingsForAWB.getSettingName());
        assertEquals(4, DVApplication.mSettingsForVideoRES.getSettingItems().size());
        assertEquals("1080P30fps", DVApplication.mSettingsForVideoRES.getSelectedID());
        assertEquals("1080P 30fps", DVApplication.mSettingsForVideoRES.getSettingItems().get(0).getStrValue());
        assertEquals("12MP", DVApplication.mSettingsForImageRES.getSelectedID());
        assertEquals("OFF", DVApplication.mSettingsForLoopingVideo.getSelectedID());
    }

    @Test
    public void listFollowsFullPagesOfTwentyAndJoinsThem() throws Exception {
        // The files IMG000 to IMG046 are 1 to 47 bytes long, so their zero-padded names sort in
        // creation order and the last file is 47 bytes.
        for (int i = 0; i < 47; i++) {
            card(String.format("SD/Photo/IMG%03d.JPG", i), new byte[i + 1]);
        }
        Results results = new Results();
        // Starting from index 0 with an empty list, the pages hold 20, 20 and 7 files. The two
        // full pages lead to further requests from 20 and from 40. The short third page ends the
        // run with a single reqData that carries all 47 files.
        Communication.getMediaList(RuntimeEnvironment.getApplication(), Config.GET_PHOTO_LIST, new ArrayList<MediaInfo>(), 0, results);
        Object[] result = results.next();
        assertEquals(reqData, result[0]);
        List<MediaInfo> list = (List<MediaInfo>) result[1];
        assertEquals(47, list.size());
        // The name is the path's last part, and the path keeps a leading slash. The format is the
        // text after the dot, and the local path is the download folder plus the name. No cover
        // picture has been fetched yet.
        MediaInfo last = list.get(46);
        assertEquals("IMG046.JPG", last.getName());
        assertEquals("/SD/Photo/IMG046.JPG", last.getPath());
        assertEquals(47, last.getSize());
        assertEquals("JPG", last.getFormat());
        assertEquals(DVApplication.FILE_DOWNLOAD_PATH + "IMG046.JPG", last.getLocalFilePath());
        assertEquals(MediaInfo.CoverPicState.NO, last.getmCoverPicState());
        String log = CommonUtils.readFileByLines();
        // The trailing newline makes each check match the whole index, so &from=2 could not pass
        // on &from=20.
        for (String from : new String[]{"&from=0", "&from=20", "&from=40"}) {
            assertTrue(from, log.contains(Config.GET_PHOTO_LIST + from + "\n"));
        }
        // The whole listing gave one callback and no more.
        assertTrue(results.queue.isEmpty());
    }

    @Test
    public void aReplyThatIsNoListStillEndsWithReqData() throws Exception {
        Results results = new Results();
        // The remaining-space query is passed as a list URL. Its reply holds no file entries, and
        // the call still ends with reqData and an empty list.
        Communication.getMediaList(RuntimeEnvironment.getApplication(), Config.GET_SDCARD_REMAINING, new ArrayList<MediaInfo>(), 0, results);
        Object[] result = results.next();
        assertEquals(reqData, result[0]);
        assertEquals(0, ((List<MediaInfo>) result[1]).size());
    }

    @Test
    public void downloadReportsRunningSizeThenCompletion() throws Exception {
        byte[] content = new byte[5000];
        Arrays.fill(content, (byte) 7);
        card("SD/Video/MOV001.MOV", content);
        card("thumb/Video/MOV001.MOV", new byte[]{1, 2, 3});
        MediaInfo info = new MediaInfo();
        info.setName("MOV001.MOV");
        info.setPath("/SD/Video/MOV001.MOV");
        // downLoadFile is given no Context, so the client is fetched here once before the
        // downloads.
        Communication.getOkHttpClient(RuntimeEnvironment.getApplication());
        File local = File.createTempFile("download", ".MOV");

        Results results = new Results();
        Communication.downLoadFile(local, info, false, results);
        Object[] result;
        long progress = 0;
        // Each reqData is a progress report, and the running size must never go down. The loop
        // stops at the first other code, which must be reqDownloadComp with the size at the full
        // 5000.
        while ((Integer) (result = results.next())[0] == reqData) {
            assertTrue(info.getCurrentDownloadSize() >= progress);
            progress = info.getCurrentDownloadSize();
        }
        assertEquals(reqDownloadComp, result[0]);
        assertEquals(5000, progress);
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));

        // a thumbnail comes from the thumb folder and reports only its completion
        File thumb = File.createTempFile("thumb", ".MOV");
        // With the thumbnail flag, no progress callbacks come, so the first code read is the
        // completion.
        Communication.downLoadFile(thumb, info, true, results);
        assertEquals(reqDownloadComp, results.nextCode());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(thumb.toPath()));

        // a thumbnail that cannot be written fails and leaves the downloaded file alone
        info.setLocalFilePath(local.getPath());
        // The parent folder ".missing" does not exist, so the thumbnail cannot be written. The
        // call gives reqERR, and the earlier download at the info's local path is left unchanged.
        Communication.downLoadFile(new File(local.getPath() + ".missing", "thumb"), info, true, results);
        assertEquals(reqERR, results.nextCode());
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));

        cameraOff();
        // A failed download hands back the same MediaInfo with reqERR. The immediate poll then
        // finds no second callback queued.
        Communication.downLoadFile(local, info, false, results);
        result = results.next();
        assertEquals(reqERR, result[0]);
        assertEquals(info, result[1]);
        assertNull(results.queue.poll());
    }
}
