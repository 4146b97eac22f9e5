/*
 * Feeds a RecyclerView grid of camera album items from a list of MediaInfo, sizing each cell as a
 * square that fits the screen width. Each item's edit state drives its checkbox: EDIT_MODE_UN
 * hides it, EDIT_MODE_SEL_UN shows it unchecked, and EDIT_MODE_SEL shows it checked. setEditMode
 * and setSelectAll rewrite that state for every item. A tap toggles one item while its checkbox is
 * visible and otherwise opens PlaybackActivity. getMediaInfosForAction collects the selected
 * items.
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
import cn.syvilix.sport.dv.activity.PlaybackActivity;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.sth.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.MyViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, so caller and adapter share
     * the same items and edit states.
     */
    List<MediaInfo> mMediaInfos = new ArrayList<>();
    Context mContext;
    int itemSize = 0;

    public AlbumAdapter(Context context, List<MediaInfo> list, int paddingDP, int gridCount) {
        mContext = context;
        mMediaInfos = list;
        int deviceWidth = DensityUtils.getScreenSize(context)[0];
        // Splits the width left after gridCount + 1 gaps of paddingDP among gridCount cells; a
        // 1080-px width, 30-px gaps and 3 columns give (1080 - 30 * 4) / 3 = 320. Integer division
        // drops any remainder.
        itemSize = (deviceWidth - DensityUtils.dip2px(context, paddingDP) * (gridCount + 1)) / gridCount;
    }

    /**
     * A null list is ignored; otherwise the held list's contents are replaced in place and the
     * whole grid is redrawn.
     */
    public void setMediaInfos(List<MediaInfo> list) {
        if (list != null) {
            mMediaInfos.clear();
            mMediaInfos.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Turning edit mode on shows every checkbox unchecked; turning it off hides them all and drops
     * any selection. An empty list causes no redraw.
     */
    public void setEditMode(boolean isEditMode) {
        if (mMediaInfos.size() > 0) {
            for (int i = 0; i < mMediaInfos.size(); i++) {
                mMediaInfos.get(i).setEditState(isEditMode ? MediaInfo.EDIT_MODE_SEL_UN : MediaInfo.EDIT_MODE_UN);
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectAll(boolean isAllSelect) {
        if (mMediaInfos.size() > 0) {
            for (int i = 0; i < mMediaInfos.size(); i++) {
                mMediaInfos.get(i).setEditState(isAllSelect ? MediaInfo.EDIT_MODE_SEL : MediaInfo.EDIT_MODE_SEL_UN);
                notifyDataSetChanged();
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false);
        RecyclerView.LayoutParams parentP = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Forces the inflated cell to an itemSize square, regardless of the sizes in item_album.
        parentP.height = parentP.width = itemSize;
        view.setLayoutParams(parentP);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, int i) {
        // The placeholder is set first because holders are reused; without it a cell could keep
        // the previous item's cover.
        myViewHolder.pic.setImageResource(R.mipmap.icon_movie);
        final MediaInfo mediaInfo = mMediaInfos.get(i);


        // An item counts as a video when its format is exactly MOV or its name ends in uppercase
        // .MP4; videos show a duration and other items show their time.
        if ("MOV".equals(mediaInfo.getFormat()) || mediaInfo.getName().endsWith(".MP4")) {
            myViewHolder.time.setVisibility(View.GONE);
            myViewHolder.duration.setVisibility(View.VISIBLE);
            myViewHolder.duration.setText(DVApplication.getVideoDuration(mediaInfo.getDuration()));
        } else {
            myViewHolder.time.setVisibility(View.VISIBLE);
            myViewHolder.duration.setVisibility(View.GONE);
            myViewHolder.time.setText(DVApplication.getDateFromTimeStr(mediaInfo.getTime()));
        }
        myViewHolder.size.setText(DVApplication.getFileSize(mediaInfo.getSize()));

        if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_UN) {
            myViewHolder.checkBox.setVisibility(View.GONE);
        } else if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_SEL_UN) {
            myViewHolder.checkBox.setVisibility(View.VISIBLE);
            myViewHolder.checkBox.setChecked(false);
        } else {
            myViewHolder.checkBox.setChecked(true);
            myViewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        // The listener captures this position's MediaInfo and is replaced on every bind, so a
        // recycled holder acts only on its current item.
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
                    Intent intent = new Intent(mContext, PlaybackActivity.class);
                    intent.putExtra("path", mediaInfo.getPath());
                    intent.putExtra("duration", mediaInfo.getDuration());
                    mContext.startActivity(intent);
                }
            }
        });
        // The cover is decoded from its file on the calling thread, and only when its state is
        // DOWNLOADED; otherwise the placeholder stays.
        if (mediaInfo.getmCoverPicState() == MediaInfo.CoverPicState.DOWNLOADED) {
            Bitmap bitmap = BitmapFactory.decodeFile(mediaInfo.getCoverPath());
            myViewHolder.pic.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return mMediaInfos.size();
    }

    /**
     * 获取需要操作的item
     */
    public List<MediaInfo> getMediaInfosForAction() {
        // The redraw first brings every checkbox in line with its state; the method then returns a
        // new list of the EDIT_MODE_SEL items in list order, which is empty when none are
        // selected.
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

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView pic;
        TextView size;
        TextView time;
        TextView duration;
        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            pic = view.findViewById(R.id.pic);
            size = view.findViewById(R.id.size);
            time = view.findViewById(R.id.time);
            duration = view.findViewById(R.id.duration);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }


}
