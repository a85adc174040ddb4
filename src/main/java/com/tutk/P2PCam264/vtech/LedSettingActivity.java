/*
 * Shows and changes a camera's LED state through a switch. onCreate finds the camera and its
 * DeviceInfo in MultiViewActivity's shared lists, reconnects channel 0 if needed, registers this
 * screen as the camera's listener and sends a get-LED request. Camera callbacks are repackaged as
 * Messages and handled by handler. On the get response, handler sets the switch and only then
 * attaches LedSwitchListener, so later toggles send set requests. Set responses show a success or
 * failure toast.
 */
package com.tutk.P2PCam264.vtech;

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
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.customized.command.VtechIoCtrl;

import java.util.Arrays;

public class LedSettingActivity extends Activity implements IRegisterIOTCListener  
{
	private MyCamera camera;
	private DeviceInfo deviceInfo;
	private Switch ledSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.titlebar);
        ((TextView)findViewById(R.id.bar_text)).setText(getText(R.string.edit_led));
		
		setContentView(R.layout.led_setting);
		
		
		// Get device info
        Bundle bundle = getIntent().getExtras();
        // Both extras must be present, because the loops below call equalsIgnoreCase on them
        // directly.
        String dev_uuid = bundle.getString("dev_uuid");
        String dev_uid = bundle.getString("dev_uid");
        
        
        
        for(int i=0;i<MultiViewActivity.CameraList.size();i++)
        {
            MyCamera camera = MultiViewActivity.CameraList.get(i);

            // A match needs both UUID and UID, with case ignored. The first match wins.
            if(dev_uuid.equalsIgnoreCase(camera.getUUID()) && dev_uid.equalsIgnoreCase(camera.getUID()))
            {
                this.camera = camera;
                // This listener stays registered until Back is pressed or the screen is destroyed.
                camera.registerIOTCListener(this);
                break;
            }
        }
        
        // The matching DeviceInfo supplies the view account and password that the reconnect below
        // needs.
        for(int i=0;i<MultiViewActivity.DeviceList.size();i++)
        {
            DeviceInfo deviceInfo = MultiViewActivity.DeviceList.get(i);

            if(dev_uuid.equalsIgnoreCase(deviceInfo.UUID) && dev_uid.equalsIgnoreCase(deviceInfo.UID))
            {
                this.deviceInfo = deviceInfo;
                break;
            }
        }
        
        
        // Reconnects only when channel 0 is down. disconnect() comes first so that connect and
        // start begin from a fresh session.
        if(camera != null && !camera.isChannelConnected(0))
        {
            camera.disconnect();
            camera.connect(dev_uid);
            camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
        }

        // Request LED status
        if(camera!=null)
            camera.sendIOCtrl(
                    0,
                    VtechIoCtrl.IOTYPE_VTECH_GET_LED_REQ,
                    VtechIoCtrl.SMsgAVIoctrlGetLedReq.parseContent(0));
        
        
        
        ledSwitch=(Switch)findViewById(R.id.sw_led);
        // The switch has no listener until the get response arrives. Setting it from the device's
        // state therefore never sends a set request back to the camera.
        ledSwitch.setOnCheckedChangeListener(null);
	}
	
	
	class LedSwitchListener	implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			Log.i("LED_BBB", "1111111 ");
			// Checked sends byte 0 and unchecked sends byte 1. This matches the get response,
			// where buf[4] == 0 shows the switch as checked.
			if (isChecked) 
			{
				Log.i("LED_BBB", "222");
				camera.sendIOCtrl(
						0, 
						VtechIoCtrl.IOTYPE_VTECH_SET_LED_REQ,
						VtechIoCtrl.SMsgAVIoctrlSetLedReq.parseContent(0,(byte)0));
				
			}else 
			{
				Log.i("LED_BBB", "3333");
				camera.sendIOCtrl(
						0,
						VtechIoCtrl.IOTYPE_VTECH_SET_LED_REQ,
						VtechIoCtrl.SMsgAVIoctrlSetLedReq.parseContent(0,(byte)1));
			}
			Log.i("LED_BBB", "44444 ");
		}
	}
 	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = false;
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				// Back unregisters the listener before the default handling. onDestroy unregisters
				// it again.
				if(camera!=null)
                {
                    camera.unregisterIOTCListener(this);
                }
				
				ret = super.onKeyDown(keyCode, event);
			break;
	
			default:
				ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(camera!=null)
		{
			camera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIframe, int codecId) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) 
	{
		// Callbacks from other cameras are ignored. The data goes to handler so the switch and
		// toasts are touched on the main thread, where handler was created with the activity.
		if(this.camera == camera)
        {
            Bundle bundle = new Bundle();
            	
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);

            Message msg = handler.obtainMessage();
            // The IO control type becomes msg.what, which handler switches on.
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) 
	{
		if(this.camera == camera)
        {
            Bundle bundle = new Bundle();

            bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
            bundle.putInt("sessionChannel", avChannel);

            Message msg = handler.obtainMessage();
            // The channel result code shares msg.what with the IO control types. Handler acts only
            // on the two LED response types and ignores every other value.
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) 
	{
		 // Unlike the two callbacks above, this one does not check which camera sent it. It casts
		 // the camera to MyCamera to read the UUID.
		 Bundle bundle = new Bundle();

         bundle.putString("requestDevice", ((MyCamera)camera).getUUID());

         Message msg = handler.obtainMessage();
         msg.what = resultCode;
         msg.setData(bundle);
         handler.sendMessage(msg);
	}

	private Handler handler = new Handler() 
	{

        @Override
        public void handleMessage(Message msg) 
        {
            Bundle bundle = msg.getData();
            // This is null for session and channel messages, because they put no "data" entry in
            // the bundle.
            byte[] buf = bundle.getByteArray("data");

            Log.i("LED_BBB","cmd=" + msg.what + "----data=" + Arrays.toString(buf));
            switch(msg.what) 
            {
            	// get led status
                case VtechIoCtrl.IOTYPE_VTECH_GET_LED_RESP:
                	Log.i("LED_BBB", "9999999");
                    // The first four bytes are read as a little-endian result, and 0 means
                    // success. The LED state is at index 4. For example, buf {0,0,0,0,0,…} gives
                    // result 0 and buf[4] == 0, so the switch is checked.
                    int result = Packet.byteArrayToInt_Little(buf);
                    if (result == 0) 
                    {
                    	if (buf[4] == 0) 
                    	{
							ledSwitch.setChecked(true);
						}else 
						{
							ledSwitch.setChecked(false);
						}
                    }
                    // The listener is attached even when the result is non-zero. In that case the
                    // switch keeps its layout default.
                    ledSwitch.setOnCheckedChangeListener(new LedSwitchListener());
                    break;
                // set led status
                case VtechIoCtrl.IOTYPE_VTECH_SET_LED_RESP:
                	Log.i("LED_BBB", "88888888888888");
					// A zero result shows the success toast, and any other value shows the failure
					// toast.
					int settingLEDResults = Packet.byteArrayToInt_Little(buf);
					
					if(settingLEDResults == 0)
						{
							Toast.makeText(LedSettingActivity.this,getString(R.string.vtech_successfully),Toast.LENGTH_SHORT).show();
						}else 
						{
							Toast.makeText(LedSettingActivity.this,getString(R.string.vtech_failed),Toast.LENGTH_SHORT).show();
						}
					
				break;
			}
        }
	};
}
