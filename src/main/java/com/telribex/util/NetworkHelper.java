package com.telribex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import com.telribex.common.CustomDialog;
import com.telribex.together.R;

/**
 * Network 상태 체크를 위한 Helper class<br>
 * 현재 네트워크가 사용가능(Wi-Fi, 3G, Wima와 Bluetooth까지 고려한 동기버전)<br>
 * 또한 Network상태가 문제가 있을시 알려주는 팝업화면
 */
public class NetworkHelper {
    /**
     * Singleton 을 위한 instance
     */
    private static NetworkHelper instance = null;
    /**
     * Network 상태를 알려주는 팝업화면
     */
    private CustomDialog mCustomDialog = null;

    /**
     * NetworkHelper 생성 Singleton
     * @return NetworkHelper Object Singleton
     */
    public static NetworkHelper getInstance() {
        if (instance == null) {
            instance = new NetworkHelper();
        }
        return instance;
    }

    /**
     * 생성자
     */
    public NetworkHelper() { ; }

    /**
     * NetworkHelper 제거 Singleton
     */
    public static void destroy() {
        // The static context set by InitNetworkStater is kept after the instance is dropped.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 현재 context 에서 NetworkHelper Singleton에서 사용가능하도록 context를 넣어주기 위함<br>
     * 실제로 class 생성/Initial 시에 필수적으로 Function Call 필요
     * @param appContext
     */
    public static void InitNetworkStater(Context appContext) {
        // Must run before isNetworkConnected. While context is still null, the lookup throws, the
        // exception is swallowed and the check reports false.
        context = appContext;
    }

    private static Context context = null;

    /**
     * 네트워크 체크 실행화면에서 취소 버튼 클릭시 Handler
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dropping the reference lets the next Alert_network_check build a fresh dialog.
            mCustomDialog.dismiss();
            mCustomDialog = null;
        }
    };

    /**
     * 네트워크 타입(Wi-Fi, 3G, Wima, Bluetooth ) 체크 가능.<br>
     * 경우에 따라서 Bluetooth 가 불필요 할수도 있으므로 주의 필요<br>
     * @return 3G/Wifi/Wima/Bluetooth 하나라도 연결 되어 있으면 true, 모두 비연결 일 경우에는 false
     */
    private ConnectivityManager connMan = null;
    public boolean isNetworkConnected() {
        try {
            // The manager is looked up once and reused on later calls.
            if( connMan == null )
                connMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobileNetInfo = connMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo wimaxNetInfo = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

            if((mobileNetInfo != null && mobileNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected()) || (wimaxNetInfo != null && wimaxNetInfo.isConnected()))
                return true;

            // TYPE_BLUETOOTH exists from API level 13 on, so it is only queried there.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ) {
                NetworkInfo blueTooth = connMan.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
                if( blueTooth.isConnected())
                    return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Network 사용 상태를 알려주는 Dialog 화면을 보여준다.
     */
    public void Alert_network_check(Context dialogContext) {
        // A new dialog is built when none is held or the caller's context differs. A repeat call
        // from the same screen shows nothing more.
        if(mCustomDialog == null || mCustomDialog.getContext() != dialogContext) {
            mCustomDialog = new CustomDialog( dialogContext,
                    "",
                    dialogContext.getResources().getString(R.string.dialog_msg_network_state_check),
                    null,
                    cancelClickListener,
                    "",
                    "");
            mCustomDialog.show();
        }
    }
}
