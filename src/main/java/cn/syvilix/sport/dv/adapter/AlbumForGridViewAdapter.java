/*
 * Supplies album cells to an AdapterView from a list of MediaInfo, in a fixed three-column layout.
 * getView builds each cell from item_album, sizes its picture as a square and fills it from the
 * item: a duration for videos, a time otherwise, the file size, and a checkbox shown according to
 * the item's edit state. setSelectAll changes that state for all items, and getMediaInfosForAction
 * collects the selected ones. No click handling or cover image is set here.
 */
package cn.syvilix.sport.dv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.sth.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumForGridViewAdapter extends BaseAdapter {
    List<MediaInfo> mMediaInfos = new ArrayList<>();
    Context mContext;
    int itemSize = 0;

    public AlbumForGridViewAdapter(Context context, List<MediaInfo> list) {
        mContext = context;
        // The caller's list is kept by reference, so setMediaInfos and setSelectAll change the
        // caller's list and MediaInfo objects as well.
        mMediaInfos = list;
        layoutInflater = LayoutInflater.from(mContext);
        int deviceWidth = DensityUtils.getScreenSize(context)[0];
        // Three columns with four 10-dp gaps; if 10 dp gives 30 px on a 1080-px width, (1080 -
        // 120) / 3 = 320 px.
        itemSize = (deviceWidth - DensityUtils.dip2px(context, 10) * 4) / 3;
    }

    @Override
    public int getCount() {
        return mMediaInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mMediaInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id shifts whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call rather than reusing convertView, and with no parent,
        // so the size is applied to the picture's own layout params.
        View tempView = layoutInflater.inflate(R.layout.item_album, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.rootView = tempView.findViewById(R.id.root_view);
        viewHolder.pic = tempView.findViewById(R.id.pic);
        // The cast requires pic to sit directly in a RelativeLayout in item_album; any other
        // parent makes it fail.
        RelativeLayout.LayoutParams parentP = (RelativeLayout.LayoutParams) viewHolder.pic.getLayoutParams();
        parentP.height = parentP.width = itemSize;
        viewHolder.pic.setLayoutParams(parentP);

        viewHolder.size = tempView.findViewById(R.id.size);
        viewHolder.time = tempView.findViewById(R.id.time);
        viewHolder.duration = tempView.findViewById(R.id.duration);
        viewHolder.checkBox = tempView.findViewById(R.id.checkbox);
        viewHolder.pic.setImageResource(R.mipmap.icon_movie);
        MediaInfo mediaInfo = mMediaInfos.get(position);
        // Same video test as the RecyclerView adapter: format exactly MOV, or a name ending in
        // uppercase .MP4.
        if ("MOV".equals(mediaInfo.getFormat()) || mediaInfo.getName().endsWith(".MP4")) {
            viewHolder.time.setVisibility(View.GONE);
            viewHolder.duration.setVisibility(View.VISIBLE);
            viewHolder.duration.setText(DVApplication.getVideoDuration(mediaInfo.getDuration()));
        } else {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.duration.setVisibility(View.GONE);
            viewHolder.time.setText(DVApplication.getDateFromTimeStr(mediaInfo.getTime()));
        }
        viewHolder.size.setText(DVApplication.getFileSize(mediaInfo.getSize()));

        // Checkbox hidden for EDIT_MODE_UN, shown unchecked for EDIT_MODE_SEL_UN, and shown
        // checked for any other state.
        if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_UN) {
            viewHolder.checkBox.setVisibility(View.GONE);
        } else if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_SEL_UN) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(false);
        } else {
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        viewHolder.size.setText(DVApplication.getFileSize(mediaInfo.getSize()));

        if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_UN) {
            viewHolder.checkBox.setVisibility(View.GONE);
        } else if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_SEL_UN) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(false);
        } else {
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }
        return tempView;
    }

    class ViewHolder {
        RelativeLayout rootView;
        ImageView pic;
        TextView size;
        TextView time;
        TextView duration;
        CheckBox checkBox;
    }

    private LayoutInflater layoutInflater;

    public void setMediaInfos(List<MediaInfo> list) {
        if (list != null) {
            mMediaInfos.clear();
            mMediaInfos.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets every item either to selected or to unselected-but-editable; an empty list is left
     * alone and not redrawn.
     */
    public void setSelectAll(boolean isAllSelect) {
        if (mMediaInfos.size() > 0) {
            for (int i = 0; i < mMediaInfos.size(); i++) {
                mMediaInfos.get(i).setEditState(isAllSelect ? MediaInfo.EDIT_MODE_SEL : MediaInfo.EDIT_MODE_SEL_UN);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取需要操作的item
     */
    public List<MediaInfo> getMediaInfosForAction() {
        // Returns a new list of the EDIT_MODE_SEL items in list order; unlike the RecyclerView
        // adapter, it does not trigger a redraw.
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
