/*
 * Finds a camera on the local network, connects to it and lists the Wi-Fi networks it can see, so
 * the user can pick one for the next setup step. refresh() moves through three stages kept in
 * uidFound and channelConnected: a LAN search on a SearchThread, connecting a MyCamera, then
 * requesting the Wi-Fi list. When the channel reports connected, device info, the default-password
 * check and the phone's time are sent and the list is requested. Replies arrive in
 * receiveIOCtrlData and are passed to the main-thread handler, which parses them into m_wifiList
 * for the adapter. Picking an entry closes the session and starts AddDeviceFiveActivity, whose
 * result is passed back up.
 */
package com.tutk.P2PCam264.vtech.adddevice;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.dialog.CustomProgressDialog;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.utils.MultiEncryptor;
import com.tutk.P2PCam264.vtech.InitCamActivity;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.customized.command.CustomCommand;
import com.tutk.customized.command.VtechIoCtrl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Registers itself as the camera's listener; only receiveChannelInfo and receiveIOCtrlData do any
 * work, and the other callbacks are empty.
 */
public class AddDeviceFourActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, IRegisterIOTCListener {
	private ListView wifiListView;
	private TextView emptyHint;
	private WifiListAdapter adapter;
	private ImageButton leftButton, rightButton;
	/**
	 * Filled from the first 16 bytes of the device info reply and forwarded to the next step; it
	 * is still null if the user picks a network before that reply arrives.
	 */
	private String devType;
	private int addType;
	private CustomProgressDialog progressDialog;
	private final String TAG = "SeclectsAPActivity";
	/**
	 * Set by SearchThread from the first LAN search result and null until then, which is why
	 * refresh() searches before anything else.
	 */
	private String uid = null;
	private MyCamera camera = null;

	/**
	 * Backing list for WifiListAdapter; it can hold entries from either reply format, told apart
	 * by their length field, and is cleared before each new list request.
	 */
	public List<CustomCommand.SWifiInfo> m_wifiList = new ArrayList<CustomCommand.SWifiInfo>();
	/**
	 * The camera's own network name from the previous step; it is only passed on to the next step.
	 */
	private String ssid = "";

	private SearchThread searchThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);

		TextView titleText = (TextView) findViewById(R.id.bar_text);
		titleText.setText(getText(R.string.txtAddCamera));

		leftButton = (ImageButton) findViewById(R.id.bar_left_imgbtn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		rightButton = (ImageButton) findViewById(R.id.bar_right_imgBtn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		rightButton.setEnabled(true);
		rightButton.setImageResource(R.drawable.btn_refresh_switch1);

		setContentView(R.layout.easy_setting_wifi_selectsap);

		Bundle bundle = getIntent().getExtras();

		// Requires the launching intent to carry extras with these keys; addType is forwarded
		// unchanged.
		ssid = bundle.getString("device_wifi_ssid");
		addType = bundle.getInt("add_type");
		emptyHint = (TextView) findViewById(R.id.txt_not_search_wifi);
		wifiListView = (ListView) findViewById(R.id.ls_wifi_list);

		adapter = new WifiListAdapter(this);
		wifiListView.setAdapter(adapter);
		wifiListView.setOnItemClickListener(this);

		progressDialog = new CustomProgressDialog(this, getString(R.string.refreshing));

		// On a fresh activity both stage flags are false, so this starts the LAN search.
		refresh();
	}

	/**
	 * Resumes setup at the first unfinished stage: no UID restarts the search, a UID without a
	 * connected channel reconnects, otherwise the list is requested again. Also bound to the
	 * refresh button.
	 */
	private void refresh() {
		if(!uidFound) {
			Log.i(TAG, "refresh search UID");
			// Signals the previous search to leave its loop before a new thread takes its place.
			if(searchThread != null) {
				searchThread.stopSearch();
				searchThread = null;
			}
			searchThread = new SearchThread();
			searchThread.start();
		} else if (!channelConnected) {
			Log.i(TAG, "refresh connect UID");
			connectDevice();
		} else {
			Log.i(TAG, "refresh getWiFiList");
			requestWifiList();
		}
	}

	/**
	 * Called from SearchThread, refresh and requestWifiList, so the dialog is shown through
	 * runOnUiThread. Any earlier camera is disconnected and unregistered first so its callbacks
	 * stop reaching this activity; the new session reports its state through receiveChannelInfo.
	 */
	private void connectDevice() {
		Log.i(TAG, "connectDevice");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!AddDeviceFourActivity.this.isFinishing()) {
					progressDialog.show();
				}
			}
		});
		if (camera != null) {
			camera.disconnect();
			camera.unregisterIOTCListener(this);
			camera = null;
		}
		camera = new MyCamera("Camera", uid, "admin", MultiEncryptor.decode("29C9C5F525C4711E9D5582D11020B1A1"));
		camera.registerIOTCListener(this);
		// start(0, ...) targets channel 0, the channel that isChannelConnected(0) checks and every
		// sendIOCtrl here uses.
		camera.connect(uid);
		camera.start(0, "admin", MultiEncryptor.decode("29C9C5F525C4711E9D5582D11020B1A1"));
	}

	/**
	 * Sends the device info and default-password check requests, then the phone's clock. GMT is whole seconds since
	 * the epoch. The offset is in minutes, e.g. UTC+8 gives 28800000 ms / 1000 / 60 = 480, and
	 * UTC-5 in daylight time gives (3600000 - 18000000) / 60000 = -240.
	 */
	private void syncDeviceTime(){
		camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		camera.sendIOCtrl(0, CustomCommand.IOTYPE_VTECH_CHECK_PWD2_IS_DEFAULT_REQ, CustomCommand.SMsgAVIoctrlCheckPwd2isDefaultReq.parseContent());
		//是否夏令时
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset(); //单位是毫秒，时区偏移时间

		Date date = new Date();
		//夏令时相关取当前时间
		Calendar calendar = Calendar.getInstance(); // 使用静态 getInstance() 方法
		int GMT = (int)(calendar.getTimeInMillis()/1000);

		//获得本地星期
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6.
		byte week = (byte)(calendar.get(Calendar.DAY_OF_WEEK)-1); //美国历法星期从0开始

		// -1 is sent when the current zone name is not in defTimeZoneList; if a name occurs more
		// than once, the last match wins.
		int timezone=-1;
		for (int i = 0; i < InitCamActivity.defTimeZoneList.length; i++) {
			if(MultiViewActivity.getCurrentTimeZone().equals(InitCamActivity.defTimeZoneList[i])){
				timezone = Integer.parseInt(InitCamActivity.defTimeZoneIndexList[i], 10);
			}
		}

		// DST savings are added only while daylight time is in effect, so the device gets the
		// zone's current offset rather than its standard one.
		if(tz.inDaylightTime(new Date(System.currentTimeMillis()))){

			camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_SETDEVICETIME_REQ,VtechIoCtrl.SMsgAVIoctrlSetDeviceTimeReq.parseContent(GMT,(tz.getDSTSavings()+offset)/1000/60,timezone,week));

			Log.i(TAG, "SeclectsAPA   717  first: " + GMT
					+ "  second: " + (tz.getDSTSavings()+offset)/1000/60
					+ "  third: "  + timezone
					+ "  fourth: " + week);
		}else {
			camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_SETDEVICETIME_REQ,VtechIoCtrl.SMsgAVIoctrlSetDeviceTimeReq.parseContent(GMT,offset/1000/60,timezone,week));
		}
	}

	/**
	 * Synchronized because it runs both from the IOTC callback thread and from the UI. The list is
	 * cleared on the UI thread, which alone changes it, before the reply can arrive there, so the
	 * reply does not append to old entries.
	 */
	private synchronized void requestWifiList(){
		Log.i(TAG, "getWiFiList");

		// Without a live channel 0 the request can't be sent, so the flag is reset and a reconnect
		// starts; the list is then requested again from receiveChannelInfo.
		if(camera != null && camera.isChannelConnected(0)){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					m_wifiList.clear();
					if (!AddDeviceFourActivity.this.isFinishing()) {
						adapter.notifyDataSetChanged();
						progressDialog.show();
					}
				}
			});

			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
		}else{
			channelConnected = false;
			connectDevice();
		}
	}

	/**
	 * Hands the chosen network to AddDeviceFiveActivity with the camera's UID, device type, the
	 * entry's encryption type and whether the default-password check reply held a non-zero flag.
	 * The session is closed and unregistered first, so no replies reach this activity while the
	 * next step runs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomCommand.SWifiInfo info = m_wifiList.get(position);
		String ssidString = "";
		// A positive length marks a GET_WIFILIST entry, whose SSID is UTF-16. Otherwise the
		// SSID is zero-terminated UTF-8 from the LISTWIFIAP reply.
		if(info.length > 0) {
			ssidString = decodeSsid(info.ssid, info.length);
		} else {
			ssidString = parseString(info.ssid);
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("device_wifi_ssid", ssid);
		bundle.putString("wifi_ssid", ssidString);
		bundle.putString("uid", uid);
		bundle.putString("dev_type", devType);
		bundle.putInt("enctype", info.enctype);
		bundle.putBoolean("isSettingPWD", settingPwd);
		bundle.putInt("add_type", addType);

		if (camera != null) {
			camera.disconnect();
			camera.unregisterIOTCListener(this);
			camera = null;
		}
		intent.putExtras(bundle);
		intent.setClass(this, AddDeviceFiveActivity.class);

		// Request code 0 is the only one onActivityResult acts on.
		startActivityForResult(intent, 0);
	}

	/**
	 * Passes the next step's outcome up the chain: RESULT_OK and code 2 copy its extras into this
	 * activity's result, ADD_DEVICE_FAILED is forwarded without data, and each of these finishes
	 * this screen. A cancel leaves the user here to pick again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_CANCELED:
				Log.i(TAG, "step 4-- received cancel");
				break;
			case RESULT_OK:
				Bundle bundle2 = data.getExtras();
				Intent intent2 = new Intent();
				intent2.putExtras(bundle2);
				setResult(RESULT_OK, intent2);
				finish();
				break;
			case 2:
				Bundle bundle3 = data.getExtras();
				Intent intent3 = new Intent();
				intent3.putExtras(bundle3);
				setResult(2, intent3);
				finish();

				break;
			case AddDeviceSixActivity.ADD_DEVICE_FAILED:
				setResult(AddDeviceSixActivity.ADD_DEVICE_FAILED);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_imgbtn:
			finish();
			break;
		case R.id.bar_right_imgBtn:
			refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			m_wifiList.clear();
			finish();
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reads m_wifiList directly, so notifyDataSetChanged has to follow each change to that list on
	 * the main thread.
	 */
	public class WifiListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public WifiListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			CustomCommand.SWifiInfo info = m_wifiList.get(position);

			if (info == null) {
				return null;
			}

			// Rows are recycled: a row is inflated only when none is passed in, and the ViewHolder
			// tag saves the child lookups on reuse.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.wifi_item, null);
				holder.tv_wifi = (TextView) convertView
						.findViewById(R.id.ssid_tv);
				holder.image_type = (ImageView) convertView
						.findViewById(R.id.image_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Same format test as onItemClick: a positive length marks a UTF-16 entry.
			if(info.length > 0) {
				holder.tv_wifi.setText(decodeSsid(info.ssid, info.length));
			} else {
				holder.tv_wifi.setText(parseString(info.ssid));
			}
			holder.image_type.setImageResource(R.drawable.show_wifi);

			return convertView;

		}

		public final class ViewHolder {
			public TextView tv_wifi;
			public ImageView image_type;
		}
	}

	/**
	 * Called on the callback thread. Only the connected state acts: it marks the channel ready,
	 * sends device info, the password check and the time, then requests the list; other states
	 * leave channelConnected as it was.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Log.i(TAG, "receiveChannelInfo resultCode:" + resultCode);

		if(resultCode == Camera.CONNECTION_STATE_CONNECTED) {
			channelConnected = true;
			syncDeviceTime();
			requestWifiList();
		}
	}

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
            int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
            byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
            boolean isKeyFrame, int codecId) {

    }

    /**
     * Stage flags read by refresh(); uidFound is set by SearchThread, channelConnected by
     * receiveChannelInfo, and channelConnected is cleared by requestWifiList when the channel is
     * gone.
     */
    private boolean uidFound = false;
	private boolean channelConnected = false;

	/**
	 * True when the default-password check reply's int at offset 4 is non-zero; stays false if
	 * that reply never comes or is shorter than 8 bytes.
	 */
	private boolean settingPwd = false;

	/**
	 * Runs on the callback thread, so it only packs the reply into a Message keyed by its type and
	 * posts it to handler, which parses it on the main thread.
	 */
	@Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int type,
            byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = type;
		msg.setData(bundle);
		handler.sendMessage(msg);
    }

	/**
	 * Parses replies in the order they were posted; each list reply appends to m_wifiList, which
	 * requestWifiList clears before asking.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
				// The device type is the first 16 bytes of the reply, cut at the first zero byte.
				byte[] pdevType = new byte[16];
				System.arraycopy(data, 0, pdevType, 0, 16);

				devType = parseString(pdevType);
				Log.i(TAG, "dev_type==" + devType);
				if(devType == null){
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				}

				break;
			case CustomCommand.IOTYPE_VTECH_CHECK_PWD2_IS_DEFAULT_RESP:
				if(data.length >= 8) {
					// Bytes 4 to 7 are read as a little-endian int; bytes 0 to 3 are not read.
					settingPwd = Packet.byteArrayToInt_Little(data, 4) != 0;
				}
				break;

			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
				// Layout: a little-endian count in bytes 0 to 3, then records of apSize bytes from
				// byte 4, each a 32-byte SSID followed by mode, enctype, signal and status bytes.
				// For i = 2 the record starts at 2*apSize+4 and its enctype is at 2*apSize+4+33.
				int cnt = Packet.byteArrayToInt_Little(data, 0);
				int apSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
				Log.i(TAG, "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP cnt=" + cnt);
				if(cnt > 0){
					for (int i = 0; i < cnt; i++) {
						// Records that don't fit wholly inside data are skipped, so a count larger
						// than the payload adds only the complete ones.
						if(data.length >= (i+1)*apSize + 4) {
							byte[] ssid = new byte[32];
							System.arraycopy(data, i*apSize + 4, ssid, 0, ssid.length);
							byte mode = data[i*apSize+4+32];	// mode
							byte enctype = data[i*apSize+5+32];	// enctype
							byte signal = data[i*apSize+6+32];	// signal
							byte status = data[i*apSize+7+32];	// status
							m_wifiList.add(new CustomCommand.SWifiInfo(ssid, mode, enctype, signal, status));
						}
					}

					// A count of zero or less shows the empty hint instead; either way the
					// progress dialog is dismissed below.
					adapter.notifyDataSetChanged();
					emptyHint.setVisibility(View.GONE);
				}else{
					emptyHint.setVisibility(View.VISIBLE);
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!AddDeviceFourActivity.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				});

				leftButton.setEnabled(true);
				break;
				
			case CustomCommand.IOTYPE_USER_IPCAM_GET_WIFILIST_RESP:
				// Here the count is one signed byte at 0 and the flag a byte at 1, which is only
				// logged; records still start at byte 4. A count byte of 0x80 or above reads as
				// negative and is treated as no results.
				int count = data.length > 0 ? data[0] : 0;
				int flag = data.length > 1 ? data[1] : 0;				
				int wifiInfoSize = CustomCommand.SWifiInfo.getTotalSize();
				Log.i(TAG, "IOTYPE_USER_IPCAM_GET_WIFILIST_RESP count:" + count + ", flag:" + flag);
				if(count > 0){
					for (int i = 0; i < count; i++) {
						if(data.length >= (i+1)*wifiInfoSize + 4) {
							// Each record is a 62-byte UTF-16 SSID, then its byte length, mode,
							// enctype, signal and status. With record size S, record 1's SSID
							// spans bytes S+4 to S+65 and its length byte is at S+66.
							int offset = i*wifiInfoSize + 4;
							byte[] ssid = new byte[62];
							System.arraycopy(data, offset, ssid, 0, ssid.length);
							offset += ssid.length;
							byte ssidLength = data[offset++];	// length of ssid
							byte mode = data[offset++];	// mode
							byte enctype = data[offset++];	// enctype
							byte signal = data[offset++];	// signal
							byte status = data[offset++];	// status
							String ssidString = decodeSsid(ssid, ssidLength);
							// Logs the raw bytes only for SSIDs starting with "A"; the list is not
							// affected.
							if (ssidString.startsWith("A")) {
								StringBuilder sb = new StringBuilder("ssidLength:"+ssidLength);
								sb.append(", SSID:").append(ssidString).append("\n").append(toHexString(ssid, ssidLength));
								
								Log.i(TAG, sb.toString());
							}
							// This entry carries ssidLength, and a positive length is what makes
							// onItemClick and getView decode it as UTF-16.
							m_wifiList.add(new CustomCommand.SWifiInfo(ssid, ssidLength, mode, enctype, signal, status));
						}
					}

					adapter.notifyDataSetChanged();
					emptyHint.setVisibility(View.GONE);
				}else{
					emptyHint.setVisibility(View.VISIBLE);
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!AddDeviceFourActivity.this.isFinishing()) {
							progressDialog.dismiss();
						}
					}
				});

				leftButton.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * 清除IPCamera的0结尾的字符后面的字符
	 */
	private String parseString(byte[] b) {
		// If no zero byte is found, the whole buffer is the string.
		int position = 0;
		int i = 0;
		String result = null;
		// For the bytes 'H', 'i', 0, 'x' the scan stops at position 2, giving "Hi".
		do {
			if(i >= b.length) {
				position = b.length;
				break;
			}
			if(b[i] == 0) {
				position = i;
				break;
			}
			i++;
		} while(true);
		try {
			result = new String(b, 0, position, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Decodes the first length bytes as UTF-16, clamped to 0..b.length, so a negative length byte
	 * gives an empty string and an overlong one is cut to the buffer. Java's UTF-16 decoder uses a
	 * byte-order mark if present and otherwise big-endian, so 00 41 00 42 with length 4 gives
	 * "AB"; an odd length leaves a trailing byte that becomes a replacement character.
	 */
	private String decodeSsid(byte[] b, byte length) {
		String result = null;
		int len = Math.max(0, Math.min(length, b.length));
		try {
			result = new String(b, 0, len, "utf-16");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	final static protected char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Writes each byte as two uppercase hex digits and a space, stopping after length bytes or at
	 * the array's end; {0x0A, (byte)0xF3} with length 2 gives "0A F3 ". The count is checked after
	 * appending, so a length of 0 or less still writes the first byte.
	 */
	static String toHexString( byte[] bytes , int length ) {
		if( bytes != null ){
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			int count = 0;
			for (byte b : bytes) {
				// Masking before the shift keeps a negative byte's sign bits out of the index.
				sb.append(hexArray[(b & 0xF0) >> 4]).append(hexArray[b & 0x0F]).append(" ");
				if (++count >= length) break;
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Ends the search loop and closes the camera session, unregistering this listener, when the
	 * screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(searchThread != null) {
			searchThread.stopSearch();
			searchThread = null;
		}
		if (camera != null) {
			camera.disconnect();
			camera.unregisterIOTCListener(this);
			camera = null;
		}
	}

	/**
	 * Repeats Camera.SearchLAN until it finds a device or stopSearch clears running; each pass
	 * shows the dialog, searches, waits 3 s, dismisses the dialog and waits 0.5 s more.
	 */
	private class SearchThread extends Thread {
		public void stopSearch() {
			running = false;
		}
		boolean running = false;
		@Override
		public void run() {
			super.run();
			int loop = 0;
			running = true;
			while(running) {
				Log.i(TAG, "ThreadSearchUID count:" + loop ++);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!AddDeviceFourActivity.this.isFinishing()) {
							progressDialog.show();
						}
					}
				});
				st_LanSearchInfo[] info = Camera.SearchLAN();
				if(info != null && info.length > 0) {
					// Only the first result is used: the loop breaks after taking info[0]'s UID
					// and connecting. trim() also drops trailing zero chars of the fixed array,
					// since it removes every leading and trailing char at or below a space.
					for(int i = 0;i < info.length; i++) {
						uid = new String(info[i].UID).trim();
						uidFound = true;
						running = false;
						Log.i(TAG, "searchUID = "+uid);
						connectDevice();
						break;
					}
				}
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!AddDeviceFourActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
