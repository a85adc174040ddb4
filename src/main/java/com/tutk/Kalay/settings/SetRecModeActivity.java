/*
 * Lets the user pick a recording mode for one camera and applies it on the device before
 * returning. onCreate finds the camera in MultiViewActivity.CameraList by matching both UUID and
 * UID, registers as its IOTC listener, and fills the list from recording_mode, or from
 * vc921_recording_mode for models that isDevice_921 accepts. Tapping a different mode shows a
 * progress dialog and sends a set-record request. The listener callbacks turn the incoming data
 * into messages for the handler. On the 785 response the handler dismisses the dialog and then
 * either returns the new mode under "mode" or shows a failure toast and stays open. onDestroy
 * removes the listener.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.dialog.Custom_Ok_Dialog;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.MultiViewActivity;

public class SetRecModeActivity extends Activity implements IRegisterIOTCListener {
	private ListView modeList;

	private String[] modeOptions;

	/**
	 * This is the mode the device had when the screen opened, taken from the "mode" extra. Only
	 * this row gets the check mark, and tapping it sends nothing.
	 */
	private int currentMode;
	private ProgressDialog progressDialog;

	private MyCamera camera;

	/**
	 * Holds the mode sent in the latest request and is returned to the caller on success. It
	 * starts equal to currentMode.
	 */
	private int pendingMode;

	private TextView headerText;
	/**
	 * Read from the "sensity" extra, with -1 when the extra is absent. Index 2 can be sent only
	 * while this value is above 0.
	 */
	private int sensitivity;
	/**
	 * The click handler sets this to true before each request. The handler clears it after any 785
	 * message, so only the first response after a request dismisses the dialog and acts on the
	 * result.
	 */
	private boolean waitingResult = true;
	private TextView messageText;

	/**
	 * This Handler is created with the activity, so it runs on the main thread, where the dialog,
	 * the toasts and finish are called. The IOTC callbacks only pack their arguments into messages
	 * for it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case 785: // set-record response
				Log.i("Zed", "setsuccess===");
				if (waitingResult) {
					// Reads a little-endian int at offset 0 of the response payload. The value 0
					// counts as success, and any other value counts as failure.
					int result = Packet.byteArrayToInt_Little(data, 0);
					progressDialog.dismiss();
					if (result == 0) {
						Toast.makeText(SetRecModeActivity.this, getText(R.string.setsuccess), Toast.LENGTH_SHORT)
								.show();
						Intent back = new Intent();
						back.putExtra("mode", pendingMode);
						setResult(RESULT_OK, back);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} else {
						Toast.makeText(SetRecModeActivity.this, getText(R.string.setsfailed), Toast.LENGTH_SHORT)
								.show();
					}
				}

				waitingResult = false;

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.txtRecordSetting));

		setContentView(R.layout.time_zone_settings);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.recordtips));

		sensitivity = getIntent().getIntExtra("sensity", -1);
		final String uuid = getIntent().getStringExtra("dev_uuid");
		final String uid = getIntent().getStringExtra("dev_uid");
		String modelname = getIntent().getStringExtra("mode_pro");
		currentMode = getIntent().getIntExtra("mode", 0);
		Resources resr = this.getResources();
		modeOptions = resr.getStringArray(R.array.recording_mode);
		messageText = (TextView) findViewById(R.id.tv_msg);
		messageText.setText(R.string.record_mode_tip);

		// The model check swaps both the labels and the tip text, so the index sent to the device
		// follows whichever array is on screen.
		if (modelname != null && MultiViewActivity.isDevice_921(modelname)) {
			modeOptions = resr.getStringArray(R.array.vc921_recording_mode);
			messageText.setText(R.string.vc_921record_mode_tip);
		}

		pendingMode = currentMode;
		// Both IDs must match, ignoring case. If no camera matches, camera stays null, no listener
		// is registered, and tapping a row sends nothing.
		for (MyCamera myCamera : MultiViewActivity.CameraList) {
			if (uuid.equalsIgnoreCase(myCamera.getUUID()) && uid.equalsIgnoreCase(myCamera.getUID())) {
				camera = myCamera;
				break;
			}
		}
		// From here on this activity receives callbacks for that camera, if one matched.
		if (camera != null)
			camera.registerIOTCListener(this);
		modeList = (ListView) findViewById(R.id.lvTimeZone);

		BaseAdapter adapter = new ModeAdapter(this);
		modeList.setAdapter(adapter);
		modeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For position 2, a sensitivity of 0 or below, including the -1 default, shows the
				// tips_can_not_open_detection dialog. For example, sensitivity 3 with position 2
				// sends the request, while sensitivity 0 with position 2 shows the dialog.
				if (sensitivity > 0 || position != 2) {
					// Tapping the already-checked mode, or tapping any row when no camera matched,
					// does nothing and shows no message.
					if (position != currentMode && camera != null) {
						progressDialog.show();
						// These are set before the request so that the next 785 response reports
						// this position and is not ignored.
						pendingMode = position;
						waitingResult = true;
						// set-record request
						camera.sendIOCtrl(0, 784,
								AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, position));
					}
				} else {
					Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SetRecModeActivity.this,
							getResources().getString(R.string.tips_can_not_open_detection),
							getResources().getString(R.string.ok));
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dialog.show();
				}
			}
		});
		headerText = (TextView) findViewById(R.id.tvTimeZone);
		headerText.setVisibility(View.GONE);
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// The result code becomes msg.what, and no "data" bytes are attached. Unlike the channel
		// and IOCtrl callbacks, this one does not check that the camera is the matched one.
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		// The comparison is by identity, so only callbacks for the exact object found in onCreate
		// are forwarded.
		if (this.camera == camera) {
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
			bundle.putInt("sessionChannel", sessionChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		if (this.camera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			// The IOCtrl type becomes msg.what, and that is how the handler's switch picks out the
			// 785 response. Any other type matches no case and is dropped.
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf, int length,
			int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Leaving before a response arrives sets no result, so the caller sees a canceled
			// result even if the device later applies the mode.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This is guarded like the registration in onCreate, so callbacks stop reaching this
		// activity once it is destroyed.
		if (camera != null)
			camera.unregisterIOTCListener(this);
	}

	public class ModeAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ModeAdapter(Context ctx) {
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return modeOptions.length;
		}

		@Override
		public Object getItem(int position) {
			return modeOptions[position];
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_settings_wifi, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.txtName);
				viewHolder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
				viewHolder.split = (ImageView) convertView.findViewById(R.id.split);
				viewHolder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (viewHolder != null) {
				LayoutParams para = (LayoutParams) viewHolder.layout_item.getLayoutParams();
				viewHolder.layout_item.setLayoutParams(para);
				// The labels go through Html.fromHtml, so markup in the array entries is rendered
				// instead of being shown as literal text.
				viewHolder.name.setText(Html.fromHtml(modeOptions[position]));
				// The check follows currentMode, not pendingMode, so it stays on the device's
				// current mode while a request is pending or after it fails.
				if (position == currentMode) {
					viewHolder.imgCheck.setVisibility(View.VISIBLE);
				} else
					viewHolder.imgCheck.setVisibility(View.GONE);

				// The last row's divider has no inset, and all other dividers are indented by
				// split_margin.
				if (position == getCount() - 1) {
					LayoutParams params = (LayoutParams) viewHolder.split.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					viewHolder.split.setLayoutParams(params);
				} else {
					LayoutParams params = (LayoutParams) viewHolder.split.getLayoutParams();
					int size = (int) SetRecModeActivity.this.getResources().getDimension(R.dimen.split_margin);
					params.setMargins(size, 0, 0, 0);
					viewHolder.split.setLayoutParams(params);
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView split;
			public ImageView imgCheck;
			public TextView name;
			public LinearLayout layout_item;
		}
	}
}
