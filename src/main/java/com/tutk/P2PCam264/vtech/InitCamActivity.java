/*
 * Sets up the camera app's shared state and keeps it in step with the server. onCreate caps the
 * camera count, starts the camera library and loads four time-zone tables from assets. setupView
 * asks the server for the account's devices, rebuilds the static CameraList/DeviceList pair,
 * connects each camera and starts push registration. Camera callbacks arrive on camera threads and
 * become Messages keyed by UUID for eventHandler. That handler updates the matching DeviceInfo,
 * starts a ReconnectThread on disconnect or timeout, and calls an empty protected hook that
 * subclasses can override. onEventExecute formats event times for a dialog, and ForegroundMonitor
 * finishes the activity after a long stretch in the background.
 */
package com.tutk.P2PCam264.vtech;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.SelvoVo.VS3Method;
import com.SelvoVo.account.AccountPassword;
import com.SelvoVo.account.AccountPasswordInfo;
import com.SelvoVo.device.Device;
import com.SelvoVo.playback.Playback;
import com.SelvoVo.playback.PlaybackInfo;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.push.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.EventListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.utils.MultiEncryptor;
import com.tutk.customized.command.VtechIoCtrl;
import com.tutk.general.MyApplication;

import general.DatabaseManager;
import general.ThreadTPNS;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class InitCamActivity extends Activity implements EventListener, IRegisterIOTCListener
{

	/**
	 * Also caps how many server devices OnDevs turns into cameras; with 14 entries only the first
	 * 10 are used.
	 */
	public static final int CAMERA_MAX_LIMITS = 10;// 最大摄像机数量

	/**
	 * CameraList and DeviceList are parallel: the entry at index i in one describes the same
	 * device as index i in the other, so add and remove them in pairs. The UI thread changes them;
	 * the camera threads' frame callbacks walk CameraList, which gives them a snapshot.
	 */
	public static List<MyCamera> CameraList = new CopyOnWriteArrayList<MyCamera>();// 摄像机列表
	public static List<DeviceInfo> DeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());// 摄像机列表
	/**
	 * Keyed by the DeviceInfo object and touched only inside eventHandler, so only on the thread
	 * whose looper created that handler.
	 */
	private final Map<DeviceInfo, ReconnectThread> reconnectThreads = new HashMap<DeviceInfo, ReconnectThread>();
	/**
	 * Shared by every ReconnectThread and reset each time any device starts one, so a new start
	 * for one device pushes back the 30 s wait of all running reconnect threads.
	 */
	public static long startTime = 0;
	/**
	 * Replaced by startFlushToken and cancelled by stopFlushToken; the two fields are always set
	 * and cleared together.
	 */
	private Timer flushTimer;
	private TimerTask flushTask;
	/**
	 * While false, DISCONNECTED and TIMEOUT never start a ReconnectThread.
	 */
	public static boolean noResetWiFi = true;
	/**
	 * Milliseconds; used as both the first delay and the period of the flush timer.
	 */
	private final int timeout = 10 * 1000;
	public static MyCamera CloudServer;
	/**
	 * Created once in setupView; the null check keeps it to one monitor per activity instance.
	 */
	private ForegroundMonitor foregroundThread = null;
	
	/**
	 * Set by onEventExecute; the posted runnable reads the field when it runs, not when it was
	 * posted.
	 */
	private String lastEventMessage = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("InitCamActivity", "onCreate");

		super.onCreate(savedInstanceState);

		Camera.setMaxCameraLimit(CAMERA_MAX_LIMITS);

		MyCamera.init();

		// The index picks which static pair the file fills: 0 English, 1 French, 2 Spanish, 3
		// default. Any other index allocates nothing.
		loadTimeZones(0, "timeZone_EN.csv");
		loadTimeZones(1, "timeZone_FR.txt");
		loadTimeZones(2, "timeZone_ES.txt");
		loadTimeZones(3, "timeZone_Default.csv");

		Log.i("InitCam", "encode:    " + MultiEncryptor.encode("https://gateway.example"));

	}

	/**
	 * Works in two passes over the asset: it first counts the usable rows to size the arrays, then
	 * fills them. fileLength holds running offsets, so entry i+1 is the total after the first i+1
	 * files. With the one name given here, fileLength[1] is that file's row count and filling
	 * starts at fileLength[0] = 0. Example: a file with 5 lines, 2 of them with "--" in the second
	 * column, yields arrays of length 3 filled at 0..2.
	 */
	private void loadTimeZones(int nLanguageIndex, String lpFilename)
	{
		String filename[] = { lpFilename };
		int fileLength[] = { 0, 0, 0, 0, 0, 0 };

		// get all text file.
		for (int i = 1; i <= filename.length; i++)
		{
			fileLength[i] = countTimeZoneEntries(filename[i - 1], fileLength[i - 1]);
		}

		if (nLanguageIndex == 0)
		{
			enTimeZoneList = new String[fileLength[1]];
			enTimeZoneNameList = new String[fileLength[1]];

			for (int i = 0; i < filename.length; i++)
			{
				readTimeZoneEntries(filename[i], fileLength[i], enTimeZoneList, enTimeZoneNameList);
			}
		}
		else if (nLanguageIndex == 1)
		{
			frTimeZoneList = new String[fileLength[1]];
			frTimeZoneNameList = new String[fileLength[1]];

			for (int i = 0; i < filename.length; i++)
			{
				readTimeZoneEntries(filename[i], fileLength[i], frTimeZoneList, frTimeZoneNameList);
			}
		}
		else if (nLanguageIndex == 2)
		{
			esTimeZoneList = new String[fileLength[1]];
			esTimeZoneNameList = new String[fileLength[1]];

			for (int i = 0; i < filename.length; i++)
			{
				readTimeZoneEntries(filename[i], fileLength[i], esTimeZoneList, esTimeZoneNameList);
			}
		}
		else if (nLanguageIndex == 3)
		{
			defTimeZoneList = new String[fileLength[1]];
			defTimeZoneIndexList = new String[fileLength[1]];

			for (int i = 0; i < filename.length; i++)
			{
				readTimeZoneEntries(filename[i], fileLength[i], defTimeZoneList, defTimeZoneIndexList);
			}
		}
	}

	/**
	 * Returns index plus the number of rows whose second comma-separated column is not "--". If
	 * the asset can't be opened, it returns index unchanged; a read error stops the count and
	 * returns what was counted so far.
	 */
	private int countTimeZoneEntries(String fileName, int index)
	{
		InputStream src = null;
		BufferedReader in = null;

		try
		{
			src = getResources().getAssets().open(fileName);
			in = new BufferedReader(new InputStreamReader(src));
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return index;
		}

		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] cols = line.split(",");
				// The same "--" test is used in readTimeZoneEntries, which keeps the allocated
				// size equal to the number of rows written.
				if (cols[1].equals("--") == false)
				{
					index++;
				}
			}
		}
		catch (IOException ex)
		{
		}
		finally
		{
			try
			{
				src.close();
				in.close();
			}
			catch (IOException ex)
			{
			}
		}

		return index;
	}

	/**
	 * Writes column 1 into timeZone and column 0 into timeZoneName, starting at slot index. For
	 * example, a row "A,B" puts "B" in timeZone[k] and "A" in timeZoneName[k]. If the asset can't
	 * be opened, the arrays stay filled with nulls.
	 */
	private void readTimeZoneEntries(String fileName, int index, String[] timeZone, String[] timeZoneName)
	{
		InputStream src = null;
		BufferedReader in = null;

		try
		{
			src = getResources().getAssets().open(fileName);
			in = new BufferedReader(new InputStreamReader(src));
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return;
		}

		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] cols = line.split(",");
				if (cols[1].equals("--") == false)
				{
					timeZone[index] = cols[1];
					timeZoneName[index] = cols[0];
					index++;
				}
			}
		}
		catch (IOException ex)
		{
		}
		finally
		{
			try
			{
				src.close();
				in.close();
			}
			catch (IOException ex)
			{

			}
		}
	}

	/**
	 * Only starts the work: syncDevices answers through callbacks, so the lists are not yet
	 * rebuilt when this returns.
	 */
	public void setupView()
	{
		Log.i("InitCamActivity", "Init setupView");
		syncDevices();
		if (foregroundThread == null)
		{
			foregroundThread = new ForegroundMonitor();
			foregroundThread.start();
		}

		mIsMutiViewRefresh = true;
	}

	@Override
	protected void onStart()
	{
		Log.i("InitCamActivity", "onStart");
		// The status is 1 while the activity is started; onStop, onDestroy and the foreground
		// monitor set it back to 0.
		DatabaseManager.n_mainActivity_Status = 1;
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		Log.i("InitCamActivity", "onStop()");
		DatabaseManager.n_mainActivity_Status = 0;
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Log.i("InitCamActivity", "onDestroy");
		super.onDestroy();
		DatabaseManager.n_mainActivity_Status = 0;

		// quit kills the process, so the static lists and threads don't outlive this call.
		quit();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TTT", "Init onActivityResult");
		// A cancelled login closes this activity.
		if (requestCode == MultiViewActivity.REQUEST_CODE_LOGIN)
		{
			if (resultCode == RESULT_CANCELED)
				finish();
		}
	}

	/**
	 * Stops, disconnects and unregisters each camera before MyCamera.uninit, then kills its own
	 * process. The iterator walks a snapshot of the copy-on-write list.
	 */
	private void quit()
	{
		Log.i("InitCamActivity", "quit");
		Iterator<MyCamera> iterCamera = CameraList.iterator();
		while (iterCamera.hasNext())
		{
			MyCamera camera = iterCamera.next();
			camera.stop(0);
			camera.disconnect();
			camera.unregisterIOTCListener(this);
		}

		System.out.println("kill process");
		MyCamera.uninit();
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * Each pass starts an unmapping push thread for the head device, releases its camera and
	 * removes index 0 from both lists, which keeps them paired. The loop ends when CameraList is
	 * empty; the final clears empty DeviceList too if it held more.
	 */
	public void queryDevLst()
	{
		while (CameraList.size() > 0)
		{
			MyCamera camera = CameraList.get(0);
			DeviceInfo deviceInfo = DeviceList.get(0);
			Log.i("Vtech-TPNS", "query dev list ---1");
			ThreadTPNS thread = new ThreadTPNS(InitCamActivity.this, deviceInfo.UID, ThreadTPNS.MODE_UNMAPPING);
			thread.start();
			Log.i("Vtech-TPNS", "query dev list ---2");
			camera.stop(0);
			camera.disconnect();
			camera.unregisterIOTCListener(InitCamActivity.this);
			CameraList.remove(0);
			DeviceList.remove(0);

		}
		DeviceList.clear();
		CameraList.clear();

	}

	/**
	 * Maps an event code to a string resource. Code 0 depends on eventList: the list context shows
	 * the "all" text, otherwise the full-time recording text. Codes not listed, such as 7, return
	 * "". Example: (c, 17, false) gives the SD-fault text.
	 */
	public static final String getEventType(Context c, int eventType, boolean eventList)
	{
		String message = "";
		switch (eventType)
		{
		case 0:
			if (eventList)
			{
				message = c.getText(R.string.evttype_all).toString();
			}
			else
			{
				message = c.getText(R.string.evttype_fulltime_recording).toString();
			}
			break;
		case 1:
			message = c.getText(R.string.txtMonition).toString();
			break;
		case 2:
			message = c.getText(R.string.tips_play_record_failed).toString();
			break;
		case 3:
			message = c.getText(R.string.evttype_io_alarm).toString();
			break;
		case 4:
			message = c.getText(R.string.evttype_motion_pass).toString();
			break;
		case 5:
			message = c.getText(R.string.evttype_video_resume).toString();
			break;
		case 6:
			message = c.getText(R.string.evttype_io_alarm_pass).toString();
			break;
		case 16:
			message = c.getText(R.string.evttype_expt_reboot).toString();
			break;
		case 17:
			message = c.getText(R.string.evttype_sd_fault).toString();
			break;
		case 18:
			message = c.getText(R.string.evttype_fulltime_recording).toString();
			break;
		}
		return message;
	}

	/**
	 * Starts one mapping push thread per DeviceList entry, passing its UID and nickname; an empty
	 * list starts none.
	 */
	public static void check_mapping_list(Context context)
	{
		if (DeviceList.size() != 0)
		{
			for (int i = 0; i < DeviceList.size(); i++)
			{
				String camera_uid = DeviceList.get(i).UID;
				String camera_name = DeviceList.get(i).NickName;
				ThreadTPNS thread = new ThreadTPNS(context, camera_uid, camera_name, ThreadTPNS.MODE_MAPPING);
				thread.start();
			}
		}

	}

	/**
	 * Starts one unmapping push thread for each uid stored in the remove_list table. An empty
	 * table gives getCount 0, so nothing is read; the cursor and database are closed afterwards.
	 */
	public static void check_remove_list(Context context)
	{

		DatabaseManager mDatabaseManager = new DatabaseManager(context);
		SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
		String[] columns = { "uid" };
		Cursor cursor = db.query("remove_list", columns, null, null, null, null, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++)
			{
				String camera_uid = cursor.getString(0);
				Log.i("Vtech-TPNS", "query dev list ---3--------->uid=" + camera_uid);
				ThreadTPNS thread = new ThreadTPNS(context, camera_uid, ThreadTPNS.MODE_UNMAPPING);
				Log.i("Vtech-TPNS", "query dev list ---4");
				thread.start();
				cursor.moveToNext();
			}

			cursor.close();
		}
		db.close();
	}

	public void startFlushToken()
	{
		// Stopping first means repeated calls leave exactly one timer running.
		stopFlushToken();

		flushTimer = new Timer();
		flushTask = new TimerTask()
		{
			@Override
			public void run()
			{
			}
		};
		flushTimer.schedule(flushTask, timeout, timeout);
	}

	/**
	 * Reaches the process's Application through reflection on android.app.ActivityThread
	 * (currentActivityThread, then getApplication) and casts it to MyApplication. Each reflection
	 * failure is logged and gives null.
	 */
	private MyApplication getApplicationInstance()
	{
		try
		{
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			return (MyApplication) activityThreadClass.getMethod("getApplication").invoke(activityThread);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Cancels and clears the task and timer; does nothing when none is running.
	 */
	public void stopFlushToken()
	{

		if (flushTask != null)
		{
			flushTask.cancel();
			flushTask = null;
		}

		if (flushTimer != null)
		{
			flushTimer.cancel();
			flushTimer = null;
		}

	}

	/**
	 * Sends three server requests with the stored token. The password and playback replies are
	 * only logged and their failures ignored. Only the device list changes state, and only its
	 * failure reaches the ShowTipDialog hook.
	 */
	private void syncDevices()
	{
		startFlushToken();

		VS3Method.updateAccountPassword(MyApplication.getToken(), new AccountPassword.OnChangePasswordResp()
		{

			@Override
			public void OnSuccess(AccountPasswordInfo info, int statusCode)
			{
				if (info != null)
					Log.i("VS3Method", "updateAccountPassword OnSuccess == " + info.url);
			}

			@Override
			public void OnFail(String errDesc, int statusCode)
			{
			}

		});

		VS3Method.queryPlaybackDomain(MyApplication.getToken(), new Playback.OnPlaybackResp()
		{

			@Override
			public void OnSuccess(PlaybackInfo info, int statusCode)
			{
				if (info != null)
				{
					Log.i("VS3Method", "queryPlaybackDomain frontend_domain == " + info.frontend_domain);
					Log.i("VS3Method", "queryPlaybackDomain playback_domain == " + info.playback_domain);
				}
			}

			@Override
			public void OnFail(String errDesc, int statusCode)
			{
			}

		});

		VS3Method.listDevices(MyApplication.getToken(), new Device.OnDevicesResp()
		{

			// Replaces all local device state with the server list: wipes the database, lets each
			// current camera go and deletes up to 12 of its snapshot files, clears both lists, then
			// rebuilds them. The
			// reply comes on a worker thread and is handed to the UI thread, which alone reads and
			// changes the lists.
			@Override
			public void OnDevs(final Device.Dev[] devs, final int statusCode)
			{
				// Callbacks off the main thread post themselves again to the UI thread and return,
				// so everything below runs there.
				if (Looper.myLooper() != Looper.getMainLooper())
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							OnDevs(devs, statusCode);
						}
					});
					return;
				}
				Log.i("VS3Method", "listDevices OnDevs status_code == " + statusCode);
				DatabaseManager mDatabaseManager = new DatabaseManager(InitCamActivity.this);
				mDatabaseManager.delete_database();
				if (CameraList.size() > 0)
				{
					for (MyCamera camera : CameraList)
					{
						// The camera is let go before the list drops it.
						camera.unregisterIOTCListener(InitCamActivity.this);
						camera.stop(0);
						camera.disconnect();
						SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
						// The LIMIT is carried in the orderBy argument, so SQLite receives "ORDER
						// BY _id LIMIT 12" and returns at most the 12 lowest ids for this UID.
						Cursor cursor = db.query("snapshot", new String[]
						{ "_id", "dev_uid", "file_path", "time" }, "dev_uid = ?", new String[]
						{ camera.getUID() }, null, null, "_id LIMIT 12");

						while (cursor.moveToNext())
						{
							String filePath = cursor.getString(2);
							File file = new File(filePath);
							if (file.exists())
								file.delete();
						}

						cursor.close();
						db.close();

						mDatabaseManager.removeSnapshotByUID(camera.getUID());
						mDatabaseManager.removeDeviceByUID(camera.getUID());
					}
				}
				DeviceList.clear();
				CameraList.clear();

				if (devs != null && devs.length > 0)
				{
					for (int i = 0; i < devs.length && i < CAMERA_MAX_LIMITS; i++)
					{
						Device.Dev dev = devs[i];

						Log.i("VS3Method", "listDevices name = " + dev.Nickname + " uid == " + dev.UUID);
						MyCamera camera = new MyCamera(dev.Nickname, dev.UUID, dev.UserName, dev.Password);
						// The DeviceInfo takes camera.getUUID(), the key eventHandler uses to pair
						// it with this camera. Its status starts as "connecting".
						DeviceInfo deviceInfo = new DeviceInfo(camera.getUUID(), dev.Nickname, dev.UUID, dev.UserName, dev.Password,
								getText(R.string.connstus_connecting).toString(), 0, dev.Channel, null);
						// DeviceList gets its entry here and CameraList gets its own further down
						// in the same pass, so both lists grow by one per device and indexes stay
						// aligned.
						DeviceList.add(deviceInfo);
						// The listener is registered before connect and start, so this camera's
						// connection-state and IO-control callbacks reach eventHandler.
						camera.registerIOTCListener(InitCamActivity.this);
						camera.connect(dev.UUID);
						camera.start(0, dev.UserName, dev.Password);
						// These requests go out on channel 0; their replies return through
						// receiveIOCtrlData as messages whose what field is the reply type.
						camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
						camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
						camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
								AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(0));
						// time zone request
						camera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
						// push device name request
						camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_PUSH_DEVICENAME_REQ,
								VtechIoCtrl.SMsgAVIoctrlPushDeviceNameReq.parseContent(0, camera.getName()));

						camera.LastAudioMode = 1;

						// Routes this camera's events to onEventExecute.
						camera.setEventListener(InitCamActivity.this);

						CameraList.add(camera);
						// The database row mirrors the server entry, with the two unknown fields
						// left empty.
						mDatabaseManager.addDevice(dev.Nickname, dev.UUID, "", "", dev.UserName, dev.Password, 0, dev.Channel);
					}
				}

				// Runs after the lists are rebuilt, so push mapping started from here sees the new
				// devices.
				setupPushServices();

				// Already on the UI thread here, and runOnUiThread runs the action at once in that
				// case, so the hook fires before OnDevs returns.
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						INIT_CAMERA_LIST_OK();
					}
				});
			}

			@Override
			public void OnFail(String errDesc, int statusCode)
			{
				Log.i("VS3Method", "listDevices OnFail status_code == " + statusCode);
				// On failure the local lists and database are left as they were.
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						ShowTipDialog();
					}
				});

			}
		});
	}

	/**
	 * Two independent branches. If Play services are available, a worker thread fetches an
	 * instance-ID token; a non-null token is stored, a push registration thread starts, and then
	 * the mapping and remove-list threads run. Separately, the "settings" flag in "Push Setting"
	 * (default false) decides whether Baidu push starts, and ThreadTPNS.mSupportBaidu is set to
	 * match.
	 */
	protected void setupPushServices()
	{
		if (checkPlayServices())
		{
			new Thread()
			{
				public void run()
				{
					super.run();
					InstanceID instanceID = InstanceID.getInstance(InitCamActivity.this);
					try
					{
						String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM");
						if (token != null)
						{
							DatabaseManager.s_GCM_token = token;
							ThreadTPNS thread = new ThreadTPNS(InitCamActivity.this);
							thread.start();

							MultiViewActivity.check_mapping_list(InitCamActivity.this);
							check_remove_list(InitCamActivity.this);

						}
						Log.i("InitCamActivity", "token:" + token);
					}
					catch (IOException e)
					{
						Log.e("InitCamActivity", "Unable to register with GCM. " + e.getMessage());
					}
				}
			}.start();

		}

		SharedPreferences sharedPreferences = getSharedPreferences("Push Setting", MODE_PRIVATE);
		mSupportBaidu = sharedPreferences.getBoolean("settings", false);
		if (mSupportBaidu)
		{
			Utils.logStringCache = Utils.getLogText(getApplicationContext());
			Resources resource = this.getResources();
			String pkgName = this.getPackageName();
			// 0: log in with the API key
			PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));

			// Layout and view ids are looked up by name at run time; getIdentifier returns 0 for a
			// name it can't find.
			CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(getApplicationContext(), resource.getIdentifier(
					"notification_custom_builder", "layout", pkgName), resource.getIdentifier("notification_icon", "id", pkgName), resource.getIdentifier(
					"notification_title", "id", pkgName), resource.getIdentifier("notification_text", "id", pkgName));
			cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
			cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
			cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
			cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));

			PushManager.setNotificationBuilder(this, 1, cBuilder);
			ThreadTPNS.mSupportBaidu = true;
		}
		else
		{
			ThreadTPNS.mSupportBaidu = false;
		}
	}

	/**
	 * Filled in pairs by loadTimeZones in onCreate and null before that; each pair has equal
	 * length, with values in the first array and names in the second.
	 */
	public static String[] defTimeZoneList;
	public static String[] defTimeZoneIndexList;
	public static String[] enTimeZoneList;
	public static String[] enTimeZoneNameList;
	public static String[] frTimeZoneList;
	public static String[] frTimeZoneNameList;
	public static String[] esTimeZoneList;
	public static String[] esTimeZoneNameList;

	/**
	 * Set from preferences in setupPushServices; while true, eventHandler does not call the
	 * event-report hook.
	 */
	public static boolean mSupportBaidu = false;
	public static boolean mIsMutiViewRefresh = false;

	/**
	 * One-shot reconnect: waits until 30 s have passed since the static startTime, reconnects
	 * once, then exits. At most one per device at a time, held in reconnectThreads.
	 */
	class ReconnectThread extends Thread
	{
		/**
		 * Cleared in the constructor. It is set true after the single reconnect, or by
		 * eventHandler when the device reports connected.
		 */
		boolean stopped = true;
		Camera camera = null;
		DeviceInfo deviceInfo = null;

		public ReconnectThread(Camera camera, DeviceInfo deviceInfo)
		{
			stopped = false;
			this.camera = camera;
			this.deviceInfo = deviceInfo;
		}

		@Override
		public void run()
		{
			while (!stopped)
			{
				// Example: if startTime was set at t = 10 000 ms, the reconnect fires once the
				// clock passes 40 000 ms.
				if (System.currentTimeMillis() - startTime > 30 * 1000)
				{
					// Disconnecting first makes the retry start a fresh session. It then sends the
					// same start-up requests as OnDevs, except the push device name.
					camera.disconnect();
					camera.connect(deviceInfo.UID);
					camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(0));
					// time zone request
					camera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
					
					stopped = true;
				}
			}
		}
	}

	/**
	 * This and the following empty protected methods are the hooks eventHandler, OnDevs and the
	 * frame callback call; here they do nothing unless overridden.
	 */
	protected void ShowTipDialog()
	{
		
	}

	protected void showApiDialog()
	{
		
	}
	
	protected void INIT_CAMERA_LIST_OK()
	{
		
	}

	/**
	 * Gets the camera and DeviceInfo matched by UUID; either may be null if no entry has the
	 * reply's UUID.
	 */
	protected void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera camera, DeviceInfo deviceInfo, byte[] data)
	{
		
	}

	protected void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(final byte[] data)
	{
		
	}
	
	protected void IOTYPE_USER_IPCAM_EVENT_REPORT(DeviceInfo deviceInfo, final byte[] data)
	{
		
	}
	
	/**
	 * The state hooks always receive true. CONNECTING and WRONG_PASSWORD pass device.getUID(); the
	 * others pass deviceInfo.UID.
	 */
	protected void CONNECTION_STATE_CONNECTING(boolean state, String UUID)
	{
		
	}

	protected void CONNECTION_STATE_CONNECTED(boolean state, String UUID)
	{
		
	}

	protected void CONNECTION_STATE_UNKNOWN_DEVICE(boolean state, String UUID)
	{
		
	}

	protected void CONNECTION_STATE_DISCONNECTED(boolean state, String UUID)
	{
		
	}

	protected void CONNECTION_STATE_TIMEOUT(boolean state, String UUID)
	{
		
	}
	
	protected void CONNECTION_STATE_WRONG_PASSWORD(boolean state, String UUID)
	{
		
	}

	protected void CONNECTION_STATE_CONNECT_FAILED(boolean state, String UUID)
	{
		
	}

	protected void DEVICE_RECV_FRAME(String UUID)
	{
		
	}

	/**
	 * Runs on the camera's thread, so DEVICE_RECV_FRAME is called off the UI thread. The for-each
	 * walks a snapshot of CameraList.
	 */
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp)
	{
		for (MyCamera device : CameraList)
		{
			if (device.equals(camera))
			{
				DEVICE_RECV_FRAME(device.getUID());
				break;
			}
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf, int length, int size, byte[] infobuf, boolean iskey, int codecId)
	{
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount)
	{

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
		// The session result becomes msg.what, so connection states and IO-control types share one
		// switch in eventHandler and their values must not overlap.
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		Message msg = eventHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		eventHandler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode)
	{
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		Message msg = eventHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		eventHandler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data)
	{
		Bundle bundle = new Bundle();
		// The cast assumes every registered camera is a MyCamera; the UUID lets the handler find
		// the entries again after the lists may have changed.
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		Message msg = eventHandler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		eventHandler.sendMessage(msg);
	}

	/**
	 * Built during field initialisation, so it is bound to the looper of the thread that created
	 * the activity. Each message looks up its DeviceInfo and MyCamera by UUID, ignoring case;
	 * either can be null if the lists were rebuilt after the message was posted.
	 */
	private Handler eventHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String uuid = bundle.getString("requestDevice");
			byte[] data = bundle.getByteArray("data");
			
			DeviceInfo deviceInfo = null;
			for (int i = 0; i < DeviceList.size(); i++)
			{
				if (DeviceList.get(i).UUID.equalsIgnoreCase(uuid))
				{
					deviceInfo = DeviceList.get(i);
					break;
				}
			}
			MyCamera device = null;
			for (int i = 0; i < CameraList.size(); i++)
			{
				if (CameraList.get(i).getUUID().equalsIgnoreCase(uuid))
				{
					device = CameraList.get(i);
					break;
				}
			}
			
			switch (msg.what)
			{
			case Camera.CONNECTION_STATE_CONNECTING:// 连接中
			{
				Log.i("AAAA", "Camera.CONNECTION_STATE_CONNECTING");
				if (device != null)
				{
					// A late CONNECTING for a camera whose session and channel 0 are both up
					// leaves its status alone; the hook still runs.
					if ((device.isSessionConnected() && device.isChannelConnected(0)) == false)
					{
						if (deviceInfo != null)
						{
							deviceInfo.Status = getText(R.string.connstus_connecting).toString();
							deviceInfo.Online = false;
						}
					}
					CONNECTION_STATE_CONNECTING(true, device.getUID());
				}
			}
				break;
			case Camera.CONNECTION_STATE_CONNECTED:// 已连接
			{
				Log.i("AAAA", "Camera.CONNECTION_STATE_CONNECTED");
				if (device != null)
				{
					if (device.isSessionConnected() && device.isChannelConnected(0))
					{
						if (deviceInfo != null)
						{
							deviceInfo.Status = getText(R.string.connstus_connected).toString();
							deviceInfo.Online = true;
							deviceInfo.connect_count = 0;
							
							// connect_count was just reset, so it becomes 1 if a reconnect thread
							// was pending and 0 otherwise. Example: after an automatic reconnect
							// succeeds, two more automatic retries remain.
							ReconnectThread reconnectThread = reconnectThreads.remove(deviceInfo);
							if( reconnectThread != null ){
								reconnectThread.stopped = true;
								reconnectThread.interrupt();
								deviceInfo.connect_count += 1;
							}
							
							
					        // After a password change the device is mapped for push again and
					        // taken off the remove list.
					        if (deviceInfo.ChangePassword) {        
					            deviceInfo.ChangePassword = false;
					            ThreadTPNS mThreadTPNS = new ThreadTPNS(InitCamActivity.this, deviceInfo.UID, ThreadTPNS.MODE_MAPPING);
					            mThreadTPNS.start();
					            DatabaseManager mDatabaseManager = new DatabaseManager(InitCamActivity.this);
					            mDatabaseManager.delete_remove_list(deviceInfo.UID);
					        }
						}
					}
				}
				// Called whenever a DeviceInfo matches, even if the session or channel check above
				// failed.
				if (deviceInfo != null)
					CONNECTION_STATE_CONNECTED(true, deviceInfo.UID);
			}
				break;
			case Camera.CONNECTION_STATE_DISCONNECTED:// 断开连接
			{
				Log.i("AAAA", "Camera.CONNECTION_STATE_DISCONNECTED");
				if (deviceInfo != null)
				{
					deviceInfo.Status = getText(R.string.connstus_disconnect).toString();
					deviceInfo.Online = false;
					
					// At most 3 automatic retries per device, and only while noResetWiFi is true;
					// each device retries on a thread of its own.
					if( deviceInfo.connect_count < 3 && noResetWiFi == true){
						// A new thread starts only if none is stored or the stored one has
						// finished. Example: connect_count 0 gives a thread and count 1; the third
						// start brings it to 3, and no more start until a CONNECTED resets it.
						if( !reconnectThreads.containsKey(deviceInfo) || !reconnectThreads.get(deviceInfo).isAlive() ){
							startTime = System.currentTimeMillis();
							reconnectThreads.put(deviceInfo, new ReconnectThread( device, deviceInfo ));
							reconnectThreads.get(deviceInfo).start();
							deviceInfo.connect_count += 1;
						}
					}
					
					CONNECTION_STATE_DISCONNECTED(true, deviceInfo.UID);
				}
				// Runs whether or not a retry was scheduled; the ReconnectThread calls connect
				// later itself.
				if (device != null)
					device.disconnect();
			}
				break;
			case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:// 无效设备
			{
				Log.i("AAAA", "Camera.CONNECTION_STATE_UNKNOWN_DEVICE");
				if (deviceInfo != null)
				{
					deviceInfo.Status = getText(R.string.connstus_unknown_device).toString();
					deviceInfo.Online = false;

					CONNECTION_STATE_UNKNOWN_DEVICE(true, deviceInfo.UID);
				}
			}
				break;
			case Camera.CONNECTION_STATE_TIMEOUT: // 已连接超时
			{
				Log.i("AAAA", "Camera.CONNECTION_STATE_TIMEOUT");
				if (deviceInfo != null)
				{
					deviceInfo.Status = getText(R.string.connstus_disconnect).toString();
					deviceInfo.Online = false;

					if( deviceInfo.connect_count < 3 && noResetWiFi == true){
						if( !reconnectThreads.containsKey(deviceInfo) || !reconnectThreads.get(deviceInfo).isAlive() ){
							startTime = System.currentTimeMillis();
							reconnectThreads.put(deviceInfo, new ReconnectThread( device, deviceInfo ));
							reconnectThreads.get(deviceInfo).start();
							deviceInfo.connect_count += 1;
						}
					}else if( deviceInfo.connect_count >= 3 ){
						device.disconnect();
					}
					
					CONNECTION_STATE_TIMEOUT(true, deviceInfo.UID);
				}
			}
				break;
			case Camera.CONNECTION_STATE_WRONG_PASSWORD:// 密码错误
			{
				Log.i("AAAA", "Camera.CONNECTION_STATE_WRONG_PASSWORD");
				if (device != null)
				{
					// The disconnect runs 1 s later on the main looper; the status text is not
					// changed for this state.
					final MyCamera temp = device;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							temp.disconnect();
						}
					}, 1000);
					CONNECTION_STATE_WRONG_PASSWORD(true, device.getUID());
				}
			}
				break;
			case Camera.CONNECTION_STATE_CONNECT_FAILED: // 无法连接 Camera.
			{
				Log.i("AAAA", "Camera.CONNECTION_STATE_CONNECT_FAILED");
				// Only marks the device offline; this state never schedules a retry.
				if (deviceInfo != null)
				{
					deviceInfo.Status = getText(R.string.connstus_connection_failed).toString();
					deviceInfo.Online = false;
					CONNECTION_STATE_CONNECT_FAILED(true, deviceInfo.UID);
				}
			}
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:// 设备信息
			{
				IOTYPE_USER_IPCAM_DEVINFO_RESP(device, deviceInfo,data);
				
			}
				break;
			// With Baidu push on, event reports are left to that service and this hook is skipped.
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT:
			{
				if (!mSupportBaidu)
				{
					IOTYPE_USER_IPCAM_EVENT_REPORT(deviceInfo,data);
				}
			}
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP:// 格式化SD卡响应
			{
				IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(data);
				
			}
				break;
			}
		}
	};

	/**
	 * Ignores events while the app is not in the foreground. The first 8 bytes of data are read as
	 * an STimeDay. The default text is "MM/DD/YYYY hh:mm AM/PM" in 12-hour form: hour 15, minute 5
	 * gives "03:05 PM"; hour 12 stays "12" with PM; hour 0 gives "00" with AM.
	 */
	@Override
	public void onEventExecute(Camera camera, final byte[] data)
	{
		Log.i("InitCamActivity", "onEventExecute");
		if( !isAppOnForeGround() ){
			Log.i("InitCamActivity", "!isAppOnForeGround");
			return;
		}
		MyCamera device = (MyCamera) camera;
		
		byte[] timeBytes = new byte[8];
		System.arraycopy(data, 0, timeBytes, 0, 8);
		AVIOCTRLDEFs.STimeDay mStimeDay = new AVIOCTRLDEFs.STimeDay(timeBytes);
		
		String message = null;
		if( mStimeDay.month < 10){
			message = "0" + mStimeDay.month;
		}else{
			message = "" + mStimeDay.month;
		}
		
		if( mStimeDay.day < 10 ){
			message = message + "/" +"0" + mStimeDay.day;
		}else{
			message = message + "/" +"" + mStimeDay.day;
		}
		
		message = message  + "/" + mStimeDay.year;
		
		if(mStimeDay.hour < 10){
			message = message  + " " +"0" + mStimeDay.hour;
		}else if( mStimeDay.hour < 13){
			message = message  + " " +"" + mStimeDay.hour;
		}else if( mStimeDay.hour >= 13){
			if (mStimeDay.hour-12 < 10){
				message = message  + " " +"0" + (mStimeDay.hour-12);
			}else{
				message = message  + " " +"" + (mStimeDay.hour-12);
			}
		}
		
		if( mStimeDay.minute < 10 ){
			message = message  + ":" + "0" + mStimeDay.minute;
		}else{
			message = message  + ":" + "" + mStimeDay.minute;
		}
		
		if (mStimeDay.hour >= 12)
		{
			message += " PM";
		}
		else
		{
			message += " AM";
		}
		String pName = getPackageName();
		Log.i("InitCam", "PackageName:" + pName);
		// For this package the layout depends on the locale. fr-FR gives "DD/MM/YYYY HHhMM" in
		// 24-hour form (hour 9, minute 5 gives "09h05"). en-GB gives DD/MM/YYYY in 12-hour form
		// without AM/PM, and en-AU the same with AM/PM. Other locales keep the default.
		if( getPackageName().contains("com.Vtech.Europe.SafeSound")){
			
			Locale l = getResources().getConfiguration().locale;  
			String language = l.getLanguage();
			String country = l.getCountry();
			Log.i("InitCam", getPackageName() + "欧洲版 时间格式调整  " + language+"  "+country);
			if( language.equals("fr") && country.equals("FR"))
			{
				if (mStimeDay.hour < 10)
				{
					if (mStimeDay.day < 10) message = "0" + mStimeDay.day;
					else message = "" + mStimeDay.day;
					if (mStimeDay.month < 10) message += ("/0" + mStimeDay.month);
					else message += ("/" + mStimeDay.month);
					message += ("/" + mStimeDay.year);
					message += (" 0" + mStimeDay.hour);
					message += ("h");
					if (mStimeDay.minute < 10) message += ("0" + mStimeDay.minute);
					else message += ("" + mStimeDay.minute);
				}
				else
				{
					if (mStimeDay.day < 10) message = "0" + mStimeDay.day;
					else message = "" + mStimeDay.day;
					if (mStimeDay.month < 10) message += ("/0" + mStimeDay.month);
					else message += ("/" + mStimeDay.month);
					message += ("/" + mStimeDay.year);
					message += (" " + mStimeDay.hour);
					message += ("h");
					if (mStimeDay.minute < 10) message += ("0" + mStimeDay.minute);
					else message += ("" + mStimeDay.minute);
				}
			}
			else if( language.equals("en") && country.equals("GB"))
			{
				String message1 = null;
				if( mStimeDay.day < 10){
					message1 = "0" + mStimeDay.day;
				}else{
					message1 = "" + mStimeDay.day;
				}
				
				if( mStimeDay.month < 10 ){
					message1 = message1 + "/" +"0" + mStimeDay.month;
				}else{
					message1 = message1 + "/" +"" + mStimeDay.month;
				}
				
				message1 = message1  + "/" + mStimeDay.year;
				
				if(mStimeDay.hour < 10){
					message1 = message1  + " " +"0" + mStimeDay.hour;
				}else if( mStimeDay.hour < 13){
					message1 = message1  + " " +"" + mStimeDay.hour;
				}else if( mStimeDay.hour >= 13){
					if (mStimeDay.hour-12 < 10){
						message1 = message1  + " " +"0" + (mStimeDay.hour-12);
					}else{
						message1 = message1  + " " +"" + (mStimeDay.hour-12);
					}
				}
				
				if( mStimeDay.minute < 10 ){
					message1 = message1  + ":" + "0" + mStimeDay.minute;
				}else{
					message1 = message1  + ":" + "" + mStimeDay.minute;
				}
				
				message = message1;
			}else if( language.equals("en") && country.equals("AU"))
			{
				String message1 = null;
				if( mStimeDay.day < 10){
					message1 = "0" + mStimeDay.day;
				}else{
					message1 = "" + mStimeDay.day;
				}
				
				if( mStimeDay.month < 10 ){
					message1 = message1 + "/" +"0" + mStimeDay.month;
				}else{
					message1 = message1 + "/" +"" + mStimeDay.month;
				}
				
				message1 = message1  + "/" + mStimeDay.year;
				
				if(mStimeDay.hour < 10){
					message1 = message1  + " " +"0" + mStimeDay.hour;
				}else if( mStimeDay.hour < 13){
					message1 = message1  + " " +"" + mStimeDay.hour;
				}else if( mStimeDay.hour >= 13){
					if (mStimeDay.hour-12 < 10){
						message1 = message1  + " " +"0" + (mStimeDay.hour-12);
					}else{
						message1 = message1  + " " +"" + (mStimeDay.hour-12);
					}
				}
				
				if( mStimeDay.minute < 10 ){
					message1 = message1  + ":" + "0" + mStimeDay.minute;
				}else{
					message1 = message1  + ":" + "" + mStimeDay.minute;
				}
				
				if (mStimeDay.hour >= 12)
				{
					message1 += " PM";
				}
				else
				{
					message1 += " AM";
				}
				
				message = message1;
			}
		}
		
		// The interval is stored per device UID, with -1 when unset. Any value other than
		// INTERVAL_OFF allows the notification.
		SharedPreferences mySharedPreferences = getSharedPreferences("Interval", Activity.MODE_PRIVATE);
		int faultInterval = -1;
		if( device != null ){
			faultInterval = mySharedPreferences.getInt(device.getUID(),  -1);
		}
		
		if( faultInterval != EditDeviceActivity.INTERVAL_OFF ){
			// Only events whose little-endian int at byte offset 16 equals 1 produce a dialog.
			if( Packet.byteArrayToInt_Little(data,16) == 1){
				String name = "";
				if( device != null ){
					name = device.getName();
				}
				// The name is empty when the event's camera isn't a known device.
				lastEventMessage = String.format(getText(R.string.ntfLastEventIs).toString(), name,message);
				runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						getApplicationInstance().showNotificationDialog(lastEventMessage);
					}
				});
			}
		}
	}

	/**
	 * True only for ConnectionResult.SUCCESS; any other code, including one the user could
	 * resolve, gives false.
	 */
	private boolean checkPlayServices()
	{
		GoogleApiAvailability avail = GoogleApiAvailability.getInstance();
		int resultCode = avail.isGooglePlayServicesAvailable(this);
		Log.i("InitCamActivity", "checkPlayServices resultCode:" + resultCode);
		if (resultCode == ConnectionResult.SUCCESS)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Samples once a minute whether this app's task is on top, keeping the last two readings.
	 * backgroundCount grows only when both readings are background and resets otherwise. finish is
	 * called when it reaches exactly 10. Both samples start false, so a background first reading
	 * already counts as 1.
	 */
	class ForegroundMonitor extends Thread
	{
		private boolean samples[] = new boolean[2];
		private boolean running=true;
		private int execCount=1;
		private int backgroundCount=0;
		public void run()
		{
            while (running)
            {
                boolean topStatus = isTopTaskOfApp(InitCamActivity.this);
                samples[0] = samples[1];
                samples[1] = topStatus;
                Log.i("ThreadForeground", "第" + (execCount++) + "次运行");
                Log.i("ThreadForeground", "samples[0]===" + samples[0] + "     samples[1]===" + samples[1]);

                Log.i("ThreadForeground", "backgroundCount===" + (backgroundCount));
                if (!samples[0] && !samples[1])
                { //后台
                    backgroundCount++;
                }
                else
                { //前台
                    backgroundCount = 0;
                }
                if (backgroundCount == 10)
                {
                    DatabaseManager.n_mainActivity_Status = 0;
                    InitCamActivity.this.finish();
                }
                try
                {
                    // An interrupted sleep is only logged and the loop goes on.
                    Thread.sleep(1 * 60 * 1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
		}
		
		/**
		 * Compares the package of the top activity in the first running task with this app's
		 * package; an empty package name counts as not on top.
		 */
		private boolean isTopTaskOfApp(Context context)
        {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            String pkgName = topActivity.getPackageName();
            if (TextUtils.isEmpty(pkgName))
            {
                return false;
            }
            return pkgName.equals(InitCamActivity.this.getPackageName());
        }
	}
	
	/**
	 * True only if a running process named after the package has IMPORTANCE_FOREGROUND. A null
	 * process list or no match gives false.
	 */
	public boolean isAppOnForeGround()
	{
		// Returns a list of application processes that are running on the device
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if( processes != null ){
			for ( ActivityManager.RunningAppProcessInfo ai : processes ){
				if( ai.processName.equals(packageName) &&
					ai.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ){
					Log.i("InitCamActivity", "Application is foreground" );
					return true;
				}
			}
			
			Log.i("InitCamActivity", "Application is background" );
			return false;
		}
		
		return false;
	}
}
