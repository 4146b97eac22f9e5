/*
 * Shows files being downloaded in a RecyclerView, one row per MediaInfo, with a progress bar and a
 * "downloaded/total" size label. The list is held by reference, so changes made to it elsewhere
 * appear once the adapter is notified.
 */
package cn.syvilix.sport.dv.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.bean.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.MyViewHolder>
{
    Context mContext;
    List<MediaInfo> mMediaInfos = new ArrayList<>();

    public DownloadingAdapter(Context ctx, List<MediaInfo> mediaInfos)
    {
        mContext = ctx;
        mMediaInfos = mediaInfos;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_downloading, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i)
    {
        final MediaInfo mediaInfo = mMediaInfos.get(i);
        // Multiplying by 100L keeps the product in long range before dividing; e.g. 512 of 2048
        // bytes gives 51200 / 2048 = 25 percent, and fractions are truncated toward zero.
        int progress = (int) (mediaInfo.getCurrentDownloadSize() * 100L / mediaInfo.getSize());
        myViewHolder.progressBar.setProgress(progress);

        // Both sizes go through DVApplication.getFileSize, so the label reads as current size, a
        // slash, then total size.
        myViewHolder.item.setText(DVApplication.getFileSize(mediaInfo.getCurrentDownloadSize()) + "/" + DVApplication.getFileSize(mediaInfo.getSize()));
    }

    @Override
    public int getItemCount()
    {
        return mMediaInfos.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView item;
        ProgressBar progressBar;

        public MyViewHolder(View view)
        {
            super(view);
            // The size label is looked up under the id item_settings_tv inside the
            // item_downloading layout.
            item = view.findViewById(R.id.item_settings_tv);
            progressBar = view.findViewById(R.id.progressbar);
        }
    }
}
