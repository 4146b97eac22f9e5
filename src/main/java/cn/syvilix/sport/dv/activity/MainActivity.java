/*
 * Hosts a three-page ViewPager with a bottom bar of three tappable layouts, each with an indicator
 * line, and keeps the bar in step with the page whether the user taps a tab or swipes. onCreate
 * sets the layout, binds the indicator lines through ButterKnife, fills the fragment list, builds
 * the adapter from it, looks up the pager and tabs, then wires the pager; initViewPager needs both
 * the adapter and the views from initView, so this order matters. It also requests write access to
 * external storage and only logs the outcome. getSSID stores the current Wi-Fi network name in a
 * public static field.
 */
package cn.syvilix.sport.dv.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.adapter.ViewPagerFragmentAdapter;
import cn.syvilix.sport.dv.frag.AboutFragment;
import cn.syvilix.sport.dv.frag.AlbumFragment;
import cn.syvilix.sport.dv.frag.DeviceFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity.TAG";
    ViewPager mViewPager;
    /**
     * Static, so it outlives any one activity instance; it stays empty until getSSID finds a name
     * and is left unchanged when none is found.
     */
    public static String mCurrentSSID = "";

    public RelativeLayout firstLinearLayout;

    public RelativeLayout secondLinearLayout;

    public RelativeLayout threeLinearLayout;

    @BindView(R.id.device_line)
    View mDeviceLine;

    @BindView(R.id.album_line)
    View mAlbumLine;

    @BindView(R.id.about_line)
    View mAboutLine;


    /**
     * The order of this list fixes the pager index: 0 device, 1 album, 2 about, which onClick and
     * onPageSelected both rely on.
     */
    List<Fragment> mFragmentList = new ArrayList<>();
    FragmentManager mFragmentManager;
    ViewPagerFragmentAdapter mViewPagerFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_main);
        // Binding fills only the three indicator lines; the pager and tab layouts are found by
        // hand in initView.
        ButterKnife.bind(this);
        initFragmentList();
        // The list must already be filled, and the adapter must exist before initViewPager sets it
        // on the pager.
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager, mFragmentList);
        initView();
        initViewPager();
        requestPermission();
    }

    public void getSSID() {
        // On API 27 and above the name is taken as the active network's extra info, used as
        // returned without the quote stripping done below; it stays unchanged when no network is
        // active.
        if (Build.VERSION.SDK_INT >= 27) {
            ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                mCurrentSSID = networkInfo.getExtraInfo();
            }
        } else {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wifiMgr) {
                WifiInfo info = wifiMgr.getConnectionInfo();
                if (null != info) {
                    String ssid = info.getSSID();
                    // Below API 27 the framework reports a UTF-8 name wrapped in double quotes;
                    // for a five-character value quote, c, a, m, quote, substring(1, 4) gives cam,
                    // while an unquoted name or one of two characters or fewer leaves mCurrentSSID
                    // unchanged.
                    if (ssid.length() > 2 && (ssid.charAt(0) == '"') && (ssid.charAt(ssid.length() - 1) == '"')) {
                        mCurrentSSID = ssid.substring(1, ssid.length() - 1);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViewPager() {
        // The listener is attached before the page is set so swipes update the bar; the direct
        // call below sets the bar for page 0 rather than relying on a page-change callback.
        mViewPager.addOnPageChangeListener(new ViewPagerOnPageChangedListener());
        mViewPager.setAdapter(mViewPagerFragmentAdapter);
        mViewPager.setCurrentItem(0);
        updateBottomLinearLayoutSelect(true, false, false);
    }

    public void initFragmentList() {
        DeviceFragment deviceFragment = new DeviceFragment();
        AlbumFragment albumFragment = new AlbumFragment();
        AboutFragment aboutFragment = new AboutFragment();
        mFragmentList.add(deviceFragment);
        mFragmentList.add(albumFragment);
        mFragmentList.add(aboutFragment);
    }

    public void initView() {
        mViewPager = findViewById(R.id.ViewPagerLayout);
        firstLinearLayout = findViewById(R.id.firstLinearLayout);
        firstLinearLayout.setOnClickListener(this);
        secondLinearLayout = findViewById(R.id.secondLinearLayout);
        secondLinearLayout.setOnClickListener(this);
        threeLinearLayout = findViewById(R.id.threeLinearLayout);
        threeLinearLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab sets the page and the bar together; when the page actually changes,
        // onPageSelected may set the same bar state again.
        switch (v.getId()) {
            case R.id.firstLinearLayout:
                mViewPager.setCurrentItem(0);
                updateBottomLinearLayoutSelect(true, false, false);
                break;
            case R.id.secondLinearLayout:
                mViewPager.setCurrentItem(1);
                updateBottomLinearLayoutSelect(false, true, false);
                break;
            case R.id.threeLinearLayout:
                mViewPager.setCurrentItem(2);
                updateBottomLinearLayoutSelect(false, false, true);
                break;
        }
    }

    /**
     * Keeps the bottom bar in step with pages chosen by swiping.
     */
    class ViewPagerOnPageChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            Log.d(TAG, "onPageSelected");
            // A new array is all false, so setting index i selects exactly one tab; i is a page
            // index, 0 to 2 for the three fragments.
            boolean[] arrs = new boolean[3];
            arrs[i] = true;
            updateBottomLinearLayoutSelect(arrs[0], arrs[1], arrs[2]);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            Log.d(TAG, "onPageScrollStateChanged");
        }
    }

    /**
     * The selected flag drives each tab's selected look, and only the selected tab's line is
     * visible; the others are INVISIBLE, so they keep their space in the layout.
     */
    private void updateBottomLinearLayoutSelect(boolean deviceSelected, boolean albumSelected, boolean aboutSelected) {
        firstLinearLayout.setSelected(deviceSelected);
        secondLinearLayout.setSelected(albumSelected);
        threeLinearLayout.setSelected(aboutSelected);
        mDeviceLine.setVisibility(deviceSelected ? View.VISIBLE : View.INVISIBLE);
        mAlbumLine.setVisibility(albumSelected ? View.VISIBLE : View.INVISIBLE);
        mAboutLine.setVisibility(aboutSelected ? View.VISIBLE : View.INVISIBLE);
    }

    public void requestPermission() {
        // 0x11 is the request code matched in onRequestPermissionsResult; the request is made on
        // every onCreate.
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x11);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission was requested; an empty
        // result array counts as denied, and either way only a log line is written.
        if (requestCode == 0x11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "写存贮授权通过");
            } else {
                Log.d(TAG, "写存贮授权拒绝");
            }
        }
    }

}
