/*
 * Lets the user turn a camera's sleep timer on or off and pick one of five delay rows. onCreate
 * finds the camera and device entry matching the uid and uuid passed in, reconnects channel 0 if
 * needed and asks for the current sleep setting. The switch stays disabled until that reply
 * arrives. Camera callbacks are turned into messages for the handler, which fills in the switch
 * and list from the reply. It then asks for the motion-detect and record settings and disables the
 * switch if either reports an active value. Row taps and switch changes send set requests, and the
 * set reply shows a success or failure toast.
 */
package com.tutk.P2PCam264.vtech;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.ui.SleepModeAdapter;
import com.tutk.customized.command.VtechIoCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepModeSettingActivity extends Activity implements
										IRegisterIOTCListener{
	private MyCamera camera;
	private DeviceInfo deviceInfo;
	private ListView modeList;
	private Switch modeSwitch;
	private LinearLayout modeLayout;
	private SleepModeAdapter adapter;
	/**
	 * Holds one map per row: "val" is the label and "flg" is "1" for the marked row and "0"
	 * otherwise. The row index is the value sent to the device, so the order of rows must not
	 * change.
	 */
	List<Map<String, String>> modes = new ArrayList<Map<String, String>>();
	private int eventSetting;
	private int fullTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set title bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.edit_sleep_mode));
		setContentView(R.layout.sleep_mdoe_setting);
		Bundle extras = this.getIntent().getExtras();
		String uuid = extras.getString("dev_uuid");
		String uid = extras.getString("dev_uid");
		SharedPreferences preferences = SleepModeSettingActivity.this
				.getSharedPreferences("RecordingMode", MODE_PRIVATE);
		fullTime = preferences.getInt("FullTime", 1);
		eventSetting = preferences.getInt("EventSetting", 1);
		Log.i("TAG", "isFullTimeOpen===" + fullTime);
		Log.i("TAG", "isEventSetting===" + eventSetting);
		// Both uuid and uid must match, ignoring case. If no entry matches, camera stays null and
		// onCreate sends no request.
		for (MyCamera temp : MultiViewActivity.CameraList) {
			if (uuid.equalsIgnoreCase(temp.getUUID())
					&& uid.equalsIgnoreCase(temp.getUID())) {
				camera = temp;
				camera.registerIOTCListener(this);
				break;
			}
		}

		for (DeviceInfo temp : MultiViewActivity.DeviceList) {
			if (uuid.equalsIgnoreCase(temp.UUID)
					&& uid.equalsIgnoreCase(temp.UID)) {
				deviceInfo = temp;
				break;
			}
		}
		// Runs only when channel 0 is down: the session is torn down and rebuilt with the stored
		// view account and password. deviceInfo must therefore have been found whenever camera
		// was.
		if (camera != null && !camera.isChannelConnected(0)) {
			camera.disconnect();
			camera.connect(uid);
			camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
		}

		// Row 0 starts marked until the device reports its own choice.
		Map<String, String> map0 = new HashMap<String, String>();
		map0.put("val", getString(R.string.txtoneminute)); // 一分钟
		map0.put("flg", "1");
		modes.add(map0);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("val", getString(R.string.txtthreeminute)); // 三分钟
		map1.put("flg", "0");
		modes.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("val", getString(R.string.txtfiveminute)); // 五分钟
		map2.put("flg", "0");
		modes.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("val", getString(R.string.txttenminute)); // 十分钟
		map3.put("flg", "0");
		modes.add(map3);
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("val", getString(R.string.txtthirtyminute)); // 三十分钟
		map4.put("flg", "0");
		modes.add(map4);

		modeLayout = (LinearLayout) this.findViewById(R.id.layoutsm);
		// The list stays hidden and the switch disabled until the get-sleep reply sets them, so no
		// set request can be built from this placeholder state.
		modeLayout.setVisibility(View.GONE);
		modeSwitch = (Switch) this.findViewById(R.id.sw_sleep_mode);
		modeSwitch.setChecked(false);
		modeSwitch.setEnabled(false);
		adapter = new SleepModeAdapter(modes, SleepModeSettingActivity.this);
		modeList = (ListView) this.findViewById(R.id.ls_sleep_mode);
		modeList.setAdapter(adapter);
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks only the tapped row. Example: a tap on position 3 sets flg "1" on row 3
				// and "0" on rows 0–2 and 4, then sends on-flag 0 with index 3.
				for (int i = 0; i < modes.size(); i++) {
					Map<String, String> map = modes.get(i);
					if (map != null && i == position) {
						map.put("flg", "1");
					} else {
						map.put("flg", "0");
					}
				}
				// set sleep request
				camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_SET_SLEEP_REQ,
						VtechIoCtrl.SMsgAVIoctrlSetSleepReq.parseContent(0,
								(byte) 0, (byte) position));
				adapter.notifyDataSetChanged();
			}

		});

		if (camera != null) {
			// get sleep request
			camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_GET_SLEEP_REQ,
					VtechIoCtrl.SMsgAVIoctrlGetSleepReq.parseContent(0));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops callbacks into an activity that is gone; the camera is not disconnected here.
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// Ignores other cameras and posts the result code as the message type, so it runs through
		// the same switch as the IO control replies.
		if (this.camera != camera)
			return;
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) (camera)).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) (camera)).getUUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	// 在handeler中接收返回的事件及事件携带的信息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Views are changed only here, on the thread that created the handler along with the
			// activity. Messages from session or channel callbacks carry no "data", so data is
			// null for them.
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");

			switch (msg.what) {
			case VtechIoCtrl.IOTYPE_VTECH_GET_SLEEP_RESP:
				// The reply holds a little-endian int result in bytes 0–3, the on flag in byte 4
				// (0 means on) and the row index in byte 5. Example: 00 00 00 00 00 02 gives
				// result 0 and on, so row 2 is marked and the list is shown.
				int res = Packet.byteArrayToInt_Little(data);
				Log.i("TAG", "res===" + res);
				modeSwitch.setEnabled(true);
				if (res == 0) {
					int isOpen = data[4];
					int position = data[5];
					if (isOpen == 0) {
						modeSwitch.setChecked(true);
						modeLayout.setVisibility(View.VISIBLE);
						for (int i = 0; i < modes.size(); i++) {
							Map<String, String> map = modes.get(i);
							if (map != null && i == position) {
								map.put("flg", "1");
							} else {
								map.put("flg", "0");
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						modeSwitch.setChecked(false);
						modeLayout.setVisibility(View.GONE);
					}
				}
				// The listener is attached only after the setChecked calls above, so showing the
				// device state does not echo a set request back. From here on, each change of
				// checked state sends one.
				modeSwitch
						.setOnCheckedChangeListener(new SwitchCheckedListener());
				// Both queries are sent after every get-sleep reply, and their replies may disable
				// the switch again.
				camera.sendIOCtrl(
						0,
						806,
						AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq
								.parseContent(deviceInfo.ChannelIndex));
				camera.sendIOCtrl(0,
						786,
						AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq
								.parseContent(deviceInfo.ChannelIndex));
				break;
			case 787: // get record response
				// Reads the int at bytes 4–7, and any nonzero record type turns the switch off and
				// disables it. Because the listener is attached by now, unchecking a checked
				// switch here also sends the off request.
				int recordType = Packet.byteArrayToInt_Little(
						data, 4);
				Log.i("TAG", "recordType===" + recordType);
				if (recordType != 0) {
					modeSwitch.setEnabled(false);
					modeSwitch.setChecked(false);
					modeLayout.setVisibility(View.GONE);
				}
				break;
			case 807: // get motion detect response
				// Has the same effect for a sensitivity above zero, read from bytes 4–7.
				int sens = Packet.byteArrayToInt_Little(
						data, 4);
				Log.i("TAG", "sens===" + sens);
				if (sens > 0) {
					modeSwitch.setEnabled(false);
					modeSwitch.setChecked(false);
					modeLayout.setVisibility(View.GONE);
				}
				break;
			case VtechIoCtrl.IOTYPE_VTECH_SET_SLEEP_RESP:
				Log.i("AAAA", "set sleep resp = "+Arrays.toString(data));
                // Reads the first four bytes as a little-endian int: 0 shows the success text, and
                // any other value shows the failure text.
                if (Packet.byteArrayToInt_Little(data) == 0)
                    Toast.makeText(SleepModeSettingActivity.this, getString(R.string.vtech_successfully), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(SleepModeSettingActivity.this, getString(R.string.vtech_failed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The on flag is inverted: 0 turns sleep on and 1 turns it off. Turning it on sends the index
	 * of the marked row.
	 */
	class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			Log.i("TAG", "isChecked===" + isChecked);
			if (isChecked) {
				modeLayout.setVisibility(View.VISIBLE);
				// Uses the last row whose flg is "1", or row 0 if none is, as when the device
				// reported an index outside 0–4.
				int marked = 0;
				for (int i = 0; i < modes.size(); i++) {
					if ("1".equals(modes.get(i).get("flg")))
						marked = i;
				}
				camera.sendIOCtrl(
						0,
						VtechIoCtrl.IOTYPE_VTECH_SET_SLEEP_REQ,
						VtechIoCtrl.SMsgAVIoctrlSetSleepReq.parseContent(0,
								(byte) 0, (byte) marked));
			} else {
				modeLayout.setVisibility(View.GONE);
				// Off sends index 0, so the row is not sent; the marked row stays in the list for
				// the next time the switch is turned on.
				camera.sendIOCtrl(
						0,
						VtechIoCtrl.IOTYPE_VTECH_SET_SLEEP_REQ,
						VtechIoCtrl.SMsgAVIoctrlSetSleepReq.parseContent(0,
								(byte) 1, (byte) 0));
			}
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		// Drops data from other cameras and copies the payload into the message, so the handler
		// switch keys on the IO control type.
		if (this.camera != camera)
			return;
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);

		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int type, byte[] frameInfo, boolean isIFrame, int codecId) {}
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

}
