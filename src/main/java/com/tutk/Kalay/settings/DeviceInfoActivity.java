/*
 * Shows a camera's model, vendor, firmware and secondary versions, and SD card sizes. onCreate
 * finds the camera in MultiViewActivity.CameraList by UUID and UID, registers as its listener,
 * shows a cancelable loading dialog and sends a device-info request. receiveIOCtrlData parses the
 * reply on the callback thread and posts the text updates through runOnUiThread. An upgrade reply
 * shows an OK dialog or a toast. onDestroy unregisters.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.dialog.CustomOK_Dialog;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.customized.command.VtechIoCtrl;

import java.util.Arrays;

public class DeviceInfoActivity extends Activity implements IRegisterIOTCListener {
	private TextView deviceModelText;
	private TextView deviceVersionText;
	private TextView vendorNameText;
	private TextView storageTotalText;
	private TextView storageFreeText;
	private TextView maDaVersionText;
	private RelativeLayout sdFreeLayout;
	private RelativeLayout slaveLayout;
	private RelativeLayout sdTotalLayout;

	private ImageView slaveDivider;
	private ImageView sdTotalDivider;
	private ImageView sdFreeDivider;
	private TextView sdTips1Text;
	private TextView sdTips2Text;

	private String firmwareVersion="";

	private MyCamera camera;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);		
		TextView txt = (TextView) findViewById(R.id.bar_text);		
		txt.setText(getText(R.string.txtDeviceInfo));
		setContentView(R.layout.device_info);
		
		// uuid and uid must be non-null, as equalsIgnoreCase is called on them; mode may be null.
		String uuid = getIntent().getStringExtra("dev_uuid");
		String uid = getIntent().getStringExtra("dev_uid");
		String mode = getIntent().getStringExtra("mode_pro");
		

		// With no match, camera stays null: no request is sent, the fields keep the retrieving
		// text, and only a cancel closes the dialog.
		for(MyCamera anCamera: MultiViewActivity.CameraList){			
			if(uuid.equalsIgnoreCase(anCamera.getUUID()) && uid.equalsIgnoreCase(anCamera.getUID())){
				camera = anCamera;
				camera.registerIOTCListener(this);
				break;
			}
		}
		
		deviceModelText = (TextView) findViewById(R.id.txtDeviceModel);
		deviceVersionText = (TextView) findViewById(R.id.txtDeviceVersion);
		vendorNameText = (TextView) findViewById(R.id.txtVenderName);
		storageTotalText = (TextView) findViewById(R.id.txtStorageTotalSize);
		storageFreeText = (TextView) findViewById(R.id.txtStorageFreeSize);
		maDaVersionText = (TextView) findViewById(R.id.txtDeviceVersionMaDa);
		sdFreeLayout = (RelativeLayout) findViewById(R.id.rl_sdfree);
		sdTotalLayout = (RelativeLayout)findViewById(R.id.rl_sdtotal);
		slaveLayout = (RelativeLayout)findViewById(R.id.rl_slave);
		
		slaveDivider = (ImageView)findViewById(R.id.image1);
		sdTotalDivider = (ImageView)findViewById(R.id.image2);
		sdFreeDivider = (ImageView)findViewById(R.id.image3);
		sdTips1Text = (TextView)findViewById(R.id.txt_SD_tips1);
		sdTips2Text = (TextView)findViewById(R.id.txt_SD_tips2);

		// Dismissed by the first device-info reply, on the UI thread.
		loadingDialog = ProgressDialog.show(this,null,getString(R.string.vtech_loading));
		loadingDialog.setCancelable(true);


		// For the 921 model, the SD size rows, the slave row, their dividers and the SD tips are
		// hidden.
		if(mode!=null&&MultiViewActivity.isDevice_921(mode)){
			sdFreeLayout.setVisibility(View.GONE);
			sdTotalLayout.setVisibility(View.GONE);
			slaveLayout.setVisibility(View.GONE);
			slaveDivider.setVisibility(View.GONE);
			sdTotalDivider.setVisibility(View.GONE);
			sdFreeDivider.setVisibility(View.GONE);
			sdTips1Text.setVisibility(View.GONE);
			sdTips2Text.setVisibility(View.GONE);

		}
		
		System.gc();
		requestDeviceInfo();
	}

	private void requestDeviceInfo() {
		// Placeholders that the reply's runnable overwrites.
		deviceModelText.setText(getText(R.string.tips_wifi_retrieving));
		deviceVersionText.setText(getText(R.string.tips_wifi_retrieving));
		vendorNameText.setText(getText(R.string.tips_wifi_retrieving));
		storageTotalText.setText(getText(R.string.tips_wifi_retrieving));
		storageFreeText.setText(getText(R.string.tips_wifi_retrieving));
		maDaVersionText.setText(getText(R.string.tips_wifi_retrieving));

		if (camera != null) {
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because no camera may have matched in onCreate.
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFormat, byte[] pFrmInfoBuf,
			boolean isIframe, int frameIndex) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, final int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP) {
			// Reply layout: model in bytes 0-15, vendor in 16-31, version int at 32, total SD at
			// 40, free SD at 44, secondary version in 48-55. 56 bytes covers all of them.
			if (data == null || data.length < 56) {
				return;
			}
			byte[] deviceModel = new byte[16];
			byte[] vendor = new byte[16];
			System.arraycopy(data, 0, deviceModel, 0, 16);
			System.arraycopy(data, 16, vendor, 0, 16);
			final String model = getString(deviceModel);

			final String vender = getString(vendor);
			int version = Packet.byteArrayToInt_Little(data, 32);

			final int sdFree = Packet.byteArrayToInt_Little(data, 44);
			final int sdTotal = Packet.byteArrayToInt_Little(data, 40);
			byte[] maDa = new byte[8];
			System.arraycopy(data, 48, maDa, 0, maDa.length);
			Log.i("AAAA", "ma da=" + Arrays.toString(maDa));
			
			// The 8 bytes are read as a little-endian long; getVersion then formats only its low
			// 32 bits.
			final String strMavVersion = getVersion(Packet.byteArrayToLong_Little(maDa, 0));
			// Written on the callback thread and read in the runnable posted below.
			firmwareVersion = getVersion(version);			
			
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					// Skips the updates if the activity is already closing.
					if(isFinishing()) return;
					if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					deviceModelText.setText(model);
					deviceVersionText.setText(firmwareVersion);
					maDaVersionText.setText(strMavVersion);
					vendorNameText.setText(vender);
					// The raw ints are shown followed by the MB suffix string.
					storageFreeText.setText(String.valueOf(sdFree) + getString(R.string.tips_mb));
					storageTotalText.setText(String.valueOf(sdTotal) + getString(R.string.tips_mb));				
				}
			});
		} else if (avIOCtrlMsgType == VtechIoCtrl.IOTYPE_VTECH_UPGRADE_RESP) {
			if (data == null || data.length < 4) {
				return;
			}
			// Reads the first four bytes as a little-endian int; 0 means success, and any other
			// value shows the failure toast.
			int resultCode = Packet.byteArrayToInt_Little(data);
			if (resultCode == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final CustomOK_Dialog mDialog = new CustomOK_Dialog(DeviceInfoActivity.this,getString(R.string.vtech_dev_fw_upgrade_ok),getString(R.string.ok));
						mDialog.setOKListen(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
						mDialog.show();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(DeviceInfoActivity.this, getString(R.string.vtech_dev_fw_upgrade_failed), Toast.LENGTH_SHORT).show();					
					}
				});
			}
		}
	}
	
    /**
     * Stops at the first zero byte, or takes all bytes if there is none. Each byte is cast
     * straight to char, so byte 0x41 gives 'A', but 0x80 sign-extends to U+FF80.
     */
    public static String getString(byte[] b) 
    {
        StringBuilder sb=  new StringBuilder();
        for(int i = 0;i < b.length;i++)
        {
            if(b[i] != 0x00)
                sb.append((char)b[i]);
            else
                break;
        }
        return sb.toString();
    }   
    
	public static String getVersion(long version) {
		byte[] bytes = new byte[8];
		StringBuffer buffer = new StringBuffer();
		bytes[3] = (byte)version;
		bytes[2] = (byte) (version >>> 8);
		bytes[1] = (byte) (version >>> 16);
		bytes[0] = (byte) (version >>> 24);
		return buffer.append(bytes[0] & 0xFF).append('.').append(bytes[1] & 0xFF).append('.').append(bytes[2] & 0xFF).append('.').append(bytes[3] & 0xFF).toString();
	}
    
    public static String getVersion(int version) 
    {
        byte[] bytes = new byte[4];
        StringBuffer buffer = new StringBuffer();
        bytes[3] = (byte)version;
        bytes[2] = (byte) (version >>> 8);
        bytes[1] = (byte) (version >>> 16);
        bytes[0] = (byte) (version >>> 24);
        return buffer.append(bytes[0] & 0xFF).append('.').append(bytes[1] & 0xFF).append('.').append(bytes[2] & 0xFF).append('.').append(bytes[3] & 0xFF).toString();
    }

	/**
	 * Back closes with the right-slide animation and returns false; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
