/*
 * Collects a password for one network named by the caller and asks WifiManager to join it. The
 * SSID and cipher type arrive through createIntent. initData reads them into fields, defaults the
 * type to no password, and hides the password field for open networks. onClick checks the password
 * against the type and calls connect, which builds a WifiConfiguration for that type and then adds
 * and enables it. After a short password or a failed attempt the activity stays open with a toast,
 * so the user can try again.
 */
package com.telveno.library.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.util.WifiUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.util.StringUtil;

/**
 * Asks for the password of a Wi-Fi network and connects to it. Returns RESULT_OK once the
 * network is added and enabled; cancelling returns RESULT_CANCELED.
 */
public class WifiDialog extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_SSID = "INTENT_SSID";
    public static final String INTENT_CIPHER_TYPE = "INTENT_CIPHER_TYPE";

    private String ssid;
    private WifiUtil.WifiCipherType cipherType;
    private EditText etPassword;

    public static Intent createIntent(Context context, String ssid, WifiUtil.WifiCipherType cipherType) {
        return new Intent(context, WifiDialog.class)
                .putExtra(INTENT_SSID, ssid)
                .putExtra(INTENT_CIPHER_TYPE, cipherType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_dialog);
        exitAnim = R.anim.null_anim;
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        etPassword = findView(R.id.etWifiDialogPassword);
    }

    @Override
    public void initData() {
        ssid = getIntent().getStringExtra(INTENT_SSID);
        // The cipher type travels as a Serializable extra, so it is cast back to the enum here.
        cipherType = (WifiUtil.WifiCipherType) getIntent().getSerializableExtra(INTENT_CIPHER_TYPE);
        if (cipherType == null) {
            cipherType = WifiUtil.WifiCipherType.WIFICIPHER_NOPASS;
        }
        ((TextView) findView(R.id.tvWifiDialogSsid)).setText(ssid);
        // An open network needs no password.
        etPassword.setVisibility(cipherType == WifiUtil.WifiCipherType.WIFICIPHER_NOPASS ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initEvent() {
        findView(R.id.btnWifiDialogCancel, this);
        findView(R.id.btnWifiDialogConnect, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btnWifiDialogConnect) {
            finish();
            return;
        }
        String password = etPassword.getText().toString();
        // WPA passphrases must be 8 to 63 characters long, so shorter ones are turned away before
        // WifiManager is called, and the dialog stays open.
        if (cipherType == WifiUtil.WifiCipherType.WIFICIPHER_WPA && password.length() < 8) {
            showShortToast(R.string.framework_wifi_password_short);
            return;
        }
        if (connect(password)) {
            setResult(RESULT_OK);
            finish();
        } else {
            showShortToast(R.string.framework_wifi_connect_failed);
        }
    }

    /**
     * @return true when the network was added and enabled
     */
    @SuppressWarnings("deprecation")
    private boolean connect(String password) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || StringUtil.isEmpty(ssid)) {
            return false;
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID in double quotes, so Home becomes "Home";
        // the keys below are quoted the same way.
        config.SSID = "\"" + ssid + "\"";
        switch (cipherType) {
            case WIFICIPHER_WEP:
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                // WEP has no key management scheme of its own, and both open and shared-key
                // authentication are allowed.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case WIFICIPHER_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            // Any other type, including the no-password default, joins without a key.
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the system rejects the config. Otherwise enableNetwork with
        // true also disables the other saved networks, so this one is the one tried.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}
