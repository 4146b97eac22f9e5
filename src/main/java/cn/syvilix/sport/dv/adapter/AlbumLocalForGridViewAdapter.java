/*
 * Backs a three-column GridView of local media files. It sizes each square cell from the screen
 * width and draws a name, a formatted size, a checkbox and an optional cover picture for each
 * MediaInfo. The list given to the constructor is held by reference, so the owner and this adapter
 * see the same items. setMediaInfos and setEditMode change that list in place and then refresh the
 * grid. Selection lives in each item's edit state: setEditMode puts every item in the unselected
 * or the non-edit state, the owner toggles single items, and getMediaInfoForAction collects the
 * ones marked selected.
 */
package cn.syvilix.sport.dv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumLocalForGridViewAdapter extends BaseAdapter
{
    Context mContext;
    List<MediaInfo> mMediaInfos = new ArrayList<>();
    private LayoutInflater layoutInflater;
    int itemSize = 0;

    public AlbumLocalForGridViewAdapter(Context context,List<MediaInfo> mediaInfos)
    {
        mContext = context;
        mMediaInfos = mediaInfos;
        layoutInflater = LayoutInflater.from(context);

        //搞到屏幕的宽度
        int screenWidth = DensityUtils.getScreenSize(context)[0];
        // Fits three cells and four 10dp gaps (two edges, two between) into the screen width; e.g.
        // on a 1080 px screen where dip2px gives 30, the side is (1080 - 120) / 3 = 320 px.
        itemSize = (screenWidth - DensityUtils.dip2px(context, 10.0F) * 4) / 3;
    }

    @Override
    public int getCount()
    {
        return mMediaInfos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mMediaInfos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * A cell is inflated when the GridView has none to reuse, and its image is sized to itemSize
     * on every bind.
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent)
    {
        if (contentView == null)
        {
            contentView = layoutInflater.inflate(R.layout.item_album_local, parent, false);
        }
        RelativeLayout rootView = contentView.findViewById(R.id.root_view);
        ImageView pic = contentView.findViewById(R.id.pic);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pic.getLayoutParams();
        layoutParams.width = layoutParams.height = itemSize;
        pic.setLayoutParams(layoutParams);
        TextView size = contentView.findViewById(R.id.size);
        TextView name = contentView.findViewById(R.id.name);
        CheckBox checkBox = contentView.findViewById(R.id.checkbox);
        // The placeholder is set before any cover is decoded, so a recycled cell never keeps the
        // previous item's picture when this item has no downloaded cover.
        pic.setImageResource(R.mipmap.icon_movie);

        MediaInfo bean = mMediaInfos.get(position);
        size.setText(DVApplication.getFileSize(bean.getSize()));
        name.setText(bean.getName());
        // EDIT_MODE_UN hides the box, EDIT_MODE_SEL_UN shows it cleared, and any other state shows
        // it ticked; each branch sets visibility because cells are reused.
        if (bean.getEditState() == MediaInfo.EDIT_MODE_UN)
        {
            checkBox.setVisibility(View.GONE);
        }
        else if(bean.getEditState() == MediaInfo.EDIT_MODE_SEL_UN)
        {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);
        }
        else
        {
            checkBox.setChecked(true);
            checkBox.setVisibility(View.VISIBLE);
        }

        if (bean.getmCoverPicState() == MediaInfo.CoverPicState.DOWNLOADED)
        {
            // The cover is decoded from its file each time the cell is bound, on the thread
            // calling getView, with no caching.
            Bitmap bitmap = BitmapFactory.decodeFile(bean.getCoverPath());
            pic.setImageBitmap(bitmap);
        }

        return contentView;
    }

    class ViewHolder
    {
        RelativeLayout rootView;
        ImageView pic;
        TextView size;
        TextView name;
        CheckBox checkBox;
    }

    public void setMediaInfos(List<MediaInfo> list)
    {
        if (list != null)
        {
            // The list is cleared and refilled in place rather than replaced, so the list shared
            // with the owning fragment stays the same object.
            mMediaInfos.clear();
            mMediaInfos.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<MediaInfo> getmMediaInfos()
    {
        return mMediaInfos;
    }

    public void setEditMode(boolean flag)
    {
        // Every item is reset, so switching edit mode on or off discards any earlier selection; an
        // empty list skips the refresh.
        if (mMediaInfos.size() > 0)
        {
            for (int i = 0; i < mMediaInfos.size(); i++)
            {
                mMediaInfos.get(i).setEditState(flag ? MediaInfo.EDIT_MODE_SEL_UN : MediaInfo.EDIT_MODE_UN);
            }
            notifyDataSetChanged();
        }
    }

    public void previewFile(MediaInfo mediaInfo)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File file = new File(mediaInfo.getLocalFilePath());

        // Suffix matching is case-sensitive, so only names ending in upper-case .MOV, .MP4 or .JPG
        // get a data URI and a MIME type.
        if (mediaInfo.getName().endsWith(".MOV") || mediaInfo.getName().endsWith(".MP4"))//视频
        {
            intent.setDataAndType(DVApplication.getUriForFile(mContext, file), "video/*");
        }
        else if (mediaInfo.getName().endsWith(".JPG"))
        {
            intent.setDataAndType(DVApplication.getUriForFile(mContext, file), "image/*");
        }
        // Lets the receiving app read the content URI built by getUriForFile.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//给目标文件临时授权
        mContext.startActivity(intent);
    }


    public List<MediaInfo> getMediaInfoForAction()
    {
        notifyDataSetChanged();
        // A new list is returned, so callers may clear or change it without touching the adapter's
        // items.
        List<MediaInfo> mediaInfos = new ArrayList<>();
        if (mMediaInfos != null && mMediaInfos.size() > 0)
        {
            for (MediaInfo mediaInfo : mMediaInfos)
            {
                if (mediaInfo.getEditState() == MediaInfo.EDIT_MODE_SEL)
                {
                    mediaInfos.add(mediaInfo);
                }
            }
        }
        return mediaInfos;
    }
}
