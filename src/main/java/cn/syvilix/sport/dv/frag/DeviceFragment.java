/*
 * Lets the user connect to the camera. One button checks that WiFi is on and resolves, logs and
 * toasts the phone's address. It then asks Communication.getCameraStatus whether the camera
 * answers and opens PreviewActivity or the system WiFi settings. The progress dialog shown on the
 * click is closed on both paths: at once when WiFi is off, or inside the posted callback. The
 * other public helpers store the SSID in MainActivity.mCurrentSSID or read the local address; of
 * these, only getLocalIpV4Address is called within this class.
 */
package cn.syvilix.sport.dv.frag;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.activity.MainActivity;
import cn.syvilix.sport.dv.activity.PreviewActivity;
import cn.syvilix.sport.dv.sth.Communication;
import cn.syvilix.sport.dv.sth.ProgressDialog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceFragment extends Fragment {
    View mView;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it; the camera
     * callback goes through it before starting activities or closing the dialog.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and reused across onCreateView calls; initViews still rebinds the click
        // listener each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.frag_device, null);
        }
        initViews();
        return mView;
    }

    private void initViews() {
        mView.findViewById(R.id.start_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialog.showProgressDialog(getActivity(),R.string.progress_ing);
                WifiManager mWifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // With WiFi disabled the user goes straight to settings and no status request is
                // sent.
                if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    goConnectDVWiFi();
                    ProgressDialog.closeProgressDialog();
                    return;
                }
                // The returned address is discarded, so the call serves only its log lines and
                // toast.
                getLocalIpV4Address();
                Communication.getCameraStatus(getActivity(), new Communication.OnResultCallBack() {
                    @Override
                    public void onResult(final int res, Object o) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // reqData means the camera answered; any other code sends the user
                                // to WiFi settings.
                                if (res == Communication.OnResultCallBack.reqData) {
                                    startActivity(new Intent(getActivity(), PreviewActivity.class));
                                } else {
                                    goConnectDVWiFi();
                                }
                                ProgressDialog.closeProgressDialog();
                            }
                        });
                    }
                });
            }
        });
    }

    private void goConnectDVWiFi() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void getSSID() {
        // From API 27 the value comes from the active network's extra info and is stored as given,
        // with no quote stripping; with no active network the shared field keeps its old value.
        if (android.os.Build.VERSION.SDK_INT >= 27) { //8.1
            ConnectivityManager cm = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (null != networkInfo) {
                MainActivity.mCurrentSSID = networkInfo.getExtraInfo();
            }
        } else {
            WifiManager wifiMgr = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wifiMgr) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (null != wifiInfo) {
                    String ssid = wifiInfo.getSSID();
                    // The quotes are stripped only when both ends are double quotes, so "\"CAM\""
                    // becomes CAM, while an unquoted or two-character value leaves
                    // MainActivity.mCurrentSSID unchanged.
                    if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"')
                        MainActivity.mCurrentSSID = ssid.substring(1, ssid.length() - 1);
                }
            }
        }
    }

    /**
     * Turns WiFi on if it is off and logs the current connection's address; nothing is returned.
     */
    public void WifiClick() {
        WifiManager wifimanage = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取Wifi管理服务
        if (!wifimanage.isWifiEnabled()) {
            wifimanage.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifimanage.getConnectionInfo();//获取当前连接了得wifi
        int ipAddress = wifiInfo.getIpAddress();
        Log.d(">>>:", "WifiClick:ip= " + intToIp(ipAddress));
    }

    /**
     * The int holds the address low byte first: 0x0100A8C0 gives 192.168.0.1. Each shift is masked
     * with 0xFF, which also drops the sign bits that an arithmetic shift brings in for negative
     * values.
     */
    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * get ipv4
     */
    public String getLocalIpV4Address() {
        String ip1 = "";
        try {
            // Walks every interface; break leaves only the inner loop, so each interface can
            // overwrite ip1 and the last one with a non-loopback, non-link-local address wins.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        ip1 = inetAddress.getHostAddress();
                        Log.d(">>>:", "getLocalIpV4Address:ip= " + ip1);
                        break;
                    }
                }
            }
            // An address containing the fixed text is returned at once; otherwise the WiFi
            // manager's address is used, and the toast shows both values.
            if (!TextUtils.isEmpty(ip1) && ip1.contains("192.72")) {
                Toast.makeText(getActivity(), "IP1="+ip1+"__IP2=" + "NULL", Toast.LENGTH_LONG).show();
                return ip1;
            }
            // This fallback also enables WiFi if it is off before reading the connection info.
            WifiManager wifimanage = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取Wifi管理服务
            if (!wifimanage.isWifiEnabled()) {
                wifimanage.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifimanage.getConnectionInfo();//获取当前连接了得wifi
            int ipAddress = wifiInfo.getIpAddress();
            Log.d(">>>:", "ipAddress:ip= " + intToIp(ipAddress));
            Toast.makeText(getActivity(), "IP1="+ip1+"__IP2=" + intToIp(ipAddress), Toast.LENGTH_LONG).show();
            return intToIp(ipAddress);
        } catch (Exception ex) {
            Log.e("localip", ex.toString());
        }
        return null;
    }
}
