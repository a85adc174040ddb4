/*
 * refreshList copies DeviceList into the adapter. It runs after every change this screen makes and
 * from each callback overridden from InitCamActivity: list loaded, device info, event report and
 * connection state. removeCamera relies on CameraList and DeviceList sharing indexes, which
 * addCamera keeps by appending to both. Menu items and row taps open other screens for result, and
 * onActivityResult applies what comes back by request code. Device-info replies start a firmware
 * check, whose observer callback opens the upgrade page once until it returns; a camera named by a
 * launching or new intent is scrolled to once it is in the list.
 */
package com.tutk.P2PCam264.vtech;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SelvoVo.VS3Method;
import com.SelvoVo.contract.Contract;
import com.SelvoVo.contract.ContractInfo;
import com.SelvoVo.device.Device;
import com.SelvoVo.devicebinding.BindingInfo;
import com.SelvoVo.devicebinding.DeviceBinding;
import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.object.CloudInfo;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.utils.FWUpgradeUtils;
import com.tutk.P2PCam264.vtech.account.AccountInfoSettingActivity;
import com.tutk.P2PCam264.vtech.account.WebLoginActivity;
import com.tutk.P2PCam264.vtech.adddevice.AddDeviceOneActivity;
import com.tutk.P2PCam264.vtech.event.NewEventListActivity;
import com.tutk.P2PCam264.vtech.help.HelpActivity;
import com.tutk.P2PCam264.vtech.help.HelpWebViewActivity;
import com.tutk.P2PCam264.vtech.liveView.LiveViewActivity;
import com.tutk.P2PCam264.vtech.liveView.LiveViewPlaybackActivity;
import com.tutk.customized.command.CustomCommand;
import com.tutk.general.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import general.DatabaseManager;
import general.ThreadTPNS;

/**
 * The device list: the cameras of the signed-in account, each with its name, connection status and
 * last picture. Without a token it opens the sign-in page first.
 */
public class MultiViewActivity extends InitCamActivity implements FWUpgradeUtils.FWUpgradeInfoObserver
{
	/** InitCamActivity closes the list when this request comes back cancelled. */
	public static final int REQUEST_CODE_LOGIN = 7;
	/** The firmware upgrade page, opened once a camera needs an upgrade. */
	public static final int REQUEST_CODE_FW_UPGRADE = 8;
	/** The account page answers 8 when the user logged out there. */
	public static final int REQUEST_CODE_ACCOUNT = 9;
	/** The add-camera flows: the new camera comes back, or 79 once the cloud holds it. */
	public static final int REQUEST_CODE_ADD_DEVICE = 10;
	/** PushSettingActivity; a changed choice is applied as at the start. */
	public static final int REQUEST_CODE_PUSH_SETTING = 11;
	/** Live view of a tapped camera; it answers 1 when the camera was removed. */
	public static final int REQUEST_CODE_LIVE_VIEW = 12;
	/** A camera's settings, opened by a long press on its row: 1 comes back when it was removed, 5 when left. */
	public static final int REQUEST_CODE_EDIT_DEVICE = 13;

	/** Taps on live view's connection info; the details show from the tenth on. */
	public static int nShowMessageCount = 0;

	private ListView deviceListView;
	private TextView noDeviceText;
	private DeviceListAdapter adapter;
	/**
	 * UID named by the launching or newest intent; it is cleared only once its row is found, so a
	 * later list load tries again.
	 */
	private String showDeviceUid = null;
	/**
	 * Set while the upgrade page is open, so repeated firmware notices open it once.
	 */
	private boolean upgradeShown = false;
	/**
	 * Marks the sign-in page as opened for logging out, so leaving that page forgets the token;
	 * reset on every return.
	 */
	private boolean loggingOut = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_view);
		deviceListView = (ListView) findViewById(R.id.lvDevice);
		noDeviceText = (TextView) findViewById(R.id.txtNoDevice);
		adapter = new DeviceListAdapter(this);
		deviceListView.setAdapter(adapter);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows come from the adapter's copy, so the position matches what was drawn even
				// if DeviceList has changed since.
				DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(position);
				Intent intent = new Intent(MultiViewActivity.this, LiveViewActivity.class);
				intent.putExtra("dev_uid", deviceInfo.UID);
				intent.putExtra("dev_uuid", deviceInfo.UUID);
				intent.putExtra("conn_status", deviceInfo.Status);
				intent.putExtra("camera_channel", deviceInfo.ChannelIndex);
				startActivityForResult(intent, REQUEST_CODE_LIVE_VIEW);
			}
		});
		deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(position);
				Intent intent = new Intent(MultiViewActivity.this, EditDeviceActivity.class);
				intent.putExtra("dev_uuid", deviceInfo.UUID);
				intent.putExtra("dev_uid", deviceInfo.UID);
				startActivityForResult(intent, REQUEST_CODE_EDIT_DEVICE);
				// True consumes the press, so no tap follows.
				return true;
			}
		});
		// Paired with removeObserver in onDestroy; the observer list is static and would otherwise
		// keep this screen.
		FWUpgradeUtils.addObserver(this);
		showDeviceUid = getIntent().getStringExtra("dev_uid");

		// Without a token, the list is set up only after the sign-in page returns OK.
		if (TextUtils.isEmpty(MyApplication.getToken()))
		{
			login(WebLoginActivity.WEB_TYPE_LOGIN);
		}
		else
		{
			setupView();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest launch.
		setIntent(intent);
		String uid = intent.getStringExtra("dev_uid");
		if (uid != null)
		{
			showDeviceUid = uid;
			// If the row is not there yet, the UID stays and INIT_CAMERA_LIST_OK scrolls later.
			showDevice();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.multi_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_log_out)
		{
			logout();
			return true;
		}
		// The three add entries share one request code, so one branch handles what each of them
		// returns.
		Class<?> add = item.getItemId() == R.id.menu_add_device ? AddDeviceOneActivity.class
				: item.getItemId() == R.id.menu_lan_search ? LanSearchActivity.class
				: item.getItemId() == R.id.menu_add_by_uid ? AddDeviceActivity.class : null;
		if (add != null)
		{
			startActivityForResult(new Intent(this, add), REQUEST_CODE_ADD_DEVICE);
			return true;
		}
		if (item.getItemId() == R.id.menu_account)
		{
			startActivityForResult(new Intent(this, AccountInfoSettingActivity.class), REQUEST_CODE_ACCOUNT);
			return true;
		}
		if (item.getItemId() == R.id.menu_help)
		{
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.menu_push_setting)
		{
			startActivityForResult(new Intent(this, PushSettingActivity.class), REQUEST_CODE_PUSH_SETTING);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FW_UPGRADE)
		{
			// The upgrade requests went out while the page showed; the cameras restart with it.
			for (MyCamera camera : CameraList)
				camera.isNeedUpGrade = false;
			// The flags are cleared whatever the page answered, and the guard is reset, so a later
			// check can open the page again.
			upgradeShown = false;
			refreshList();
		}
		if (requestCode == REQUEST_CODE_LOGIN)
		{
			if (resultCode == RESULT_OK)
				setupView();
			else if (loggingOut)
				MyApplication.logout();
			// Reset on every return, so cancelling a later first sign-in does not forget the
			// token.
			loggingOut = false;
		}
		else if (requestCode == REQUEST_CODE_ACCOUNT && resultCode == 8)
			logout();
		else if (requestCode == REQUEST_CODE_ADD_DEVICE)
		{
			// Example: AddDeviceActivity answers RESULT_OK with dev_uid, so addCamera adds the
			// camera here; a flow answering 79 without a camera has the list reloaded by setupView
			// instead.
			Bundle added = data == null ? null : data.getExtras();
			if ((resultCode == RESULT_OK || resultCode == 2) && added != null && added.getString("dev_uid") != null)
				addCamera(added.getString("dev_uid"), added.getString("dev_nickname"), added.getString("view_acc"), added.getString("view_pwd"));
			else if (resultCode == RESULT_OK || resultCode == 79)
				setupView();
		}
		else if (requestCode == REQUEST_CODE_PUSH_SETTING && resultCode == RESULT_OK)
			setupPushServices();
		else if ((requestCode == REQUEST_CODE_LIVE_VIEW || requestCode == REQUEST_CODE_EDIT_DEVICE) && resultCode == 1 && data != null)
			removeCamera(data.getStringExtra("dev_uid"));
		else if (requestCode == REQUEST_CODE_EDIT_DEVICE && resultCode == 5)
			refreshList();
	}

	/** A camera that an add flow registered: into both lists and the database, connected, and mapped for push. */
	private void addCamera(String uid, String name, String account, String password)
	{
		// Starts with the connecting text, which the row shows with the unknown-status icon until
		// its status changes.
		MyCamera camera = new MyCamera(name, uid, account, password);
		DeviceList.add(new DeviceInfo(camera.getUUID(), name, uid, account, password, getText(R.string.connstus_connecting).toString(), 0, 0, null));
		// Listeners go on before connecting, so no early callback is lost.
		camera.registerIOTCListener(this);
		camera.setEventListener(this);
		camera.connect(uid);
		camera.start(0, account, password);
		// The reply is handled by IOTYPE_USER_IPCAM_DEVINFO_RESP, which starts the firmware check.
		camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		// Appended after its DeviceList row, so both lists keep the same index.
		CameraList.add(camera);
		new DatabaseManager(this).addDevice(name, uid, "", "", account, password, 0, 0);
		// Push mapping runs on its own thread.
		new ThreadTPNS(this, uid, name, ThreadTPNS.MODE_MAPPING).start();
		refreshList();
	}

	/**
	 * A camera removed from the account: off the gateway, the phone's database and the push
	 * server, and out of both lists at its index.
	 */
	private void removeCamera(final String uid)
	{
		// Only the first matching row is removed, together with the camera at the same index in
		// CameraList.
		for (int i = 0; i < DeviceList.size(); i++)
		{
			if (DeviceList.get(i).UID.equalsIgnoreCase(uid))
			{
				MyCamera camera = CameraList.remove(i);
				DeviceList.remove(i);
				// Unregistered before disconnecting, so the disconnect's state callbacks no longer
				// reach this screen.
				camera.unregisterIOTCListener(this);
				camera.disconnect();
				// The cloud's answer is only logged; local removal goes ahead either way.
				VS3Method.deleteDevice(MyApplication.getToken(), uid, new Device.OnDeviceResp()
				{
					@Override
					public void OnDev(Device.Dev dev, int code)
					{
						Log.i("MultiViewActivity", "deleteDevice " + uid + ": " + code);
					}

					@Override
					public void OnFail(String reason, int code)
					{
						Log.i("MultiViewActivity", "deleteDevice " + uid + " failed: " + code + " " + reason);
					}
				});
				DatabaseManager db = new DatabaseManager(this);
				db.removeSnapshotByUID(uid);
				db.removeDeviceByUID(uid);
				new ThreadTPNS(this, uid, ThreadTPNS.MODE_UNMAPPING).start();
				break;
			}
		}
		// Runs even when no row matched.
		refreshList();
	}

	/**
	 * Drops the account's cameras and opens the log-out page, which ends the session of the token
	 * and leads to signing in again; the token is forgotten if that page is left instead.
	 */
	protected void logout()
	{
		queryDevLst();
		refreshList();
		// Set before opening the page, for onActivityResult to read.
		loggingOut = true;
		login(WebLoginActivity.WEB_TYPE_LOGOUT);
	}

	/**
	 * Every sign-in and log-out page returns under REQUEST_CODE_LOGIN.
	 */
	private void login(int webKey)
	{
		Intent intent = new Intent(this, WebLoginActivity.class);
		intent.putExtra(WebLoginActivity.WEB_KEY, webKey);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/** The device's archived cloud events: the event list in archive mode. */
	private void openArchive(DeviceInfo deviceInfo)
	{
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", deviceInfo.UID);
		bundle.putString("dev_nickname", deviceInfo.NickName);
		bundle.putString("view_acc", deviceInfo.View_Account);
		bundle.putString("view_pwd", deviceInfo.View_Password);
		bundle.putInt("camera_channel", deviceInfo.ChannelIndex);
		// Archive mode of the event list; the camera's login and channel go along.
		bundle.putInt("mode", NewEventListActivity.Mode_Archive);
		startActivity(new Intent(this, NewEventListActivity.class).putExtras(bundle));
	}

	/** The camera's snapshots and recordings on the phone: the folders that live view writes them to. */
	private void openGallery(DeviceInfo deviceInfo)
	{
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		Intent intent = new Intent(this, GridViewGalleryActivity.class);
		// Both folders are named by the camera's UID under the external storage root.
		intent.putExtra("images_path", root + "/Snapshot/" + deviceInfo.UID);
		intent.putExtra("videos_path", root + "/Record/" + deviceInfo.UID);
		intent.putExtra("mode", 0);
		startActivity(intent);
	}

	/**
	 * Opens the timeline of the device's paid cloud plan, from the start of its binding; without one
	 * the plans page opens, as live view's cloud entry does.
	 */
	private void openCloudTimeline(final DeviceInfo deviceInfo)
	{
		VS3Method.listDeviceBindings(MyApplication.getToken(), new DeviceBinding.OnBindingInfosResp()
		{
			@Override
			public void OnBindingInfos(BindingInfo[] bindings, int statusCode)
			{
				// A null array counts as no binding, which opens the plans page.
				for (final BindingInfo binding : bindings == null ? new BindingInfo[0] : bindings)
				{
					// Exact UID match; the first binding of the device decides and later ones are
					// ignored.
					if (binding != null && binding.Device.equals(deviceInfo.UID))
					{
						// The contract id is sent as text.
						VS3Method.queryOrder(MyApplication.getToken(), Integer.toString(binding.Contract), new Contract.OnContractResp()
						{
							@Override
							public void OnContract(ContractInfo contractInfo, int statusCode)
							{
								// A null contract or a negative State counts as no plan.
								if (contractInfo != null && contractInfo.State >= 0)
								{
									final Intent intent = new Intent(MultiViewActivity.this, LiveViewPlaybackActivity.class);
									// The timeline starts from the binding's start; the cloud type
									// comes from the contract's record type.
									intent.putExtra("cloudInfo", new CloudInfo(NewEventListActivity.parseCloudType(contractInfo.RecordType), binding.StartTime));
									intent.putExtra("UID", deviceInfo.UID);
									intent.putExtra("name", deviceInfo.NickName);
									// These callbacks run on the cloud client's thread, so
									// starting the screen is posted to the UI thread.
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											startActivity(intent);
										}
									});
								}
								else
									openPlans();
							}

							@Override
							public void OnFail(String msg, int statusCode)
							{
								openPlans();
							}
						});
						return;
					}
				}
				// No binding names this device.
				openPlans();
			}

			@Override
			public void OnFail(String statusMsg, int statusCode)
			{
				openPlans();
			}
		});
	}

	/** Called from the cloud client's threads. */
	private void openPlans()
	{
		final Intent intent = new Intent(this, HelpWebViewActivity.class);
		intent.putExtra("url", "https://camera-portal.example/");
		intent.putExtra("title", getString(R.string.ctxViewPlan));
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				startActivity(intent);
			}
		});
	}

	/** The time zone of this phone as the default time-zone list names it. */
	public static String getCurrentTimeZone()
	{
		// An ID such as America/New_York.
		return TimeZone.getDefault().getID();
	}

	public static boolean isDevice_921(String model)
	{
		return CustomCommand.isDevice_921(model);
	}

	private void refreshList()
	{
		// The rows are replaced with a fresh copy of DeviceList and the ListView is told at once.
		adapter.setRows();
		boolean empty = adapter.getCount() == 0;
		// An empty list hides the ListView and shows the no-device text.
		deviceListView.setVisibility(empty ? View.GONE : View.VISIBLE);
		noDeviceText.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/** Scrolls to the camera that a push notification named. */
	private void showDevice()
	{
		for (int i = 0; i < adapter.getCount(); i++)
		{
			DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(i);
			if (deviceInfo.UID.equalsIgnoreCase(showDeviceUid))
			{
				// Opening from a notification clears the row's event count.
				deviceInfo.EventNotification = 0;
				// An index into the adapter's rows, in the same order the loop searched.
				deviceListView.setSelection(i);
				showDeviceUid = null;
				refreshList();
				break;
			}
		}
	}

	/** The newest snapshot the phone holds of the camera, or null. */
	private Bitmap loadSnapshot(String uid)
	{
		String path = new DatabaseManager(this).getLatestSnapshot(uid);
		// Decoded at full size on the calling thread; getView keeps the result on the DeviceInfo.
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	private DeviceInfo findDevice(String uid)
	{
		for (DeviceInfo deviceInfo : DeviceList)
		{
			// Case-insensitive; the first row wins; null when none matches.
			if (deviceInfo.UID.equalsIgnoreCase(uid))
				return deviceInfo;
		}
		return null;
	}

	@Override
	protected void INIT_CAMERA_LIST_OK()
	{
		refreshList();
		// Retries a scroll that was asked for before the list loaded.
		if (showDeviceUid != null)
			showDevice();
	}

	@Override
	protected void ShowTipDialog()
	{
		refreshList();
		// Refreshes anyway, so any loaded rows show.
		Toast.makeText(this, R.string.start_list_failed, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera camera, DeviceInfo deviceInfo, byte[] data)
	{
		refreshList();
		// The reply goes on unchanged; checkUpgrade ignores one shorter than 36 bytes.
		FWUpgradeUtils.checkUpgrade(camera, data);
	}

	@Override
	protected void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(byte[] data)
	{
		// storage index @0, result @4: 0 is done
		boolean ok = data != null && data.length >= 8 && Packet.byteArrayToInt_Little(data, 4) == 0;
		// Short or missing data counts as a failure.
		Toast.makeText(this, ok ? R.string.start_format_ok : R.string.start_format_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void IOTYPE_USER_IPCAM_EVENT_REPORT(DeviceInfo deviceInfo, byte[] data)
	{
		if (deviceInfo != null)
		{
			// Counts up with each report until showDevice clears it.
			deviceInfo.EventNotification++;
			refreshList();
		}
	}

	@Override
	protected void CONNECTION_STATE_CONNECTING(boolean state, String UUID)
	{
		// Connection callbacks only redraw; each row shows the status its DeviceInfo holds.
		refreshList();
	}

	@Override
	protected void CONNECTION_STATE_CONNECTED(boolean state, String UUID)
	{
		refreshList();
	}

	@Override
	protected void CONNECTION_STATE_UNKNOWN_DEVICE(boolean state, String UUID)
	{
		refreshList();
	}

	@Override
	protected void CONNECTION_STATE_DISCONNECTED(boolean state, String UUID)
	{
		refreshList();
	}

	@Override
	protected void CONNECTION_STATE_TIMEOUT(boolean state, String UUID)
	{
		refreshList();
	}

	@Override
	protected void CONNECTION_STATE_WRONG_PASSWORD(boolean state, String UUID)
	{
		DeviceInfo deviceInfo = findDevice(UUID);
		if (deviceInfo != null)
		{
			// Neither online nor connecting, so the row shows the offline icon.
			deviceInfo.Status = getText(R.string.connstus_wrong_password).toString();
			deviceInfo.Online = false;
		}
		refreshList();
	}

	@Override
	protected void CONNECTION_STATE_CONNECT_FAILED(boolean state, String UUID)
	{
		refreshList();
	}

	@Override
	protected void onDestroy()
	{
		// Removed before super, so no further notice is sent to this screen.
		FWUpgradeUtils.removeObserver(this);
		super.onDestroy();
	}

	/** Opens the firmware upgrade page when a checked camera needs an upgrade. */
	@Override
	public void FWUpgradeChange()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (MyCamera camera : CameraList)
				{
					// The guard stops further starts in the same pass and until the page returns;
					// a closing screen starts nothing.
					if (camera.isNeedUpGrade && !upgradeShown && !isFinishing())
					{
						upgradeShown = true;
						startActivityForResult(new Intent(MultiViewActivity.this, FWUpgradeActivity.class), REQUEST_CODE_FW_UPGRADE);
					}
				}
			}
		});
	}

	/**
	 * Shows the rows as DeviceList held them at the last refresh: syncDevices rebuilds the list on
	 * a network thread, and the ListView must only see changes that it is told of.
	 */
	class DeviceListAdapter extends BaseAdapter
	{
		private final LayoutInflater inflater;
		/**
		 * Replaced whole by setRows, never changed in place.
		 */
		private List<DeviceInfo> rows = new ArrayList<DeviceInfo>();

		DeviceListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		void setRows()
		{
			// A shallow copy: the DeviceInfo objects are shared, so field changes show at the next
			// draw, while added or removed rows wait for setRows.
			rows = new ArrayList<DeviceInfo>(DeviceList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return rows.size();
		}

		@Override
		public Object getItem(int position)
		{
			return rows.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_multi_view_device, parent, false);
			final DeviceInfo deviceInfo = rows.get(position);
			((TextView) convertView.findViewById(R.id.txtName)).setText(deviceInfo.NickName);
			((TextView) convertView.findViewById(R.id.txtStatus)).setText(deviceInfo.Status);
			ImageView snapshot = (ImageView) convertView.findViewById(R.id.imgSnapshot);
			// Loaded once per DeviceInfo on its first draw, on the UI thread; a camera with no
			// snapshot is looked up again on every draw.
			if (deviceInfo.Snapshot == null)
				deviceInfo.Snapshot = loadSnapshot(deviceInfo.UID);
			if (deviceInfo.Snapshot != null)
				snapshot.setImageBitmap(deviceInfo.Snapshot);
			else
				snapshot.setImageResource(R.drawable.ic_noimage);
			// Example: a camera just added by addCamera is not online and has the connecting
			// status, so it gets bg_unknow.
			int status = deviceInfo.Online ? R.drawable.bg_online
					: deviceInfo.Status.equals(getText(R.string.connstus_connecting).toString()) ? R.drawable.bg_unknow : R.drawable.bg_offline;
			((ImageView) convertView.findViewById(R.id.imgStatus)).setImageResource(status);
			// A new listener per bind holds this row's DeviceInfo, so a recycled view acts for the
			// row it now shows.
			View.OnClickListener buttons = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only the three buttons below get this listener, so the last branch is the
					// gallery button.
					if (v.getId() == R.id.btnArchive)
						openArchive(deviceInfo);
					else if (v.getId() == R.id.btnCloudTimeline)
						openCloudTimeline(deviceInfo);
					else
						openGallery(deviceInfo);
				}
			};
			for (int button : new int[] { R.id.btnArchive, R.id.btnCloudTimeline, R.id.btnGallery })
				convertView.findViewById(button).setOnClickListener(buttons);
			return convertView;
		}
	}
}
