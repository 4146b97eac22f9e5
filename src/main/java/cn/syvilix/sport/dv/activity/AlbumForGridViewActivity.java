/*
 * Shows the camera's photos or videos in a grid, lets the user mark entries, and deletes or
 * downloads the marked entries one at a time. Switching tabs fetches a fresh list through
 * Communication and copies it into the per-type list and into mMediaInfos, which is the list the
 * grid adapter draws. It then queues the entries that have no cover image and downloads those
 * covers one by one. Delete, download and cover transfers each chain themselves: a reply is moved
 * onto the UI thread with runOnUiThread, updates the shared lists there, and only then starts the
 * next entry.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.VerticalSpacesItemDecoration;
import cn.syvilix.sport.dv.adapter.AlbumForGridViewAdapter;
import cn.syvilix.sport.dv.adapter.DownloadingAdapter;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.sth.Communication;
import cn.syvilix.sport.dv.sth.Config;
import cn.syvilix.sport.dv.sth.DensityUtils;
import cn.syvilix.sport.dv.sth.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumForGridViewActivity extends AppCompatActivity{

    @BindView(R.id.select_photo) TextView mTitlePhotoTV;
    @BindView(R.id.select_video) TextView mTitleVideoTV;
    @BindView(R.id.recycle_view) GridView mGridView;

    /**
     * Grid adapter built over mMediaInfos. Changes to that list show after notifyDataSetChanged.
     */
    AlbumForGridViewAdapter mAlbumAdapter;
    RecyclerView.ItemDecoration itemDecoration;
    /**
     * The list the grid shows. Each tab switch refills it from mediaInfosForPhoto or
     * mediaInfosForVideo.
     */
    List<MediaInfo> mMediaInfos  = new ArrayList<>();
    List<MediaInfo> mediaInfosForPhoto  = new ArrayList<>();
    List<MediaInfo> mediaInfosForVideo  = new ArrayList<>();
    /**
     * Queue of entries still lacking a cover image. Its head is the cover being downloaded, and
     * each tab switch clears it.
     */
    List<MediaInfo> mediaInfosForDownloadCover  = new ArrayList<>();
    Handler mHandler = new Handler();
    /**
     * Starts true and is never changed in this class, so item taps and select-all change the
     * selection right away.
     */
    boolean isEditMode = true;
    boolean isSelectAll = false;
    DownloadingAdapter downloadAdapter;
    /**
     * The adapter's selected entries for whichever action ran last, delete or download. The delete
     * chain removes entries from this list, and the download chain marks their state in it.
     */
    List<MediaInfo> mediaInfosForDownload;
    /**
     * Entries confirmed deleted during the current delete chain. They are used afterwards to
     * remove those entries from the displayed lists.
     */
    List<MediaInfo> mediaInfosHasDeleted = new ArrayList<>();
    Dialog filesDownloadingDialog;
    /**
     * Time of the last accepted download click in milliseconds, used by actionDownload's
     * two-second guard.
     */
    long mClickTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_for_gridview);
        // Binding must come after setContentView so the annotated fields find their views.
        // initViews then relies on those views.
        ButterKnife.bind(this);
        initViews();
        DVApplication.initFilePaths(this);
    }

    void initViews(){
        mGridView = findViewById(R.id.recycle_view);
        mAlbumAdapter = new AlbumForGridViewAdapter(this,mMediaInfos);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap flips the entry between EDIT_MODE_SEL and EDIT_MODE_SEL_UN. Any state
                // other than EDIT_MODE_SEL counts as unselected, so the first tap selects the
                // entry.
                if(isEditMode){
                    if(mMediaInfos.get(i).getEditState() == MediaInfo.EDIT_MODE_SEL){
                        mMediaInfos.get(i).setEditState(MediaInfo.EDIT_MODE_SEL_UN);
                    } else {
                        mMediaInfos.get(i).setEditState(MediaInfo.EDIT_MODE_SEL);
                    }
                    mAlbumAdapter.notifyDataSetChanged();
                }
            }
        });
        mGridView.setAdapter(mAlbumAdapter);
        // Loads the photo tab at start, so photos are shown first.
        selectPhotoClick();
    }

    @OnClick(R.id.btn_back)
    void onBackClick(){
        finish();
    }

    @OnClick(R.id.select_photo)
    void selectPhotoClick(){
        // Resets select-all and drops covers still queued from the previous tab before the new
        // list arrives. A cover reply still in flight for the old tab then fails the contains
        // check in startDownloadCover and is ignored.
        isSelectAll = false;
        mediaInfosForDownloadCover.clear();
        ProgressDialog.showProgressDialog(AlbumForGridViewActivity.this, R.string.progress_ing);
        mTitlePhotoTV.setBackground(getResources().getDrawable(R.drawable.album_title_left_sel_bg));
        mTitleVideoTV.setBackground(null);
        mTitlePhotoTV.setTextColor(getResources().getColor(R.color.black));
        mTitleVideoTV.setTextColor(getResources().getColor(R.color.golden_theme));
        // Both branches of the reply go through runOnUiThread. A null result still closes the
        // progress dialog, leaving the grid as it was.
        Communication.getMediaList(AlbumForGridViewActivity.this, Config.GET_PHOTO_LIST,
                new ArrayList<MediaInfo>(), 0, new Communication.OnResultCallBack() {
                    @Override
                    public void onResult(int resultCode, final Object object) {
                        if(object != null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    List<MediaInfo> mediaInfos = (List<MediaInfo>) object;
                                    if(mediaInfos != null){
                                        mediaInfosForPhoto.clear();
                                        mediaInfosForPhoto.addAll(mediaInfos);
                                        // mMediaInfos gets the same entries as a separate list, so
                                        // a later removal has to touch both lists.
                                        mMediaInfos.clear();
                                        mMediaInfos.addAll(mediaInfosForPhoto);
                                        mAlbumAdapter.notifyDataSetChanged();
                                    }
                                    // Entries with cover state NO are queued. Only the head starts
                                    // here, because each finished cover starts the next one.
                                    for (MediaInfo info : mediaInfos) {
                                        if(info.getmCoverPicState() == MediaInfo.CoverPicState.NO) {
                                            mediaInfosForDownloadCover.add(info);
                                        }
                                    }
                                    if(mediaInfosForDownloadCover.size() > 0) {
                                        startDownloadCover(mediaInfosForDownloadCover.get(0));
                                    }
                                    ProgressDialog.closeProgressDialog();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialog.closeProgressDialog();
                                }
                            });
                        }
                    }
                });
    }

    @OnClick(R.id.select_video)
    void selectVideoClick(){
        // Mirrors selectPhotoClick, with the video list loaded and the right-hand tab highlighted.
        isSelectAll = false;
        mediaInfosForDownloadCover.clear();
        ProgressDialog.showProgressDialog(AlbumForGridViewActivity.this, R.string.progress_ing);
        mTitlePhotoTV.setBackground(null);
        mTitleVideoTV.setBackground(getResources().getDrawable(R.drawable.album_title_right_sel_bg));
        mTitleVideoTV.setTextColor(getResources().getColor(R.color.black));
        mTitlePhotoTV.setTextColor(getResources().getColor(R.color.golden_theme));
        Communication.getMediaList(AlbumForGridViewActivity.this, Config.GET_VIDEO_LIST,
                new ArrayList<MediaInfo>(), 0, new Communication.OnResultCallBack() {
                    @Override
                    public void onResult(int resultCode, final Object object) {
                        if(object != null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    List<MediaInfo> mediaInfos = (List<MediaInfo>) object;
                                    // The copy, queueing and cover start below follow the same
                                    // steps as the photo reply, using mediaInfosForVideo.
                                    if(mediaInfos != null){
                                        mediaInfosForVideo.clear();
                                        mediaInfosForVideo.addAll(mediaInfos);
                                        mMediaInfos.clear();
                                        mMediaInfos.addAll(mediaInfosForVideo);
                                        mAlbumAdapter.notifyDataSetChanged();
                                    }
                                    for (MediaInfo info : mediaInfos) {
                                        if(info.getmCoverPicState() == MediaInfo.CoverPicState.NO) {
                                            mediaInfosForDownloadCover.add(info);
                                        }
                                    }
                                    if(mediaInfosForDownloadCover.size() > 0) {
                                        startDownloadCover(mediaInfosForDownloadCover.get(0));
                                    }
                                    ProgressDialog.closeProgressDialog();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialog.closeProgressDialog();
                                }
                            });
                        }
                    }
                });
    }

    @OnClick(R.id.action_select_all)
    void btnSelectAll(){
        if(isEditMode){
            // Each press flips between selecting all and clearing all. A tab switch resets the
            // flag to false, so the next press selects all.
            isSelectAll = !isSelectAll;
            mAlbumAdapter.setSelectAll(isSelectAll);
        }
    }

    public void setCoverPicForItem(){

    }

    @OnClick(R.id.action_delete)
    void actionDelete(){
        // The selection is stored in mediaInfosForDownload, the same field the download chain
        // uses. The delete chain empties it as files are deleted.
        mediaInfosForDownload = mAlbumAdapter.getMediaInfosForAction();
        if(mediaInfosForDownload == null || mediaInfosForDownload.size() == 0){
            Toast.makeText(AlbumForGridViewActivity.this,R.string.activity_album_select_file,Toast.LENGTH_LONG).show();
        } else {
            ProgressDialog.showProgressDialog(AlbumForGridViewActivity.this, R.string.progress_ing);
            // Clears the results of any earlier delete, so afterDeleteUpdateUI removes only this
            // run's entries.
            mediaInfosHasDeleted.clear();
            if(mediaInfosForDownload != null && mediaInfosForDownload.size() > 0){
                // Only the head starts here. startDeleteFile moves on to each next entry itself.
                startDeleteFile(mediaInfosForDownload.get(0));
            }
        }
    }

    /**
     * Deletes one file. On success it starts the head of the queue again, so files are deleted
     * strictly one after another. A failure or a reply for a different entry ends the chain. The
     * reply is handled on the UI thread, because it changes the lists that the grid shows.
     */
    private void startDeleteFile(MediaInfo mediaInfo) {
        Communication.deleteFile(AlbumForGridViewActivity.this, mediaInfo, new Communication.OnResultCallBack() {
            @Override
            public void onResult(final int resultCode, final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaInfo info = (MediaInfo)object;
                        // Example: with three selected files, each success removes the head and
                        // starts the next one. After the third the list is empty and the UI
                        // updates once. If the second file fails, one entry is in
                        // mediaInfosHasDeleted and two stay selected.
                        if(mediaInfo.equals(info) && resultCode == Communication.OnResultCallBack.reqData){
                            mediaInfosForDownload.remove(info);
                            mediaInfosHasDeleted.add(info);
                            if(mediaInfosForDownload.size() > 0){
                                startDeleteFile(mediaInfosForDownload.get(0));
                            } else {
                                afterDeleteUpdateUI();
                            }
                        } else {
                            afterDeleteUpdateUI();
                        }
                    }
                });
            }
        });
    }

    public void afterDeleteUpdateUI(){
        if(mediaInfosHasDeleted != null && mediaInfosHasDeleted.size() > 0) {
            // Removal uses MediaInfo equality, the same check the reply handlers use. An entry can
            // be in a per-type list and in mMediaInfos at once, so each list is checked.
            for (MediaInfo info : mediaInfosHasDeleted) {
                if(mediaInfosForPhoto != null && mediaInfosForPhoto.contains(info)){
                    mediaInfosForPhoto.remove(info);
                }

                if(mediaInfosForVideo != null && mediaInfosForVideo.contains(info)){
                    mediaInfosForVideo.remove(info);
                }

                if(mMediaInfos != null && mMediaInfos.contains(info)){
                    mMediaInfos.remove(info);
                }

                // This method is called from the UI thread, so runOnUiThread runs each refresh at
                // once. The grid is therefore notified after every removal.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAlbumAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        // The dialog closes also when the first delete failed and nothing was removed. This runs
        // on the UI thread, from startDeleteFile's reply.
        ProgressDialog.closeProgressDialog();
    }

    @OnClick(R.id.action_download)
    void actionDownload(){
        // Example: a click at t=1000 is accepted. A click at t=2500 is dropped because 1500 ms is
        // within 2000. A click at t=3100 is accepted and becomes the new mark. Dropped clicks
        // never move the mark.
        if(System.currentTimeMillis() - mClickTimes <= 2000){
            return;
        } else {
            mClickTimes = System.currentTimeMillis();
        }
        mediaInfosForDownload = mAlbumAdapter.getMediaInfosForAction();
        if(mediaInfosForDownload == null || mediaInfosForDownload.size() <= 0){
            Toast.makeText(AlbumForGridViewActivity.this,R.string.activity_album_select_file,Toast.LENGTH_LONG).show();
        } else {
            // Every selected entry starts at state NO and size 0, so getFileToDownload treats none
            // as done and progress starts from zero.
            for(int i = 0;i < mediaInfosForDownload.size();i++){
                mediaInfosForDownload.get(i).setFileDownloadState(MediaInfo.FileDownloadState.NO);
                mediaInfosForDownload.get(i).setCurrentDownloadSize(0);
            }
            showDownloadingDialog();
        }
    }

    private void showDownloadingDialog(){
        // Builds a full-width dialog 300 dp tall. Its list adapter is given mediaInfosForDownload,
        // so state and size changes on those entries show after
        // downloadAdapter.notifyDataSetChanged.
        filesDownloadingDialog = new Dialog(AlbumForGridViewActivity.this,R.style.simpleDialogStyle);
        RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.from(AlbumForGridViewActivity.this).inflate(R.layout.dialog_for_downloading,null);
        filesDownloadingDialog.setContentView(relativeLayout);
        Window window = filesDownloadingDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = DensityUtils.dip2px(AlbumForGridViewActivity.this,300);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AlbumForGridViewActivity.this);
        RecyclerView recyclerView = relativeLayout.findViewById(R.id.settings_item_rec);
        downloadAdapter = new DownloadingAdapter(AlbumForGridViewActivity.this,mediaInfosForDownload);
        RecyclerView.ItemDecoration dividerItem = new VerticalSpacesItemDecoration(DensityUtils.dip2px(AlbumForGridViewActivity.this,1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItem);
        recyclerView.setAdapter(downloadAdapter);
        // Outside touches and Back cannot close the dialog. It closes itself once every entry is
        // downloaded, or when a download fails.
        filesDownloadingDialog.setCanceledOnTouchOutside(false);
        filesDownloadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Returning true for Back consumes the key. Any other key is left to default
                // handling.
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
        filesDownloadingDialog.show();
        // The first download starts 500 ms after the dialog is shown, posted on the main-thread
        // handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFileToDownload();
            }
        },500);
    }

    public void startDownloadFile(MediaInfo mediaInfo){
        // Any earlier copy at the local path is deleted before the transfer starts.
        File file = new File(mediaInfo.getLocalFilePath());
        if(file.exists()) {
            file.delete();
        }
        // The third argument is false here and true in startDownloadCover, the only two callers in
        // this class.
        Communication.downLoadFile(file, mediaInfo, false, new Communication.OnResultCallBack() {
            @Override
            public void onResult(int resultCode, Object object) {
                final MediaInfo mi = (MediaInfo) object;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies for another entry, or for an entry that has left the list, are
                        // ignored.
                        if(mediaInfo.equals(mi) && mediaInfosForDownload.contains(mi)) {
                            // reqData reports progress. reqDownloadComp is completion: it triggers
                            // a media scan so the file becomes visible to gallery apps, records
                            // the full size, and starts the next download.
                            if (resultCode == Communication.OnResultCallBack.reqData) {
                                // The list's own element gets the reported size. It is found by
                                // equality, because the reply object need not be the same
                                // instance.
                                mediaInfosForDownload.get(mediaInfosForDownload.indexOf(mi)).setCurrentDownloadSize(mi.getCurrentDownloadSize());
                                downloadAdapter.notifyDataSetChanged();
                            } else if (resultCode == Communication.OnResultCallBack.reqDownloadComp) {
                                if(mediaInfosForDownload != null && mediaInfosForDownload.size() > 0) {
                                    Uri data = Uri.parse("file://" + mediaInfosForDownload.get(mediaInfosForDownload.indexOf(mi)).getLocalFilePath());
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                                    mediaInfosForDownload.get(mediaInfosForDownload.indexOf(mi)).setFileDownloadState(MediaInfo.FileDownloadState.DOWNLOADED);
                                    mediaInfosForDownload.get(mediaInfosForDownload.indexOf(mi)).setCurrentDownloadSize(mediaInfo.getSize());
                                    downloadAdapter.notifyDataSetChanged();
                                    // getFileToDownload then picks the first entry not yet
                                    // DOWNLOADED, so the chain runs in list order.
                                    getFileToDownload();
                                }
                            } else if (resultCode == Communication.OnResultCallBack.reqERR) {
                                // After an error the chain stops. Entries not yet reached keep
                                // state NO, and the next press of download resets all of them
                                // anyway.
                                filesDownloadingDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
    }

    private void getFileToDownload(){
        if(mediaInfosForDownload.size() > 0){
            MediaInfo mediaInfo = null;
            // Example: with states DOWNLOADED, DOWNLOADING, NO, the second entry is picked,
            // because only DOWNLOADED is skipped.
            for(MediaInfo mInfo:mediaInfosForDownload){
                if(mInfo.getFileDownloadState() != MediaInfo.FileDownloadState.DOWNLOADED){
                    mediaInfo = mInfo;
                    break;
                }
            }
            if(mediaInfo != null) {
                startDownloadFile(mediaInfo);
                // Marked DOWNLOADING once its transfer has been started.
                mediaInfosForDownload.get(mediaInfosForDownload.indexOf(mediaInfo)).setFileDownloadState(MediaInfo.FileDownloadState.DOWNLOADING);
            } else {
                // When every entry is DOWNLOADED, the dialog closes 500 ms later through the
                // handler, and only if it is still showing.
                if(filesDownloadingDialog != null && filesDownloadingDialog.isShowing()){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            filesDownloadingDialog.dismiss();
                        }
                    }, 500);
                }
            }
        }
    }

    public void startDownloadCover(MediaInfo mediaInfo){
        File file = null;
        // Names ending in upper-case .JPG use getJPGPath and all others use getCoverPath. The
        // match is case-sensitive, so a .jpg name takes the cover path.
        if(mediaInfo.getName().endsWith(".JPG")){
            file = new File(mediaInfo.getJPGPath());
        } else {
            file = new File(mediaInfo.getCoverPath());
        }
        // Any earlier file at that path is deleted before the transfer starts.
        if(file.exists()) {
            file.delete();
        }
        Communication.downLoadFile(file, mediaInfo, true, new Communication.OnResultCallBack() {
            @Override
            public void onResult(int resultCode, Object object) {
                final MediaInfo mi = (MediaInfo) object;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only completion advances the queue. Progress replies are ignored.
                        if(mediaInfo.equals(mi) && mediaInfosForDownloadCover.contains(mi)) {
                            if (resultCode == Communication.OnResultCallBack.reqDownloadComp) {
                                // Index -1 means the entry is no longer in mMediaInfos, and the
                                // handler returns here.
                                int index = mMediaInfos.indexOf(mi);
                                if(index == -1){
                                    return;
                                }
                                mMediaInfos.get(index).setmCoverPicState(MediaInfo.CoverPicState.DOWNLOADED);
                                mAlbumAdapter.notifyDataSetChanged();
                                if (mediaInfosForDownloadCover != null && mediaInfosForDownloadCover.size() > 0) {
                                    // Removing the finished entry makes the next one the head, and
                                    // that head is started.
                                    mediaInfosForDownloadCover.remove(mi);
                                    if (mediaInfosForDownloadCover.size() > 0) {
                                        startDownloadCover(mediaInfosForDownloadCover.get(0));
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

}
