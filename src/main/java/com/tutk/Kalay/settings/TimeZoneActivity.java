/*
 * Lists the time zones for the device language and sends the chosen one to the camera. onCreate
 * picks the French, Spanish or English pair of parallel arrays from InitCamActivity and binds them
 * to the list; a tap runs setTimeZone, which turns the entry's offset into signed minutes and
 * sends IO control type 944 unless the name already matches the current zone. IOTC callbacks are
 * relayed through handler, which acts only on type 945: when its minute value equals totalMinute
 * the activity returns the chosen name as RESULT_OK and finishes, otherwise it shows a failure
 * toast.
 */
package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.InitCamActivity;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.customized.command.VtechIoCtrl;

public class TimeZoneActivity extends Activity implements IRegisterIOTCListener{

	private ListView listView;
	private MyCamera camera;
	private TextView timeZoneText, messageText;
	
	private String currentTimeZone;
	
	/**
	 * Offset strings shown in the UTC column and parsed by setTimeZone; indexed in step with
	 * timeZoneNames.
	 */
	private String[] timeZoneList = null;
	/**
	 * Display names; their length sets the list size, and the selected one is returned as
	 * time_zone.
	 */
	private String[] timeZoneNames = null;
	/**
	 * Signed offset in minutes computed by setTimeZone and compared against the camera's 945
	 * reply.
	 */
	private int totalMinute;
	/**
	 * Set together with the index passed to setTimeZone, so the returned name is the one that was
	 * tapped.
	 */
	private int selectedIndex;
	
	private ProgressDialog pdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        TextView mTitleTextView = (TextView) findViewById(R.id.bar_text);
        mTitleTextView.setText(getText(R.string.txtTimeZoneSetting));
        
		setContentView(R.layout.time_zone_settings);
		Intent it = getIntent();
		String uuid = it.getStringExtra("dev_uuid");
		String uid = it.getStringExtra("dev_uid");
		currentTimeZone = it.getStringExtra("time_zone");
		for(MyCamera camera : MultiViewActivity.CameraList) {
			if(uuid.equalsIgnoreCase(camera.getUUID()) && uid.equalsIgnoreCase(camera.getUID())) {
				this.camera = camera;
				this.camera.registerIOTCListener(this);
				break;
			}
		}
		
		// Reads element 120 of each name list and element 5 of defTimeZoneIndexList, so those
		// arrays must be at least that long or onCreate throws.
		Log.i("TimeZone", "enSize: "+InitCamActivity.enTimeZoneNameList.length+"  frSize: "+InitCamActivity.frTimeZoneNameList.length+"  esSize: "+
										InitCamActivity.esTimeZoneNameList.length+"\n   120:  "+InitCamActivity.enTimeZoneNameList[120]+"\n   "+
										InitCamActivity.frTimeZoneNameList[120]+"\n   "+InitCamActivity.esTimeZoneNameList[120]+"\n   default  size: "
										+InitCamActivity.defTimeZoneIndexList.length+"\n   5  "+InitCamActivity.defTimeZoneIndexList[5]);
		// Any language other than fr or es, matched without case, falls back to the English lists.
		String language = getResources().getConfiguration().locale.getLanguage();
		if( language.equalsIgnoreCase("fr") ){
			timeZoneList = InitCamActivity.frTimeZoneList;
			timeZoneNames = InitCamActivity.frTimeZoneNameList;
		}else if(language.equalsIgnoreCase("es")){
			timeZoneList = InitCamActivity.esTimeZoneList;
			timeZoneNames = InitCamActivity.esTimeZoneNameList;
		}else{
			timeZoneList = InitCamActivity.enTimeZoneList;
			timeZoneNames = InitCamActivity.enTimeZoneNameList;
		}
		listView = (ListView)findViewById(R.id.lvTimeZone);  
	    TimeZoneAdapter adapter = new TimeZoneAdapter(this);  
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The list position is used directly as the array index; the adapter's item id is
				// not used.
				selectedIndex = position;
				Log.i("TimeZone", "Clicked at position  "+selectedIndex+"    timezoneName: "+timeZoneNames[selectedIndex]);
				setTimeZone(position);
			}
	    	
	    });
	    
	    timeZoneText = (TextView)findViewById(R.id.tvTimeZone);
	    timeZoneText.setVisibility(View.GONE);
	    messageText = (TextView)findViewById(R.id.tv_msg);
	    messageText.setVisibility(View.GONE);
	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf,
			int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) { }
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount) {		}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Session results are forwarded for any camera, with the result code as the message type.
		Bundle bundle = new Bundle();	
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
		// Channel results are forwarded only for this activity's camera, again keyed by the result
		// code.
		if( this.camera == camera ){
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
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// IO control replies are keyed by their message type, and the payload travels in the
		// bundle as data.
		if( this.camera == camera ){
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and can touch
	 * views and dialogs that the IOTC callbacks cannot reach directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bd = msg.getData();
			byte[] data = bd.getByteArray("data");
			switch(msg.what){
				case 945:
					// The camera's confirmed offset is the little-endian int at byte offset 8;
					// data is only read in this case, since session and channel messages carry
					// none.
					int minute = Packet.byteArrayToInt_Little(data, 8);
					if( pdialog != null ) { 
						pdialog.dismiss();
						pdialog = null;
					}
					Log.i("WTWT", "走了成功" + minute + "mtotalMinute = " + totalMinute);
					// Success means the camera echoes exactly the minutes sent; for +05:30 that is
					// 330, and any other value gives the failure toast and keeps the screen open.
					if( minute == totalMinute ){
						
						camera.unregisterIOTCListener(TimeZoneActivity.this);
						
						Toast.makeText(TimeZoneActivity.this, getText(R.string.setsuccess), Toast.LENGTH_SHORT).show();
						Intent intent =new Intent(); 
						// Sent back as time_zone, which TimeSettingActivity forwards to its own
						// caller.
						intent.putExtra("time_zone",timeZoneNames[selectedIndex]);
						setResult(Activity.RESULT_OK,intent);  
						finish(); 
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else{
						Toast.makeText(TimeZoneActivity.this, getText(R.string.setsfailed), Toast.LENGTH_SHORT).show();
					}
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Parsing expects the offset string to have a three-character prefix, then a sign, hours, a
	 * colon and minutes.
	 */
	private void setTimeZone(int index){
		String timezoneName = timeZoneNames[index];
		byte[] timezoneBytes = timezoneName.getBytes();
		
		// For an entry such as GMT+05:30, nTime becomes +05:30.
		String nTime = timeZoneList[index].substring(3);
		totalMinute = 0;
		
		Log.i("WTWT", "timezoneList[i]= " + timeZoneList[index] + 
						"  nTime = " + nTime + "  indexof(+) : " + 
						nTime.indexOf('+') + "    " + nTime.indexOf("+"));
		
		
		// With +05:30, hour is 5 and mins is 30, giving 5 * 60 + 30 = 330.
		if (nTime.indexOf("+") != -1) {
			int startsymbols = nTime.indexOf("+") + 1;
			int endsymbols = nTime.indexOf(":");
			int hour = Integer.parseInt(nTime.substring(startsymbols, endsymbols));
			int startmins = endsymbols + 1;
			int mins = Integer.parseInt(nTime.substring(startmins));
			
			totalMinute = hour * 60 + mins;
			Log.i("WTWT", "timezone with + :" + totalMinute);
		}
		else {
			if (nTime.indexOf("-") != -1) {
				int startsymbols = nTime.indexOf("-") + 1;
				int endsymbols = nTime.indexOf(":");
				int hour = -1 * Integer.parseInt(nTime.substring(startsymbols, endsymbols));
				int startmins = endsymbols + 1;
				int mins = Integer.parseInt(nTime.substring(startmins));
				
				// Both parts are subtracted: for -03:30, hour is -3 and mins 30, giving -180 - 30
				// = -210. An offset with neither sign leaves totalMinute at 0.
				totalMinute = hour * 60 - mins;
				Log.i("WTWT", "timezone with - :" + totalMinute);
				
			}
		}
		
		// With no matching camera nothing is sent and the screen stays open.
		if( camera != null ) { 
			pdialog = new ProgressDialog(this);
			pdialog.setMessage(getText(R.string.recordtips));
			pdialog.show();
			
			// Re-selecting the current zone returns success at once without contacting the camera.
			if( timeZoneNames[index].equals(currentTimeZone) ) {
				pdialog.dismiss();
				
				camera.unregisterIOTCListener(TimeZoneActivity.this);
				
				Toast.makeText(TimeZoneActivity.this, getText(R.string.setsuccess), Toast.LENGTH_SHORT).show();
				Intent intent =new Intent(); 
				intent.putExtra("time_zone",timeZoneNames[selectedIndex]);
				setResult(Activity.RESULT_OK,intent);  
				finish(); 
				
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
			// The message carries 16, the camera's time-zone support flag, the signed minutes and
			// the list index; the dialog stays up until the 945 reply dismisses it.
			camera.sendIOCtrl( Camera.DEFAULT_AV_CHANNEL, 944, VtechIoCtrl.SMsgAVIoctrlTimeZone.parseContent(16 , camera.getIsSupportTimeZone(), totalMinute, index) );
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			
			if (camera != null){
				camera.unregisterIOTCListener(this);
			}
			// No result is set, so the caller receives RESULT_CANCELED and its onActivityResult
			// does nothing.
			TimeZoneActivity.this.finish();
    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Returns false without calling super, so the slide-right transition is the only exit
			// animation applied.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null){
			camera.unregisterIOTCListener(this);
		}
	}
	
	
	/**
	 * Row views come from item_time_zone, with name, offset string and a check mark per position.
	 */
	public class TimeZoneAdapter extends BaseAdapter{  
		private LayoutInflater inflater;  
        public TimeZoneAdapter(Context context){  
            this.inflater = LayoutInflater.from(context);  
        }
        @Override  
        public int getCount() {  
            // Count comes from the names array, so timeZoneList must be at least as long for
            // getView's lookups.
            return  timeZoneNames.length; 
        }  
          
        @Override  
        public Object getItem(int position) {  
            return timeZoneNames[position];  
        }  
          
        @Override  
        public long getItemId(int position) {  
            // Every row reports -1; selection relies on position alone.
            return -1;  
        }
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder = null;  
        	// Rows are recycled through the ViewHolder stored as the view's tag, so the finds run
        	// once per inflated view.
        	if (convertView == null) {  
            	convertView = this.inflater.inflate(R.layout.item_time_zone, null);
                holder = new ViewHolder();  
                holder.location = (TextView) convertView.findViewById(R.id.tvName);
                holder.UTC = (TextView) convertView.findViewById(R.id.tvUTC);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
                convertView.setTag(holder);  
            } else {  
            	holder = (ViewHolder) convertView.getTag(); 
            }  
            if (holder != null) {  
                    holder.location.setText(timeZoneNames[position]);
                    holder.UTC.setText(timeZoneList[position]);
                    
                    // Only the zone passed in at launch is marked; currentTimeZone is never
                    // updated here, so the mark does not move after a tap.
                    if( timeZoneNames[position].equals(currentTimeZone) ) {
                    	holder.imgCheck.setVisibility(View.VISIBLE);
                    } else {
                    	holder.imgCheck.setVisibility(View.GONE);
                    }
            } 
            return convertView;
        }
        public class ViewHolder {  
            public TextView location; 
            public TextView UTC;
            public ImageView imgCheck;
        }  
	}
}
