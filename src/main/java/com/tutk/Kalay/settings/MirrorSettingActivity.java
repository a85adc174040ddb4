/*
 * Shows and changes a camera's mirror setting through I/O control messages on channel 0. onCreate
 * matches the dev_uuid and dev_uid extras against MultiViewActivity's shared CameraList and
 * DeviceList, reconnects the camera if channel 0 is down, and sends request 882 for the current
 * video mode. The camera callbacks wrap their arguments in Messages for the handler, which sets
 * the switch from the 883 reply and shows a toast for the 881 reply. The switch gets its listener
 * only when the 883 reply arrives, so toggling it before then sends nothing.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.MultiViewActivity;

import java.util.Arrays;

public class MirrorSettingActivity extends Activity implements IRegisterIOTCListener {
	
	/**
	 * Stays null when no camera in CameraList matches both ids, so later calls check for null
	 * first.
	 */
	private MyCamera camera;
	private DeviceInfo deviceInfo;
	private Switch mirrorSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar(); 
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		final TextView txt = (TextView) findViewById(R.id.bar_text);
		txt.setText(getText(R.string.title_mirror));		
		
		setContentView(R.layout.mirror_setting);
		
		Bundle bundle = this.getIntent().getExtras();		
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		
		// Both ids are compared without regard to case, and the first match wins; this activity
		// registers as its listener at that point.
		for(MyCamera c : MultiViewActivity.CameraList){
			if(uuid.equalsIgnoreCase(c.getUUID()) && uid.equalsIgnoreCase(c.getUID())){
				this.camera = c;
				camera.registerIOTCListener(this);
				break;
			}
		}
		
		for(DeviceInfo info : MultiViewActivity.DeviceList){
			if(uuid.equalsIgnoreCase(info.UUID) && uid.equalsIgnoreCase(info.UID)){
				this.deviceInfo = info;
				break;
			}
		}
		
		
		// Drops and reopens the session and starts channel 0 with the device's view account and
		// password, so that request 882 below can get an answer.
		if(camera != null && !camera.isChannelConnected(0)){
			camera.disconnect();
			camera.connect(uid);
			camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
		}
		
		// 882: get video mode request
		if(camera != null)
			camera.sendIOCtrl(0, 882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq
					.parseContent(0));
		mirrorSwitch = (Switch)findViewById(R.id.sw_mirror);
		// No listener at first: the 883 reply calls setChecked, and a listener here would turn
		// that into a set request.
		mirrorSwitch.setOnCheckedChangeListener(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Unregisters on back press before the activity finishes; onDestroy unregisters again, so
		// the listener is removed twice on that path.
		case KeyEvent.KEYCODE_BACK: 
			if (this.camera != null){
				this.camera.unregisterIOTCListener(this);
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.camera != null){
			this.camera.unregisterIOTCListener(this);
		}
	}
	
	/**
	 * Built while the activity's fields are set up on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			byte[] bytes = data.getByteArray("data");
			
			// Session and channel messages carry no "data" array, so bytes can be null here;
			// Arrays.toString then returns "null".
			Log.i("LED_BBB", "cmd="+msg.what+"----data="+Arrays.toString(bytes));
			switch (msg.what) {
			case 881: // set video mode response
				// Byte 4 equal to 0 counts as success; any other value shows the failure toast.
				if(bytes[4]==0){
					Toast.makeText(MirrorSettingActivity.this, getString(R.string.vtech_successfully), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MirrorSettingActivity.this, getString(R.string.vtech_failed), Toast.LENGTH_SHORT).show();
				}
				break;
			case 883: // get video mode response
				// Byte 4 equal to 0 means mirror off, and any other value means on.
				if(bytes[4]==0){
					mirrorSwitch.setChecked(false);
				}else{	
					mirrorSwitch.setChecked(true);
				}
				// A new listener replaces any earlier one each time an 883 reply arrives.
				mirrorSwitch.setOnCheckedChangeListener(new MirrorSwitchListener());
				break;
			}
			
		};
	};
	
	
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {}
	
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		// Unlike receiveChannelInfo, this forwards session results from any camera it is
		// registered on.
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if(this.camera == camera){
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
			bundle.putInt("sessionChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}
	
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int type,
			byte[] buffer, boolean isIframe, int frmNo) {}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if(this.camera == camera) {
			Bundle bundle = new Bundle();
	
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
	
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	class MirrorSwitchListener implements CompoundButton.OnCheckedChangeListener{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Both branches send type 880 with the device's channel index; only the flag differs,
			// 1 to turn mirroring on and 0 to turn it off. The outcome comes back as 881.
			int type = 0;
			if(isChecked){
				//开启镜像图像模式
				type = 880;
				camera.sendIOCtrl(0, type, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(
						deviceInfo.ChannelIndex, (byte) 1));
				
			}else{
				//关闭镜像图像模式
				type = 880;
				camera.sendIOCtrl(0, type, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(
						deviceInfo.ChannelIndex, (byte) 0));
				
			}
		}
		
	}
	
	
}
