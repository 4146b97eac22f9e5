/*
 * Feeds a RecyclerView grid of album items stored on the device, each a square item_album_local
 * cell showing size, name and, once downloaded, a cover. Edit state lives in each MediaInfo:
 * EDIT_MODE_UN hides the checkbox, EDIT_MODE_SEL_UN shows it unchecked, and any other state shows
 * it checked. setEditMode moves all items into or out of editing. A tap toggles one item while its
 * checkbox is shown and otherwise hands the file to another app through an ACTION_VIEW intent.
 * getMediaInfoForAction returns the selected items.
 */
package cn.syvilix.sport.dv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.sth.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumLocalAdapter extends RecyclerView.Adapter<AlbumLocalAdapter.MyViewHolder> {
    List<MediaInfo> mMediaInfos = new ArrayList<>();
    Context mContext;
    int itemSize = 0;

    public AlbumLocalAdapter(Context context, List<MediaInfo> list, int paddingDP, int gridCount) {
        mContext = context;
        // The caller's list is kept by reference, so its contents and edit states are shared with
        // the caller.
        mMediaInfos = list;
        int deviceWidth = DensityUtils.getScreenSize(context)[0];
        // Width left after gridCount + 1 gaps of paddingDP, split among gridCount cells; a 720-px
        // width, 20-px gaps and 2 columns give (720 - 60) / 2 = 330.
        itemSize = (deviceWidth - DensityUtils.dip2px(context, paddingDP) * (gridCount + 1)) / gridCount;
    }

    public void setMediaInfos(List<MediaInfo> list) {
        if (list != null) {
            mMediaInfos.clear();
            mMediaInfos.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Turning edit mode on marks every item selectable but unchecked; turning it off hides all
     * checkboxes and drops any selection. An empty list is not redrawn.
     */
    public void setEditMode(boolean isEditMode) {
        if (mMediaInfos.size() > 0) {
            for (int i = 0; i < mMediaInfos.size(); i++) {
                mMediaInfos.get(i).setEditState(isEditMode ? MediaInfo.EDIT_MODE_SEL_UN : MediaInfo.EDIT_MODE_UN);
            }
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public AlbumLocalAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_album_local, parent, false);
        RecyclerView.LayoutParams parentP = (RecyclerView.LayoutParams) view.getLayoutParams();
        parentP.height = parentP.width = itemSize;
        view.setLayoutParams(parentP);
        return new AlbumLocalAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumLocalAdapter.MyViewHolder myViewHolder, int i) {
        // The placeholder is set first, because a reused holder may still show another item's
        // cover.
        myViewHolder.pic.setImageResource(R.mipmap.icon_movie);
        final MediaInfo mediaInfo = mMediaInfos.get(i);

        myViewHolder.size.setText(DVApplication.getFileSize(mediaInfo.getSize()));
        myViewHolder.name.setText(mediaInfo.getName());
        if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_UN) {
            myViewHolder.checkBox.setVisibility(View.GONE);
        } else if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_SEL_UN) {
            myViewHolder.checkBox.setVisibility(View.VISIBLE);
            myViewHolder.checkBox.setChecked(false);
        } else {
            myViewHolder.checkBox.setChecked(true);
            myViewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        // Rebound on every bind so the click acts on this position's MediaInfo; checkbox
        // visibility decides between toggling the selection and previewing the file.
        myViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myViewHolder.checkBox.getVisibility() == View.VISIBLE) {
                    if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_SEL) {
                        mediaInfo.setEditState(MediaInfo.EDIT_MODE_SEL_UN);
                        myViewHolder.checkBox.setChecked(false);
                    } else if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_SEL_UN) {
                        mediaInfo.setEditState(MediaInfo.EDIT_MODE_SEL);
                        myViewHolder.checkBox.setChecked(true);
                    }
                } else {
                    previewFile(mediaInfo);
                }
            }
        });
        if (mediaInfo.getmCoverPicState() == MediaInfo.CoverPicState.DOWNLOADED) {
            Bitmap bitmap = BitmapFactory.decodeFile(mediaInfo.getCoverPath());
            myViewHolder.pic.setImageBitmap(bitmap);
        }
    }

    private void previewFile(MediaInfo mediaInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File file = new File(mediaInfo.getLocalFilePath());
        if (mediaInfo.getName().endsWith(".MOV") || mediaInfo.getName().endsWith(".MP4")) {
            intent.setDataAndType(DVApplication.getUriForFile(mContext, file), "video/*");
        }else if (mediaInfo.getName().endsWith(".JPG")) {
            intent.setDataAndType(DVApplication.getUriForFile(mContext, file), "image/*");
        }
        // Grants the receiving app read access to the file's URI carried by the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // startActivity throws ActivityNotFoundException when no installed app handles the intent.
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mMediaInfos.size();
    }

    /**
     * Caches the child views of one item_album_local cell, so binding does not repeat the
     * findViewById lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView pic;
        TextView size;
        TextView name;
        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            pic = view.findViewById(R.id.pic);
            size = view.findViewById(R.id.size);
            name = view.findViewById(R.id.name);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }

    /**
     * 获取需要操作的item
     */
    public List<MediaInfo> getMediaInfoForAction() {
        // The redraw first brings every checkbox in line with its state; the method then returns a
        // new list of the EDIT_MODE_SEL items in order, which is empty when none are selected.
        notifyDataSetChanged();
        List<MediaInfo> deletedList = new ArrayList<>();
        if (mMediaInfos != null && mMediaInfos.size() > 0) {
            for (MediaInfo info : mMediaInfos) {
                if (info.getEditState() == MediaInfo.EDIT_MODE_SEL) {
                    deletedList.add(info);
                }
            }
        }
        return deletedList;
    }
}
