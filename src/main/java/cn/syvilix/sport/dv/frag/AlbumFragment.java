/*
 * Shows media stored on the phone's DCIM folder in a grid and lets the user toggle a selection
 * mode, share one selected clip or photo, or delete the selected files. The adapter holds the list
 * and the selection. The fragment reloads the list from DVApplication.getMediaInfoFromDCIM on each
 * resume and after a delete. The hasClickShareOrOpen flag links the share button to onResume, so
 * returning from the share target keeps the current list and mode instead of reloading.
 */
package cn.syvilix.sport.dv.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.SimpleDividerDecoration;
import cn.syvilix.sport.dv.adapter.AlbumLocalAdapter;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.sth.ProgressDialog;
import cn.syvilix.sport.dv.sth.RecyclerViewNoBugGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment {

    /**
     * Inflated once and kept across onCreateView calls, so later calls reattach the same view
     * tree; initViews still reruns each time, rebinding listeners and building a new adapter over
     * the current mediaInfos.
     */
    View mView;
    AlbumLocalAdapter mAlbumAdapter;
    RecyclerView mRecyclerView;
    RecyclerView.ItemDecoration itemDecoration;
    /**
     * Replaced by a new list on every reload rather than changed in place, then handed to the
     * adapter through setMediaInfos.
     */
    List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
    TextView mSelectTV;
    boolean isEditMode = false;
    /**
     * Set when a share intent is started; the next onResume clears it and skips exactly one
     * reload, leaving the list and mode as they were.
     */
    boolean hasClickShareOrOpen = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.frag_album, null);
        }
        initViews();
        return mView;
    }

    private void initViews() {
        mRecyclerView = mView.findViewById(R.id.recycleview);
        RecyclerViewNoBugGridLayoutManager manager = new RecyclerViewNoBugGridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(manager);
        // The kept view still holds the divider of the last onCreateView.
        if (itemDecoration != null) {
            mRecyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new SimpleDividerDecoration(getActivity());
        // The adapter wraps whatever mediaInfos holds at this moment, which is empty on the first
        // pass; onResume fills it afterwards.
        mAlbumAdapter = new AlbumLocalAdapter(getActivity(), mediaInfos, 10, 3);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mAlbumAdapter);

        mSelectTV = mView.findViewById(R.id.action_select);
        mSelectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag, pushes it to the adapter and swaps the label between
                // the two select strings so the text tracks the flag.
                isEditMode = !isEditMode;
                mAlbumAdapter.setEditMode(isEditMode);
                if (isEditMode) {
                    mSelectTV.setText(R.string.action_select_un);
                } else {
                    mSelectTV.setText(R.string.action_select);
                }
            }
        });
        mView.findViewById(R.id.action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<MediaInfo> list = mAlbumAdapter.getMediaInfoForAction();
                // Exactly one selected item is required; zero or several selections, or an empty
                // album, show the toast instead.
                if (mediaInfos != null && mediaInfos.size() > 0 && list != null && list.size() == 1) {
                    // The suffix test is case-sensitive: "A.MOV" and "A.MP4" share as video and
                    // "A.JPG" as image, but "a.mp4" or "A.PNG" matches neither branch and the tap
                    // does nothing, not even the toast.
                    if (list.get(0).getName().endsWith(".MOV") || list.get(0).getName().endsWith(".MP4")) {
                        // Empty title, subject and text mean only the stream is attached and the
                        // intent starts directly, without a chooser.
                        shareVideo("", "", "", DVApplication.getUriForFile(getActivity(), new File(list.get(0).getLocalFilePath())));
                        hasClickShareOrOpen = true;
                    } else if (list.get(0).getName().endsWith(".JPG")) {
                        shareImg("", "", "", DVApplication.getUriForFile(getActivity(), new File(list.get(0).getLocalFilePath())));
                        hasClickShareOrOpen = true;
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.select_one_file, Toast.LENGTH_LONG).show();
                }
            }
        });

        mView.findViewById(R.id.action_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<MediaInfo> list = mAlbumAdapter.getMediaInfoForAction();
                if (list != null && list.size() > 0) {
                    // The dialog is closed only by the delayed task below, so it stays up for
                    // roughly the 600 ms wait.
                    ProgressDialog.showProgressDialog(getActivity(), 0);
                    for (int i = 0; i < list.size(); i++) {
                        // Each file is deleted on its own; an exception on one is swallowed and
                        // the loop goes on to the rest.
                        try {
                            new File(list.get(i).getLocalFilePath()).delete();
                        } catch (Exception e) {

                        }
                    }
                    // The rescan waits 600 ms on a new Handler bound to the click's thread, then
                    // reloads DCIM and forces the adapter back into edit mode; isEditMode and the
                    // label are left untouched.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaInfos = DVApplication.getMediaInfoFromDCIM(getActivity());
                            mAlbumAdapter.setMediaInfos(mediaInfos);
                            mAlbumAdapter.setEditMode(true);
                            ProgressDialog.closeProgressDialog();
                        }
                    }, 600);

                    // Runs right after posting, long before the delayed reload, and empties the
                    // list object the adapter returned.
                    list.clear();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A normal resume rescans DCIM and resets the flag and label to the non-edit state.
        if (!hasClickShareOrOpen) {
            mediaInfos = DVApplication.getMediaInfoFromDCIM(getActivity());
            mAlbumAdapter.setMediaInfos(mediaInfos);
            isEditMode = false;
            mSelectTV.setText(R.string.action_select);
        } else {
            hasClickShareOrOpen = false;
        }
    }

    private void shareImg(String dlgTitle, String subject, String content, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");    //分享图片

        //添加图片的流信息
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (null != subject && !"".equals(subject)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (null != content && !"".equals(content)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        }

        if (null != dlgTitle && !"".equals(dlgTitle)) {
            startActivity(Intent.createChooser(shareIntent, dlgTitle));
        } else {
            startActivity(shareIntent);
        }
    }

    private void shareVideo(String dlgTitle, String subject, String content, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");

        //添加视频的流信息
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (null != subject && !"".equals(subject)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (null != content && !"".equals(content)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        }

        if (null != dlgTitle && !"".equals(dlgTitle)) {
            startActivity(Intent.createChooser(shareIntent, dlgTitle));
        } else {
            startActivity(shareIntent);
        }
    }

}
