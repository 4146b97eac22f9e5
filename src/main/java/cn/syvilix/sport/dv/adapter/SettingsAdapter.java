/*
 * Lists the options of one Settings object in a RecyclerView, with one text row per SettingOption
 * showing its display value. A tap reports the row's position to the SettingItemClick callback
 * given at construction. Row count and labels are read live from the Settings option list, so that
 * list must be set before the view is shown.
 */
package cn.syvilix.sport.dv.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.bean.Settings;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.MyViewHolder>
{
    Context mContext;
    SettingItemClick mSettingItemClick;
    Settings mSettings;

    public SettingsAdapter(Context ctx, Settings settings, SettingItemClick settingItemClick)
    {
        mContext = ctx;
        mSettings = settings;
        mSettingItemClick = settingItemClick;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_settings, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i)
    {
        myViewHolder.item.setText(mSettings.getSettingItems().get(i).getStrValue());

        // A new listener is attached on each bind and captures the position passed to that bind.
        // The callback therefore gets the index into getSettingItems for that row.
        myViewHolder.item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mSettingItemClick.onSettingItemClick(i);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mSettings.getSettingItems().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView item;

        public MyViewHolder(View view)
        {
            super(view);
            item = view.findViewById(R.id.item_settings_tv);
        }
    }

    /**
     * Implemented by the owner to learn which option index was tapped.
     */
    public interface SettingItemClick
    {
        void onSettingItemClick(int idx);
    }
}
