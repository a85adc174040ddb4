/*
 * Lets the user pick a camera's own Wi-Fi access point and join it. A ScanThread rescans every few
 * seconds and keeps only SSIDs with one of two fixed prefixes, then hands them to the UI thread,
 * which fills the static list behind the adapter. Tapping a row stops scanning, registers a
 * connectivity receiver, starts a background loop that keeps adding an open network for that SSID,
 * and arms a 10-second timer. If the receiver sees that SSID connected first, it cancels the timer
 * and opens the next screen with the SSID and add type; if the timer fires first, it ends the loop
 * and shows a failure dialog.
 */
package com.tutk.P2PCam264.vtech.adddevice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.CustomAlertDialog;
import com.tutk.P2PCam264.dialog.Custom_Ok_Dialog;
import com.tutk.P2PCam264.ui.WifiListAdapter;
import com.tutk.P2PCam264.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceThreeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Custom_Ok_Dialog.DialogListener {
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView tipText;
    private TextView tipsText;
    private RelativeLayout loadingLayout;
    private RelativeLayout animLayout;
    private ImageView animImage;
    private ListView wifiListView;
    /**
     * Taken from the launching Intent in onCreate and forwarded unchanged to the next screen under
     * the same key.
     */
    private int addType;
    /**
     * Static, so it outlives each instance; that is why it is cleared on destroy, on the back key
     * and on the left button. It holds only prefix-matched results and is the list the adapter was
     * built on.
     */
    private static List<ScanResult> vtechScanResults = new ArrayList<>();
    private ScanThread scanThread;
    private ConnectionChangeReceiver connectionReceiver;
    private WifiAdmin wifiAdmin;
    private WifiManager wifiManager;
    /**
     * Static raw buffer of the latest scan. Only the scan thread writes it, and it is overwritten
     * on every pass before filtering.
     */
    private static List<ScanResult> scanResults = new ArrayList<>();
    private WifiListAdapter wifiListAdapter;
    /**
     * The timer and task are created together on a row tap and nulled together, so a non-null
     * timer means a connection attempt is pending.
     */
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    /**
     * SSID of the tapped row with quote characters removed. The connect loop, the receiver and the
     * tips text all read it.
     */
    private String deviceSsid = null;
    /**
     * Volatile because the UI thread sets it to false (on timeout, on success and in onDestroy)
     * while the connect thread polls it. Setting it to false ends the retry loop.
     */
    private volatile boolean connecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.titlebar);
        TextView title = (TextView) findViewById(R.id.bar_text);
        title.setText(getText(R.string.txtAddCamera));
        leftButton = (ImageButton) findViewById(R.id.bar_left_imgbtn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = (ImageButton) findViewById(R.id.bar_right_imgBtn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton
                .setImageResource(R.drawable.btn_refresh_switch1);

        // The launching Intent must carry extras, or getExtras() returns null and this line
        // throws.
        addType = getIntent().getExtras().getInt("add_type");


        setContentView(R.layout.easy_setting_wifi_selectap);

        wifiAdmin = new WifiAdmin(this);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);


        // 获取搜索到的 Wi-Fi 列表
        wifiListAdapter = new WifiListAdapter(vtechScanResults, this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        animLayout = (RelativeLayout) findViewById(R.id.layout_anim);
        animImage = (ImageView) findViewById(R.id.iv_anim);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        tipText = (TextView) findViewById(R.id.tv_tip);

        wifiListView = (ListView) findViewById(R.id.ls_wifi_list);
        wifiListView.setAdapter(wifiListAdapter);
        wifiListView.setOnItemClickListener(this);
        // A spinner that turns at a steady rate and keeps its end state. It runs for the life of
        // the screen and is cancelled in onDestroy.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_add);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        operatingAnim.setFillAfter(true);
        animImage.startAnimation(operatingAnim);
        // Scanning starts at once, with no user action.
        scanSSID();
    }

    /**
     * 扫描WIFI
     */
    public void scanSSID() {
        // The old thread is stopped only by clearing its flag, which it checks once per pass, so
        // it ends after its current sleeps rather than immediately.
        animLayout.setVisibility(View.GONE);
        if (scanThread != null) {
            scanThread.stopScan();
            scanThread = null;
        }
        scanThread = new ScanThread(this);
        scanThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("SeclectAPActivity", "onDestroy");
        // The static lists are emptied so the next instance of this screen does not start with
        // stale rows.
        scanResults.clear();
        vtechScanResults.clear();
        if (scanThread != null) {
            scanThread.stopScan();
            scanThread = null;
        }
        // The receiver is unregistered only if it is still registered, because it unregisters
        // itself after a successful connection.
        if (connectionReceiver != null) {
            this.unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        // Cancelling the timer here stops a pending failure dialog from firing after the screen is
        // gone.
        if (timeoutTimer != null) {
            timeoutTask.cancel();
            timeoutTimer.cancel();
            timeoutTask = null;
            timeoutTimer = null;
        }
        // Ends the connect loop if an attempt is still running.
        connecting = false;
        Animation animation = animImage.getAnimation();
        if (animation != null)
            animation.cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Scanning stops before connecting, so no new results arrive while the phone leaves its
        // current network.
        if (scanThread != null) {
            scanThread.stopScan();
            scanThread = null;
        }
        // The position is checked against the list size; the list is the one the rows show, as
        // only the UI thread replaces it.
        if (position < vtechScanResults.size()) {
            loadingLayout.setVisibility(View.VISIBLE);
            // For example, a raw SSID of "\"CAM\"" becomes CAM, which is the form passed to
            // CreateWifiInfo and matched later with contains().
            deviceSsid = vtechScanResults.get(position).SSID.replace("\"", "");
            tipsText.setText(String.format(getResources().getString(R.string.text_add_step_3_tips_1), deviceSsid));

            // Wi-Fi is turned on here as well as inside the loop, before the first attempt begins.
            wifiAdmin.openWifi();

            connectToDeviceAp();

            // A one-shot timeout. The task runs on the timer's own thread, so all UI work is
            // posted to the UI thread. The isFinishing() check keeps the dialog from opening on a
            // closing screen. The task also clears connecting, which stops the retry loop, and
            // re-enables both title-bar buttons.
            timeoutTimer = new Timer();
            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connecting = false;
                            if (!AddDeviceThreeActivity.this.isFinishing()) {
                                Log.i("SeclectAPActivity", "addNetwork failed");
                                AddDeviceThreeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rightButton.setEnabled(true);
                                        leftButton.setEnabled(true);
                                        if (loadingLayout.getVisibility() == View.VISIBLE)
                                            loadingLayout.setVisibility(View.GONE);
                                        CustomAlertDialog dialog = new CustomAlertDialog(AddDeviceThreeActivity.this, null, getString(R.string.tips_wifi_change_fail), getString(R.string.ok));
                                        dialog.setOnDialogSingleClickListener(new CustomAlertDialog.OnDialogSingleClickLister() {
                                            @Override
                                            public void okClick(DialogInterface dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    });
                }
            };
            // 10 * 1000 = 10000 ms, counted from the tap. The receiver cancels it on success.
            timeoutTimer.schedule(timeoutTask, 10 * 1000);
        }
    }

    /**
     * The receiver is registered once and reused on later taps. Both title-bar buttons are
     * disabled before the loop starts, so the user cannot leave or rescan during an attempt; only
     * the timeout or a confirmed connection enables them again.
     */
    private void connectToDeviceAp() {
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionChangeReceiver();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            AddDeviceThreeActivity.this.registerReceiver(connectionReceiver, intentFilter);
            Log.i("SeclectAPActivity", "registerReceiver");
        }

        connecting = true;
        rightButton.setEnabled(false);
        leftButton.setEnabled(false);

        new Thread() {
            @Override
            public void run() {
                super.run();

                // Each pass makes sure Wi-Fi is on, builds an open configuration with an empty
                // password, and adds it. The loop ends when addNetwork reports success; otherwise
                // it retries at once, with no delay, until connecting is cleared by the timeout,
                // the receiver or onDestroy. A null configuration also retries.
                while (connecting) {
                    wifiAdmin.openWifi();
                    WifiConfiguration wifiConfiguration = wifiAdmin.CreateWifiInfo(deviceSsid, "", WifiAdmin.TYPE_OPEN);
                    if (wifiConfiguration == null) {
                        Log.i("SeclectAPActivity", "wifiConfiguration == null");
                        continue;
                    }
                    // Only addNetwork's return value decides whether the loop ends. Whether the
                    // phone has really joined the network is judged separately by the receiver.
                    boolean success = wifiAdmin.addNetwork(wifiConfiguration, true);
                    if (success) {
                        Log.i("SeclectAPActivity", "connectDeviceAP " + deviceSsid + " successfully");
                        break;
                    } else {
                        Log.i("SeclectAPActivity", "connectDeviceAP failed");
                    }
                }
                // Also reached after the success break, so the flag is false once the thread exits
                // either way.
                connecting = false;
            }
        }.start();
    }

    /**
     * Required by Custom_Ok_Dialog.DialogListener and left empty.
     */
    @Override
    public void click(int type) {
    }

    /**
     * The constructor ignores its argument. The thread works directly on the outer activity's
     * fields and wifiManager.
     */
    private class ScanThread extends Thread {
        private volatile boolean running = true;

        public ScanThread(Activity activity) {
        }

        public void stopScan() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            running = true;
            // One pass takes about 100 ms + 1 s + 2.5 s, roughly 3.6 s. It shows the scanning
            // animation, turns Wi-Fi on if it is off, starts a scan, waits 1 s, then reads
            // whatever results the system holds.
            while (running) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animLayout.setVisibility(View.VISIBLE);
                    }
                });
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                wifiManager.startScan();
                try {
                    sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                scanResults.clear();
                scanResults.addAll(wifiManager.getScanResults());
                Log.i("SeclectAPActivity", "getScanResults wifiList.size:" + scanResults.size());
                // The matches are handed to the UI thread, which alone changes vtechScanResults,
                // so a row tap reads the list that the rows show.
                final List<ScanResult> found = new ArrayList<>();
                for (ScanResult result : scanResults) {
                    Log.i("SeclectAPActivity", "getScanResults SSID:" + result.SSID);
                    // The prefix match is case-sensitive and tested on the raw SSID string.
                    if (result.SSID.startsWith("VTECH_9") || result.SSID.startsWith("VTECH_C")) {
                        found.add(result);
                    }
                }
                // When a pass finds no match, nothing is posted, so the previous rows stay and the
                // scanning animation shown at the start of the pass stays visible.
                if (found.size() > 0) {
                    AddDeviceThreeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped while finishing, because onDestroy clears the static lists
                            // and they must not be refilled afterwards.
                            if (!AddDeviceThreeActivity.this.isFinishing()) {
                                vtechScanResults.clear();
                                vtechScanResults.addAll(found);
                                animLayout.setVisibility(View.GONE);
                                wifiListAdapter.refreshList(vtechScanResults);
                                wifiListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                try {
                    sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called on every connectivity change while registered. It acts only when the broadcast's
     * network state is CONNECTED and the current SSID contains the chosen one; contains() is used
     * because getSSID() may return the name wrapped in quotes.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            Log.i("SeclectAPActivity", "onReceive action:" + intent.getAction() + ", " + deviceSsid + ", " + wifiInfo.getSSID());
            // If the broadcast has no network info, state stays null and the event is ignored.
            Parcelable networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = null;
            if (networkInfo != null) {
                state = ((NetworkInfo) networkInfo).getState();
                Log.i("SeclectAPActivity", "onReceive state:" + state);
            }
            if (state == NetworkInfo.State.CONNECTED) {
                if (wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().contains(deviceSsid)) {
                    // The timeout is cancelled first, so the failure dialog cannot appear after a
                    // successful join.
                    if (null != timeoutTimer) {
                        timeoutTask.cancel();
                        timeoutTimer.cancel();
                        timeoutTask = null;
                        timeoutTimer = null;
                    }
                    connecting = false;
                    rightButton.setEnabled(true);
                    leftButton.setEnabled(true);
                    if (!AddDeviceThreeActivity.this.isFinishing()) {
                        AddDeviceThreeActivity.this.loadingLayout.setVisibility(View.GONE);
                    }
                    // Unregistering stops later connectivity changes from opening the next screen
                    // again. A new row tap registers it again.
                    if (connectionReceiver != null) {
                        unregisterReceiver(connectionReceiver);
                        connectionReceiver = null;
                    }
                    Log.i("SeclectAPActivity", "onReceive goToNext");
                    // The next screen receives the chosen SSID under "device_wifi_ssid" and the
                    // add type under "add_type", and uses request code 0.
                    Intent intent1 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("device_wifi_ssid", deviceSsid);
                    bundle.putInt("add_type", addType);
                    intent1.putExtras(bundle);
                    intent1.setClass(AddDeviceThreeActivity.this,
                            AddDeviceFourActivity.class);
                    startActivityForResult(intent1, 0);
                }
            }
        }
    }

    /**
     * ADD_DEVICE_FAILED is passed up with no data. Codes 2 and RESULT_OK are passed up with the
     * child's extras, and data must be non-null for them. Any other code leaves this screen open
     * so the user can pick again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            switch (resultCode) {
                case AddDeviceSixActivity.ADD_DEVICE_FAILED:
                    AddDeviceThreeActivity.this.setResult(AddDeviceSixActivity.ADD_DEVICE_FAILED);
                    AddDeviceThreeActivity.this.finish();
                    break;
                case 2:
                    Bundle bundle = data.getExtras();
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    AddDeviceThreeActivity.this.setResult(2, intent);
                    AddDeviceThreeActivity.this.finish();
                    break;
                case RESULT_OK:
                    Bundle b = data.getExtras();
                    Intent mIntent = new Intent();
                    mIntent.putExtras(b);
                    AddDeviceThreeActivity.this.setResult(RESULT_OK, mIntent);
                    AddDeviceThreeActivity.this.finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_imgbtn:
                // The static lists are cleared before finishing, the same as on the back key and
                // in onDestroy.
                scanResults.clear();
                vtechScanResults.clear();
                finish();
                break;
            case R.id.bar_right_imgBtn:
                Log.i("SeclectAPActivity", "refresh");
                // Nothing on the scan path enables the button again; only the connect timeout or a
                // successful connection does.
                rightButton.setEnabled(false);
                scanSSID();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The screen finishes here, but the key is still passed to the default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            scanResults.clear();
            vtechScanResults.clear();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
