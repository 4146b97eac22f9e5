/*
 * Shows the about screen with the app's version name, and opens ActionLogActivity after three
 * quick taps on the logo.
 */
package cn.syvilix.sport.dv.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.activity.ActionLogActivity;

public class AboutFragment extends Fragment
{

    View mView;
    /**
     * Time of the first tap of the current burst; later quick taps do not move it.
     */
    long clickTime = 0;
    int clickCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflated view is kept and reused when the fragment's view is created again.
        if (mView == null)
        {
            mView = inflater.inflate(R.layout.frag_about, null);

        }
        ((TextView)mView.findViewById(R.id.version)).setText(DVApplication.getVersionName(getActivity()));
        mView.findViewById(R.id.logo_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // three quick taps on the logo open the action log
                long tmp=System.currentTimeMillis();
                // Every tap of a burst is measured from its first tap: taps at 0, 150 and 280 ms
                // reach a count of 3 and open the log, while a tap at 350 ms starts a new burst at
                // count 1.
                if((tmp-clickTime)<300){
                    clickCount++;
                    if(clickCount>=3){
                        startActivity(new Intent(getActivity(), ActionLogActivity.class));
                    }
                }else{
                    clickTime = System.currentTimeMillis();
                    clickCount=1;
                }
            }
        });
        return mView;
    }

}
