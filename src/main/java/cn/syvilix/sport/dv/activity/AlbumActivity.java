/*
 * Lists the camera's photos or videos and runs chains of camera requests over them, one request at
 * a time. Each reply comes back through a Communication callback and is moved to the UI thread
 * with runOnUiThread; only then is the next request sent, for the head of a queue list. Three
 * chains work this way: cover fetches after a list load, deletion of the selected files, and
 * downloads shown in a dialog. Each tab list holds that tab's last loaded result, and mMediaInfos
 * mirrors the active tab and is the list the grid adapter draws.
 */
package cn.syvilix.sport.dv.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.SimpleDividerDecoration;
import cn.syvilix.sport.dv.VerticalSpacesItemDecoration;
import cn.syvilix.sport.dv.adapter.AlbumAdapter;
import cn.syvilix.sport.dv.adapter.DownloadingAdapter;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.sth.Communication;
import cn.syvilix.sport.dv.sth.Config;
import cn.syvilix.sport.dv.sth.DensityUtils;
import cn.syvilix.sport.dv.sth.ProgressDialog;
import cn.syvilix.sport.dv.sth.RecyclerViewNoBugGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera's photos or videos in a three-column grid. Select mode shows the checkboxes and the
 * bottom actions: select all, delete from the camera, download to the phone. Outside select mode a
 * tap plays the file (AlbumAdapter).
 */
public class AlbumActivity extends AppCompatActivity {

    /**
     * ButterKnife.bind in onCreate fills these views, so they are null before that call.
     */
    @BindView(R.id.select_photo) TextView mTitlePhotoTV;
    @BindView(R.id.select_video) TextView mTitleVideoTV;
    @BindView(R.id.recycle_view) RecyclerView mRecyclerView;
    @BindView(R.id.btn_select) TextView mSelect;
    @BindView(R.id.bottom_views) LinearLayout mBottomViews;

    /**
     * Its getMediaInfosForAction supplies the selected entries that delete and download work on.
     */
    AlbumAdapter mAlbumAdapter;
    /**
     * The adapter is built on this list, so it is refilled in place and never reassigned.
     */
    List<MediaInfo> mMediaInfos = new ArrayList<>();
    /**
     * Each tab keeps its last loaded list. A tab switch refills only that tab's list and copies it
     * into mMediaInfos, and a deletion removes entries from both.
     */
    List<MediaInfo> mediaInfosForPhoto = new ArrayList<>();
    List<MediaInfo> mediaInfosForVideo = new ArrayList<>();
    /**
     * Cover-fetch queue of the active tab's entries whose cover state is NO. Its head is the entry
     * being fetched, and loadList clears it to end a running chain.
     */
    List<MediaInfo> mediaInfosForDownloadCover = new ArrayList<>();
    /**
     * The selected entries: the queue that delete and download work through.
     */
    List<MediaInfo> mediaInfosForDownload;
    /**
     * Files deleted in the current delete chain, collected so all three lists can drop them at
     * once when the chain ends.
     */
    List<MediaInfo> mediaInfosHasDeleted = new ArrayList<>();
    Handler mHandler = new Handler();
    /**
     * Kept across tab switches, because loadList passes it to the adapter again after each load.
     */
    boolean isEditMode = false;
    /**
     * Reset whenever a list loads or select mode changes, so the next select-all tap passes true.
     */
    boolean isSelectAll = false;
    /**
     * Both are created anew by each showDownloadingDialog call.
     */
    DownloadingAdapter downloadAdapter;
    Dialog filesDownloadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        ButterKnife.bind(this);
        DVApplication.initFilePaths(this);
        // Three columns. This layout manager drops a layout pass that throws
        // IndexOutOfBoundsException, and that can happen here because the lists are refilled from
        // network replies.
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugGridLayoutManager(this, 3));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this));
        // The adapter is built on mMediaInfos, which is why that list is only ever refilled in
        // place.
        mAlbumAdapter = new AlbumAdapter(this, mMediaInfos, 10, 3);
        mRecyclerView.setAdapter(mAlbumAdapter);
        // Opens on the photo tab, and this call also starts the first list load.
        selectPhotoClick();
    }

    @OnClick(R.id.btn_back)
    void onBackClick() {
        finish();
    }

    @OnClick(R.id.select_photo)
    void selectPhotoClick() {
        // The selected tab gets the filled background and black text, and the other tab loses its
        // background and takes the theme colour.
        mTitlePhotoTV.setBackground(getResources().getDrawable(R.drawable.album_title_left_sel_bg));
        mTitleVideoTV.setBackground(null);
        mTitlePhotoTV.setTextColor(getResources().getColor(R.color.black));
        mTitleVideoTV.setTextColor(getResources().getColor(R.color.golden_theme));
        // The photo list is the target here, so the video list keeps its last result.
        loadList(Config.GET_PHOTO_LIST, mediaInfosForPhoto);
    }

    @OnClick(R.id.select_video)
    void selectVideoClick() {
        mTitlePhotoTV.setBackground(null);
        mTitleVideoTV.setBackground(getResources().getDrawable(R.drawable.album_title_right_sel_bg));
        mTitleVideoTV.setTextColor(getResources().getColor(R.color.black));
        mTitlePhotoTV.setTextColor(getResources().getColor(R.color.golden_theme));
        loadList(Config.GET_VIDEO_LIST, mediaInfosForVideo);
    }

    /**
     * Fetches every page of one tab's list, shows it in the tab's own mode, then fetches the
     * missing covers one after another. A tab switch drops the covers still queued.
     */
    private void loadList(String url, final List<MediaInfo> tabList) {
        isSelectAll = false;
        // Emptying the queue ends a cover chain left over from the previous tab: that chain's next
        // reply no longer finds its entry in the queue and stops.
        mediaInfosForDownloadCover.clear();
        ProgressDialog.showProgressDialog(this, R.string.progress_ing);
        // The empty list and 0 are the starting accumulator and start value handed to
        // Communication.
        Communication.getMediaList(this, url, new ArrayList<MediaInfo>(), 0, new Communication.OnResultCallBack() {
            @Override
            public void onResult(int resultCode, final Object object) {
                // The reply may come on another thread, so views and lists are touched only on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog.closeProgressDialog();
                        // A null result leaves the tab's old list and the grid as they were; only
                        // the progress dialog is closed.
                        if (object == null) {
                            return;
                        }
                        tabList.clear();
                        tabList.addAll((List<MediaInfo>) object);
                        mMediaInfos.clear();
                        mMediaInfos.addAll(tabList);
                        // Applied again so that a tab switch made in select mode keeps the
                        // checkboxes.
                        mAlbumAdapter.setEditMode(isEditMode);
                        mAlbumAdapter.notifyDataSetChanged();
                        // Queues every entry without a cover, in list order. For example, in a
                        // list of 5 where items 2 and 4 have no cover, 2 and then 4 are queued,
                        // and only 2 starts now.
                        for (MediaInfo info : tabList) {
                            if (info.getmCoverPicState() == MediaInfo.CoverPicState.NO) {
                                mediaInfosForDownloadCover.add(info);
                            }
                        }
                        if (mediaInfosForDownloadCover.size() > 0) {
                            startDownloadCover(mediaInfosForDownloadCover.get(0));
                        }
                    }
                });
            }
        });
    }

    /**
     * Switches select mode: the label names the way back, and the bottom actions show only in
     * select mode.
     */
    @OnClick(R.id.btn_select)
    void editModeSwitch() {
        isEditMode = !isEditMode;
        isSelectAll = false;
        mAlbumAdapter.setEditMode(isEditMode);
        mSelect.setText(isEditMode ? R.string.action_select_un : R.string.action_select);
        mBottomViews.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.action_select_all)
    void btnSelectAll() {
        // Taps outside select mode are ignored.
        if (isEditMode) {
            isSelectAll = !isSelectAll;
            mAlbumAdapter.setSelectAll(isSelectAll);
        }
    }

    @OnClick(R.id.action_delete)
    void actionDelete() {
        // The returned list becomes the queue that startDeleteFile shrinks as each deletion
        // succeeds.
        mediaInfosForDownload = mAlbumAdapter.getMediaInfosForAction();
        if (mediaInfosForDownload.size() == 0) {
            Toast.makeText(this, R.string.activity_album_select_file, Toast.LENGTH_LONG).show();
            return;
        }
        ProgressDialog.showProgressDialog(this, R.string.progress_ing);
        // Cleared so that only this run's deletions are removed from the lists at the end.
        mediaInfosHasDeleted.clear();
        // Only the head is sent now; each success sends the next one.
        startDeleteFile(mediaInfosForDownload.get(0));
    }

    /**
     * Deletes the selected files one after another; a failure ends the chain, and what was
     * deleted so far leaves the lists.
     */
    private void startDeleteFile(final MediaInfo mediaInfo) {
        Communication.deleteFile(this, mediaInfo, new Communication.OnResultCallBack() {
            @Override
            public void onResult(final int resultCode, Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any code other than reqData stops the chain at this file and leaves it
                        // and the rest in the queue. For example, with 3 files selected and the
                        // second failing, only the first leaves the lists.
                        if (resultCode == Communication.OnResultCallBack.reqData) {
                            mediaInfosForDownload.remove(mediaInfo);
                            mediaInfosHasDeleted.add(mediaInfo);
                            if (mediaInfosForDownload.size() > 0) {
                                startDeleteFile(mediaInfosForDownload.get(0));
                                return;
                            }
                        }
                        // Also reached after the last success, once the queue is empty.
                        mediaInfosForPhoto.removeAll(mediaInfosHasDeleted);
                        mediaInfosForVideo.removeAll(mediaInfosHasDeleted);
                        mMediaInfos.removeAll(mediaInfosHasDeleted);
                        mAlbumAdapter.notifyDataSetChanged();
                        ProgressDialog.closeProgressDialog();
                    }
                });
            }
        });
    }

    @OnClick(R.id.action_download)
    void actionDownload() {
        mediaInfosForDownload = mAlbumAdapter.getMediaInfosForAction();
        if (mediaInfosForDownload.size() == 0) {
            Toast.makeText(this, R.string.activity_album_select_file, Toast.LENGTH_LONG).show();
            return;
        }
        // Every selected file restarts from NO and 0 bytes, so a file finished in an earlier run
        // is fetched again.
        for (MediaInfo info : mediaInfosForDownload) {
            info.setFileDownloadState(MediaInfo.FileDownloadState.NO);
            info.setCurrentDownloadSize(0);
        }
        showDownloadingDialog();
    }

    /**
     * The progress list of the selected files; Back and outside touches do not close it, it
     * closes itself when the last file is in or a download fails.
     */
    private void showDownloadingDialog() {
        filesDownloadingDialog = new Dialog(this, R.style.simpleDialogStyle);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_for_downloading, null);
        filesDownloadingDialog.setContentView(layout);
        Window window = filesDownloadingDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width with a fixed 300dp height; the list inside scrolls.
        layoutParams.height = DensityUtils.dip2px(this, 300);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        RecyclerView recyclerView = layout.findViewById(R.id.settings_item_rec);
        // The dialog's rows and the download queue are the same list object, so state set on its
        // entries shows after notifyDataSetChanged.
        downloadAdapter = new DownloadingAdapter(this, mediaInfosForDownload);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new VerticalSpacesItemDecoration(DensityUtils.dip2px(this, 1)));
        recyclerView.setAdapter(downloadAdapter);
        filesDownloadingDialog.setCanceledOnTouchOutside(false);
        filesDownloadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Consumes every Back key event, both down and up; other keys go on to the default
                // handling.
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
        filesDownloadingDialog.show();
        // The chain starts only after the dialog is visible.
        getFileToDownload();
    }

    /**
     * Starts the first file not yet downloaded, or closes the dialog when none is left.
     */
    private void getFileToDownload() {
        // Scans from the start each time and picks the first file that is not DOWNLOADED, so NO
        // and DOWNLOADING both count. For example, states DOWNLOADED, NO, NO start the second
        // file.
        for (MediaInfo info : mediaInfosForDownload) {
            if (info.getFileDownloadState() != MediaInfo.FileDownloadState.DOWNLOADED) {
                info.setFileDownloadState(MediaInfo.FileDownloadState.DOWNLOADING);
                startDownloadFile(info);
                return;
            }
        }
        filesDownloadingDialog.dismiss();
    }

    private void startDownloadFile(final MediaInfo mediaInfo) {
        // An earlier copy at the target path is removed first.
        File file = new File(mediaInfo.getLocalFilePath());
        if (file.exists()) {
            file.delete();
        }
        // false marks a full file; cover fetches pass true.
        Communication.downLoadFile(file, mediaInfo, false, new Communication.OnResultCallBack() {
            @Override
            public void onResult(final int resultCode, Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == Communication.OnResultCallBack.reqDownloadComp) {
                            // lets gallery apps see the new file
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mediaInfo.getLocalFilePath())));
                            // The state must be set before getFileToDownload runs, or the scan
                            // would pick this same file again.
                            mediaInfo.setFileDownloadState(MediaInfo.FileDownloadState.DOWNLOADED);
                            mediaInfo.setCurrentDownloadSize(mediaInfo.getSize());
                            getFileToDownload();
                        } else if (resultCode == Communication.OnResultCallBack.reqERR) {
                            filesDownloadingDialog.dismiss();
                        }
                        // Runs for every reply, including codes other than completion and error.
                        downloadAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Photos are fetched whole to the JPG path and scaled down to the cover; videos get the
     * camera's thumbnail. A cover that arrives after its tab was left ends the chain.
     */
    private void startDownloadCover(final MediaInfo mediaInfo) {
        // Only names ending in upper-case ".JPG" count as photos. Any other name, including a
        // lower-case ".jpg", goes to the cover path.
        File file = new File(mediaInfo.getName().endsWith(".JPG") ? mediaInfo.getJPGPath() : mediaInfo.getCoverPath());
        if (file.exists()) {
            file.delete();
        }
        Communication.downLoadFile(file, mediaInfo, true, new Communication.OnResultCallBack() {
            @Override
            public void onResult(final int resultCode, Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Three checks, in order: the reply must be a completion; the entry must
                        // still be queued, where remove drops it or returns false after a tab
                        // switch cleared the queue; and the entry must belong to the grid's
                        // current list. A failed fetch also ends the chain and leaves the rest
                        // queued until the next list load.
                        if (resultCode != Communication.OnResultCallBack.reqDownloadComp
                                || !mediaInfosForDownloadCover.remove(mediaInfo) || !mMediaInfos.contains(mediaInfo)) {
                            return;
                        }
                        mediaInfo.setmCoverPicState(MediaInfo.CoverPicState.DOWNLOADED);
                        mAlbumAdapter.notifyDataSetChanged();
                        // The next head is fetched only after this one has finished.
                        if (mediaInfosForDownloadCover.size() > 0) {
                            startDownloadCover(mediaInfosForDownloadCover.get(0));
                        }
                    }
                });
            }
        });
    }
}
