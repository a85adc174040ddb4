/*
 * Lists a camera's recorded events for a chosen time range and opens a playback screen for the row
 * the user taps. A search starts from searchByWheelPosition or the custom range dialog and always
 * passes through searchEventList, which clears eventList, shows the loading panel and arms a
 * 30-second timeout before asking one of three sources. In local mode the camera replies through
 * the listener callbacks, which forward into the Handler, and it fills eventList. In cloud mode a
 * callback chain runs from listDeviceBindingEvents to queryCloudOrder and then to a recordings or
 * full-time listing, while archive mode calls listArchivedEvents. Completed replies end in
 * refreshEventList, which cancels the timeout, sorts newest first and rebinds the RecyclerView,
 * and failures show the connection-fail panel instead. The search source in mode is read from
 * shared preferences and intent extras in onCreate and written back in onDestroy.
 */
package com.tutk.P2PCam264.vtech.event;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.SelvoVo.VS3Method;
import com.SelvoVo.contract.Contract;
import com.SelvoVo.contract.ContractInfo;
import com.SelvoVo.devicebinding.BindingInfo;
import com.SelvoVo.devicebinding.DeviceBinding;
import com.SelvoVo.eventarchive.ArchivesList;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.actionbarsherlock.app.SherlockActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.dialog.CustomOK_Dialog;
import com.tutk.P2PCam264.object.EventInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.general.MyApplication;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import okhttp3.OkHttpClient;

/**
 * The activity is its own click listener for the tab, search and wheel buttons, and its own camera
 * listener, registered in initData and unregistered in onDestroy.
 */
public class NewEventListActivity extends SherlockActivity implements View.OnClickListener, IRegisterIOTCListener
{
	private final String logTag = NewEventListActivity.class.getSimpleName();
	private final int searchTypeLocal = 0;
	private final int searchTypeDefault = 0;
	private final int searchTypeCloud = 1;
	private final int searchTypeArchive = 2;
	private final int searchTypeLiveview = 3;
	private final int searchTypeCustom = 4;
	/**
	 * Request codes for the two playback screens; onActivityResult repeats the search only for
	 * requestCodeCloudPlayback.
	 */
	private final int requestCodeCloudPlayback = 10;
	private final int requestCodePlayback = 11;
	/**
	 * Message.what value for the thumbnail-download case in the Handler; it shares the what space
	 * with the camera IO-control types that the Handler also switches on.
	 */
	private final int thumbnailWhat = 100;
	
	private LinearLayout layoutSearchType;
	private LinearLayout layoutWheelSearch;
	private LinearLayout layoutMask;
	private LinearLayout layoutLoading;
	private LinearLayout layoutNoResult;
	private LinearLayout layoutConnectFail;
	private Button btnCloud;
	private Button btnSdcard;
	private Button btnWheelSearchCancel;
	private Button btnWheelSearchOk;
	private RecyclerView recyclerView;
	private EventAdapter eventAdapter;
	private WheelSearchAdapter wheelAdapter;
	private WheelView wheelSearch;
	
	private String devUid;
	private String devNickname;
	private String viewAcc;
	private String viewPwd;
	private int cameraChannel;
	/**
	 * Current source, one of Mode_Local, Mode_Cloud or Mode_Archive. It picks the request path in
	 * searchEventList, the target screen on item click and the thumbnail path in bindItem.
	 */
	private int mode = 0;
	/**
	 * Stays at -1 until queryCloudOrder parses a contract, and is passed unchanged to the cloud
	 * playback screen as mGetCloudType.
	 */
	private int cloudType = -1;
	private MyCamera camera;
	/**
	 * Cleared when a device-info reply reports no storage. Only the cloud tab button sets it back
	 * to true, so local rows then show the no-storage toast instead of opening playback.
	 */
	private boolean playbackAllowed = true;
	/**
	 * The list is synchronized because thumbnail replies read it on their own threads while the UI
	 * changes it.
	 */
	private List<EventInfo> eventList = Collections.synchronizedList(new ArrayList<EventInfo>());
	
	/**
	 * Both are static, so their values outlive this activity and are shared by every instance;
	 * currentItem keeps the wheel choice between visits.
	 */
	public static int sendTimes = 0;
	public static int currentItem = 0;
	/**
	 * Bounds of the last search in epoch milliseconds, kept so the tab buttons, the custom choice
	 * and onActivityResult can repeat the same range.
	 */
	private long startTime;
	private long stopTime;
	private Calendar startCalendar;
	private Calendar stopCalendar;
	private String nextPage;
	/**
	 * True from searchEventList until refreshEventList, a failure or the timeout; while it is set
	 * the local and cloud tab buttons do nothing.
	 */
	private boolean loading = false;
	
	private DownloadManager downloadManager;
	
	/**
	 * The timer and its task are created together in startTimeout and cleared together in
	 * cancelTimeout, so at most one timeout is pending.
	 */
	private Timer timeoutTimer;
	private TimerTask timeoutTask;
	/**
	 * Set by the timeout on the UI thread and reset by each new search; showFound checks it to
	 * drop late cloud replies.
	 */
	private boolean timedOut = false;
			
	/**
	 * Values of mode; Mode_Liveview arrives only as an intent extra and is mapped to Mode_Cloud in
	 * onCreate.
	 */
	public static final int Mode_Local = 0;
	public static final int Mode_Cloud = 1;
	public static final int Mode_Archive = 2;
	public static final int Mode_Liveview = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as the activity's window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	    ActionBar actionBar = getActionBar();
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    actionBar.setCustomView(R.layout.titlebar);	
	    TextView textview = (TextView) findViewById(R.id.bar_text);
	    textview.setText(this.getText(R.string.txt_Events_List));
	    
		// The saved mode is only a starting value; the intent extras read next can replace it.
		SharedPreferences spf = this.getSharedPreferences("CodecSettings", MODE_PRIVATE);		
		mode = spf.getInt("Mode", this.mode);
	    
		// With no extras, devUid stays null and initData later calls equalsIgnoreCase on it.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{
			devUid = bundle.getString("dev_uid");
			devNickname = bundle.getString("dev_nickname");
			cameraChannel = bundle.getInt("camera_channel");
			viewAcc = bundle.getString("view_acc");
			viewPwd = bundle.getString("view_pwd");
			// Only Mode_Archive and Mode_Liveview change the mode here; any other value, including
			// the default 0, keeps the mode loaded from preferences.
			int mode_flag = bundle.getInt("mode", 0);
			if(mode_flag == Mode_Archive){
				mode = Mode_Archive;
				textview.setText(this.getText(R.string.text_archive));
			}
			else if(mode_flag == Mode_Liveview){
				mode = Mode_Cloud;
			}
		}
	    
		// The layout must be set before initViews, which looks up every view by id in it.
		setContentView(R.layout.activity_new_event);
		
		initViews();
		
		initData();
	}
	
	private void initViews()
	{
	    // Tapping the search label opens the wheel panel; the handling is in onClick.
	    TextView tvSearch = (TextView) findViewById(R.id.tv_serach);
	    tvSearch.setOnClickListener(this);
	    
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		// One span, so firstVisiblePosition and lastVisiblePosition can read index 0 of the
		// returned arrays.
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
		eventAdapter = new EventAdapter();
		recyclerView.setAdapter(eventAdapter);
		// The listener reads eventList by the position captured at bind time, so it relies on rows
		// being rebound after any list change.
		eventAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
                EventInfo evt = eventList.get(position);
                // Cloud and archive rows both open the cloud playback screen, passing the event
                // id, its thumbnail URL and the current mode.
                if (mode != Mode_Local)
                {
                    Intent intent = new Intent(NewEventListActivity.this, NewCloudPlaybackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mChannel", evt.mChannel);
                    bundle.putInt("EventType", evt.EventType);
                    bundle.putLong("EventTime", evt.EventTime);
                    bundle.putInt("EventID", evt.EventID);
                    bundle.putString("EventThumbnail", evt.EventThumbnail);
                    bundle.putInt("mode", mode);
                    bundle.putInt("mGetCloudType", cloudType);
                    bundle.putString("dev_uid", devUid);
		            bundle.putString("nickname", devNickname);
                    intent.putExtras(bundle);
                    NewEventListActivity.this.startActivityForResult(intent, requestCodeCloudPlayback);
                }
                else if (evt.EventStatus == 2)
                {
                    // Local rows with status 2 cannot be played and only show a toast; bindItem
                    // hides their thumbnail too.
                    Toast.makeText(NewEventListActivity.this, getText(R.string.log_can_not_play), Toast.LENGTH_SHORT).show();
                }
                else if (evt.EventStatus != 4 && playbackAllowed)
                {
                    // Status 4, or any status once playbackAllowed is false, falls through to the
                    // no-storage toast at the end of this chain.
                    if (evt.EventStatus == 3)
                    {
                        Toast.makeText(NewEventListActivity.this, getText(R.string.no_finish), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Counts local playback launches in the range 1 to 31: the increment that
                        // would reach 32 wraps to 1.
                        sendTimes++;
                        if (sendTimes >= 32)
                            sendTimes = 1;

                        Intent intent = new Intent(NewEventListActivity.this, PlaybackActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_uid", devUid);
                        bundle.putString("dev_nickname", devNickname);
                        bundle.putInt("camera_channel", cameraChannel);
                        bundle.putInt("event_type", evt.EventType);
                        bundle.putLong("event_time", evt.EventTime);
                        bundle.putString("view_acc", viewAcc);
                        bundle.putString("view_pwd", viewPwd);
                        // event time packed as STimeDay: year (2 bytes LE), month, day, week of month, hour, minute, second
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                        // The calendar is in GMT, so the packed fields are the event's GMT clock.
                        // MONTH is zero-based and gets 1 added, so the first month is sent as 1.
                        calendar.setTimeInMillis(evt.EventTime);
                        byte[] resultByte = new byte[8];
                        // The year goes in as a little-endian short, low byte first, filling bytes
                        // 0 and 1.
                        System.arraycopy(Packet.shortToByteArray_Little((short)calendar.get(Calendar.YEAR)), 0, resultByte, 0, 2);
                        resultByte[2] = (byte)(calendar.get(Calendar.MONTH) + 1);
                        resultByte[3] = (byte)calendar.get(Calendar.DATE);
                        resultByte[4] = (byte)calendar.get(Calendar.WEEK_OF_MONTH);
                        resultByte[5] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
                        resultByte[6] = (byte)calendar.get(Calendar.MINUTE);
                        resultByte[7] = (byte)calendar.get(Calendar.SECOND);
                        bundle.putByteArray("event_time2", resultByte);
                        intent.putExtras(bundle);
                        NewEventListActivity.this.startActivityForResult(intent, requestCodePlayback);
                    }
                }
                else
                {
                    Toast.makeText(NewEventListActivity.this, getText(R.string.no_sdcard_tip), Toast.LENGTH_SHORT).show();
                }
			}
			@Override
			public void onItemLongClick(View view, int position) {
			}
		});
		
		// All three status panels start hidden; searchEventList, the timeout and refreshEventList
		// switch them later.
		layoutLoading = (LinearLayout)findViewById(R.id.layout_loading);
		layoutLoading.setVisibility(LinearLayout.GONE);
		
		layoutNoResult = (LinearLayout) findViewById(R.id.layout_no_result);
		layoutNoResult.setVisibility(LinearLayout.GONE);
		
		layoutConnectFail = (LinearLayout) findViewById(R.id.layout_connect_fail);
		layoutConnectFail.setVisibility(LinearLayout.GONE);
		
		// The tab buttons mark the selected source with a background, and onClick ignores them
		// while a search is loading.
		layoutSearchType = (LinearLayout)findViewById(R.id.layout_search_type);
		btnCloud = (Button)findViewById(R.id.btn_cloud);
		btnCloud.setOnClickListener(this);
		btnSdcard = (Button)findViewById(R.id.btn_sdcard);
		btnSdcard.setOnClickListener(this);
		
		// layoutMask carries the slide animations when the wheel panel is shown or hidden.
		layoutMask = (LinearLayout)findViewById(R.id.layout_mask);
		layoutWheelSearch = (LinearLayout)findViewById(R.id.layout_wheelSearch);
		layoutWheelSearch.setVisibility(LinearLayout.GONE);
		btnWheelSearchCancel = (Button)findViewById(R.id.btn_wheelSearch_cancel);
		btnWheelSearchCancel.setOnClickListener(this);
		btnWheelSearchOk = (Button)findViewById(R.id.btn_wheelSearch_ok);
		btnWheelSearchOk.setOnClickListener(this);
		// The wheel's five rows line up with the cases 0 to 4 in searchByWheelPosition.
		wheelSearch = (WheelView)findViewById(R.id.wheelSearch);
		wheelAdapter = new WheelSearchAdapter(this);
        wheelSearch.setViewAdapter(wheelAdapter);
        // Each wheel move stores the index in the static currentItem and redraws the adapter; the
        // search itself runs only on the OK button.
        wheelSearch.addChangingListener(new OnWheelChangedListener() {
               @Override
               public void onChanged(WheelView wheel, int oldValue, int newValue) {
                  currentItem = newValue;
                  wheelAdapter.notifyDataChangedEvent(); 
               }
            });
	}
	
	private void initData()
	{
		// Finds the shared camera object whose UID matches ignoring case. If none matches, camera
		// stays null and local searches send nothing, so only the timeout ends their loading
		// state.
		for(MyCamera tmpCamera : MultiViewActivity.CameraList){
			if(devUid.equalsIgnoreCase(tmpCamera.getUID())){
				this.camera = tmpCamera;
				this.camera.registerIOTCListener(this);
				break;
			}
		}

		// Only channel 0 is checked. If it is down, the session is rebuilt by disconnecting and
		// then reconnecting, and the stored channel is started with the view account and password.
		if(camera != null && !camera.isChannelConnected(0)){
			camera.disconnect();
			camera.connect(devUid);
			camera.start(cameraChannel, viewAcc, viewPwd);
		}
		
		// Thumbnail results come back through thumbListener, which refreshes one row.
		downloadManager = new DownloadManager(this);
		downloadManager.setOnDownloadThumbListener(thumbListener);
		
		// Archive mode hides the source tabs, so the mode cannot change away from archive on this
		// screen.
		if(mode == Mode_Archive)
		{
			layoutSearchType.setVisibility(View.GONE);
		}
		else if(mode == Mode_Local)
		{
			btnSdcard.setBackgroundResource(R.drawable.btn_selecttype_n);
			btnCloud.setBackground(null);
		}
		else if(mode == Mode_Cloud)
		{
			btnCloud.setBackgroundResource(R.drawable.btn_selecttype_n);
			btnSdcard.setBackground(null);
		}
		
		// -1 hits the default case, which selects the one-week row and searches the last seven
		// days.
		searchByWheelPosition(-1);
	}
	
	private void searchByWheelPosition(int position)
	{
		// Both ends start at the current instant. Only start is moved back, so every preset range
		// ends now.
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		Calendar stop = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		
		// For example, position 1 moves start back 12 hours, so the search covers the last half
		// day up to now.
		switch(position)
		{
			case 0:
				start.add(Calendar.HOUR, -1);
				break;
			case 1:
				start.add(Calendar.HOUR_OF_DAY, -12);
				break;
			case 2:
				start.add(Calendar.DAY_OF_YEAR, -1);
				break;
			case 3:
				start.add(Calendar.DAY_OF_YEAR, -7);
				break;
			case 4:
				showCustomSearchDialog();
				return;
			// Position 4 only opens the custom dialog and returns; its OK button runs the search
			// with the range chosen there.
			default:
				currentItem = 3;
				wheelSearch.setCurrentItem(currentItem);
				start.add(Calendar.DAY_OF_YEAR, -7);
				break;
		}

		// These fields are kept so that a later tab switch with the custom row selected reuses the
		// same range.
		startTime = start.getTimeInMillis();
		stopTime = stop.getTimeInMillis();
		
		// Event type 0 is passed for all presets and custom searches alike.
		searchEventList(startTime, stopTime, 0, cameraChannel);
	}
	
	private void searchEventList(long startTime, long stopTime, int nEventType, int channel)
	{
		// These default-zone calendars are used only for the log lines below.
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(startTime);
		Calendar stop = Calendar.getInstance();
		stop.setTimeInMillis(stopTime);
		Log.i(logTag, "searchEventList wheelSearch = " + wheelSearch.getCurrentItem());
		Log.i(logTag, "searchEventList startTime = " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(start.getTime()));
		Log.i(logTag, "searchEventList stopTime = " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(stop.getTime()));
		// Clearing and notifying first empties the list on screen before any reply can arrive.
		eventList.clear();
		timedOut = false;
		loading = true;
		eventAdapter.notifyDataSetChanged();
		layoutLoading.setVisibility(LinearLayout.VISIBLE);
		layoutNoResult.setVisibility(LinearLayout.GONE);
		layoutConnectFail.setVisibility(LinearLayout.GONE);
		// Armed before any request is sent, so even a request that never answers leaves the screen
		// after 30 seconds.
		startTimeout();
		if(mode == Mode_Local)
		{
			if(camera != null)
			{
				// Device info is requested along with the list; its reply is how the Handler
				// learns whether the camera has storage.
				camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				// The list request goes over session channel 0 but names the chosen camera
				// channel, range and event type inside its payload.
				camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(channel, startTime, stopTime, (byte)nEventType, (byte)0));
			}
		}
		else if(mode == Mode_Cloud)
			listDeviceBindingEvents();
		else if(mode == Mode_Archive)
			listArchivedEvents();
	}
	
	/**
	 * The TimerTask runs on the timer's own thread, so its UI changes are posted with
	 * runOnUiThread.
	 */
	private void startTimeout(){
		// Cancelling first ensures a repeated search replaces the pending timeout rather than
		// adding a second one.
		cancelTimeout();
		timeoutTimer = new Timer();
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				// When it fires it ends loading, shows the connection-fail panel and a toast, and
				// sets timedOut so showFound ignores cloud replies that arrive later.
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	loading = false;
		            	layoutLoading.setVisibility(LinearLayout.GONE);
		            	layoutNoResult.setVisibility(LinearLayout.GONE);
		            	layoutConnectFail.setVisibility(LinearLayout.VISIBLE);
		            	Toast.makeText(NewEventListActivity.this, 
			            			   getResources().getString(R.string.connection_timeout), 
			            			   Toast.LENGTH_LONG).show();
		            	timedOut = true;
		            }
				});
			}
		};
		// 30000 ms is 30 seconds, and the task runs at most once.
		timeoutTimer.schedule(timeoutTask, 30000);
	}
	
	/**
	 * Both references are nulled after cancelling, so calling this again, or before any timeout
	 * exists, does nothing.
	 */
	private void cancelTimeout(){
		if(timeoutTimer != null){
			timeoutTask.cancel();
			timeoutTimer.cancel();
			timeoutTask = null;
			timeoutTimer = null;
		}
	}
	
	/**
	 * Builds a dialog with start and stop date and time buttons; the range it yields is written to
	 * startTime and stopTime only when OK is pressed.
	 */
	private void showCustomSearchDialog()
	{
		final AlertDialog dialog = new AlertDialog.Builder(
				new ContextThemeWrapper(NewEventListActivity.this, R.style.HoloAlertDialog)).create();
		dialog.setTitle(getText(R.string.dialog_EventSearch));
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		View layout = dialog.getLayoutInflater().inflate(R.layout.search_event_custom, null);
		dialog.setView(layout);
		
		final Button btnStartDate = (Button)layout.findViewById(R.id.btnStartDate);
		final Button btnStartTime = (Button)layout.findViewById(R.id.btnStartTime);
		final Button btnStopDate = (Button)layout.findViewById(R.id.btnStopDate);
		final Button btnStopTime = (Button)layout.findViewById(R.id.btnStopTime);
		final Button btnOk = (Button)layout.findViewById(R.id.btnOK);
		final Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
		
		// Both ends start at the current minute in the default zone with seconds at 0, so a range
		// that is OK'd untouched is empty.
		startCalendar = Calendar.getInstance();
		startCalendar.set(Calendar.SECOND, 0);
		stopCalendar = Calendar.getInstance();
		stopCalendar.set(Calendar.SECOND, 0);
		btnStartDate.setText(simpleDateFormat.format(startCalendar.getTime()));
		btnStartTime.setText(simpleTimeFormat.format(startCalendar.getTime()));
		btnStopDate.setText(simpleDateFormat.format(stopCalendar.getTime()));
		btnStopTime.setText(simpleTimeFormat.format(stopCalendar.getTime()));

		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    NewEventListActivity.this, R.array.event_type, R.layout.search_event_myspinner);
		adapter.setDropDownViewResource(R.layout.search_event_myspinner);
		
		// A new start date keeps the start time of day. If start then lies after stop, stop is
		// moved to equal start and both stop buttons are updated.
		DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
					        @Override
					        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					        	startCalendar.set(year, monthOfYear, dayOfMonth, 
					        			startCalendar.get(Calendar.HOUR_OF_DAY), 
					        			startCalendar.get(Calendar.MINUTE), 0);

					    		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
					    		btnStartDate.setText(simpleDateFormat.format(startCalendar.getTime()));

					        	// after() compares instants, so equal times keep stop where it is.
					        	if(startCalendar.after(stopCalendar))
					        	{
					        		stopCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
					        		
					        		btnStopDate.setText(simpleDateFormat.format(stopCalendar.getTime()));
					        		btnStopTime.setText(simpleTimeFormat.format(stopCalendar.getTime()));
					        	}
					        }
					    };
	    // A new stop date is checked on a temporary calendar first, and it is applied only if stop
	    // then lies at or after start; an earlier date leaves stop and its button text unchanged.
	    DatePickerDialog.OnDateSetListener stopDateSetListener = new DatePickerDialog.OnDateSetListener() {
					        @Override
					        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					        	Calendar tmpCalendar = Calendar.getInstance();
					        	tmpCalendar.set(year, monthOfYear, dayOfMonth, 
					        			stopCalendar.get(Calendar.HOUR_OF_DAY), 
					        			stopCalendar.get(Calendar.MINUTE), 0);
					        	// equals on Calendar also compares its settings, but both
					        	// calendars come from getInstance in the same zone, so here it
					        	// amounts to the same instant.
					        	if(tmpCalendar.after(startCalendar) || tmpCalendar.equals(startCalendar))
					        	{
						        	stopCalendar.set(year, monthOfYear, dayOfMonth, 
						        			stopCalendar.get(Calendar.HOUR_OF_DAY), 
						        			stopCalendar.get(Calendar.MINUTE), 0);

						    		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
						    		btnStopDate.setText(simpleDateFormat.format(stopCalendar.getTime()));
					        	}
					        }
					    };
		// Same push-forward rule as for the start date, applied to the time of day; only the stop
		// time text is refreshed here.
		TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
					        @Override
					        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					        	startCalendar.set(startCalendar.get(Calendar.YEAR), 
					        			startCalendar.get(Calendar.MONTH), 
					        			startCalendar.get(Calendar.DAY_OF_MONTH), 
					        			hourOfDay, 
					        			minute);
					        	
					    		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
					    		btnStartTime.setText(simpleTimeFormat.format(startCalendar.getTime()));

					        	if(startCalendar.after(stopCalendar))
					        	{
					        		stopCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
					        		
					        		btnStopTime.setText(simpleTimeFormat.format(stopCalendar.getTime()));
					        	}
					        }
					    };
		// Same rule as for the stop date: a time that would put stop before start is ignored.
		TimePickerDialog.OnTimeSetListener stopTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
					        @Override
					        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					        	Calendar tmpCalendar = Calendar.getInstance();
					        	tmpCalendar.set(stopCalendar.get(Calendar.YEAR), 
					        			stopCalendar.get(Calendar.MONTH), 
					        			stopCalendar.get(Calendar.DAY_OF_MONTH), 
					        			hourOfDay, 
					        			minute, 
					        			0);
					        	if(tmpCalendar.after(startCalendar) || tmpCalendar.equals(startCalendar))
					        	{
						        	stopCalendar.set(stopCalendar.get(Calendar.YEAR), 
						        			stopCalendar.get(Calendar.MONTH), 
						        			stopCalendar.get(Calendar.DAY_OF_MONTH), 
						        			hourOfDay, 
						        			minute);
						        	
						    		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
						    		btnStopTime.setText(simpleTimeFormat.format(stopCalendar.getTime()));
					        	}
					        }
					    };
	
		// The pickers always open at the current date or time, not at the values already chosen in
		// the calendars.
		btnStartDate.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
					    Calendar mCalendar = Calendar.getInstance();
					    new DatePickerDialog(NewEventListActivity.this,
					            startDateSetListener,
					            mCalendar.get(Calendar.YEAR),
					            mCalendar.get(Calendar.MONTH),
					            mCalendar.get(Calendar.DAY_OF_MONTH)).show();
					    }
			    });
			    btnStartTime.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
					    Calendar mCalendar = Calendar.getInstance();
			        	new TimePickerDialog(NewEventListActivity.this,
			        	        startTimeSetListener,
			        	        mCalendar.get(Calendar.HOUR_OF_DAY),
			        	        mCalendar.get(Calendar.MINUTE),
			        	        false).show();
			    	}
			  	});
			btnStopDate.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
					    Calendar mCalendar = Calendar.getInstance();
					    new DatePickerDialog(NewEventListActivity.this,
					            stopDateSetListener,
					            mCalendar.get(Calendar.YEAR),
					            mCalendar.get(Calendar.MONTH),
					            mCalendar.get(Calendar.DAY_OF_MONTH)).show();
					    }
			    });
			    btnStopTime.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
					    Calendar mCalendar = Calendar.getInstance();
			        	new TimePickerDialog(NewEventListActivity.this,
			        	        stopTimeSetListener,
			        	        mCalendar.get(Calendar.HOUR_OF_DAY),
			        	        mCalendar.get(Calendar.MINUTE),
			        	        false).show();
			    	}
			  	});
		 // The search starts before the dialog closes; searchEventList clears the list and shows
		 // the loading panel behind it.
		 btnOk.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	startTime = startCalendar.getTimeInMillis();
		        	stopTime = stopCalendar.getTimeInMillis();		
	        		searchEventList(startTime, stopTime, 0, cameraChannel);
			        dialog.dismiss();
		    	}
		  	});
		  btnCancel.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
			        dialog.dismiss();
		    	}
		  	});
		dialog.show();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Unregistering stops camera callbacks from reaching this destroyed activity's Handler.
		if(camera != null) this.camera.unregisterIOTCListener(this);
		
		// The mode is not saved in archive mode, so the next ordinary opening starts from the last
		// local or cloud choice.
		if(mode != Mode_Archive)
		{
			SharedPreferences spf = this.getSharedPreferences("CodecSettings", MODE_PRIVATE);
			SharedPreferences.Editor tmpEditor = spf.edit();
			tmpEditor.putInt("Mode", mode);
			tmpEditor.commit();
		}
		
		// Stops a pending timeout from touching views after the activity is gone.
		cancelTimeout();
	}
/**
 * Handles the reply of the event-recordings listing that queryCloudOrder uses when cloudType is 2.
 */
private EventRecording.OnRecordingsResp recordingsResp = new EventRecording.OnRecordingsResp() {
    @Override
    public void OnRecordings(EventRecording.Recording recording, int statusCode) {
        Log.i(logTag, "listEventRecordings OnRecordings: " + statusCode);
        final List<EventInfo> found = new ArrayList<EventInfo>();
        // Codes 200 and 1 count as success. Any other code, or a null reply, still reaches
        // showFound with an empty list, so the screen shows no results rather than a failure.
        if ((statusCode == 200 || statusCode == 1) && recording != null) {
            nextPage = recording.NextPage;
            for (EventRecording.RecordingData data : recording.EventList) {
                // Every row is given type 1, so bindItem shows the motion icon for all of them.
                data.Eventtype = 1;
                found.add(new EventInfo(cameraChannel, data.Eventtype, data.StartTime, data.ID, data.Thumbnail));
            }
        }

        showFound(found);
    }

    @Override
    public void OnFail(String errorMessage, int statusCode) {
        Log.i(logTag, "listEventRecordings OnFail: " + statusCode + " error: " + errorMessage);
        // Failures stop the timeout and show the connection-fail panel; eventList stays empty from
        // the search start.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                cancelTimeout();
                loading = false;
                layoutConnectFail.setVisibility(LinearLayout.VISIBLE);
                layoutLoading.setVisibility(LinearLayout.GONE);
            }
        });
    }
};
	
/**
 * The list changes only on the UI thread, with its refresh; a cloud reply that comes after the
 * timeout has fired is dropped.
 */
private void showFound(final List<EventInfo> found) {
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			if (!timedOut) {
				eventList.addAll(found);
				refreshEventList();
			}
		}
	});
}

/**
 * Handles the reply of the full-time tag listing that queryCloudOrder uses for every cloudType
 * other than 2. It follows the same success, type-1 and showFound rules as recordingsResp.
 */
private FullTimeRecording.OnFullTimesResp fullTimesResp = new FullTimeRecording.OnFullTimesResp() {
	@Override
	public void OnFullTimes(FullTimeRecording.FullTime fullTime, int statusCode) {
		Log.i(logTag, "listFullTimeTags OnFullTimes: " + statusCode);
		final List<EventInfo> found = new ArrayList<EventInfo>();
		if ((statusCode == 200 || statusCode == 1) && fullTime != null) {
			nextPage = fullTime.NextPage;
			for (FullTimeRecording.FullTimeData data : fullTime.FullTimeDataList) {
				data.EventType = 1;
				found.add(new EventInfo(cameraChannel, data.EventType, data.StartTime, data.ID, data.Thumbnail));
			}
		}

		showFound(found);
	}

	@Override
	public void OnFail(String errorMessage, int statusCode) {
		Log.i(logTag, "listFullTimeTags OnFail: " + statusCode + " error: " + errorMessage);
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				cancelTimeout();
				loading = false;
				layoutConnectFail.setVisibility(LinearLayout.VISIBLE);
				layoutLoading.setVisibility(LinearLayout.GONE);
			}
		});
	}
};

/**
 * Parses a full-time listing in exactly the same way as fullTimesResp, differing only in its log
 * tag.
 */
private FullTimeRecording.OnFullTimesResp fullTimeRecordingsResp = new FullTimeRecording.OnFullTimesResp() {
	@Override
	public void OnFullTimes(FullTimeRecording.FullTime fullTime, int statusCode) {
		Log.i(logTag, "listFullTimeRecordings OnFullTimes: " + statusCode);
		final List<EventInfo> found = new ArrayList<EventInfo>();
		if ((statusCode == 200 || statusCode == 1) && fullTime != null) {
			nextPage = fullTime.NextPage;
			for (FullTimeRecording.FullTimeData data : fullTime.FullTimeDataList) {
				data.EventType = 1;
				found.add(new EventInfo(cameraChannel, data.EventType, data.StartTime, data.ID, data.Thumbnail));
			}
		}

		showFound(found);
	}

	@Override
	public void OnFail(String errorMessage, int statusCode) {
		Log.i(logTag, "listFullTimeRecordings OnFail: " + statusCode + " error: " + errorMessage);
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				cancelTimeout();
				loading = false;
				layoutConnectFail.setVisibility(LinearLayout.VISIBLE);
				layoutLoading.setVisibility(LinearLayout.GONE);
			}
		});
	}
};

/**
 * Lists archived events for this device over the stored range and adds them to eventList on the UI
 * thread.
 */
private void listArchivedEvents() {
    VS3Method.listEventArchived(MyApplication.getToken(), devUid, startTime, stopTime, new ArchivesList.OnArchivesResp() {
        @Override
        public void OnArchives(ArchivesList.Archives archives, int statusCode) {
            Log.i(logTag, "listEventArchived OnArchives: " + statusCode);

            final List<EventInfo> found = new ArrayList<EventInfo>();
            // A null archive result adds nothing, and the refresh still runs, showing the
            // no-result panel. The status code is not checked on this path.
            if (archives != null) {
                nextPage = archives.NextPage;
                for (ArchivesList.ArchivesData data : archives.EventList) {
                    data.Eventtype = 1;
                    found.add(new EventInfo(cameraChannel, data.Eventtype, data.StartTime, data.ID, data.Thumbnail));
                    Log.i(logTag, "listEventArchived Thumbnail: " + data.Thumbnail);
                }
            }

            // Unlike showFound, this adds the results without checking timedOut.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    eventList.addAll(found);
                    refreshEventList();
                }
            });
        }

        @Override
        public void OnFail(String errorMessage, int statusCode) {
            Log.i(logTag, "listEventArchived OnFail: " + statusCode + " error: " + errorMessage);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelTimeout();
                    loading = false;
                    layoutConnectFail.setVisibility(LinearLayout.VISIBLE);
                    layoutLoading.setVisibility(LinearLayout.GONE);
                }
            });
        }
    });
}

/**
 * First step of the cloud path: finds the binding for this camera's UID and hands it to
 * queryCloudOrder.
 */
private void listDeviceBindingEvents(){
    VS3Method.listDeviceBindings(MyApplication.getToken(), new DeviceBinding.OnBindingInfosResp() {

        @Override
        public void OnFail(String statusMsg, int statusCode) {
            Log.i(logTag, "listDeviceBindings OnFail: " + statusCode + " error: " + statusMsg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelTimeout();
                    loading = false;
                    layoutConnectFail.setVisibility(LinearLayout.VISIBLE);
                    layoutLoading.setVisibility(LinearLayout.GONE);
                }
            });
        }

        @Override
        public void OnBindingInfos(final BindingInfo[] devices, int statusCode) {
            Log.i(logTag, "listDeviceBindings OnBindingInfos: " + statusCode);
            // Only the first binding whose Device equals the camera UID is used, and the search
            // then goes on inside queryCloudOrder. camera must be non-null here, since its UID is
            // read for each entry.
            if ((statusCode == 200 || statusCode == 1) && devices != null && devices.length > 0) {
                for (BindingInfo bindingInfo : devices){
                    if (bindingInfo != null) {
                        if(bindingInfo.Device.equals(camera.getUID())){
                            queryCloudOrder(bindingInfo);
                            return;
                        }
                    }
                }
            }
            // With no matching binding, or an unsuccessful reply, the empty list is refreshed,
            // which shows the no-result panel.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshEventList();
                }
            });
        }
    });
}

/**
 * Second step of the cloud path: reads the contract for the binding, derives cloudType from its
 * record type and starts the matching listing.
 */
private void queryCloudOrder(BindingInfo bindingInfo){
    // The contract number is sent as its decimal string.
    String contract = Integer.toString(bindingInfo.Contract);
    VS3Method.queryOrder(MyApplication.getToken(), contract, new Contract.OnContractResp() {
        @Override
        public void OnFail(String msg, int statusCode) {
            Log.i(logTag, "queryOrder OnFail: " + statusCode + " error:"+msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelTimeout();
                    loading = false;
                    layoutConnectFail.setVisibility(LinearLayout.VISIBLE);
                    layoutLoading.setVisibility(LinearLayout.GONE);
                }
            });
        }

        @Override
        public void OnContract(ContractInfo contractInfo, int statusCode) {
            Log.i(logTag, "queryOrder OnContract: " + statusCode);

            // A negative State, a failed code or a null contract ends the search with an empty
            // refreshed list.
            if((statusCode == 200 || statusCode == 1) && contractInfo != null && contractInfo.State >= 0){

                if((statusCode == 200 || statusCode == 1) && contractInfo != null){
                    // Strips a JSON-array wrapper, so the text ["EVENT"] becomes EVENT before
                    // parsing. Other brackets or quotes stay in the string.
                    if(contractInfo.RecordType.contains("[") || contractInfo.RecordType.contains("]")) {
                        contractInfo.RecordType = contractInfo.RecordType.replace("[\"", "");
                        contractInfo.RecordType = contractInfo.RecordType.replace("\"]", "");
                    }
                    cloudType = parseCloudType(contractInfo.RecordType);

                    Log.i(logTag, "queryProduct OnProductInfo mGetCloudType: " + cloudType
                            + " data.RecordType: " + contractInfo.RecordType);

                    // Only type 2 lists event recordings; types 1 and 3 both list full-time tags.
                    if(cloudType == 2) {
                        VS3Method.listEventRecordings(MyApplication.getToken(), devUid, startTime, stopTime, recordingsResp);
                    }
                    else {
                        // Both listings use the range stored by the last search and reply through
                        // the callback fields above.
                        VS3Method.listFullTimeTags(MyApplication.getToken(), devUid, startTime, stopTime, fullTimesResp);
                    }

                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshEventList();
                        }
                    });
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshEventList();
                    }
                });
            }
        }
    });
}

    /**
     * Maps record-type text to cloud types 1 to 3 by substring search, in a fixed order of checks.
     */
    public static int parseCloudType(String recordType) {
        // FULLTIME is tested first, so text containing both FULLTIME and EVENT gives 1.
        if(recordType.contains("FULLTIME")){
            return 1;
        }
        else {
            if (recordType.contains("EVENT"))
                return 2;

            // FREE_PLAN gives 3 only when EVENT is absent.
            if (recordType.contains("FREE_PLAN")) {
                return 3;
            }

            // Any other text, including an empty string, falls back to 2, which queryCloudOrder
            // treats as event recordings.
            return 2;
        }
    }

    @Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		// Opens the wheel panel at the stored choice, so it shows the range used last.
		case R.id.tv_serach:
            layoutWheelSearch.setVisibility(LinearLayout.VISIBLE);
            layoutMask.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
            wheelSearch.setCurrentItem(currentItem);
            wheelAdapter.notifyDataChangedEvent(); 
			break;
		
		case R.id.btn_sdcard:
			// Switching sources is ignored while a search is loading, which keeps one request
			// chain at a time.
			if(!loading){
				mode = Mode_Local;
				btnSdcard.setBackgroundResource(R.drawable.btn_selecttype_n);
				btnCloud.setBackground(null);
    			// For preset rows the range is recomputed up to now. For the custom row the stored
    			// range is reused rather than reopening the dialog.
    			if(wheelSearch.getCurrentItem() != 4)
    				searchByWheelPosition(wheelSearch.getCurrentItem());
    			else
    				searchEventList(startTime, stopTime, 0, cameraChannel);
			}
			break;
		case R.id.btn_cloud:
			if(!loading){
				// Choosing the cloud tab re-enables playback that a no-storage device-info reply
				// had blocked.
				playbackAllowed = true;
				mode = Mode_Cloud;
				btnCloud.setBackgroundResource(R.drawable.btn_selecttype_n);
				btnSdcard.setBackground(null);
    			if(wheelSearch.getCurrentItem() != 4)
    				searchByWheelPosition(wheelSearch.getCurrentItem());
    			else
    				searchEventList(startTime, stopTime, 0, cameraChannel);
			}
			break;
		
		case R.id.btn_wheelSearch_cancel:
			layoutMask.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
			layoutWheelSearch.setVisibility(LinearLayout.GONE);
			break;
		// Hides the panel and searches the row chosen on the wheel; row 4 opens the custom dialog
		// instead.
		case R.id.btn_wheelSearch_ok:
			layoutMask.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
			layoutWheelSearch.setVisibility(LinearLayout.GONE);
			searchByWheelPosition(wheelSearch.getCurrentItem());
			break;
		}
	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap){}
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId){}
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long timestamp, int frameRate, int onlineCount, int frameCount, int incompleteFrameCount){}
	/**
	 * Session results are sent to the Handler with the result code as the message's what and an
	 * empty bundle.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if(NewEventListActivity.this.camera == camera){
			Bundle bd = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * IO-control replies from this activity's camera are copied into a bundle and handled on the
	 * Handler's thread, where the list and views can be changed.
	 */
	@Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int ioCtrlType, byte[] data){
    	if(NewEventListActivity.this.camera == camera){
    		Bundle bd = new Bundle();
    		bd.putInt("sessionChannel", avChannel);
    		bd.putByteArray("data", data);
    		Message msg = new Message();
    		msg.what = ioCtrlType;
    		msg.setData(bd);
    		handler.sendMessage(msg);
    	}
    }

	/**
	 * Channel results go to the Handler with the result code as what and the channel in the
	 * bundle.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
	{
		if(NewEventListActivity.this.camera == camera){
			Bundle bd = new Bundle();
    		bd.putInt("sessionChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages, and the
	 * eventList changes they make, run on the UI thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// data is null for messages that carry no byte array, such as session and thumbnail
			// messages.
			Bundle bd = msg.getData();
			byte[] data = bd.getByteArray("data");
			
			switch(msg.what)
			{
			// Starts a thread for each thumbnail request so the download does not block the UI
			// thread; thumbListener reports the result.
			case thumbnailWhat:
				String thumbPath = bd.getString("Thumbnail");
				final long startTime = bd.getLong("StartTime");
				final int pos = bd.getInt("pos");
				new Thread(){
					@Override
					public void run() {
						super.run();
						downloadManager.downloadThumb(thumbPath, devUid, startTime, pos);
					}
					
				}.start();
				break;
			// A list reply may come in several parts, and each part appends to eventList.
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP:
				// Replies shorter than the 12-byte header are ignored, and the timeout keeps
				// running.
				if(data.length < 12)
					break;
				
				// Any well-formed part stops the timeout, even if the final part never arrives.
				cancelTimeout();
				// Header fields: channel at byte 0, end flag at byte 9 and record count at byte
				// 10.
				byte nChannelListEvent = data[0];
				byte nEndListEvent = data[9];
				byte nEventNum = data[10];
				Log.i(logTag, "handleMessage: 0x319 cnt = " + nEventNum + " end = " + nEndListEvent);
				// The count is a signed byte, so a count byte of 128 or more reads as negative and
				// no records are added.
				if (nEventNum > 0) 
				{
					// records follow a 12-byte header: 8-byte STimeDay, then event type and status
					int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
					// The bound stops at the records that fully fit in data. With a record size of
					// 12 and 40 bytes of data, records 0 and 1 end at 24 and 36, the third would
					// end at 48, so only two are read even if the count is higher.
					for(int i=0 ; i<nEventNum && size*(i+1) + 12 <= data.length ; i++)
					{
						byte[] btTimeDay = new byte[8];
						System.arraycopy(data, size*i+12, btTimeDay, 0, 8);
						AVIOCTRLDEFs.STimeDay timeDay = new AVIOCTRLDEFs.STimeDay(btTimeDay);

						// Type and status follow the 8-byte time inside each record.
						byte nEvtType = data[size*i + 12 + 8];
						
						byte nEvtStatus = data[size*i + 12 + 9];
						
						// Local rows carry a status but no id or thumbnail URL; their thumbnails
						// come from downloadManager instead.
						EventInfo evt = new EventInfo(nChannelListEvent, nEvtType, timeDay.getTimeInMillis(), nEvtStatus);
						eventList.add(evt);
					}
				}
				
				// Only the part with end flag 1 sorts and shows the accumulated list.
				if(nEndListEvent ==1 )
				{
					refreshEventList();
				}
				break;
			// Reads the device name and the storage count to decide whether local playback is
			// possible.
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
				// Replies shorter than 44 bytes are ignored, which leaves room for the 4-byte
				// count at offset 40.
				if(data == null || data.length < 44)
					break;
	        	// The first 16 bytes are the device name, cut at its first zero byte.
	        	byte[] temp = new byte[16];
	        	System.arraycopy(data, 0, temp, 0, temp.length);	        	
	        	String devName = bytesToString(temp);

	        	// Storage count, little-endian int at offset 40.
	        	int storageCount = Packet.byteArrayToInt_Little(data, 40);

	        	// No storage blocks playback, except for devices for which
	        	// MultiViewActivity.isDevice_921 returns true.
	        	if(storageCount==0 && devName!=null &&
	        	   !MultiViewActivity.isDevice_921(devName))
	        	{
	        		// From here on a tap on a local row shows the no-storage toast instead of
	        		// starting playback.
	        		playbackAllowed = false;
            		CustomOK_Dialog okDialog = new CustomOK_Dialog(NewEventListActivity.this, 
            				getString(R.string.no_sdcard_tip), 
							   getString(R.string.ok));
            		okDialog.setOKListen(new View.OnClickListener() {							
            			@Override
            			public void onClick(View v) {
            				okDialog.dismiss();
            			}
            		});
            		okDialog.show();
	        	}
		        break;
			}
		}
	};

    private DownloadManager.OnDownloadThumbListener thumbListener = new DownloadManager.OnDownloadThumbListener() {
        // A downloaded thumbnail redraws only its own row; bindItem then finds it through
        // getThumbDrawable.
        @Override
        public void onSuccess(final int pos) {
            runOnUiThread(new Runnable() {
                public void run() {
                    eventAdapter.notifyItemChanged(pos);
                }
            });
        }

        // Failed downloads leave the default video image that bindItem set.
        @Override
        public void onFail(int position) {
        }
    };
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
        // Rows are always rebound on return. The search is repeated only when the screen opened
        // with requestCodeCloudPlayback returns RESULT_OK.
        eventAdapter.notifyDataSetChanged();
		if(requestCode == requestCodeCloudPlayback && resultCode == RESULT_OK)
			searchEventList(startTime, stopTime, 0, cameraChannel);
	}
	
    /**
     * Sorts newest first: for times 1000 and 2000, compare returns 1, so the 2000 event comes
     * before the 1000 event.
     */
    private class TimeComparator implements Comparator<Object> {
        public int compare(Object object1, Object object2) {
            long time1 = ((EventInfo) object1).EventTime;
            long time2 = ((EventInfo) object2).EventTime;
            return time1 == time2 ? 0 : (time1 < time2 ? 1 : -1);
        }
    }
    
      /**
       * Binds eventList rows directly, so getItemCount and each bind read the list as it is at
       * that moment.
       */
      private class EventAdapter extends RecyclerView.Adapter {
          private OnItemClickListener itemClickListener;

          @Override
          public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
              ViewHolder h = (ViewHolder) holder;
              bindItem(h, position);
          }

          @Override
          public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
              return createItemView(parent, viewType);
          }


          public void setOnItemClickListener(OnItemClickListener itemClickListener) {
              this.itemClickListener = itemClickListener;
          }

          public ViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(NewEventListActivity.this).inflate(R.layout.event_list, parent, false);
              return new ViewHolder(view);
          }


          /**
           * Fills one row: type text, time and date header, type icon, and a thumbnail whose
           * source depends on mode.
           */
          public void bindItem(final ViewHolder holder, final int position) {
              // Listeners are set on every bind because the captured position changes when a view
              // is recycled.
              if (this.itemClickListener != null) {

                  holder.itemView.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          EventAdapter.this.itemClickListener.onItemClick(holder.itemView, position);
                      }
                  });
                  holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                      @Override
                      public boolean onLongClick(View view) {
                          EventAdapter.this.itemClickListener.onItemLongClick(holder.itemView, position);
                          return true;
                      }
                  });
              }


              EventInfo evt = eventList.get(position);
              // The type text comes from MultiViewActivity.getEventType, called with false.
              holder.tvType.setText(MultiViewActivity.getEventType(NewEventListActivity.this, evt.EventType, false));

              // A date header is shown only when a row's day differs from the row above. Row 0 is
              // never changed here, so its header depends on the dateVisible value the EventInfo
              // already holds.
              if (position > 0) {
                  EventInfo preEvt = eventList.get(position-1);
                  if(getEventDate(evt.EventTime).equals(getEventDate(preEvt.EventTime))){
                      evt.dateVisible = false;
                  }else {
                      evt.dateVisible = true;
                  }
              }
              boolean dateVisible = evt.dateVisible;
              holder.tvTime.setText(getEventTime(evt.EventTime));
              holder.tvDate.setText(getEventDate(evt.EventTime));
              holder.layoutDate.setVisibility(dateVisible?View.VISIBLE:View.GONE);

              // Types 1 and 4 get the motion icon and every other type gets the full-time icon,
              // and cloud and archive rows are all type 1.
              boolean isMotion = (evt.EventType == 1 || evt.EventType == 4);
              holder.imgType.setImageResource(isMotion?R.drawable.ic_motiondetect:R.drawable.ic_fulltime);

              // Local rows look up an already downloaded thumbnail by camera UID and event time.
              if (mode == Mode_Local)
              {
                  Log.i(logTag, "onBindViewHolder: evt.EventStatus = "+ evt.EventStatus);
                  // Status 2 rows show no thumbnail and no play icon.
                  if(evt.EventStatus == 2)
                  {
                      holder.imgThumb.setVisibility(View.GONE);
                      holder.imgPlay.setVisibility(View.GONE);
                  }
                  else {
                      // camera must be non-null here, since its UID keys the lookup.
                      Drawable thumbnail = downloadManager.getThumbDrawable(camera.getUID(), evt.EventTime);

                      holder.imgThumb.setVisibility(View.VISIBLE);
                      // Clearing stops any Glide load started when this recycled view held a cloud
                      // row, so it cannot overwrite the local image.
                      Glide.clear(holder.imgThumb);
                      if (thumbnail == null) {
                          holder.imgPlay.setVisibility(View.GONE);
                          holder.imgThumb.setBackgroundResource(R.drawable.ic_defaultvideo);
                      } else {
                          holder.imgPlay.setVisibility(View.VISIBLE);
                          holder.imgThumb.setBackground(thumbnail);
                      }
                  }
              }
              else
              {
                  // The play icon starts hidden and appears only when Glide reports the image as
                  // ready.
                  holder.imgThumb.setVisibility(View.VISIBLE);
                  holder.imgPlay.setVisibility(View.GONE);

					// The thumbnail URL is loaded as a bitmap scaled to 100 by 100 pixels.
					Glide.with(NewEventListActivity.this).load(evt.EventThumbnail)
							.asBitmap()
							.override(100,100)
							.listener(new RequestListener(){

								@Override
								public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
									return handleException(e,(String)model,target,isFirstResource);
								}

								@Override
								public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
									return handleResourceReady((Bitmap)resource,(String)model,target,isFromMemoryCache,isFirstResource);
								}

								public boolean handleException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource){
									Log.e(logTag, "Glide onException: " + e.getMessage());
									return false;
								}
								// Returning false in both callbacks lets Glide go on to set the
								// image or its error state itself.
								public boolean handleResourceReady(Bitmap bitmap, String model,Target<Bitmap> target,boolean isFromMemoryCache,boolean isFirstResource){
									holder.imgPlay.setVisibility(View.VISIBLE);
									return false;
								}
							})
							.into(holder.imgThumb);

              }

          }


          public int getItemCount() {
              return eventList.size();
          }

          /**
           * Holds the row's views, looked up once when the row is created.
           */
          public class ViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout layoutDate;
            public RelativeLayout layoutEvent;
            public ImageView imgThumb;
            public ImageView imgType;
            public ImageView imgPlay;
            public TextView tvDate;
            public TextView tvTime;
            public TextView tvType;

              public ViewHolder(final View itemView) {
                  super(itemView);


                  layoutDate = (RelativeLayout) itemView.findViewById(R.id.layoutDate);
                layoutEvent = (RelativeLayout) itemView.findViewById(R.id.layoutEvent);
                imgThumb = (ImageView) itemView.findViewById(R.id.imgThumb);
                imgType = (ImageView) itemView.findViewById(R.id.imgType);
                imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
                tvDate = (TextView) itemView.findViewById(R.id.tvDate);
                tvTime = (TextView) itemView.findViewById(R.id.tvTime);
                tvType = (TextView) itemView.findViewById(R.id.tvType);

              }
          }
      }
	  
	  /**
	   * Supplies the five wheel rows in the order that searchByWheelPosition expects: one hour,
	   * half a day, a day, a week, then custom.
	   */
	  private class WheelSearchAdapter extends AbstractWheelTextAdapter{
		  /**
		   * The texts are read when the adapter is built in initViews, after the layout and
		   * resources are available.
		   */
		  private String[] items = {NewEventListActivity.this.getText(R.string.tips_search_within_an_hour).toString(), 
				  	 	 	 	    NewEventListActivity.this.getText(R.string.tips_search_within_half_a_day).toString(), 
				  	 	 	 	    NewEventListActivity.this.getText(R.string.tips_search_within_a_day).toString(), 
				  	 	 	 	    NewEventListActivity.this.getText(R.string.tips_search_within_a_week).toString(),
				  	 	 	 	    NewEventListActivity.this.getText(R.string.tips_search_custom).toString()};

		   /**
		    * Uses the wheel item layout and writes each text into txt_wheel_item.
		    */
		   protected WheelSearchAdapter(Context context) {
				super(context, R.layout.wheel_view_adapter, 0);
				setItemTextResource(R.id.txt_wheel_item);
			}
		   @Override
		   public View getItem(int index, View cachedView, ViewGroup parent) {
		      return super.getItem(index, cachedView, parent);
		   }
		   @Override
		   public int getItemsCount() {
		      return items.length;
		   }
		   @Override
		   protected CharSequence getItemText(int index) {
			  return items[index];
		   }
	  }
	    
	/**
	 * Turns a zero-terminated byte buffer into a string, one char per byte, stopping at the first
	 * zero or at the buffer end.
	 */
	private String bytesToString(byte[] data) {
		  final StringBuilder builder = new StringBuilder();
		  for (int i = 0; i < data.length; i += 1) {
			   // Bytes are signed, so a byte of 0x80 or above becomes a char in the U+FF80 to
			   // U+FFFF range, not the matching Latin-1 letter.
			   if(data[i]==0) break;
		       builder.append((char) data[i]);
		  }
	       return builder.toString();
	}

    /**
     * Formats the date in the device's default zone. The GMT calendar only carries the instant, so
     * the result is the same whatever zone the calendar uses.
     */
    public static String getEventDate(final long time) {
        final Calendar eventDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        eventDate.setTimeInMillis(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // Two events at 23:30 and 00:30 GMT can share a date here if the default zone is a few
        // hours ahead, and bindItem's header rule follows this local date.
        dateFormat.setTimeZone(TimeZone.getDefault());

        return dateFormat.format(eventDate.getTime());
    }
    /**
     * Same instant-to-local rule as getEventDate, with a 12-hour time and an AM or PM marker.
     */
    public static String getEventDateTime(final long time) {
        final Calendar eventDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        eventDate.setTimeInMillis(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
        dateFormat.setTimeZone(TimeZone.getDefault());

        return dateFormat.format(eventDate.getTime());

    }
    /**
     * The 12-hour local time shown in each row, for example 14:05 local shown as 02:05 PM.
     */
    public static String getEventTime(final long time) {
        final Calendar eventTime = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        eventTime.setTimeInMillis(time);

        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

        timeFormat.setTimeZone(TimeZone.getDefault());

        return timeFormat.format(eventTime.getTime());
    }

    /**
     * Ends a search on the UI thread: stops the timeout, clears loading, sorts newest first and
     * picks the empty or filled view.
     */
    private void refreshEventList() {
        cancelTimeout();
        loading = false;

        // Sorting the synchronized list locks it for the whole sort.
        Collections.sort(eventList, new TimeComparator());

        layoutLoading.setVisibility(LinearLayout.GONE);
		// An empty result shows the no-result panel, not the connection-fail panel.
		if(eventList.size() == 0)
			layoutNoResult.setVisibility(LinearLayout.VISIBLE);
		else
			layoutNoResult.setVisibility(LinearLayout.GONE);
        eventAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads one thumbnail with OkHttp and stores the decoded bitmap on the row's EventInfo.
     */
    private void loadThumbnailAsync(final int position, String url) {
        Log.i(logTag, "asyncGet "+position);
        OkHttpClient client = new OkHttpClient();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .get()
                .url(url)
                .build();

        okhttp3.Call call = client.newCall(request);
        // enqueue returns at once, and the callbacks run on OkHttp's threads, not the UI thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The size check drops results for rows that are gone after a new search cleared
                // the list. The bitmap is then set on whatever event now sits at that index.
                if (eventList.size() > position) {
                    byte[] imgByte = response.body().bytes();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves both sides, so a 640 by 480 image decodes to 320
                    // by 240 and uses a quarter of the memory.
                    options.inSampleSize = 2;
                    eventList.get(position).mBitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, options);
                    // Only the notify is posted to the UI thread; the bitmap itself was set on the
                    // callback thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            eventAdapter.notifyItemChanged(position);
                        }
                    });
                }
            }
        });
    }
	  
  /**
   * When scrolling stops, loads the thumbnails of visible rows that have a URL and no bitmap yet.
   */
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView view, int scrollState) {
          super.onScrollStateChanged(view, scrollState);
          switch (scrollState){
              case RecyclerView.SCROLL_STATE_IDLE:
                  Log.i(logTag, "mScrollListener: SCROLL_STATE_IDLE ");
                  // The bounds come from the single span; a position of -1 from an empty layout is
                  // skipped by the check below.
                  for (int position=firstVisiblePosition(); position<=lastVisiblePosition(); position++){
                  	if (position >= 0 && eventList.size() > position) {
						EventInfo evt = eventList.get(position);
						if (evt.mBitmap == null && evt.EventThumbnail != null) {
							loadThumbnailAsync(position, evt.EventThumbnail);
						}
					}
                  }
                  break;
              case RecyclerView.SCROLL_STATE_DRAGGING:
                  Log.i(logTag, "mScrollListener: SCROLL_STATE_DRAGGING ");
                  break;
              case RecyclerView.SCROLL_STATE_SETTLING:
                  Log.i(logTag, "mScrollListener: SCROLL_STATE_SETTLING ");
                  break;
          }
      }

      @Override
      public void onScrolled(RecyclerView view, int dx, int dy) {
          super.onScrolled(view, dx, dy);
      }

      // Only index 0 is read, which matches the one-span layout set in initViews; an empty layout
      // manager yields 0.
      protected int firstVisiblePosition(){
          StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
          int[] positions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
          return positions!=null ? positions[0] : 0;
      }
      protected int lastVisiblePosition(){
          StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
          int[] positions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
          return positions!=null ? positions[0] : 0;
      }
  };

        
}
