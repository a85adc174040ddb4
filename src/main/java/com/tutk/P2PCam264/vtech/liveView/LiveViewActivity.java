/*
 * Shows one camera channel live: it finds the camera and DeviceInfo the caller named, connects if
 * needed, attaches a software or hardware monitor and keeps it scaled to the video in either
 * orientation. Camera callbacks become Messages for eventHandler, which updates shared fields such
 * as connStatusText, mirrorMode and the level fields on the UI thread. Toolbar taps send IO
 * control requests to the device and drive listening, push-to-talk, snapshots and recording. Each
 * rotation or reconnect re-inflates the layout through setupPortraitLayout or
 * setupLandscapeLayout, which rebuild the views from those fields, so any state that must survive
 * has to live in a field.
 */
package com.tutk.P2PCam264.vtech.liveView;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.SelvoVo.VS3Method;
import com.SelvoVo.devicebinding.BindingInfo;
import com.SelvoVo.devicebinding.DeviceBinding;
import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.Logger.Glog;
import com.tutk.P2PCam264.dialog.CustomAlertDialog;
import com.tutk.P2PCam264.dialog.Custom_popupWindow;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.utils.Util;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.P2PCam264.vtech.event.NewEventListActivity;
import com.tutk.P2PCam264.vtech.help.HelpWebViewActivity;
import com.tutk.customized.command.VtechIoCtrl;
import com.tutk.general.MyApplication;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LiveViewActivity extends Activity implements View.OnTouchListener, ViewSwitcher.ViewFactory, CameraListener, IRegisterIOTCListener, MediaCodecListener, MonitorClickListener, Custom_popupWindow.On_PopupWindow_click_Listener {
    /**
     * Broadcast action matched by the IntentFilter built in onCreate, so NetworkChangeReceiver
     * hears connectivity changes from then until onDestroy unregisters it.
     */
    public static final String CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String SNAPSHOT = "snapshot";
    /**
     * Static, so one value is shared by every instance of this activity. Landscape taps on the
     * monitor flip it to show or hide the toolbar and title bar together. setupLandscapeLayout
     * starts it false and sets it true again when listening; setupPortraitLayout always sets it
     * true.
     */
    private static boolean toolbarVisible = true;
    /**
     * Selects the decoding path everywhere: which monitor the layout methods create and attach,
     * the flag passed to startShow, which surface rescaleMonitor resizes, the codec label in
     * showConnectionInfo and whether Unavailable acts. Being static, it is shared across
     * instances.
     */
    private static boolean softDecode = true;
    /**
     * Size of the last decoded frame, 0 until the first frame arrives. receiveFrameData and
     * receiveFrameDataForMediaCodec update it and call rescaleMonitor when it changes;
     * rescaleMonitor does nothing while either value is 0.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Copies of the monitor surface's layout-param size, refreshed by the layout methods and by
     * rescaleMonitor after each resize.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Measured height of the monitor container, assigned by the measuring runnables in
     * setupPortraitLayout. rescaleMonitor returns early while it is 0 and, in portrait, caps the
     * surface height to it.
     */
    private int containerHeight;
    /**
     * Channel used for show, listening, speaking and most request payloads; after onCreate only
     * btn_change_ch changes it.
     */
    private int selectedChannel;
    private RelativeLayout hardMonitorLayout;
    private RelativeLayout softMonitorLayout;
    /**
     * Monitor views of the current layout; which one is used depends on softDecode. Both are null
     * until the first layout setup, and each later setup looks them up again because
     * setContentView replaces the views.
     */
    private IMonitor softMonitor = null;
    private IMonitor hardMonitor = null;
    /**
     * Camera found in MultiViewActivity.CameraList by matching both UID and UUID; it stays null
     * when nothing matches, which several methods check before use.
     */
    private MyCamera camera = null;
    private Toast toast = null;
    /**
     * DeviceInfo found the same way in MultiViewActivity.DeviceList; it supplies the viewer
     * account and password, the nickname and the ChannelIndex put into several request payloads.
     */
    private DeviceInfo deviceInfo = null;
    private NetworkChangeReceiver connectivityReceiver;
    private Context appContext;
    private SharedPreferences prefs;
    private TextView titleText;
    private String devUid;
    private String devUuid;
    /**
     * Text shown in connectionStatusText. It starts as the conn_status extra and is replaced by
     * eventHandler and the frame callbacks; setupPortraitLayout compares it with the connecting
     * and connected strings to pick the status background.
     */
    private String connStatusText = "";
    private String snapshotPath = "";
    /**
     * Frame statistics stored by receiveFrameInfo and written into the info panel by
     * eventHandler's case 99. The handler masks onlineNumber with 15, so only its low four bits
     * appear: a value of 0x23 shows as 3.
     */
    private int frameRate;
    private long bitRate;
    private int onlineNumber;
    private int frameCount;
    private int incompleteFrameCount;
    /**
     * Brightness level, -1 until known. The level buttons map lowest to 5, low 4, medium 3, high 2
     * and highest 1; eventHandler's 1539 case accepts only 1 to 5 from the device, and
     * restoreLevelIcons draws dots with the same mapping.
     */
    private int brightnessLevel = -1;
    /**
     * Contrast level with the same range and mapping as brightnessLevel; set by
     * contrastClickListener and by eventHandler's 1543 case.
     */
    private int contrastLevel = -1;
    /**
     * Video mode sent with type 880, expected in 0 to 3. The mirror button flips its 1 bit (0 and
     * 1 swap, 2 and 3 swap) and the mirror_rl button flips its 2 bit (0 and 2 swap, 1 and 3 swap),
     * so the two flips combine; for example mode 1 after mirror_rl becomes 3. eventHandler's 883
     * case replaces it with byte 4 of the payload.
     */
    private int mirrorMode = 0;
    /**
     * Set by the device-info case in eventHandler; both layout methods read it to show or hide the
     * talk and preset buttons, so that choice survives a rebuild.
     */
    private boolean deviceSupportsPreset = false;
    /**
     * True while the contrast level panel replaces the toolbar; cleared by choosing a level, by
     * the contrast button, by the back key or by a landscape monitor tap.
     */
    private boolean contrastPanelOpen = false;
    /**
     * Same role as contrastPanelOpen, for the brightness panel.
     */
    private boolean brightnessPanelOpen = false;
    /**
     * Set only when the device reports a level from 1 to 5; restoreLevelIcons redraws the dots
     * after a rebuild only while these are true. Choosing a level in a panel does not set them.
     */
    private boolean contrastSet = false;
    private boolean brightnessSet = false;
    /**
     * True while the night level panel is shown; set by btn_night_mode and cleared by a level
     * click or the back key.
     */
    private boolean nightPanelOpen = false;
    /**
     * True while the preset panel is visible. Most toolbar buttons close it first, both layout
     * methods reset it, and the auto-hide timer clears it five seconds after a preset click.
     */
    private boolean presetPanelOpen = false;
    /**
     * The user's last choice for listening and talk mode. Recording turns audio off without
     * clearing these, so after stopRecording a performClick on each button whose flag is still
     * true turns that mode back on.
     */
    private boolean speakerOn = true;
    private boolean talkOn = false;
    /**
     * Set by the cloud-binding callbacks. cloudAvailable decides whether any cloud entry is shown
     * in portrait; cloudPlaybackType picks playbackLayout (camera bound) over addCloudLayout (not
     * bound).
     */
    private boolean cloudAvailable = false;
    private boolean cloudPlaybackType = false;
    /**
     * True while the push-to-talk button is held; the delayed talkStartMessage checks it, so a
     * press released within 500 ms never starts speaking.
     */
    private boolean pushTalkPressed = false;
    /**
     * True while device audio is played. It starts true, so onResume and both layout methods start
     * listening unless the user turned it off.
     */
    private boolean listening = true;
    /**
     * True while talk mode shows the push-to-talk panel (speakerLayout); actual speaking is
     * tracked by pushSpeaking.
     */
    private boolean talking = false;
    /**
     * True from the start of push-to-talk speaking until talkStopMessage runs; exitWithResult
     * reports it through LastAudioMode when not listening.
     */
    private boolean pushSpeaking = false;
    /**
     * True from startRecording's setup until stopRecording; the layout methods read it to redraw
     * the recording state after a rebuild, and onPause ends the recording when it is set.
     */
    private boolean recording = false;
    private boolean landscape = false;
    /**
     * 0 until the stream is seen live, then 1. The first change from 0 to 1, in receiveFrameData,
     * receiveFrameDataForMediaCodec or the CONNECTED case, sends the IS_LIVE_SHOW request once
     * (receiveFrameData skips it for a first frame 720 pixels high). The CONNECTING case resets it
     * to 0, so a reconnect sends it again.
     */
    private int connectState = 0;
    /**
     * All -1 until the device reports them. nightMode and nightLevel come from the get-night-mode
     * reply, streamQuality from eventHandler's 803 case or the quality popup; nightMode and
     * streamQuality are handed to their popups as the current choice.
     */
    private byte nightMode = -1;
    private byte streamQuality = -1;
    private byte nightLevel = -1;
    /**
     * Path of the current recording file, built in startRecording; stopRecording passes it to
     * scanPhotos.
     */
    String recordPath = null;

    /**
     * How rescaleMonitor fitted the surface: PORTRAIT fits the screen width; LANDSCAPE_COL_MAJOR
     * fits the width and pads the top; LANDSCAPE_ROW_MAJOR fits the height and pads the left on
     * the hardware path. zoomSurface reads it to decide which padding to recompute.
     */
    private enum DisplayLayout {
        PORTRAIT,
        LANDSCAPE_ROW_MAJOR,
        LANDSCAPE_COL_MAJOR
    }

    private DisplayLayout layoutMode = DisplayLayout.PORTRAIT;
    /**
     * Shown while audio is off and made INVISIBLE while listening; only its visibility is changed
     * here.
     */
    private LinearLayout nullLayout;
    private RelativeLayout titleBarLayout;
    /**
     * Label of the push-to-talk button; onTouch and the talk messages switch it between the
     * please-wait, release and press texts.
     */
    private Button pushTalkHintText;
    private TextView scaleText;

    private final String separatorText = " ";
    private final int indexZero = 0;
    private final int indexOne = 1;
    private final int indexTwo = 2;
    private final int indexThree = 3;
    private ImageButton speakerButton;
    private ImageButton talkButton;
    private ImageButton recordButton;
    private ImageButton snapshotButton;
    private ImageButton mirrorButton;
    private ImageButton mirrorRlButton;
    private ImageButton qvgaButton;
    private ImageButton emodeButton;
    private ImageButton brightnessButton;
    private ImageButton contrastButton;
    private ImageButton nightModeButton;
    private ImageButton presetButton;
    private ImageButton pushTalkButton;
    /**
     * Scrolled by the popup-opening buttons when a popup would start left of the window edge.
     */
    private HorizontalScrollView toolbarScrollView;
    private RelativeLayout toolBarLayout;
    private LinearLayout brightnessLayout;
    private LinearLayout contrastLayout;
    private LinearLayout nightLayout;
    private PresetLinearLayout presetLayout;
    private ImageButton contrastLowestButton;
    private ImageButton contrastLowButton;
    private ImageButton contrastMediumButton;
    private ImageButton contrastHighButton;
    private ImageButton contrastHighestButton;
    private ImageButton brightnessLowestButton;
    private ImageButton brightnessLowButton;
    private ImageButton brightnessMediumButton;
    private ImageButton brightnessHighButton;
    private ImageButton brightnessHighestButton;
    private ImageButton nightLowestButton;
    private ImageButton nightLowButton;
    private ImageButton nightMediumButton;
    private ImageButton nightHighButton;
    private ImageButton nightHighestButton;
    private ImageButton presetFirstButton;
    private ImageButton presetSecondButton;
    private ImageButton presetThirdButton;
    private ImageButton presetFourthButton;
    private ImageButton presetFifthButton;
    private TextView resolutionText;
    private TextView frameRateText;
    private TextView bitRateText;
    private TextView onlineNumberText;
    private TextView frameCountText;
    private TextView incompleteFrameCountText;
    /**
     * Shows the minutes and seconds of the running recording; RecordingTimer updates it about once
     * a second.
     */
    private TextView recordingText;

    private LinearLayout recordingLayout;
    private LinearLayout cameraInfoLayout;
    private RelativeLayout speakerLayout;
    private RelativeLayout addCloudLayout;
    private RelativeLayout playbackLayout;
    private TextView connectionSlashText;
    private TextView resolutionSlashText;
    private TextView showFpsText;
    private TextView fpsSlashText;
    private TextView showBpsText;
    private TextView onlineNumberSlashText;
    private TextView frameRatioText;
    private TextView frameCountSlashText;
    private TextView recvFrmPreSecText;
    private TextView recvFrmSlashText;
    private TextView dispFrmPreSecText;
    private TextView connectionStatusText;
    private TextView connectionModeText;
    private TextView codecText;
    /**
     * Popup shown above the record button while a recording is starting; created on first use and
     * reused afterwards.
     */
    private PopupWindow waitPopup;
    private RecordingTimer recordingTimer;
    private ProgressBar loadingBar;
    /**
     * Message.what values posted by onTouch and handled in eventHandler's switch, where they share
     * the value space with connection states, IO control types and 98 and 99; a duplicate constant
     * case would not compile.
     */
    private final int talkStartMessage = 1500;
    private final int talkStopMessage = 1501;
    private final boolean defaultOn = true;
    private final boolean defaultOff = false;
    /**
     * At most one pending auto-hide exists: schedulePresetHide cancels the old timer and task
     * before creating new ones.
     */
    private Timer presetTimer;
    private TimerTask presetTimerTask;

    /**
     * Reads uid, uuid, status and channel from the extras, picks the matching camera and
     * DeviceInfo, connects if there is no session, queues the initial device queries, builds the
     * layout for the current orientation, starts the cloud-binding check and registers the
     * connectivity receiver.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the display from sleeping while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Util.checkLang(this);
        this.appContext = this;
        Bundle extras = getIntent().getExtras();
        this.devUid = extras.getString("dev_uid");
        this.devUuid = extras.getString("dev_uuid");
        this.connStatusText = extras.getString("conn_status");
        this.selectedChannel = extras.getInt("camera_channel");
        this.selectedChannel = 0;
        Glog.I("LiveViewActivity", "onCreate   mDevUID:" + this.devUid + ",    mSelectedChannel:" + this.selectedChannel);
        // First camera whose UID and UUID both match, ignoring case. devUid and devUuid are
        // dereferenced here, so both extras must be present.
        for (MyCamera myCamera : MultiViewActivity.CameraList) {
            if (this.devUid.equalsIgnoreCase(myCamera.getUID()) && this.devUuid.equalsIgnoreCase(myCamera.getUUID())) {
                this.camera = myCamera;
                break;
            }
        }
        // Matching DeviceInfo, found the same way. The connect branch below and many later calls
        // dereference deviceInfo, so a matched camera needs a matched DeviceInfo too.
        for (DeviceInfo info : MultiViewActivity.DeviceList) {
            if (this.devUid.equalsIgnoreCase(info.UID) && this.devUuid.equalsIgnoreCase(info.UUID)) {
                this.deviceInfo = info;
                break;
            }
        }
        if (this.camera != null) {
            // Registered before connect and start, so the session and channel callbacks those
            // calls produce reach this activity.
            this.camera.registerIOTCListener(this);
            // Only when no session exists: connect, start the channel with the viewer credentials,
            // and ask for the supported streams, the audio output format and, under type 928, the
            // time-zone payload.
            if (!this.camera.isSessionConnected()) {
                this.camera.connect(this.devUid);
                this.camera.start(this.selectedChannel, this.deviceInfo.View_Account, this.deviceInfo.View_Password);
                this.camera.sendIOCtrl(this.selectedChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                this.camera.sendIOCtrl(this.selectedChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(this.selectedChannel));
                this.camera.sendIOCtrl(this.selectedChannel, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
            }
            // Sent on every create, connected or not: audio format, device info (eventHandler uses
            // its model to show or hide talk and preset), the current night mode, and type 802
            // with a stream-control get payload.
            this.camera.sendIOCtrl(this.selectedChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(this.selectedChannel));
            this.camera.sendIOCtrl(this.selectedChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
            this.camera.sendIOCtrl(this.selectedChannel, VtechIoCtrl.IOTYPE_VTECH_GET_NIGHT_MODE_REQ, VtechIoCtrl.SMsgAVIoctrlGetNightModeReq.parseContent(0));
            this.camera.sendIOCtrl(this.selectedChannel, 802, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0));
        }
        // Preferences that Unavailable writes to when it leaves hardware decoding.
        this.prefs = getSharedPreferences("CodecSettings", MODE_PRIVATE);
        Configuration configuration = getResources().getConfiguration();
        // runOnUiThread runs the action at once when called on the UI thread, as here, so the
        // layout and its monitor exist before onResume attaches the camera.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LiveViewActivity.this.setupPortraitLayout(LiveViewActivity.softDecode);
                }
            });
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LiveViewActivity.this.setupLandscapeLayout(LiveViewActivity.softDecode);
                }
            });
        }
        // Asynchronous; its callbacks decide which cloud entry portrait shows.
        checkCloudBinding();
        this.connectivityReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(CONNECTIVITY_CHANGED);
        // The receiver only acts during a recording, which it stops when the network is lost.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(this.connectivityReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("liveview", "onStart");
    }

    /**
     * Restarts what onPause stopped: the listener, the stream on the selected channel, the level
     * queries, listening if it was on, and the monitor attachment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("liveview", "onResume");
        if (this.camera != null) {
            this.camera.registerIOTCListener(this);
            this.camera.startShow(this.selectedChannel, true, softDecode);
            // Asks the device for its current contrast and brightness; the dots are drawn by
            // eventHandler's 1543 and 1539 cases.
            this.camera.sendIOCtrl(0, 1542, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(this.selectedChannel));
            this.camera.sendIOCtrl(0, 1538, AVIOCTRLDEFs.SMsgAVIoctrlGetBrightReq.parseContent(this.selectedChannel));
            // Listening resumes only if the user left it on; onPause stopped it.
            if (this.listening) {
                this.camera.startListening(this.selectedChannel, this.listening);
            }
        }
        // The monitor here is the one the last layout setup created; attaching it again connects
        // the view to the restarted stream.
        if (softDecode) {
            this.softMonitor.attachCamera(this.camera, this.selectedChannel);
        } else {
            this.hardMonitor.attachCamera(this.camera, this.selectedChannel);
        }
    }

    /**
     * Undoes onResume: the listener goes first so no more messages reach eventHandler, then
     * speaking, listening and the stream stop, an active recording ends and both monitors are
     * detached.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("liveview", "onPause");
        if (this.camera != null) {
            this.camera.unregisterIOTCListener(this);
            this.camera.stopSpeaking(this.selectedChannel);
            this.camera.stopListening(this.selectedChannel);
            this.camera.stopShow(this.selectedChannel);
        }
        // An active recording is ended here; stopRecording also re-enables the toolbar and scans
        // the file.
        if (this.recording) {
            stopRecording();
        }
        if (this.softMonitor != null) {
            this.softMonitor.deattachCamera();
        }
        if (this.hardMonitor != null) {
            this.hardMonitor.deattachCamera();
        }
    }

    /**
     * Stops push-to-talk audio once more after onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.camera.stopSpeaking(this.selectedChannel);
        Log.i("liveview", "onStop");
    }

    /**
     * Releases what onCreate and later actions left: the shared toast, the connectivity receiver
     * and any pending preset auto-hide timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("LiveViewActivity", "onDestroy");
        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps destruction going in that case.
        try {
            if (this.connectivityReceiver != null) {
                unregisterReceiver(this.connectivityReceiver);
                this.connectivityReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelPresetHide();
    }

    /**
     * Rotation is handled in place: custom popups are cleared, both monitors detached, and the
     * matching layout method re-inflates the views and attaches the new monitor.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Custom_popupWindow.clearWindow();
        if (this.softMonitor != null) {
            this.softMonitor.deattachCamera();
        }
        if (this.hardMonitor != null) {
            this.hardMonitor.deattachCamera();
        }
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupLandscapeLayout(softDecode);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupPortraitLayout(softDecode);
        }
    }

    /**
     * Only request code 2 is handled. The title is re-read from deviceInfo.NickName; result code 1
     * passes the returned extras on to this activity's caller under the same result code and
     * closes the live view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2) {
            this.titleText.setText(this.deviceInfo.NickName);
            switch (resultCode) {
                case 1:
                    Bundle extras = intent.getExtras();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtras(extras);
                    setResult(1, resultIntent);
                    finish();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Builds the landscape screen: inflates the layout, re-binds every view field and listener,
     * restores recording, listening and talk state from the fields, nulls the info-panel fields,
     * then creates and attaches the monitor and fits it to the video. Called from onCreate,
     * rotation, reconnect, channel change and Unavailable.
     */
    private void setupLandscapeLayout(boolean useSoftDecode) {
        this.landscape = true;
        // setContentView replaces every view, so each field below must be looked up again; a field
        // left out would keep pointing at a view of the discarded layout.
        setContentView(R.layout.live_view_landscape);
        this.pushTalkHintText = (Button) findViewById(R.id.speaker_text);
        this.nightLowestButton = (ImageButton) findViewById(R.id.btn_night_lowest);
        this.nightLowButton = (ImageButton) findViewById(R.id.btn_night_low);
        this.nightMediumButton = (ImageButton) findViewById(R.id.btn_night_medium);
        this.nightHighButton = (ImageButton) findViewById(R.id.btn_night_high);
        this.nightHighestButton = (ImageButton) findViewById(R.id.btn_night_highest);
        this.nightLowestButton.setOnClickListener(this.nightClickListener);
        this.nightLowButton.setOnClickListener(this.nightClickListener);
        this.nightMediumButton.setOnClickListener(this.nightClickListener);
        this.nightHighButton.setOnClickListener(this.nightClickListener);
        this.nightHighestButton.setOnClickListener(this.nightClickListener);
        this.toolbarScrollView = (HorizontalScrollView) findViewById(R.id.ScrollView_toolbar);
        this.toolbarScrollView.setHorizontalFadingEdgeEnabled(false);
        this.toolBarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);
        this.titleBarLayout = (RelativeLayout) findViewById(R.id.layoutTitleBar);
        // The title bar starts hidden in landscape; OnClick shows and hides it together with the
        // toolbar.
        this.titleBarLayout.setVisibility(View.GONE);
        this.softMonitorLayout = (RelativeLayout) findViewById(R.id.softMonitorLayout);
        this.hardMonitorLayout = (RelativeLayout) findViewById(R.id.hardMonitorLayout);
        this.nullLayout = (LinearLayout) findViewById(R.id.null_layout);
        this.cameraInfoLayout = (LinearLayout) findViewById(R.id.pnlCameraInfo);
        this.recordingLayout = (LinearLayout) findViewById(R.id.layoutRecording);
        this.speakerLayout = (RelativeLayout) findViewById(R.id.speaker_layout);
        this.speakerLayout.setVisibility(View.GONE);
        this.titleText = (TextView) findViewById(R.id.tvTitle);
        if (this.deviceInfo != null && this.deviceInfo.NickName != null) {
            this.titleText.setText(this.deviceInfo.NickName);
        }
        this.scaleText = (TextView) findViewById(R.id.tvScale);
        this.scaleText.setVisibility(View.VISIBLE);
        // The zoom label starts at 1.0X; ReturnScaleLevel and zoomSurface update it.
        this.scaleText.setText("1.0X");
        this.speakerButton = (ImageButton) findViewById(R.id.button_speaker);
        this.talkButton = (ImageButton) findViewById(R.id.button_talk);
        this.recordButton = (ImageButton) findViewById(R.id.button_recording);
        this.snapshotButton = (ImageButton) findViewById(R.id.button_snapshot);
        this.mirrorButton = (ImageButton) findViewById(R.id.button_mirror);
        this.mirrorRlButton = (ImageButton) findViewById(R.id.button_mirror_rl);
        this.qvgaButton = (ImageButton) findViewById(R.id.button_QVGA);
        this.emodeButton = (ImageButton) findViewById(R.id.button_EMODE);
        this.brightnessButton = (ImageButton) findViewById(R.id.button_brightness);
        this.contrastButton = (ImageButton) findViewById(R.id.button_contrast);
        this.nightModeButton = (ImageButton) findViewById(R.id.button_night_mode);
        this.presetButton = (ImageButton) findViewById(R.id.button_preset);
        // Hidden, though still wired to toolbarClickListener below.
        this.emodeButton.setVisibility(View.GONE);
        this.mirrorButton.setVisibility(View.GONE);
        this.brightnessLayout = (LinearLayout) findViewById(R.id.layoutBrightness);
        this.contrastLayout = (LinearLayout) findViewById(R.id.layoutContrast);
        this.nightLayout = (LinearLayout) findViewById(R.id.layoutNight);
        this.presetLayout = (PresetLinearLayout) findViewById(R.id.layoutPreset);
        // Cancels the preset auto-hide timer whenever this panel becomes GONE.
        this.presetLayout.setOnVisibilityListener(new PresetVisibilityListener());
        this.recordingText = (TextView) findViewById(R.id.tvRecording);
        this.pushTalkButton = (ImageButton) findViewById(R.id.btn_speaker);
        this.pushTalkButton.setOnTouchListener(this);
        this.speakerButton.setOnClickListener(this.toolbarClickListener);
        this.talkButton.setOnClickListener(this.toolbarClickListener);
        this.recordButton.setOnClickListener(this.toolbarClickListener);
        this.snapshotButton.setOnClickListener(this.toolbarClickListener);
        this.mirrorButton.setOnClickListener(this.toolbarClickListener);
        this.mirrorRlButton.setOnClickListener(this.toolbarClickListener);
        this.qvgaButton.setOnClickListener(this.toolbarClickListener);
        this.emodeButton.setOnClickListener(this.toolbarClickListener);
        this.brightnessButton.setOnClickListener(this.toolbarClickListener);
        this.contrastButton.setOnClickListener(this.toolbarClickListener);
        this.nightModeButton.setOnClickListener(this.toolbarClickListener);
        this.presetButton.setOnClickListener(this.toolbarClickListener);
        this.contrastLowestButton = (ImageButton) findViewById(R.id.btn_contrst_lowest);
        this.contrastLowButton = (ImageButton) findViewById(R.id.btn_contrst_low);
        this.contrastMediumButton = (ImageButton) findViewById(R.id.btn_contrst_medium);
        this.contrastHighButton = (ImageButton) findViewById(R.id.btn_contrst_high);
        this.contrastHighestButton = (ImageButton) findViewById(R.id.btn_contrst_highest);
        this.brightnessLowestButton = (ImageButton) findViewById(R.id.btn_brightness_lowest);
        this.brightnessLowButton = (ImageButton) findViewById(R.id.btn_brightness_low);
        this.brightnessMediumButton = (ImageButton) findViewById(R.id.btn_brightness_medium);
        this.brightnessHighButton = (ImageButton) findViewById(R.id.btn_brightness_high);
        this.brightnessHighestButton = (ImageButton) findViewById(R.id.btn_brightness_highest);
        this.presetFirstButton = (ImageButton) findViewById(R.id.btn_preset_first);
        this.presetSecondButton = (ImageButton) findViewById(R.id.btn_preset_second);
        this.presetThirdButton = (ImageButton) findViewById(R.id.btn_preset_third);
        this.presetFourthButton = (ImageButton) findViewById(R.id.btn_preset_fourth);
        this.presetFifthButton = (ImageButton) findViewById(R.id.btn_preset_fifth);
        this.contrastLowestButton.setOnClickListener(this.contrastClickListener);
        this.contrastLowButton.setOnClickListener(this.contrastClickListener);
        this.contrastMediumButton.setOnClickListener(this.contrastClickListener);
        this.contrastHighButton.setOnClickListener(this.contrastClickListener);
        this.contrastHighestButton.setOnClickListener(this.contrastClickListener);
        this.brightnessLowestButton.setOnClickListener(this.brightnessClickListener);
        this.brightnessLowButton.setOnClickListener(this.brightnessClickListener);
        this.brightnessMediumButton.setOnClickListener(this.brightnessClickListener);
        this.brightnessHighButton.setOnClickListener(this.brightnessClickListener);
        this.brightnessHighestButton.setOnClickListener(this.brightnessClickListener);
        this.presetFirstButton.setOnClickListener(this.presetClickListener);
        this.presetSecondButton.setOnClickListener(this.presetClickListener);
        this.presetThirdButton.setOnClickListener(this.presetClickListener);
        this.presetFourthButton.setOnClickListener(this.presetClickListener);
        this.presetFifthButton.setOnClickListener(this.presetClickListener);
        this.presetFirstButton.setOnLongClickListener(this.presetLongClickListener);
        this.presetSecondButton.setOnLongClickListener(this.presetLongClickListener);
        this.presetThirdButton.setOnLongClickListener(this.presetLongClickListener);
        this.presetFourthButton.setOnLongClickListener(this.presetLongClickListener);
        this.presetFifthButton.setOnLongClickListener(this.presetLongClickListener);
        // Redraws the level dots from brightnessLevel and contrastLevel on the newly inflated
        // buttons.
        restoreLevelIcons();
        this.loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        // Starts hidden with toolbarVisible false; the listening block below shows it again.
        this.toolBarLayout.setVisibility(View.GONE);
        toolbarVisible = false;
        // deviceSupportsPreset stays false until the device-info reply arrives, so talk and preset
        // remain hidden on an earlier rebuild.
        if (!this.deviceSupportsPreset) {
            this.talkButton.setVisibility(View.GONE);
            this.presetButton.setVisibility(View.GONE);
        } else {
            this.talkButton.setVisibility(View.VISIBLE);
            this.presetButton.setVisibility(View.VISIBLE);
        }
        // Recording survives a rebuild: the stop icon, the recording banner and the disabled
        // toolbar are restored from the field.
        if (this.recording) {
            this.recordButton.setBackgroundResource(R.drawable.btn_tb_stop_h);
            this.recordingLayout.setVisibility(View.VISIBLE);
            this.speakerButton.setEnabled(false);
            this.talkButton.setEnabled(false);
            this.snapshotButton.setEnabled(false);
            this.mirrorButton.setEnabled(false);
            this.mirrorRlButton.setEnabled(false);
            this.qvgaButton.setEnabled(false);
            this.emodeButton.setEnabled(false);
            this.brightnessButton.setEnabled(false);
            this.contrastButton.setEnabled(false);
            this.nightModeButton.setEnabled(false);
            this.presetButton.setEnabled(false);
        }
        // The new preset panel is not opened by this method, so the flag is reset to match.
        this.presetPanelOpen = false;
        // When listening, any push-to-talk audio is stopped and listening restarted on the
        // selected channel, and the toolbar is shown.
        if (this.listening) {
            if (this.camera != null) {
                this.camera.stopSpeaking(this.selectedChannel);
                this.camera.startListening(this.selectedChannel, this.listening);
            }
            this.speakerButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
            this.nullLayout.setVisibility(View.INVISIBLE);
            this.toolBarLayout.setVisibility(View.VISIBLE);
            toolbarVisible = true;
        }
        // Talk mode survives a rebuild by showing the push-to-talk panel again.
        if (this.talking) {
            this.talkButton.setBackgroundResource(R.drawable.btn_tb_talk_h);
            this.speakerLayout.setVisibility(View.VISIBLE);
        }
        // These info views are not looked up in landscape; nulling them makes the null checks in
        // eventHandler and the frame callbacks skip them instead of writing to views of the old
        // layout.
        this.connectionStatusText = null;
        this.connectionModeText = null;
        this.codecText = null;
        this.resolutionText = null;
        this.frameRateText = null;
        this.bitRateText = null;
        this.onlineNumberText = null;
        this.frameCountText = null;
        this.incompleteFrameCountText = null;
        this.recvFrmPreSecText = null;
        this.dispFrmPreSecText = null;
        // Hardware path: the surface first takes the full screen size; rescaleMonitor corrects it
        // once the video size is known.
        if (!useSoftDecode) {
            this.hardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
            this.hardMonitor.SetOnMonitorClickListener(this);
            this.hardMonitor.setMaxZoom(10.0f);
            this.hardMonitor.enableDither(this.camera.mEnableDither);
            this.hardMonitor.attachCamera(this.camera, this.selectedChannel);
            this.softMonitorLayout.setVisibility(View.GONE);
            this.hardMonitorLayout.setVisibility(View.VISIBLE);
            this.hardMonitor.cleanFrameQueue();
            this.hardMonitor.setMediaCodecListener(this);
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            int screenWidth = point.x;
            int screenHeight = point.y;
            // The monitor is used as a SurfaceView; its layout params are changed in place and set
            // again so the new size takes effect.
            SurfaceView surfaceView = (SurfaceView) this.hardMonitor;
            surfaceView.getLayoutParams().width = screenWidth;
            surfaceView.getLayoutParams().height = screenHeight;
            this.surfaceHeight = surfaceView.getLayoutParams().height;
            this.surfaceWidth = surfaceView.getLayoutParams().width;
            surfaceView.setLayoutParams(surfaceView.getLayoutParams());
        } else {
            this.softMonitor = (IMonitor) findViewById(R.id.softMonitor);
            this.softMonitor.SetOnMonitorClickListener(this);
            this.softMonitor.setMaxZoom(10.0f);
            // With a null camera these calls throw NullPointerException; the catch leaves the
            // screen through exitWithResult.
            try {
                this.softMonitor.enableDither(this.camera.mEnableDither);
                this.softMonitor.attachCamera(this.camera, this.selectedChannel);
            } catch (NullPointerException e) {
                exitWithResult();
            }
            this.softMonitor.setMonitorBackgroundColor(getResources().getColor(R.color.item_black));
            this.softMonitorLayout.setVisibility(View.VISIBLE);
            this.hardMonitorLayout.setVisibility(View.GONE);
        }
        // Fits the surface to the last known video size (returning early if none yet), then asks
        // the device for its video mode.
        rescaleMonitor();
        requestVideoMode();
    }

    /**
     * Builds the portrait screen like setupLandscapeLayout, adding the cloud entries, the
     * connection-info panel and its labels. The monitor width is set at once, its height only
     * after the container has been measured, and that measured height becomes containerHeight.
     */
    private void setupPortraitLayout(boolean useSoftDecode) {
        this.landscape = false;
        setContentView(R.layout.live_view_portrait);
        this.titleText = (TextView) findViewById(R.id.bar_text);
        if (this.deviceInfo != null && this.deviceInfo.NickName != null) {
            this.titleText.setText(this.deviceInfo.NickName);
        }
        this.pushTalkHintText = (Button) findViewById(R.id.speaker_text);
        this.nightLowestButton = (ImageButton) findViewById(R.id.btn_night_lowest);
        this.nightLowButton = (ImageButton) findViewById(R.id.btn_night_low);
        this.nightMediumButton = (ImageButton) findViewById(R.id.btn_night_medium);
        this.nightHighButton = (ImageButton) findViewById(R.id.btn_night_high);
        this.nightHighestButton = (ImageButton) findViewById(R.id.btn_night_highest);
        this.nightLowestButton.setOnClickListener(this.nightClickListener);
        this.nightLowButton.setOnClickListener(this.nightClickListener);
        this.nightMediumButton.setOnClickListener(this.nightClickListener);
        this.nightHighButton.setOnClickListener(this.nightClickListener);
        this.nightHighestButton.setOnClickListener(this.nightClickListener);
        this.toolbarScrollView = (HorizontalScrollView) findViewById(R.id.ScrollView_toolbar);
        this.toolbarScrollView.setHorizontalFadingEdgeEnabled(false);
        this.nullLayout = (LinearLayout) findViewById(R.id.null_layout);
        this.toolBarLayout = (RelativeLayout) findViewById(R.id.layoutToolBar);
        this.cameraInfoLayout = (LinearLayout) findViewById(R.id.pnlCameraInfo);
        this.recordingLayout = (LinearLayout) findViewById(R.id.layoutRecording);
        // The cloud entries exist only in the portrait layout; both go to cloudClickListener.
        this.addCloudLayout = (RelativeLayout) findViewById(R.id.layout_addcloud);
        this.addCloudLayout.setOnClickListener(this.cloudClickListener);
        this.playbackLayout = (RelativeLayout) findViewById(R.id.layout_playback);
        this.playbackLayout.setOnClickListener(this.cloudClickListener);
        this.softMonitorLayout = (RelativeLayout) findViewById(R.id.softMonitorLayout);
        this.hardMonitorLayout = (RelativeLayout) findViewById(R.id.hardMonitorLayout);
        this.speakerLayout = (RelativeLayout) findViewById(R.id.speaker_layout);
        // A tap on the push-to-talk panel only closes an open preset panel.
        this.speakerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LiveViewActivity.this.presetPanelOpen) {
                    LiveViewActivity.this.presetPanelOpen = false;
                    LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                    LiveViewActivity.this.presetLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_tb_preset_n);
                }
            }
        });
        // Hidden until talk mode is on; the talking block below shows it again.
        this.speakerLayout.setVisibility(View.GONE);
        this.speakerButton = (ImageButton) findViewById(R.id.button_speaker);
        this.talkButton = (ImageButton) findViewById(R.id.button_talk);
        this.recordButton = (ImageButton) findViewById(R.id.button_recording);
        this.snapshotButton = (ImageButton) findViewById(R.id.button_snapshot);
        this.mirrorButton = (ImageButton) findViewById(R.id.button_mirror);
        this.mirrorRlButton = (ImageButton) findViewById(R.id.button_mirror_rl);
        this.qvgaButton = (ImageButton) findViewById(R.id.button_QVGA);
        this.emodeButton = (ImageButton) findViewById(R.id.button_EMODE);
        this.brightnessButton = (ImageButton) findViewById(R.id.button_brightness);
        this.contrastButton = (ImageButton) findViewById(R.id.button_contrast);
        this.nightModeButton = (ImageButton) findViewById(R.id.button_night_mode);
        this.presetButton = (ImageButton) findViewById(R.id.button_preset);
        this.emodeButton.setVisibility(View.GONE);
        this.mirrorButton.setVisibility(View.GONE);
        this.brightnessLayout = (LinearLayout) findViewById(R.id.layoutBrightness);
        this.contrastLayout = (LinearLayout) findViewById(R.id.layoutContrast);
        this.nightLayout = (LinearLayout) findViewById(R.id.layoutNight);
        this.presetLayout = (PresetLinearLayout) findViewById(R.id.layoutPreset);
        this.presetLayout.setOnVisibilityListener(new PresetVisibilityListener());
        this.speakerButton.setOnClickListener(this.toolbarClickListener);
        this.talkButton.setOnClickListener(this.toolbarClickListener);
        this.recordButton.setOnClickListener(this.toolbarClickListener);
        this.snapshotButton.setOnClickListener(this.toolbarClickListener);
        this.mirrorButton.setOnClickListener(this.toolbarClickListener);
        this.mirrorRlButton.setOnClickListener(this.toolbarClickListener);
        this.qvgaButton.setOnClickListener(this.toolbarClickListener);
        this.emodeButton.setOnClickListener(this.toolbarClickListener);
        this.brightnessButton.setOnClickListener(this.toolbarClickListener);
        this.contrastButton.setOnClickListener(this.toolbarClickListener);
        this.nightModeButton.setOnClickListener(this.toolbarClickListener);
        this.presetButton.setOnClickListener(this.toolbarClickListener);
        // The info labels are bound here, then blanked and mostly hidden below; showConnectionInfo
        // fills and shows them after enough taps on the info panel.
        this.connectionSlashText = (TextView) findViewById(R.id.txtConnectionSlash);
        this.resolutionSlashText = (TextView) findViewById(R.id.txtResolutionSlash);
        this.showFpsText = (TextView) findViewById(R.id.txtShowFPS);
        this.fpsSlashText = (TextView) findViewById(R.id.txtFPSSlash);
        this.showBpsText = (TextView) findViewById(R.id.txtShowBPS);
        this.onlineNumberSlashText = (TextView) findViewById(R.id.txtOnlineNumberSlash);
        this.frameRatioText = (TextView) findViewById(R.id.txtShowFrameRatio);
        this.frameCountSlashText = (TextView) findViewById(R.id.txtFrameCountSlash);
        this.dispFrmPreSecText = (TextView) findViewById(R.id.txtDispFrmPreSeco);
        this.recvFrmSlashText = (TextView) findViewById(R.id.txtRecvFrmSlash);
        this.recvFrmPreSecText = (TextView) findViewById(R.id.txtRecvFrmPreSec);
        this.connectionStatusText = (TextView) findViewById(R.id.txtConnectionStatus);
        this.connectionModeText = (TextView) findViewById(R.id.txtConnectionMode);
        this.codecText = (TextView) findViewById(R.id.txtCodec);
        this.resolutionText = (TextView) findViewById(R.id.txtResolution);
        // Hidden here, and showConnectionInfo does not show it again.
        this.resolutionText.setVisibility(View.GONE);
        this.frameRateText = (TextView) findViewById(R.id.txtFrameRate);
        this.bitRateText = (TextView) findViewById(R.id.txtBitRate);
        this.onlineNumberText = (TextView) findViewById(R.id.txtOnlineNumber);
        this.frameCountText = (TextView) findViewById(R.id.txtFrameCount);
        this.incompleteFrameCountText = (TextView) findViewById(R.id.txtIncompleteFrameCount);
        this.recordingText = (TextView) findViewById(R.id.tvRecording);
        this.scaleText = (TextView) findViewById(R.id.tvScale);
        this.scaleText.setVisibility(View.VISIBLE);
        this.scaleText.setText("1.0X");
        this.pushTalkButton = (ImageButton) findViewById(R.id.btn_speaker);
        this.loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        this.contrastLowestButton = (ImageButton) findViewById(R.id.btn_contrst_lowest);
        this.contrastLowButton = (ImageButton) findViewById(R.id.btn_contrst_low);
        this.contrastMediumButton = (ImageButton) findViewById(R.id.btn_contrst_medium);
        this.contrastHighButton = (ImageButton) findViewById(R.id.btn_contrst_high);
        this.contrastHighestButton = (ImageButton) findViewById(R.id.btn_contrst_highest);
        this.brightnessLowestButton = (ImageButton) findViewById(R.id.btn_brightness_lowest);
        this.brightnessLowButton = (ImageButton) findViewById(R.id.btn_brightness_low);
        this.brightnessMediumButton = (ImageButton) findViewById(R.id.btn_brightness_medium);
        this.brightnessHighButton = (ImageButton) findViewById(R.id.btn_brightness_high);
        this.brightnessHighestButton = (ImageButton) findViewById(R.id.btn_brightness_highest);
        this.presetFirstButton = (ImageButton) findViewById(R.id.btn_preset_first);
        this.presetSecondButton = (ImageButton) findViewById(R.id.btn_preset_second);
        this.presetThirdButton = (ImageButton) findViewById(R.id.btn_preset_third);
        this.presetFourthButton = (ImageButton) findViewById(R.id.btn_preset_fourth);
        this.presetFifthButton = (ImageButton) findViewById(R.id.btn_preset_fifth);
        // Push-to-talk is driven by touch events rather than clicks; see onTouch.
        this.pushTalkButton.setOnTouchListener(this);
        this.brightnessLowestButton.setOnClickListener(this.brightnessClickListener);
        this.brightnessLowButton.setOnClickListener(this.brightnessClickListener);
        this.brightnessMediumButton.setOnClickListener(this.brightnessClickListener);
        this.brightnessHighButton.setOnClickListener(this.brightnessClickListener);
        this.brightnessHighestButton.setOnClickListener(this.brightnessClickListener);
        this.contrastLowestButton.setOnClickListener(this.contrastClickListener);
        this.contrastLowButton.setOnClickListener(this.contrastClickListener);
        this.contrastMediumButton.setOnClickListener(this.contrastClickListener);
        this.contrastHighButton.setOnClickListener(this.contrastClickListener);
        this.contrastHighestButton.setOnClickListener(this.contrastClickListener);
        this.presetFirstButton.setOnClickListener(this.presetClickListener);
        this.presetSecondButton.setOnClickListener(this.presetClickListener);
        this.presetThirdButton.setOnClickListener(this.presetClickListener);
        this.presetFourthButton.setOnClickListener(this.presetClickListener);
        this.presetFifthButton.setOnClickListener(this.presetClickListener);
        // Long press saves a preset; in portrait only the first four buttons get this listener.
        this.presetFirstButton.setOnLongClickListener(this.presetLongClickListener);
        this.presetSecondButton.setOnLongClickListener(this.presetLongClickListener);
        this.presetThirdButton.setOnLongClickListener(this.presetLongClickListener);
        this.presetFourthButton.setOnLongClickListener(this.presetLongClickListener);
        // The toolbar is always visible in portrait.
        this.toolBarLayout.setVisibility(View.VISIBLE);
        toolbarVisible = true;
        if (!this.deviceSupportsPreset) {
            this.talkButton.setVisibility(View.GONE);
            this.presetButton.setVisibility(View.GONE);
        } else {
            this.talkButton.setVisibility(View.VISIBLE);
            this.presetButton.setVisibility(View.VISIBLE);
        }
        if (this.recording) {
            this.recordButton.setBackgroundResource(R.drawable.btn_tb_stop_h);
            this.recordingLayout.setVisibility(View.VISIBLE);
            this.speakerButton.setEnabled(false);
            this.talkButton.setEnabled(false);
            this.snapshotButton.setEnabled(false);
            this.mirrorButton.setEnabled(false);
            this.mirrorRlButton.setEnabled(false);
            this.qvgaButton.setEnabled(false);
            this.emodeButton.setEnabled(false);
            this.brightnessButton.setEnabled(false);
            this.contrastButton.setEnabled(false);
            this.nightModeButton.setEnabled(false);
            this.presetButton.setEnabled(false);
        }
        this.presetPanelOpen = false;
        if (this.listening) {
            if (this.camera != null) {
                this.camera.stopSpeaking(this.selectedChannel);
                this.camera.startListening(this.selectedChannel, this.listening);
            }
            this.speakerButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
            this.nullLayout.setVisibility(View.INVISIBLE);
        }
        // Talk mode and the cloud entry share space: while talking the cloud entry is hidden,
        // otherwise the entry chosen by cloudPlaybackType is shown when cloud is available.
        if (this.talking) {
            this.talkButton.setBackgroundResource(R.drawable.btn_tb_talk_h);
            this.speakerLayout.setVisibility(View.VISIBLE);
            if (this.cloudAvailable) {
                if (this.cloudPlaybackType) {
                    if (this.playbackLayout != null) {
                        this.playbackLayout.setVisibility(View.GONE);
                    }
                } else if (this.addCloudLayout != null) {
                    this.addCloudLayout.setVisibility(View.GONE);
                }
            }
        } else if (this.cloudAvailable) {
            if (this.cloudPlaybackType) {
                if (this.playbackLayout != null) {
                    this.playbackLayout.setVisibility(View.VISIBLE);
                }
            } else if (this.addCloudLayout != null) {
                this.addCloudLayout.setVisibility(View.VISIBLE);
            }
        }
        // Background follows connStatusText: bg_unknow for the connecting string, bg_online for
        // the connected string, bg_offline for anything else.
        if (this.connectionStatusText != null) {
            if (getText(R.string.connstus_connecting).toString().equals(this.connStatusText)) {
                this.connectionStatusText.setBackgroundResource(R.drawable.bg_unknow);
            } else if (getText(R.string.connstus_connected).toString().equals(this.connStatusText)) {
                this.connectionStatusText.setBackgroundResource(R.drawable.bg_online);
            } else {
                this.connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
            }
        }
        restoreLevelIcons();
        this.connectionStatusText.setText(this.connStatusText);
        this.connectionSlashText.setText("");
        this.resolutionSlashText.setText("");
        this.showFpsText.setText("");
        this.fpsSlashText.setText("");
        this.showBpsText.setText("");
        this.onlineNumberSlashText.setText("");
        this.frameRatioText.setText("");
        this.frameCountSlashText.setText("");
        this.recvFrmSlashText.setText("");
        // Detail values stay hidden until showConnectionInfo reveals them.
        this.connectionModeText.setVisibility(View.GONE);
        this.codecText.setVisibility(View.GONE);
        this.frameRateText.setVisibility(View.GONE);
        this.bitRateText.setVisibility(View.GONE);
        this.frameCountText.setVisibility(View.GONE);
        this.incompleteFrameCountText.setVisibility(View.GONE);
        this.recvFrmPreSecText.setVisibility(View.GONE);
        this.dispFrmPreSecText.setVisibility(View.GONE);
        // Each tap adds to MultiViewActivity.nShowMessageCount, a static counter shared beyond
        // this screen; showConnectionInfo acts once it reaches 10.
        this.cameraInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiViewActivity.nShowMessageCount++;
                LiveViewActivity.this.showConnectionInfo();
            }
        });
        // Hardware path: width is set now, height must wait for the container to be measured.
        if (!useSoftDecode) {
            this.hardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
            this.hardMonitor.SetOnMonitorClickListener(this);
            this.hardMonitor.setMaxZoom(10.0f);
            this.hardMonitor.enableDither(this.camera.mEnableDither);
            this.hardMonitor.attachCamera(this.camera, this.selectedChannel);
            this.softMonitorLayout.setVisibility(View.GONE);
            this.hardMonitorLayout.setVisibility(View.VISIBLE);
            this.hardMonitor.cleanFrameQueue();
            this.hardMonitor.setMediaCodecListener(this);
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            final int screenWidth = point.x;
            final int screenHeight = point.y;
            final SurfaceView surfaceView = (SurfaceView) this.hardMonitor;
            surfaceView.getLayoutParams().width = screenWidth;
            // Waits until the layout has been measured before sizing the surface.
            this.eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (LiveViewActivity.this.hardMonitorLayout.getMeasuredHeight() == 0) {
                        LiveViewActivity.this.eventHandler.postDelayed(this, 200L);
                        return;
                    }
                    // containerHeight is assigned only here and in the software branch below;
                    // rescaleMonitor returns early until it is non-zero, which is why the call at
                    // the end of this runnable can fit the video.
                    LiveViewActivity.this.containerHeight = LiveViewActivity.this.hardMonitorLayout.getMeasuredHeight();
                    surfaceView.getLayoutParams().height = LiveViewActivity.this.hardMonitorLayout.getMeasuredHeight();
                    LiveViewActivity.this.surfaceHeight = surfaceView.getLayoutParams().height;
                    LiveViewActivity.this.surfaceWidth = surfaceView.getLayoutParams().width;
                    surfaceView.setLayoutParams(surfaceView.getLayoutParams());
                    LiveViewActivity.this.rescaleMonitor();
                }
            });
        } else {
            // Software path, as in landscape, except that the surface width is the screen width
            // and its height comes from the measured container.
            this.softMonitor = (IMonitor) findViewById(R.id.softMonitor);
            this.softMonitor.setMaxZoom(10.0f);
            this.softMonitor.SetOnMonitorClickListener(this);
            try {
                this.softMonitor.enableDither(this.camera.mEnableDither);
                this.softMonitor.attachCamera(this.camera, this.selectedChannel);
            } catch (NullPointerException e) {
                exitWithResult();
            }
            this.softMonitor.setMonitorBackgroundColor(getResources().getColor(R.color.item_black));
            this.softMonitorLayout.setVisibility(View.VISIBLE);
            this.hardMonitorLayout.setVisibility(View.GONE);
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            final int screenWidth = point.x;
            final int screenHeight = point.y;
            final SurfaceView surfaceView = (SurfaceView) this.softMonitor;
            surfaceView.getLayoutParams().width = screenWidth;
            this.eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same 200 ms retry as the hardware branch, measuring the software container
                    // instead.
                    if (LiveViewActivity.this.softMonitorLayout.getMeasuredHeight() == 0) {
                        LiveViewActivity.this.eventHandler.postDelayed(this, 200L);
                        return;
                    }
                    LiveViewActivity.this.containerHeight = LiveViewActivity.this.softMonitorLayout.getMeasuredHeight();
                    surfaceView.getLayoutParams().height = LiveViewActivity.this.softMonitorLayout.getMeasuredHeight();
                    LiveViewActivity.this.surfaceHeight = surfaceView.getLayoutParams().height;
                    LiveViewActivity.this.surfaceWidth = surfaceView.getLayoutParams().width;
                    surfaceView.setLayoutParams(surfaceView.getLayoutParams());
                    LiveViewActivity.this.rescaleMonitor();
                }
            });
        }
        // Requests the device video mode; eventHandler's 883 case is where mirrorMode is reloaded.
        requestVideoMode();
    }

    /**
     * Fills and reveals the connection details once the shared tap counter is at least 10, so the
     * first nine taps change nothing and every tap after that refills them. The mode line joins
     * the connection mode name, the local NAT type from IOTC_Get_Nat_Type, the session NatType
     * from IOTC_Session_Check and the camera's getbResend value.
     */
    private void showConnectionInfo() {
        St_SInfo st_SInfo = new St_SInfo();
        IOTCAPIs.IOTC_Session_Check(this.camera.getMSID(), st_SInfo);
        if (MultiViewActivity.nShowMessageCount >= 10) {
            this.connectionStatusText.setText(this.connStatusText);
            this.connectionModeText.setText(connModeName(this.camera != null ? this.camera.getSessionMode() : -1) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type() + ", D: " + st_SInfo.NatType + ",R" + this.camera.getbResend());
            this.codecText.setText(softDecode ? " SW" : " HW");
            this.connectionSlashText.setText(" / ");
            this.resolutionSlashText.setText(" / ");
            this.showFpsText.setText(getText(R.string.txtFPS));
            this.fpsSlashText.setText(" / ");
            this.showBpsText.setText(getText(R.string.txtBPS));
            this.frameRatioText.setText(getText(R.string.txtFrameRatio));
            this.frameCountSlashText.setText(" / ");
            this.recvFrmSlashText.setText(" / ");
            this.connectionModeText.setVisibility(View.VISIBLE);
            this.codecText.setVisibility(View.VISIBLE);
            this.frameRateText.setVisibility(View.VISIBLE);
            this.bitRateText.setVisibility(View.VISIBLE);
            this.frameCountText.setVisibility(View.VISIBLE);
            this.incompleteFrameCountText.setVisibility(View.VISIBLE);
            this.recvFrmPreSecText.setVisibility(View.VISIBLE);
            this.dispFrmPreSecText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the environment, speaker and quality buttons back to their idle icons, shows nullLayout
     * and hides the push-to-talk panel; the speaker and mirror_rl buttons call it before changing
     * state.
     */
    private void resetControlButtons() {
        this.emodeButton.setBackgroundResource(R.drawable.btn_emode_switch);
        this.speakerButton.setBackgroundResource(R.drawable.btn_speaker_off_switch);
        this.qvgaButton.setBackgroundResource(R.drawable.btn_qvga_switch);
        this.nullLayout.setVisibility(View.VISIBLE);
        this.speakerLayout.setVisibility(View.GONE);
    }

    private void clearPanelState() {
    }

    /**
     * Name is IMG_, then year, month and day, an underscore, then hour, minute and second, with
     * every field but the year padded to two digits; Calendar months start at 0, hence the +1. A
     * time of 9:05:02 gives the time part 090502. Two snapshots in the same second get the same
     * name.
     */
    private static String createSnapshotFileName() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        calendar.get(Calendar.MILLISECOND);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("IMG_");
        stringBuffer.append(year);
        if (month < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(month);
        if (day < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(day);
        stringBuffer.append('_');
        if (hour < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(hour);
        if (minute < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(minute);
        if (second < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(second);
        stringBuffer.append(".jpg");
        return stringBuffer.toString();
    }

    /**
     * Same timestamp as createSnapshotFileName without the IMG_ prefix; startRecording uses it for
     * the thumbnail of a recording.
     */
    public static String createThumbnailFileName() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        calendar.get(Calendar.MILLISECOND);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(year);
        if (month < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(month);
        if (day < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(day);
        stringBuffer.append('_');
        if (hour < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(hour);
        if (minute < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(minute);
        if (second < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(second);
        stringBuffer.append(".jpg");
        return stringBuffer.toString();
    }

    /**
     * Same timestamp ending in .mp4; startRecording builds it in the same call as the thumbnail
     * name, so both usually share the base name.
     */
    public static String createRecordingFileName() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        calendar.get(Calendar.MILLISECOND);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(year);
        if (month < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(month);
        if (day < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(day);
        stringBuffer.append('_');
        if (hour < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(hour);
        if (minute < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(minute);
        if (second < 10) {
            stringBuffer.append('0');
        }
        stringBuffer.append(second);
        stringBuffer.append(".mp4");
        return stringBuffer.toString();
    }

    /**
     * 0, 1 and 2 map to the P2P, relay and LAN strings; any other value, including the -1 callers
     * pass when camera is null, maps to the none string.
     */
    private String connModeName(int mode) {
        return mode == 0 ? getText(R.string.connmode_p2p).toString() : mode == 1 ? getText(R.string.connmode_relay).toString() : mode == 2 ? getText(R.string.connmode_lan).toString() : getText(R.string.none).toString();
    }

    /**
     * Snapshots are only taken when external storage reports MEDIA_MOUNTED.
     */
    private static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Leaves the live view: tells the device through IS_LIVE_SHOW with second value 1 (the
     * connected paths send 0), records the audio mode in the shared camera's LastAudioMode for the
     * next screen, and finishes with RESULT_OK and a slide-out transition.
     */
    private void exitWithResult() {
        if (this.camera != null) {
            this.camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_IS_LIVE_SHOW_REQ, VtechIoCtrl.SMsgAVIoctrlIsLiveShowReq.parseContent(0, 1));
            // listening takes precedence: 1 when listening, otherwise 2 while push-to-talk
            // speaking, otherwise 0.
            if (this.listening) {
                this.camera.LastAudioMode = 1;
            } else if (this.pushSpeaking) {
                this.camera.LastAudioMode = 2;
            } else {
                this.camera.LastAudioMode = 0;
            }
        }
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Clears all five contrast dots; each caller then marks one level with the large dot.
     */
    private void resetContrastIcons() {
        this.contrastLowestButton.setImageResource(R.drawable.btn_level_dot);
        this.contrastLowButton.setImageResource(R.drawable.btn_level_dot);
        this.contrastMediumButton.setImageResource(R.drawable.btn_level_dot);
        this.contrastHighButton.setImageResource(R.drawable.btn_level_dot);
        this.contrastHighestButton.setImageResource(R.drawable.btn_level_dot);
    }

    private void resetBrightnessIcons() {
        this.brightnessLowestButton.setImageResource(R.drawable.btn_level_dot);
        this.brightnessLowButton.setImageResource(R.drawable.btn_level_dot);
        this.brightnessMediumButton.setImageResource(R.drawable.btn_level_dot);
        this.brightnessHighButton.setImageResource(R.drawable.btn_level_dot);
        this.brightnessHighestButton.setImageResource(R.drawable.btn_level_dot);
    }

    /**
     * Redraws both panels' dots from the level fields after a rebuild. Level 1 marks the highest
     * button and 5 the lowest; -1 or any other value leaves the inflated dots. The contrast and
     * brightness toolbar buttons end up hidden whether or not a level is known.
     */
    private void restoreLevelIcons() {
        if (this.contrastSet) {
            this.contrastButton.setVisibility(View.GONE);
            switch (this.contrastLevel) {
                case 1:
                    resetContrastIcons();
                    this.contrastHighestButton.setImageResource(R.drawable.large_dot);
                    break;
                case 2:
                    resetContrastIcons();
                    this.contrastHighButton.setImageResource(R.drawable.large_dot);
                    break;
                case 3:
                    resetContrastIcons();
                    this.contrastMediumButton.setImageResource(R.drawable.large_dot);
                    break;
                case 4:
                    resetContrastIcons();
                    this.contrastLowButton.setImageResource(R.drawable.large_dot);
                    break;
                case 5:
                    resetContrastIcons();
                    this.contrastLowestButton.setImageResource(R.drawable.large_dot);
                    break;
                default:
                    break;
            }
        } else {
            this.contrastButton.setVisibility(View.GONE);
        }
        if (this.brightnessSet) {
            this.brightnessButton.setVisibility(View.GONE);
            switch (this.brightnessLevel) {
                case 1:
                    resetBrightnessIcons();
                    this.brightnessHighestButton.setImageResource(R.drawable.large_dot);
                    break;
                case 2:
                    resetBrightnessIcons();
                    this.brightnessHighButton.setImageResource(R.drawable.large_dot);
                    break;
                case 3:
                    resetBrightnessIcons();
                    this.brightnessMediumButton.setImageResource(R.drawable.large_dot);
                    break;
                case 4:
                    resetBrightnessIcons();
                    this.brightnessLowButton.setImageResource(R.drawable.large_dot);
                    break;
                case 5:
                    resetBrightnessIcons();
                    this.brightnessLowestButton.setImageResource(R.drawable.large_dot);
                    break;
                default:
                    break;
            }
        } else {
            this.brightnessButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends type 882 on IO channel 0 with the selected channel in the payload; does nothing while
     * camera is null.
     */
    private void requestVideoMode() {
        if (this.camera != null) {
            this.camera.sendIOCtrl(0, 882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(this.selectedChannel));
        }
    }

    /**
     * Back closes an open panel before leaving. The contrast, brightness and night panels are
     * checked in that order and each returns before super.onKeyDown after showing the toolbar
     * again. The preset panel is closed and the key still reaches super. With no panel open,
     * exitWithResult reports the audio mode and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.contrastPanelOpen) {
                    this.contrastPanelOpen = false;
                    this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    this.toolBarLayout.setVisibility(View.VISIBLE);
                    this.contrastLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    this.contrastLayout.setVisibility(View.GONE);
                    return false;
                }
                if (this.brightnessPanelOpen) {
                    this.brightnessPanelOpen = false;
                    this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    this.toolBarLayout.setVisibility(View.VISIBLE);
                    this.brightnessLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    this.brightnessLayout.setVisibility(View.GONE);
                    return false;
                }
                if (this.nightPanelOpen) {
                    this.nightPanelOpen = false;
                    this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    this.toolBarLayout.setVisibility(View.VISIBLE);
                    this.nightLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    this.nightLayout.setVisibility(View.GONE);
                    return false;
                }
                if (this.presetPanelOpen) {
                    this.presetPanelOpen = false;
                    this.presetLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    this.presetLayout.setVisibility(View.GONE);
                    this.presetButton.setBackgroundResource(R.drawable.btn_tb_preset_n);
                    break;
                }
                exitWithResult();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Software-decode frame callback. UI changes go through runOnUiThread; the size check after it
     * runs on the calling thread. The first frame after connectState was reset marks the stream
     * live and, unless the frame is 720 pixels high, sends the IS_LIVE_SHOW request. A size
     * change, such as a first 1280x720 frame against 0x0, triggers rescaleMonitor.
     */
    @Override
    public void receiveFrameData(Camera camera, int channel, Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while finishing, since the views are being torn down.
                if (!LiveViewActivity.this.isFinishing()) {
                    if (LiveViewActivity.this.loadingBar != null) {
                        LiveViewActivity.this.loadingBar.setVisibility(View.GONE);
                    }
                    if (LiveViewActivity.this.connectState == 0) {
                        LiveViewActivity.this.connectState = 1;
                        Log.i("LiveViewA", "receiveFrameData---online");
                        if (height != 720) {
                            LiveViewActivity.this.camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_IS_LIVE_SHOW_REQ, VtechIoCtrl.SMsgAVIoctrlIsLiveShowReq.parseContent(0, 0));
                        }
                    }
                    LiveViewActivity.this.connStatusText = LiveViewActivity.this.getText(R.string.connstus_connected).toString();
                    if (LiveViewActivity.this.connectionStatusText != null) {
                        LiveViewActivity.this.connectionStatusText.setText(LiveViewActivity.this.connStatusText);
                        LiveViewActivity.this.connectionStatusText.setBackgroundResource(R.drawable.bg_online);
                    }
                }
            }
        });
        // Only frames of this camera's selected channel update the size.
        if (this.camera == camera && channel == this.selectedChannel && (width != this.videoWidth || height != this.videoHeight)) {
            this.videoWidth = width;
            this.videoHeight = height;
            rescaleMonitor();
        }
    }

    /**
     * Stores the statistics for the selected channel only and posts message 99, which writes them
     * into the info panel on the handler's thread.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount) {
        Log.i("LiveViewA", "receiveFrameInfo");
        if (this.camera == camera && channel == this.selectedChannel) {
            this.frameRate = frameRate;
            this.bitRate = bitRate;
            this.onlineNumber = onlineNumber;
            this.frameCount = frameCount;
            this.incompleteFrameCount = incompleteFrameCount;
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", channel);
            Message message = this.eventHandler.obtainMessage();
            message.what = 99;
            message.setData(bundle);
            this.eventHandler.sendMessage(message);
        }
    }

    /**
     * Channel state callback: the result code becomes Message.what, so it is matched against the
     * connection-state cases in eventHandler; avChannel lets the CONNECTED case check the channel.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int channel, int resultCode) {
        Log.i("LiveViewA", "ChannelInfo\u63a5\u53e3\u65b9\u6cd5resultCode\uff1a" + resultCode);
        if (this.camera == camera && channel == this.selectedChannel) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", channel);
            Message message = this.eventHandler.obtainMessage();
            message.what = resultCode;
            message.setData(bundle);
            this.eventHandler.sendMessage(message);
        }
    }

    /**
     * Session state callback, forwarded like channel info but without avChannel; eventHandler then
     * reads channel 0 from the empty bundle, so a session CONNECTED message passes its channel
     * check only when selectedChannel is 0.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Log.i("LiveViewA", "SessionInfo\u63a5\u53e3\u65b9\u6cd5resultCode\uff1a" + resultCode);
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            Message message = this.eventHandler.obtainMessage();
            message.what = resultCode;
            message.setData(bundle);
            this.eventHandler.sendMessage(message);
        }
    }

    /**
     * IO control data from this camera: the IO type becomes Message.what and the payload travels
     * under data, for the IO type cases of eventHandler.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data) {
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", channel);
            bundle.putByteArray("data", data);
            Message message = this.eventHandler.obtainMessage();
            message.what = type;
            message.setData(bundle);
            this.eventHandler.sendMessage(message);
        }
    }

    /**
     * ViewSwitcher factory: each switched view is a plain TextView.
     */
    @Override
    public View makeView() {
        return new TextView(this);
    }

    /**
     * Tap on the monitor. In landscape it closes the first open panel among contrast, brightness
     * and preset, or else toggles the toolbar and title bar together with toolbarVisible; the
     * night panel is not checked here. In portrait it only closes the preset panel.
     */
    @Override
    public void OnClick() {
        if (this.landscape) {
            if (this.contrastPanelOpen) {
                this.contrastPanelOpen = false;
                toolbarVisible = false;
                this.contrastLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                this.contrastLayout.setVisibility(View.GONE);
                if (this.titleBarLayout != null) {
                    this.titleBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_hide));
                    this.titleBarLayout.setVisibility(View.GONE);
                }
            } else if (this.brightnessPanelOpen) {
                this.brightnessPanelOpen = false;
                toolbarVisible = false;
                this.brightnessLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                this.brightnessLayout.setVisibility(View.GONE);
                if (this.titleBarLayout != null) {
                    this.titleBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_hide));
                    this.titleBarLayout.setVisibility(View.GONE);
                }
            } else if (this.presetPanelOpen) {
                this.presetPanelOpen = false;
                this.presetLayout.setVisibility(View.GONE);
                this.presetButton.setBackgroundResource(R.drawable.btn_preset);
            } else if (!toolbarVisible) {
                toolbarVisible = true;
                if (this.toolBarLayout != null) {
                    this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    this.toolBarLayout.setVisibility(View.VISIBLE);
                }
                if (this.titleBarLayout != null) {
                    this.titleBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_show));
                    this.titleBarLayout.setVisibility(View.VISIBLE);
                }
            } else {
                toolbarVisible = false;
                if (this.toolBarLayout != null) {
                    this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    this.toolBarLayout.setVisibility(View.INVISIBLE);
                }
                if (this.titleBarLayout != null) {
                    this.titleBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_hide));
                    this.titleBarLayout.setVisibility(View.GONE);
                }
            }
        } else if (this.presetPanelOpen) {
            this.presetPanelOpen = false;
            this.presetLayout.setVisibility(View.GONE);
            this.presetButton.setBackgroundResource(R.drawable.btn_preset);
        }
    }

    /**
     * Zoom label reported by the monitor. DecimalFormat with pattern .0 rounds half-even and drops
     * a zero integer part, so 1.25 shows as 1.2X, 1.0 as 1.0X and 0.5 as .5X.
     */
    @Override
    public void ReturnScaleLevel(float scale) {
        Log.i("AAA", "scale--" + scale);
        String scaleLabel = new DecimalFormat(".0").format(scale) + "X";
        this.scaleText.setVisibility(View.VISIBLE);
        this.scaleText.setText(scaleLabel);
    }

    /**
     * Push-to-talk button. Down posts talkStartMessage after 500 ms when RECORD_AUDIO is granted;
     * eventHandler starts speaking only if the button is still held then. Up, while speaking,
     * shows please-wait, disables the button and posts talkStopMessage after 1500 ms, which stops
     * speaking and resumes listening. Returning false lets the button handle the events as well.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("btn_talk", "action down");
                // Without the permission, the system request is started and this press does
                // nothing; the user presses again after granting.
                if (getPermission(this, Manifest.permission.RECORD_AUDIO, getString(R.string.tip_permission_audio))) {
                    this.pushTalkPressed = true;
                    if (this.camera != null) {
                        this.eventHandler.sendEmptyMessageDelayed(this.talkStartMessage, 500L);
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
                Log.i("btn_talk", "action up");
                this.pushTalkPressed = false;
                if (this.camera != null && this.pushSpeaking) {
                    this.pushTalkButton.setBackgroundResource(R.drawable.btn_talking_n);
                    this.pushTalkButton.setEnabled(false);
                    this.pushTalkHintText.setText(getText(R.string.please_wait).toString());
                    this.eventHandler.sendEmptyMessageDelayed(this.talkStopMessage, 1500L);
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Called when the camera has written the snapshot requested by the snapshot button; the file
     * is handed to MediaScannerConnection and, once scanned, message 98 shows the success toast.
     * startRecording sets the camera listener to null before its thumbnail snapshot.
     */
    @Override
    public void OnSnapshotComplete() {
        MediaScannerConnection.scanFile(this, new String[]{this.snapshotPath}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Message message = LiveViewActivity.this.eventHandler.obtainMessage();
                message.what = 98;
                LiveViewActivity.this.eventHandler.sendMessage(message);
            }
        });
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the system
     * request with code 10 and returns false, so callers stop this attempt and the user repeats
     * the action after granting.
     */
    public static boolean getPermission(Activity activity, String permission, String tip) {
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 10);
            granted = false;
        }
        return granted;
    }

    /**
     * Free external storage in whole megabytes: -1 when write permission is not granted (a request
     * is started), 0 if StatFs throws. Example: 100000 available blocks of 4096 bytes are
     * 409600000 bytes; divided by 1024 twice with integer division that is 390.
     */
    private long getFreeStorageMb() {
        long freeMb;
        if (getPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.tip_permission_video))) {
            try {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(externalStorageDirectory.getPath());
                // Held as a long so the product with getAvailableBlocks is computed in long
                // arithmetic; two ints multiplied could overflow on a large card.
                long blockSize = statFs.getBlockSize();
                freeMb = statFs.getAvailableBlocks() * blockSize / 1024L / 1024L;
                Log.i("LiveViewActivity", "size:" + freeMb);
            } catch (Exception e) {
                e.printStackTrace();
                freeMb = 0L;
            }
        } else {
            freeMb = -1L;
        }
        return freeMb;
    }

    /**
     * Fits the active monitor surface to the video's aspect ratio. Portrait: width is the screen
     * width, height follows the ratio capped at containerHeight, and the container takes the same
     * size; 1080 wide with 1280x720 video gives 1080*720/1280 = 607. Landscape: a surface wider
     * than the screen is fitted to the screen width with top padding; otherwise the hardware path
     * fits the height with left padding while the software path again fits the width.
     */
    private void rescaleMonitor() {
        // Nothing can be fitted until a frame size and the measured container height are known.
        if (this.videoHeight == 0 || this.videoWidth == 0 || this.containerHeight == 0) {
            return;
        }
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        final int screenWidth = point.x;
        final int screenHeight = point.y;
        Log.i("Landscape", "reScaleMonitor    screenWidth = " + screenWidth + "   screenHeight = " + screenHeight);
        SurfaceView surfaceView;
        if (softDecode) {
            surfaceView = (SurfaceView) this.softMonitor;
        } else {
            surfaceView = (SurfaceView) this.hardMonitor;
            if (this.hardMonitor != null) {
                this.hardMonitor.callSurfaceChange();
            }
        }
        if (surfaceView == null || this.hardMonitorLayout == null || this.softMonitorLayout == null) {
            return;
        }
        // Orientation is judged from the display size here, not from the configuration.
        if (screenHeight >= screenWidth) {
            this.layoutMode = DisplayLayout.PORTRAIT;
            surfaceView.getLayoutParams().width = screenWidth;
            surfaceView.getLayoutParams().height = (int) ((float) (screenWidth * this.videoHeight) / this.videoWidth);
            if (this.containerHeight < surfaceView.getLayoutParams().height) {
                surfaceView.getLayoutParams().height = this.containerHeight;
            }
            if (softDecode) {
                this.softMonitorLayout.getLayoutParams().width = surfaceView.getLayoutParams().width;
                this.softMonitorLayout.getLayoutParams().height = surfaceView.getLayoutParams().height;
            } else {
                this.hardMonitorLayout.getLayoutParams().width = surfaceView.getLayoutParams().width;
                this.hardMonitorLayout.getLayoutParams().height = surfaceView.getLayoutParams().height;
            }
        } else {
            Log.i("LandScape", "reScaleMonitor  softmonitor width = " + surfaceView.getLayoutParams().width + "   screenWidth = " + screenWidth);
            // Compares the surface width left by the previous sizing; on the hardware path
            // setupLandscapeLayout set it to exactly the screen width, which leads to the
            // ROW_MAJOR branch.
            if (surfaceView.getLayoutParams().width > screenWidth) {
                this.layoutMode = DisplayLayout.LANDSCAPE_COL_MAJOR;
                if (!softDecode) {
                    surfaceView.getLayoutParams().width = screenWidth;
                    surfaceView.getLayoutParams().height = (int) ((float) (screenWidth * this.videoHeight) / this.videoWidth);
                    final int surfaceHeightValue = surfaceView.getLayoutParams().height;
                    this.eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Top padding centres the surface in the height below the status bar:
                            // (screenHeight - statusBarHeight - surfaceHeight) / 2, with the
                            // status bar counted as 0 when the resource is missing. It runs as a
                            // posted task after the new size has been recorded.
                            int identifier = LiveViewActivity.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                            int statusBarHeight = identifier > 0 ? LiveViewActivity.this.getResources().getDimensionPixelSize(identifier) : 0;
                            LiveViewActivity.this.hardMonitorLayout.setPadding(0, (screenHeight - statusBarHeight - surfaceHeightValue) / 2, 0, 0);
                        }
                    });
                } else {
                    surfaceView.getLayoutParams().width = screenWidth;
                    surfaceView.getLayoutParams().height = (int) ((float) (screenWidth * this.videoHeight) / this.videoWidth);
                    final int surfaceHeightValue = surfaceView.getLayoutParams().height;
                    this.eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int identifier = LiveViewActivity.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                            int statusBarHeight = identifier > 0 ? LiveViewActivity.this.getResources().getDimensionPixelSize(identifier) : 0;
                            LiveViewActivity.this.softMonitorLayout.setPadding(0, (screenHeight - statusBarHeight - surfaceHeightValue) / 2, 0, 0);
                        }
                    });
                }
            } else {
                this.layoutMode = DisplayLayout.LANDSCAPE_ROW_MAJOR;
                if (!softDecode) {
                    surfaceView.getLayoutParams().height = screenHeight;
                    // Hardware landscape fits the height: a 1920x1080 screen with 640x480 video
                    // gives width 1080*640/480 = 1440 and left padding (1920 - 1440) / 2 = 240.
                    surfaceView.getLayoutParams().width = (int) ((float) (screenHeight * this.videoWidth) / this.videoHeight);
                    final int surfaceWidthValue = surfaceView.getLayoutParams().width;
                    this.eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int identifier = LiveViewActivity.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                            if (identifier > 0) {
                                LiveViewActivity.this.getResources().getDimensionPixelSize(identifier);
                            }
                            LiveViewActivity.this.hardMonitorLayout.setPadding((screenWidth - surfaceWidthValue) / 2, 0, 0, 0);
                        }
                    });
                } else {
                    surfaceView.getLayoutParams().width = screenWidth;
                    surfaceView.getLayoutParams().height = (int) ((float) (screenWidth * this.videoHeight) / this.videoWidth);
                    final int surfaceHeightValue = surfaceView.getLayoutParams().height;
                    this.eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int identifier = LiveViewActivity.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                            int statusBarHeight = identifier > 0 ? LiveViewActivity.this.getResources().getDimensionPixelSize(identifier) : 0;
                            LiveViewActivity.this.softMonitorLayout.setPadding(0, (screenHeight - statusBarHeight - surfaceHeightValue) / 2, 0, 0);
                        }
                    });
                }
            }
        }
        this.surfaceHeight = surfaceView.getLayoutParams().height;
        this.surfaceWidth = surfaceView.getLayoutParams().width;
        final SurfaceView surfaceView2 = surfaceView;
        // The new params are applied on the UI thread, since frame callbacks can also call this
        // method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                surfaceView2.setLayoutParams(surfaceView2.getLayoutParams());
            }
        });
    }

    /**
     * Hardware-decode frame callback. The first frame after connectState was reset marks the
     * stream live and always sends the IS_LIVE_SHOW request; the size is read from the
     * MediaCodecMonitor rather than from the frame, and a change triggers rescaleMonitor.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] frameData, int frameSize, int frameInfoSize, byte[] frameInfo, boolean isIFrame, int codecId) {
        Log.i("AAAA", "receiveFrameDataForMediaCodec === \u786c\u89e3");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!LiveViewActivity.this.isFinishing() && LiveViewActivity.this.connectState == 0) {
                    LiveViewActivity.this.connectState = 1;
                    Log.i("LiveViewA", "receiveFrameDataForMediaCodec");
                    LiveViewActivity.this.camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_IS_LIVE_SHOW_REQ, VtechIoCtrl.SMsgAVIoctrlIsLiveShowReq.parseContent(0, 0));
                    LiveViewActivity.this.connStatusText = LiveViewActivity.this.getText(R.string.connstus_connected).toString();
                    if (LiveViewActivity.this.connectionStatusText != null) {
                        LiveViewActivity.this.connectionStatusText.setText(LiveViewActivity.this.connStatusText);
                        LiveViewActivity.this.connectionStatusText.setBackgroundResource(R.drawable.bg_online);
                    }
                }
            }
        });
        // getClass().equals matches MediaCodecMonitor exactly, not a subclass of it.
        if (this.hardMonitor != null && this.hardMonitor.getClass().equals(MediaCodecMonitor.class) && (this.videoWidth != ((MediaCodecMonitor) this.hardMonitor).getVideoWidth() || this.videoHeight != ((MediaCodecMonitor) this.hardMonitor).getVideoHeight())) {
            this.videoWidth = ((MediaCodecMonitor) this.hardMonitor).getVideoWidth();
            this.videoHeight = ((MediaCodecMonitor) this.hardMonitor).getVideoHeight();
            rescaleMonitor();
        }
    }

    @Override
    public void btn_onDropbox_click(PopupWindow popupWindow) {
    }

    @Override
    public void btn_infomation_click(PopupWindow popupWindow) {
    }

    @Override
    public void btn_log_in_out_click(PopupWindow popupWindow) {
    }

    /**
     * Switches channel: detaches both monitors, stops show, listening and speaking on the old
     * channel, waits, restarts listening on the new channel and, 500 ms later through
     * eventHandler, restarts the show and rebuilds the layout, which attaches a new monitor.
     */
    @Override
    public void btn_change_ch(int channel) {
        if (this.softMonitor != null) {
            this.softMonitor.deattachCamera();
        }
        if (this.hardMonitor != null) {
            this.hardMonitor.deattachCamera();
        }
        this.camera.stopShow(this.selectedChannel);
        this.camera.stopListening(this.selectedChannel);
        this.camera.stopSpeaking(this.selectedChannel);
        try {
            // Waits 500 ms on the calling thread between stopping the old channel and using the
            // new one.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("OnSpinStreamItemSelected: " + channel);
        this.selectedChannel = channel;
        if (this.listening) {
            this.camera.startListening(this.selectedChannel, this.listening);
        }
        this.eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveViewActivity.this.camera.startShow(LiveViewActivity.this.selectedChannel, true, LiveViewActivity.softDecode);
                Configuration configuration = LiveViewActivity.this.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LiveViewActivity.this.setupLandscapeLayout(LiveViewActivity.softDecode);
                } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LiveViewActivity.this.setupPortraitLayout(LiveViewActivity.softDecode);
                }
            }
        }, 500L);
    }

    /**
     * Quality popup choice: stored as the next popup's current value, sent with type 800 for
     * deviceInfo.ChannelIndex, and the stream is stopped and both monitors detached.
     */
    @Override
    public void btn_change_quality(int quality) {
        this.streamQuality = (byte) quality;
        if (this.camera != null) {
            this.camera.sendIOCtrl(0, 800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(this.deviceInfo.ChannelIndex, (byte) quality));
            this.camera.stopShow(this.selectedChannel);
        }
        if (this.softMonitor != null) {
            this.softMonitor.deattachCamera();
        }
        if (this.hardMonitor != null) {
            this.hardMonitor.deattachCamera();
        }
        // 500 ms later the show restarts on the same decoding path and that path's monitor is
        // attached again.
        this.eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LiveViewActivity.softDecode) {
                    LiveViewActivity.this.camera.startShow(LiveViewActivity.this.selectedChannel, true, true);
                    LiveViewActivity.this.softMonitor.setMonitorBackgroundColor(LiveViewActivity.this.getResources().getColor(R.color.item_black));
                    LiveViewActivity.this.softMonitor.attachCamera(LiveViewActivity.this.camera, LiveViewActivity.this.selectedChannel);
                    return;
                }
                LiveViewActivity.this.camera.startShow(LiveViewActivity.this.selectedChannel, true, false);
                LiveViewActivity.this.hardMonitor.attachCamera(LiveViewActivity.this.camera, LiveViewActivity.this.selectedChannel);
            }
        }, 500L);
    }

    /**
     * Environment popup choice, sent as a byte with type 864 for deviceInfo.ChannelIndex.
     */
    @Override
    public void btn_change_env(int env) {
        this.camera.sendIOCtrl(0, 864, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(this.deviceInfo.ChannelIndex, (byte) env));
    }

    @Override
    public void btn_add_monitor(HashMap<Integer, Boolean> channels, int position) {
    }

    @Override
    public void btn_photo(int channel) {
    }

    /**
     * Night-mode popup choice. Modes 0 and 1 only open the level panel with the saved nightLevel
     * marked (0 highest to 4 lowest); the request goes out later from nightClickListener with this
     * mode and the chosen level. If the panel is already visible they only update nightMode. Any
     * other mode sends mode 2 with level 0 at once.
     */
    @Override
    public void btn_night_mode(int mode) {
        this.nightMode = (byte) mode;
        if (mode == 0 || mode == 1) {
            if (this.nightLayout.getVisibility() == View.GONE) {
                this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                this.toolBarLayout.setVisibility(View.INVISIBLE);
                this.nightLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                this.nightLayout.setVisibility(View.VISIBLE);
                this.nightPanelOpen = true;
                // nightLevel -1, before the device has reported it, matches no case and leaves the
                // dots as inflated.
                switch (this.nightLevel) {
                    case 0:
                        this.nightLowestButton.setImageResource(R.drawable.small_dot);
                        this.nightLowButton.setImageResource(R.drawable.small_dot);
                        this.nightMediumButton.setImageResource(R.drawable.small_dot);
                        this.nightHighButton.setImageResource(R.drawable.small_dot);
                        this.nightHighestButton.setImageResource(R.drawable.large_dot);
                        return;
                    case 1:
                        this.nightLowestButton.setImageResource(R.drawable.small_dot);
                        this.nightLowButton.setImageResource(R.drawable.small_dot);
                        this.nightMediumButton.setImageResource(R.drawable.small_dot);
                        this.nightHighButton.setImageResource(R.drawable.large_dot);
                        this.nightHighestButton.setImageResource(R.drawable.small_dot);
                        return;
                    case 2:
                        this.nightLowestButton.setImageResource(R.drawable.small_dot);
                        this.nightLowButton.setImageResource(R.drawable.small_dot);
                        this.nightMediumButton.setImageResource(R.drawable.large_dot);
                        this.nightHighButton.setImageResource(R.drawable.small_dot);
                        this.nightHighestButton.setImageResource(R.drawable.small_dot);
                        return;
                    case 3:
                        this.nightLowestButton.setImageResource(R.drawable.small_dot);
                        this.nightLowButton.setImageResource(R.drawable.large_dot);
                        this.nightMediumButton.setImageResource(R.drawable.small_dot);
                        this.nightHighButton.setImageResource(R.drawable.small_dot);
                        this.nightHighestButton.setImageResource(R.drawable.small_dot);
                        return;
                    case 4:
                        this.nightLowestButton.setImageResource(R.drawable.large_dot);
                        this.nightLowButton.setImageResource(R.drawable.small_dot);
                        this.nightMediumButton.setImageResource(R.drawable.small_dot);
                        this.nightHighButton.setImageResource(R.drawable.small_dot);
                        this.nightHighestButton.setImageResource(R.drawable.small_dot);
                        return;
                    default:
                        return;
                }
            }
            return;
        }
        Log.i("AAAA", "set night mode  = close");
        this.camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_SET_NIGHT_MODE_REQ, VtechIoCtrl.SMsgAVIoctrlSetNightModeReq.parseContent(this.deviceInfo.ChannelIndex, (byte) 2, (byte) 0));
    }

    /**
     * MediaCodecListener callback that acts only while softDecode is false. It writes the
     * preference, detaches both monitors, stops the show and, one second later, restarts it with
     * software decoding and rebuilds the current orientation's layout with the software monitor.
     */
    @Override
    public void Unavailable() {
        if (!softDecode) {
            if (this.prefs != null) {
                // Stores the current softDecode value, which is false on this path.
                this.prefs.edit().putBoolean("unavailable", softDecode).commit();
            }
            if (this.softMonitor != null) {
                this.softMonitor.deattachCamera();
            }
            if (this.hardMonitor != null) {
                this.hardMonitor.deattachCamera();
            }
            Configuration configuration = getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveViewActivity.this.camera != null) {
                            LiveViewActivity.this.camera.stopShow(LiveViewActivity.this.selectedChannel);
                            // One second passes between stopping and restarting the show.
                            LiveViewActivity.this.eventHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LiveViewActivity.this.camera.startShow(LiveViewActivity.this.selectedChannel, true, true);
                                    LiveViewActivity.this.setupPortraitLayout(true);
                                }
                            }, 1000L);
                        }
                    }
                });
            } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveViewActivity.this.camera != null) {
                            LiveViewActivity.this.camera.stopShow(LiveViewActivity.this.selectedChannel);
                            LiveViewActivity.this.eventHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LiveViewActivity.this.camera.startShow(LiveViewActivity.this.selectedChannel, true, true);
                                    LiveViewActivity.this.setupLandscapeLayout(true);
                                }
                            }, 1000L);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the loading bar on the UI thread once the monitor is ready; the frame callbacks also
     * hide it.
     */
    @Override
    public void monitorIsReady() {
        if (this.loadingBar != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LiveViewActivity.this.loadingBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Hardware monitor zoom. The label rounds half-up to one decimal, so 1.25 shows as 1.3X. The
     * hardware container's padding is recomputed from the surface's current params along the axis
     * layoutMode names and clamped at 0; in ROW_MAJOR a 2400-wide surface on a 1920-wide screen
     * gives (1920 - 2400) / 2 = -240, clamped to 0. The params are cast to
     * LinearLayout.LayoutParams, so the surface's parent must be a LinearLayout.
     */
    @Override
    public void zoomSurface(final float scale) {
        Log.i("AAAA", "zoomSurface----scale=" + scale);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        final int screenWidth = point.x;
        final int screenHeight = point.y;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BigDecimal bigDecimal = new BigDecimal(scale);
                LiveViewActivity.this.scaleText.setText(bigDecimal.setScale(1, RoundingMode.HALF_UP).floatValue() + "X");
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((SurfaceView) LiveViewActivity.this.hardMonitor).getLayoutParams();
                int topPadding;
                int leftPadding;
                if (LiveViewActivity.this.layoutMode == DisplayLayout.LANDSCAPE_COL_MAJOR) {
                    int identifier = LiveViewActivity.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int statusBarHeight = identifier > 0 ? LiveViewActivity.this.getResources().getDimensionPixelSize(identifier) : 0;
                    topPadding = (screenHeight - statusBarHeight - layoutParams.height) / 2;
                    if (topPadding < 0) {
                        topPadding = 0;
                    }
                    leftPadding = 0;
                } else if (LiveViewActivity.this.layoutMode == DisplayLayout.LANDSCAPE_ROW_MAJOR) {
                    leftPadding = (screenWidth - layoutParams.width) / 2;
                    topPadding = 0;
                    if (leftPadding < 0) {
                        leftPadding = 0;
                    }
                } else {
                    topPadding = 0;
                    leftPadding = 0;
                }
                LiveViewActivity.this.hardMonitorLayout.setPadding(leftPadding, topPadding, 0, 0);
            }
        });
    }

    /**
     * Starts a recording when more than 300 MB are free and the recording codec is H.264. It hides
     * the portrait cloud entry, disables the toolbar, marks recording, creates the folders, names
     * the files and starts the device recording on a worker thread; recordHandler completes the
     * setup on success. When getFreeStorageMb returns -1 because permission was just requested,
     * nothing happens.
     */
    private void startRecording() {
        long freeStorageMb = getFreeStorageMb();
        if (freeStorageMb >= 0) {
            // A 0 from a failed StatFs also lands here and shows the size warning.
            if (freeStorageMb <= 300) {
                showToast(getString(R.string.recording_tips_size), Toast.LENGTH_SHORT);
                return;
            }
            // Only streams whose codec_ID_for_recording equals MEDIA_CODEC_VIDEO_H264 are
            // recorded.
            if (this.camera.codec_ID_for_recording != AVFrame.MEDIA_CODEC_VIDEO_H264) {
                showToast(getString(R.string.recording_tips_format), Toast.LENGTH_SHORT);
                return;
            }
            Configuration configuration = getResources().getConfiguration();
            // The cloud entry is hidden in portrait while recording; stopRecording shows it again.
            if (this.cloudAvailable && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (this.cloudPlaybackType) {
                    if (this.playbackLayout != null) {
                        this.playbackLayout.setVisibility(View.GONE);
                    }
                } else if (this.addCloudLayout != null) {
                    this.addCloudLayout.setVisibility(View.GONE);
                }
            }
            // Every toolbar button but record is disabled until stopRecording re-enables them.
            this.speakerButton.setEnabled(false);
            this.snapshotButton.setEnabled(false);
            this.mirrorButton.setEnabled(false);
            this.mirrorRlButton.setEnabled(false);
            this.talkButton.setEnabled(false);
            this.qvgaButton.setEnabled(false);
            this.emodeButton.setEnabled(false);
            this.brightnessButton.setEnabled(false);
            this.contrastButton.setEnabled(false);
            this.nightModeButton.setEnabled(false);
            this.presetButton.setEnabled(false);
            this.recordingText.setText("00:00");
            this.recording = true;
            this.camera.startListening(this.selectedChannel, this.listening);
            this.camera.stopSpeaking(this.selectedChannel);
            this.recordButton.setBackgroundResource(R.drawable.btn_tb_stop_h);
            // Folders are created one level at a time, parent first, because File.mkdir does not
            // create missing parents; failures are ignored.
            File recordDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
            File deviceDir = new File(recordDir.getAbsolutePath() + "/" + this.devUid);
            // Channel folders count from 1, so channel 0 records into CH1.
            File channelDir = new File(deviceDir.getAbsolutePath() + "/CH" + (this.selectedChannel + 1));
            File thumbnailDir = new File(deviceDir.getAbsolutePath() + "/snapshot");
            if (!recordDir.exists()) {
                try {
                    recordDir.mkdir();
                } catch (SecurityException e) {
                }
            }
            if (!deviceDir.exists()) {
                try {
                    deviceDir.mkdir();
                } catch (SecurityException e2) {
                }
            }
            if (!channelDir.exists()) {
                try {
                    channelDir.mkdir();
                } catch (SecurityException e3) {
                }
            }
            if (!thumbnailDir.exists()) {
                try {
                    thumbnailDir.mkdir();
                } catch (SecurityException e4) {
                }
            }
            this.recordPath = channelDir.getAbsoluteFile() + "/" + createRecordingFileName();
            final String thumbnailPath = thumbnailDir.getAbsoluteFile() + "/" + createThumbnailFileName();
            showRecordingTip();
            // The record button stays disabled until recordHandler confirms the recording started
            // (or a failed start is undone), so a second tap cannot start another recording
            // meanwhile.
            this.recordButton.setEnabled(false);
            // camera.startRecording is called on a worker thread; its result chooses between
            // recordHandler on success and undoing everything through stopRecording on the UI
            // thread.
            new Thread() {
                @Override
                public void run() {
                    if (LiveViewActivity.this.camera.startRecording(LiveViewActivity.this.recordPath, true)) {
                        // The thumbnail snapshot is taken with the camera listener set to null,
                        // whereas the snapshot button sets it to this activity.
                        LiveViewActivity.this.camera.SetCameraListener(null);
                        LiveViewActivity.this.camera.setSnapshot(LiveViewActivity.this.appContext, thumbnailPath);
                        LiveViewActivity.this.recordHandler.sendEmptyMessage(0);
                    } else {
                        // The device-side start failed: what was set above is undone.
                        LiveViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LiveViewActivity.this.stopRecording();
                                LiveViewActivity.this.recordButton.setEnabled(true);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Undoes startRecording. It restores the cloud entry in portrait, re-enables the toolbar,
     * stops audio and the device recording, stops the timer and hands the file to the media
     * scanner. Called from onPause, the record button, the network receiver, the three-minute
     * limit and a failed start.
     */
    private void stopRecording() {
        Configuration configuration = getResources().getConfiguration();
        if (this.cloudAvailable && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.cloudPlaybackType) {
                if (this.playbackLayout != null) {
                    this.playbackLayout.setVisibility(View.VISIBLE);
                }
            } else if (this.addCloudLayout != null) {
                this.addCloudLayout.setVisibility(View.VISIBLE);
            }
        }
        dismissRecordingTip();
        this.speakerButton.setClickable(true);
        this.speakerButton.setEnabled(true);
        this.talkButton.setEnabled(true);
        this.snapshotButton.setEnabled(true);
        this.mirrorButton.setEnabled(true);
        this.mirrorRlButton.setEnabled(true);
        this.qvgaButton.setEnabled(true);
        this.emodeButton.setEnabled(true);
        this.brightnessButton.setEnabled(true);
        this.contrastButton.setEnabled(true);
        this.nightModeButton.setEnabled(true);
        this.presetButton.setEnabled(true);
        this.recordingLayout.setVisibility(View.GONE);
        // Audio stays off here; callers that want it back use performClick on the speaker and talk
        // buttons afterwards.
        this.camera.stopListening(this.selectedChannel);
        this.camera.stopSpeaking(this.selectedChannel);
        this.recordButton.setBackgroundResource(R.drawable.btn_recording_switch_start);
        // The device recording is stopped before the file path is handed to the media scanner
        // below.
        this.camera.stopRecording();
        if (this.recordingTimer != null) {
            this.recordingTimer.stopTimer();
        }
        this.recording = false;
        if (this.recordPath != null) {
            scanPhotos(this.recordPath, this);
        }
        showToast(getString(R.string.live_record_end), Toast.LENGTH_SHORT);
    }

    /**
     * Asks the media scanner, through the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast, to index one
     * file by its file URI; recordings use this, while snapshots use MediaScannerConnection.
     */
    public static void scanPhotos(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Shows the wait popup above the record button. measure(0, 0) passes UNSPECIFIED specs, giving
     * the popup's natural height before it is shown; the offset lifts it by that height plus the
     * toolbar height plus 10 px. Example: an 80 px popup and a 120 px toolbar give
     * showAsDropDown(recordButton, 3, -210).
     */
    private void showRecordingTip() {
        int measuredHeight;
        if (this.waitPopup == null) {
            View popupView = getLayoutInflater().inflate(R.layout.wait_toast, null);
            popupView.measure(0, 0);
            measuredHeight = popupView.getMeasuredHeight();
            this.waitPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            View contentView = this.waitPopup.getContentView();
            contentView.measure(0, 0);
            measuredHeight = contentView.getMeasuredHeight();
        }
        int offset = measuredHeight + (this.toolBarLayout.getHeight() + 10);
        this.waitPopup.showAsDropDown(this.recordButton, 3, -offset);
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private void dismissRecordingTip() {
        if (this.waitPopup != null && this.waitPopup.isShowing()) {
            this.waitPopup.dismiss();
        }
    }

    /**
     * Reads bytes up to the first 0 or the array end, one char per byte, so only single-byte
     * characters come through intact; a byte 0xC3 is negative and becomes the char U+FFC3.
     */
    private static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length && bytes[i] != 0; i++) {
            sb.append((char) bytes[i]);
        }
        return sb.toString();
    }

    // Hides the preset panel five seconds after a preset is chosen.
    private void schedulePresetHide() {
        // Cancels any earlier timer first, so each preset click restarts the five-second count.
        cancelPresetHide();
        this.presetTimer = new Timer();
        this.presetTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the panel is changed on the UI
                // thread, where the flag is checked again.
                LiveViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveViewActivity.this.presetPanelOpen) {
                            LiveViewActivity.this.presetPanelOpen = false;
                            LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                            LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                        }
                    }
                });
            }
        };
        this.presetTimer.schedule(this.presetTimerTask, 5000L);
    }

    /**
     * Cancels and drops both the task and its timer; called on each long press, before each new
     * schedule, when the panel becomes GONE and in onDestroy.
     */
    private void cancelPresetHide() {
        if (this.presetTimer != null && this.presetTimerTask != null) {
            this.presetTimerTask.cancel();
            this.presetTimer.cancel();
            this.presetTimerTask = null;
            this.presetTimer = null;
        }
    }

    /**
     * Lists the account's device bindings with the application token. A result code of 200 or 1
     * with a non-empty list containing this camera's UID shows the playback entry; any other
     * answer shows the add-cloud entry. OnFail calls this method again at once.
     */
    private void checkCloudBinding() {
        VS3Method.listDeviceBindings(MyApplication.getToken(), new DeviceBinding.OnBindingInfosResp() {
            @Override
            public void OnBindingInfos(BindingInfo[] bindingInfoArr, int resultCode) {
                boolean bound = false;
                Log.i("cloud_binding", "listDeviceBindings OnBindingInfos: " + resultCode);
                if ((resultCode == 200 || resultCode == 1) && bindingInfoArr != null && bindingInfoArr.length > 0) {
                    for (BindingInfo bindingInfo : bindingInfoArr) {
                        // Device is compared with equals, so the UID's letter case must match
                        // exactly, unlike the case-insensitive lookup in onCreate; a null Device
                        // in an entry would throw.
                        if (bindingInfo != null && bindingInfo.Device.equals(LiveViewActivity.this.camera.getUID())) {
                            bound = true;
                            break;
                        }
                    }
                    if (!bound) {
                        LiveViewActivity.this.showCloudAddButton();
                        return;
                    }
                    LiveViewActivity.this.showCloudPlaybackButton();
                    return;
                }
                LiveViewActivity.this.showCloudAddButton();
            }

            @Override
            public void OnFail(String message, int resultCode) {
                LiveViewActivity.this.checkCloudBinding();
                Log.i("cloud_binding", "listDeviceBindings OnFail: " + resultCode + " " + message);
            }
        });
    }

    /**
     * Marks cloud available and, on the UI thread, shows the add entry if the screen was in
     * portrait when called and neither talking nor recording; otherwise the layout methods and
     * stopRecording show it later from the flags.
     */
    private void showCloudAddButton() {
        this.cloudAvailable = true;
        final Configuration configuration = getResources().getConfiguration();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && LiveViewActivity.this.addCloudLayout != null && !LiveViewActivity.this.talking && !LiveViewActivity.this.recording) {
                    LiveViewActivity.this.addCloudLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same as showCloudAddButton for the playback entry; cloudPlaybackType makes every later
     * caller pick playbackLayout.
     */
    private void showCloudPlaybackButton() {
        this.cloudAvailable = true;
        this.cloudPlaybackType = true;
        final Configuration configuration = getResources().getConfiguration();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && LiveViewActivity.this.playbackLayout != null && !LiveViewActivity.this.talking && !LiveViewActivity.this.recording && LiveViewActivity.this.playbackLayout != null) {
                    LiveViewActivity.this.playbackLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opens NewEventListActivity for this device with its uid, uuid, nickname, status, viewer
     * credentials, channel index and mode 3.
     */
    private void openEventList() {
        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", this.deviceInfo.UID);
        bundle.putString("dev_uuid", this.deviceInfo.UUID);
        bundle.putString("dev_nickname", this.deviceInfo.NickName);
        bundle.putString("conn_status", this.deviceInfo.Status);
        bundle.putString("view_acc", this.deviceInfo.View_Account);
        bundle.putString("view_pwd", this.deviceInfo.View_Password);
        bundle.putInt("camera_channel", this.deviceInfo.ChannelIndex);
        bundle.putInt("mode", 3);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, NewEventListActivity.class);
        startActivity(intent);
    }

    /**
     * True only when an active network exists and reports available; the record button shows the
     * network error instead of recording otherwise.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * Notice that tapping outside does not close; OK dismisses it.
     */
    private void showNetworkError() {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, getText(R.string.Reminder).toString(), getText(R.string.tips_net_error).toString(), getString(R.string.ok));
        customAlertDialog.setCanceledOnTouchOutside(false);
        customAlertDialog.show();
        customAlertDialog.setOnDialogSingleClickListener(new CustomAlertDialog.OnDialogSingleClickLister() {
            @Override
            public void okClick(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the current one instead of queueing
     * behind it; onDestroy cancels it.
     */
    private synchronized void showToast(String text, int duration) {
        if (this.toast != null) {
            this.toast.setText(text);
            this.toast.setDuration(duration);
            this.toast.show();
        } else {
            this.toast = Toast.makeText(this, text, duration);
            this.toast.show();
        }
    }

    /**
     * Registered from onCreate to onDestroy. When the network is gone or disconnected during a
     * recording it shows the network error, stops the recording and turns listening and talk back
     * on if the user had them on.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network counts as disconnected; outside a recording nothing
                // happens.
                if ((activeNetworkInfo == null || activeNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) && LiveViewActivity.this.recording) {
                    LiveViewActivity.this.showNetworkError();
                    LiveViewActivity.this.stopRecording();
                    if (LiveViewActivity.this.speakerOn) {
                        LiveViewActivity.this.speakerButton.performClick();
                    }
                    if (LiveViewActivity.this.talkOn) {
                        LiveViewActivity.this.talkButton.performClick();
                    }
                }
            }
        }
    }

    /**
     * Thread driving the recording label and the three-minute limit. It loops while running is
     * true; each time at least 1000 ms have passed since the last tick it updates elapsedMs and
     * posts the label update to the UI thread. stopRecording ends the loop through stopTimer.
     */
    private class RecordingTimer extends Thread {
        String timeText;
        long currentTick = 0L;
        long lastTick = 0L;
        long elapsedMs = 0L;
        public boolean running = false;
        Time timeFormatter = new Time();

        public void stopTimer() {
            this.running = false;
        }

        @Override
        public void run() {
            this.running = true;
            while (this.running) {
                this.currentTick = System.currentTimeMillis();
                // The first pass sees lastTick 0, a gap far over 2000 ms, so it adds nothing and
                // shows 00:00. Later gaps from 1000 to 1999 ms are added as measured; a gap of
                // 2000 ms or more adds nothing.
                if (this.currentTick - this.lastTick >= 1000L) {
                    if (this.currentTick - this.lastTick >= 2000L) {
                        this.elapsedMs += 0L;
                    } else {
                        this.elapsedMs += this.currentTick - this.lastTick;
                    }
                    this.timeFormatter.set(this.elapsedMs);
                    this.timeText = this.timeFormatter.format("%M:%S");
                    LiveViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveViewActivity.this.recordingText.setText(RecordingTimer.this.timeText);
                            // Stops recording automatically after three minutes.
                            if (RecordingTimer.this.elapsedMs >= 180000L && LiveViewActivity.this.recording) {
                                LiveViewActivity.this.stopRecording();
                                if (LiveViewActivity.this.speakerOn) {
                                    LiveViewActivity.this.speakerButton.performClick();
                                }
                                if (LiveViewActivity.this.talkOn) {
                                    LiveViewActivity.this.talkButton.performClick();
                                }
                            }
                        }
                    });
                    // lastTick moves only when a tick is taken, so each gap is measured from the
                    // previous update.
                    this.lastTick = this.currentTick;
                }
            }
        }
    }

    /**
     * Whenever the preset panel becomes GONE, by any route, the pending auto-hide is cancelled.
     */
    private class PresetVisibilityListener implements PresetLinearLayout.OnVisibilityListener {
        @Override
        public void onVisibility(int visibility) {
            if (visibility == View.GONE) {
                LiveViewActivity.this.cancelPresetHide();
            }
        }
    }

    /**
     * Handles every toolbar button in both layouts; most branches first close an open preset
     * panel.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Configuration configuration = LiveViewActivity.this.getResources().getConfiguration();
            switch (view.getId()) {
                // Speaker toggle. Turning it off also leaves talk mode (showing the cloud entry
                // again in portrait), stops listening and shows nullLayout; turning it on starts
                // listening. speakerOn records the user's choice.
                case R.id.button_speaker: {
                    LiveViewActivity.this.resetControlButtons();
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    if (LiveViewActivity.this.listening) {
                        LiveViewActivity.this.speakerOn = false;
                        if (LiveViewActivity.this.talking) {
                            LiveViewActivity.this.talkOn = false;
                            LiveViewActivity.this.talking = false;
                            LiveViewActivity.this.talkButton.setBackgroundResource(R.drawable.btn_talk_off_switch);
                            if (LiveViewActivity.this.cloudAvailable && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                if (LiveViewActivity.this.cloudPlaybackType) {
                                    if (LiveViewActivity.this.playbackLayout != null) {
                                        LiveViewActivity.this.playbackLayout.setVisibility(View.VISIBLE);
                                    }
                                } else if (LiveViewActivity.this.addCloudLayout != null) {
                                    LiveViewActivity.this.addCloudLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        LiveViewActivity.this.nullLayout.setVisibility(View.VISIBLE);
                        LiveViewActivity.this.camera.stopListening(LiveViewActivity.this.selectedChannel);
                        LiveViewActivity.this.listening = false;
                        LiveViewActivity.this.speakerButton.setBackgroundResource(R.drawable.btn_speaker_off_switch);
                        return;
                    }
                    LiveViewActivity.this.speakerOn = true;
                    LiveViewActivity.this.listening = true;
                    LiveViewActivity.this.camera.startListening(LiveViewActivity.this.selectedChannel, LiveViewActivity.this.listening);
                    LiveViewActivity.this.speakerButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
                    LiveViewActivity.this.nullLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                // Talk toggle. Leaving talk mode hides the push-to-talk panel and shows the cloud
                // entry again in portrait.
                case R.id.button_talk: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    if (LiveViewActivity.this.talking) {
                        LiveViewActivity.this.talkOn = false;
                        if (LiveViewActivity.this.listening) {
                            LiveViewActivity.this.talking = false;
                            LiveViewActivity.this.talkButton.setBackgroundResource(R.drawable.btn_talk_off_switch);
                            LiveViewActivity.this.speakerLayout.setVisibility(View.GONE);
                        } else {
                            LiveViewActivity.this.talking = false;
                            LiveViewActivity.this.talkButton.setBackgroundResource(R.drawable.btn_talk_off_switch);
                            LiveViewActivity.this.speakerLayout.setVisibility(View.GONE);
                        }
                        if (LiveViewActivity.this.cloudAvailable && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            if (LiveViewActivity.this.cloudPlaybackType) {
                                if (LiveViewActivity.this.playbackLayout != null) {
                                    LiveViewActivity.this.playbackLayout.setVisibility(View.VISIBLE);
                                }
                            } else if (LiveViewActivity.this.addCloudLayout != null) {
                                LiveViewActivity.this.addCloudLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        return;
                    }
                    // Entering talk mode turns listening on first when it was off, then shows the
                    // push-to-talk panel and hides the cloud entry; audio is only sent while that
                    // button is held.
                    LiveViewActivity.this.talkOn = true;
                    if (!LiveViewActivity.this.listening) {
                        LiveViewActivity.this.speakerOn = true;
                        LiveViewActivity.this.listening = true;
                        LiveViewActivity.this.speakerButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
                        LiveViewActivity.this.camera.startListening(LiveViewActivity.this.selectedChannel, LiveViewActivity.this.listening);
                        LiveViewActivity.this.nullLayout.setVisibility(View.INVISIBLE);
                    }
                    LiveViewActivity.this.talking = true;
                    LiveViewActivity.this.talkButton.setBackgroundResource(R.drawable.btn_tb_talk_h);
                    LiveViewActivity.this.speakerLayout.setVisibility(View.VISIBLE);
                    if (LiveViewActivity.this.cloudAvailable && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (LiveViewActivity.this.cloudPlaybackType) {
                            if (LiveViewActivity.this.playbackLayout != null) {
                                LiveViewActivity.this.playbackLayout.setVisibility(View.GONE);
                            }
                        } else if (LiveViewActivity.this.addCloudLayout != null) {
                            LiveViewActivity.this.addCloudLayout.setVisibility(View.GONE);
                        }
                    }
                    return;
                }
                // Record toggle. Listening and talk mode are switched off first without changing
                // speakerOn or talkOn.
                case R.id.button_recording: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    if (LiveViewActivity.this.listening) {
                        LiveViewActivity.this.emodeButton.setBackgroundResource(R.drawable.btn_emode_switch);
                        LiveViewActivity.this.qvgaButton.setBackgroundResource(R.drawable.btn_qvga_switch);
                        LiveViewActivity.this.speakerButton.setBackgroundResource(R.drawable.btn_speaker_off_switch);
                        LiveViewActivity.this.nullLayout.setVisibility(View.VISIBLE);
                        LiveViewActivity.this.camera.stopSpeaking(LiveViewActivity.this.selectedChannel);
                        LiveViewActivity.this.camera.stopListening(LiveViewActivity.this.selectedChannel);
                        LiveViewActivity.this.listening = false;
                        LiveViewActivity.this.pushSpeaking = false;
                    }
                    if (LiveViewActivity.this.talking) {
                        LiveViewActivity.this.talkButton.setBackgroundResource(R.drawable.btn_talk_off_switch);
                        LiveViewActivity.this.talking = false;
                        LiveViewActivity.this.speakerLayout.setVisibility(View.GONE);
                    }
                    // Stopping: performClick then turns listening and talk back on for each flag
                    // still true. Starting needs a network; otherwise the network error dialog is
                    // shown.
                    if (LiveViewActivity.this.recording) {
                        LiveViewActivity.this.stopRecording();
                        if (LiveViewActivity.this.speakerOn) {
                            LiveViewActivity.this.speakerButton.performClick();
                        }
                        if (LiveViewActivity.this.talkOn) {
                            LiveViewActivity.this.talkButton.performClick();
                        }
                        return;
                    }
                    if (LiveViewActivity.this.isNetworkAvailable()) {
                        LiveViewActivity.this.startRecording();
                        return;
                    }
                    LiveViewActivity.this.showNetworkError();
                    return;
                }
                // Snapshot needs write permission, a connected channel and mounted storage; the
                // folders /Snapshot, the uid and CH plus the channel number are created one level
                // at a time.
                case R.id.button_snapshot: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    if (LiveViewActivity.getPermission(LiveViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, LiveViewActivity.this.getString(R.string.tip_permission_snapshot)) && LiveViewActivity.this.camera != null && LiveViewActivity.this.camera.isChannelConnected(LiveViewActivity.this.selectedChannel) && LiveViewActivity.isSdCardMounted()) {
                        File snapshotDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
                        File deviceDir = new File(snapshotDir.getAbsolutePath() + "/" + LiveViewActivity.this.devUid);
                        File channelDir = new File(deviceDir.getAbsolutePath() + "/CH" + (LiveViewActivity.this.selectedChannel + 1));
                        if (!snapshotDir.exists()) {
                            try {
                                snapshotDir.mkdir();
                            } catch (SecurityException e) {
                            }
                        }
                        if (!deviceDir.exists()) {
                            try {
                                deviceDir.mkdir();
                            } catch (SecurityException e2) {
                            }
                        }
                        if (!channelDir.exists()) {
                            try {
                                channelDir.mkdir();
                            } catch (SecurityException e3) {
                            }
                        }
                        // The camera gets this activity as camera listener before the snapshot
                        // request, so OnSnapshotComplete can follow with the scan and toast.
                        LiveViewActivity.this.snapshotPath = channelDir.getAbsoluteFile() + "/" + LiveViewActivity.createSnapshotFileName();
                        if (LiveViewActivity.this.camera != null) {
                            LiveViewActivity.this.camera.SetCameraListener(LiveViewActivity.this);
                            LiveViewActivity.this.camera.setSnapshot(LiveViewActivity.this.appContext, LiveViewActivity.this.snapshotPath);
                        }
                    }
                    return;
                }
                // Quality popup placed above and left of the button. offsetX is the popup width
                // plus a dimension; if the button's x in the window is smaller, the toolbar
                // scrolls by the difference, e.g. x 100 and offsetX 250 scroll by -150. The
                // dismiss listener restores the icon.
                case R.id.button_QVGA: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    LiveViewActivity.this.qvgaButton.setBackgroundResource(R.drawable.btn_tb_qvga_h);
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(LiveViewActivity.this).inflate(R.layout.popup_liveview_quality, null);
                    PopupWindow popupWindow = Custom_popupWindow.Menu_PopupWindow_newInstance(LiveViewActivity.this, linearLayout, LiveViewActivity.this, 1, 0, LiveViewActivity.this.streamQuality);
                    int offsetX = popupWindow.getWidth() + LiveViewActivity.this.getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
                    int offsetY = popupWindow.getHeight() + LiveViewActivity.this.getResources().getDimensionPixelSize(R.dimen.bubble_offset_h);
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int scrollBy = location[0] - offsetX;
                    if (scrollBy < 0) {
                        LiveViewActivity.this.toolbarScrollView.smoothScrollBy(scrollBy, 0);
                    }
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            LiveViewActivity.this.qvgaButton.setBackgroundResource(R.drawable.btn_qvga_switch);
                        }
                    });
                    popupWindow.showAsDropDown(view, -offsetX, -offsetY);
                    return;
                }
                // Toggles the preset panel; auto-hide only starts once a preset is clicked.
                case R.id.button_preset: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        return;
                    }
                    LiveViewActivity.this.presetPanelOpen = true;
                    LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_tb_preset_h);
                    LiveViewActivity.this.presetLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // Night mode popup, placed like the quality popup, with nightMode as the current
                // selection.
                case R.id.button_night_mode: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    LiveViewActivity.this.nightModeButton.setBackgroundResource(R.drawable.btn_tb_nv_h);
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(LiveViewActivity.this).inflate(R.layout.popup_night_mode, null);
                    PopupWindow popupWindow = Custom_popupWindow.Menu_PopupWindow_newInstance(LiveViewActivity.this, linearLayout, LiveViewActivity.this, 7, 0, LiveViewActivity.this.nightMode);
                    int offsetX = popupWindow.getWidth() + LiveViewActivity.this.getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
                    int offsetY = popupWindow.getHeight() + LiveViewActivity.this.getResources().getDimensionPixelSize(R.dimen.bubble_offset_h);
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int scrollBy = location[0] - offsetX;
                    if (scrollBy < 0) {
                        LiveViewActivity.this.toolbarScrollView.smoothScrollBy(scrollBy, 0);
                    }
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            LiveViewActivity.this.nightModeButton.setBackgroundResource(R.drawable.btn_night_mode);
                        }
                    });
                    popupWindow.showAsDropDown(view, -offsetX, -offsetY);
                    return;
                }
                // Environment popup with no current selection (-1); the button is hidden in both
                // layouts.
                case R.id.button_EMODE: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    LiveViewActivity.this.emodeButton.setBackgroundResource(R.drawable.btn_tb_mode_h);
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(LiveViewActivity.this).inflate(R.layout.popup_liveview_mode, null);
                    PopupWindow popupWindow = Custom_popupWindow.Menu_PopupWindow_newInstance(LiveViewActivity.this, linearLayout, LiveViewActivity.this, 3, 0, -1);
                    int offsetX = popupWindow.getWidth() + LiveViewActivity.this.getResources().getDimensionPixelSize(R.dimen.bubble_offset_w);
                    int offsetY = popupWindow.getHeight() + LiveViewActivity.this.getResources().getDimensionPixelSize(R.dimen.bubble_offset_h);
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int scrollBy = location[0] - offsetX;
                    if (scrollBy < 0) {
                        LiveViewActivity.this.toolbarScrollView.smoothScrollBy(scrollBy, 0);
                    }
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            LiveViewActivity.this.emodeButton.setBackgroundResource(R.drawable.btn_emode_switch);
                        }
                    });
                    popupWindow.showAsDropDown(view, -offsetX, -offsetY);
                    return;
                }
                // Swaps the toolbar for the brightness panel or back; the flag is inverted in both
                // branches.
                case R.id.button_brightness: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    if (LiveViewActivity.this.brightnessPanelOpen) {
                        LiveViewActivity.this.brightnessPanelOpen = !LiveViewActivity.this.brightnessPanelOpen;
                        LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                        LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                        LiveViewActivity.this.brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                        LiveViewActivity.this.brightnessLayout.setVisibility(View.GONE);
                        return;
                    }
                    LiveViewActivity.this.brightnessPanelOpen = !LiveViewActivity.this.brightnessPanelOpen;
                    LiveViewActivity.this.brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.brightnessLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                // Swaps the toolbar for the contrast panel or back, like the brightness button.
                case R.id.button_contrast: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    if (LiveViewActivity.this.contrastPanelOpen) {
                        LiveViewActivity.this.contrastPanelOpen = !LiveViewActivity.this.contrastPanelOpen;
                        LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                        LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                        LiveViewActivity.this.contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                        LiveViewActivity.this.contrastLayout.setVisibility(View.GONE);
                        return;
                    }
                    LiveViewActivity.this.contrastPanelOpen = !LiveViewActivity.this.contrastPanelOpen;
                    LiveViewActivity.this.contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.contrastLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                // Flips the 2 bit of mirrorMode and sends it with type 880; resetControlButtons
                // here also resets the speaker icon and shows nullLayout.
                case R.id.button_mirror_rl: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    LiveViewActivity.this.resetControlButtons();
                    LiveViewActivity.this.clearPanelState();
                    switch (LiveViewActivity.this.mirrorMode) {
                        case 0:
                            LiveViewActivity.this.mirrorMode = 2;
                            break;
                        case 1:
                            LiveViewActivity.this.mirrorMode = 3;
                            break;
                        case 2:
                            LiveViewActivity.this.mirrorMode = 0;
                            break;
                        case 3:
                            LiveViewActivity.this.mirrorMode = 1;
                            break;
                        default:
                            break;
                    }
                    LiveViewActivity.this.camera.sendIOCtrl(0, 880, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(LiveViewActivity.this.deviceInfo.ChannelIndex, (byte) LiveViewActivity.this.mirrorMode));
                    return;
                }
                // Flips the 1 bit of mirrorMode and sends it with type 880; a device value outside
                // 0 to 3 is sent unchanged. The button is hidden in both layouts.
                case R.id.button_mirror: {
                    if (LiveViewActivity.this.presetPanelOpen) {
                        LiveViewActivity.this.presetPanelOpen = false;
                        LiveViewActivity.this.presetLayout.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setBackgroundResource(R.drawable.btn_preset);
                    }
                    switch (LiveViewActivity.this.mirrorMode) {
                        case 0:
                            LiveViewActivity.this.mirrorMode = 1;
                            break;
                        case 1:
                            LiveViewActivity.this.mirrorMode = 0;
                            break;
                        case 2:
                            LiveViewActivity.this.mirrorMode = 3;
                            break;
                        case 3:
                            LiveViewActivity.this.mirrorMode = 2;
                            break;
                        default:
                            break;
                    }
                    LiveViewActivity.this.camera.sendIOCtrl(0, 880, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(LiveViewActivity.this.deviceInfo.ChannelIndex, (byte) LiveViewActivity.this.mirrorMode));
                    return;
                }
                default:
                    return;
            }
        }
    };
    /**
     * Each level button stores its level (lowest 5 to highest 1), moves the large dot, sends it
     * with type 1544 for the selected channel and swaps the panel back for the toolbar.
     * contrastSet is not changed here.
     */
    private View.OnClickListener contrastClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_contrst_lowest:
                    LiveViewActivity.this.contrastLevel = 5;
                    LiveViewActivity.this.resetContrastIcons();
                    LiveViewActivity.this.contrastLowestButton.setImageResource(R.drawable.large_dot);
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(LiveViewActivity.this.selectedChannel, (byte) LiveViewActivity.this.contrastLevel));
                    LiveViewActivity.this.contrastPanelOpen = false;
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.contrastLayout.setVisibility(View.GONE);
                    return;
                case R.id.btn_contrst_low:
                    LiveViewActivity.this.contrastLevel = 4;
                    LiveViewActivity.this.resetContrastIcons();
                    LiveViewActivity.this.contrastLowButton.setImageResource(R.drawable.large_dot);
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(LiveViewActivity.this.selectedChannel, (byte) LiveViewActivity.this.contrastLevel));
                    LiveViewActivity.this.contrastPanelOpen = false;
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.contrastLayout.setVisibility(View.GONE);
                    return;
                case R.id.btn_contrst_medium:
                    LiveViewActivity.this.contrastLevel = 3;
                    LiveViewActivity.this.resetContrastIcons();
                    LiveViewActivity.this.contrastMediumButton.setImageResource(R.drawable.large_dot);
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(LiveViewActivity.this.selectedChannel, (byte) LiveViewActivity.this.contrastLevel));
                    LiveViewActivity.this.contrastPanelOpen = false;
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.contrastLayout.setVisibility(View.GONE);
                    return;
                case R.id.btn_contrst_high:
                    LiveViewActivity.this.contrastLevel = 2;
                    LiveViewActivity.this.resetContrastIcons();
                    LiveViewActivity.this.contrastHighButton.setImageResource(R.drawable.large_dot);
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(LiveViewActivity.this.selectedChannel, (byte) LiveViewActivity.this.contrastLevel));
                    LiveViewActivity.this.contrastPanelOpen = false;
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.contrastLayout.setVisibility(View.GONE);
                    return;
                case R.id.btn_contrst_highest:
                    LiveViewActivity.this.contrastLevel = 1;
                    LiveViewActivity.this.resetContrastIcons();
                    LiveViewActivity.this.contrastHighestButton.setImageResource(R.drawable.large_dot);
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(LiveViewActivity.this.selectedChannel, (byte) LiveViewActivity.this.contrastLevel));
                    LiveViewActivity.this.contrastPanelOpen = false;
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.contrastLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.contrastLayout.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Maps the level buttons from 4 (lowest) to 0 (highest), closes the panel and, with a camera,
     * sends the level together with the nightMode chosen in the popup; an unknown id sends -1,
     * which the byte cast keeps as -1.
     */
    private View.OnClickListener nightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int level = -1;
            switch (view.getId()) {
                case R.id.btn_night_lowest:
                    level = 4;
                    break;
                case R.id.btn_night_low:
                    level = 3;
                    break;
                case R.id.btn_night_medium:
                    level = 2;
                    break;
                case R.id.btn_night_high:
                    level = 1;
                    break;
                case R.id.btn_night_highest:
                    level = 0;
                    break;
                default:
                    break;
            }
            LiveViewActivity.this.nightPanelOpen = false;
            LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
            LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
            LiveViewActivity.this.nightLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
            LiveViewActivity.this.nightLayout.setVisibility(View.GONE);
            if (LiveViewActivity.this.camera != null) {
                LiveViewActivity.this.nightLevel = (byte) level;
                Log.i("AAAAA", "set night mode   ll=" + level);
                LiveViewActivity.this.camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_SET_NIGHT_MODE_REQ, VtechIoCtrl.SMsgAVIoctrlSetNightModeReq.parseContent(LiveViewActivity.this.deviceInfo.ChannelIndex, LiveViewActivity.this.nightMode, (byte) level));
            }
        }
    };
    /**
     * Same as contrastClickListener for brightness, sent with type 1540; brightnessSet is not
     * changed here.
     */
    private View.OnClickListener brightnessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_brightness_lowest:
                    LiveViewActivity.this.brightnessLevel = 5;
                    LiveViewActivity.this.resetBrightnessIcons();
                    LiveViewActivity.this.brightnessLowestButton.setImageResource(R.drawable.large_dot);
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(LiveViewActivity.this.selectedChannel, (byte) LiveViewActivity.this.brightnessLevel));
                    LiveViewActivity.this.brightnessPanelOpen = false;
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.brightnessLayout.setVisibility(View.GONE);
                    return;
                case R.id.btn_brightness_low:
                    LiveViewActivity.this.brightnessLevel = 4;
                    LiveViewActivity.this.resetBrightnessIcons();
                    LiveViewActivity.this.brightnessLowButton.setImageResource(R.drawable.large_dot);
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(LiveViewActivity.this.selectedChannel, (byte) LiveViewActivity.this.brightnessLevel));
                    LiveViewActivity.this.brightnessPanelOpen = false;
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.brightnessLayout.setVisibility(View.GONE);
                    return;
                case R.id.btn_brightness_medium:
                    LiveViewActivity.this.brightnessLevel = 3;
                    LiveViewActivity.this.resetBrightnessIcons();
                    LiveViewActivity.this.brightnessMediumButton.setImageResource(R.drawable.large_dot);
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(LiveViewActivity.this.selectedChannel, (byte) LiveViewActivity.this.brightnessLevel));
                    LiveViewActivity.this.brightnessPanelOpen = false;
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.brightnessLayout.setVisibility(View.GONE);
                    return;
                case R.id.btn_brightness_high:
                    LiveViewActivity.this.brightnessLevel = 2;
                    LiveViewActivity.this.resetBrightnessIcons();
                    LiveViewActivity.this.brightnessHighButton.setImageResource(R.drawable.large_dot);
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(LiveViewActivity.this.selectedChannel, (byte) LiveViewActivity.this.brightnessLevel));
                    LiveViewActivity.this.brightnessPanelOpen = false;
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.brightnessLayout.setVisibility(View.GONE);
                    return;
                case R.id.btn_brightness_highest:
                    LiveViewActivity.this.brightnessLevel = 1;
                    LiveViewActivity.this.resetBrightnessIcons();
                    LiveViewActivity.this.brightnessHighestButton.setImageResource(R.drawable.large_dot);
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(LiveViewActivity.this.selectedChannel, (byte) LiveViewActivity.this.brightnessLevel));
                    LiveViewActivity.this.brightnessPanelOpen = false;
                    LiveViewActivity.this.toolBarLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_show));
                    LiveViewActivity.this.toolBarLayout.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.brightnessLayout.startAnimation(AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.bottombar_slide_hide));
                    LiveViewActivity.this.brightnessLayout.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Long press saves the current view as preset 0 to 3 with type 1088; eventHandler's 1089 case
     * reports the result. The fifth button matches no case and sends nothing. Returning true
     * consumes the press, so no click follows it.
     */
    private View.OnLongClickListener presetLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            LiveViewActivity.this.cancelPresetHide();
            switch (view.getId()) {
                case R.id.btn_preset_first:
                    Log.i("preset", "Long  Click preset first");
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1088, AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent(LiveViewActivity.this.selectedChannel, 0));
                    break;
                case R.id.btn_preset_second:
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1088, AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent(LiveViewActivity.this.selectedChannel, 1));
                    break;
                case R.id.btn_preset_third:
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1088, AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent(LiveViewActivity.this.selectedChannel, 2));
                    break;
                case R.id.btn_preset_fourth:
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1088, AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent(LiveViewActivity.this.selectedChannel, 3));
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * Moves to preset 0 to 4 with type 1090 and restarts the five-second auto-hide; eventHandler's
     * 1091 case reports the result, with index 4 getting its own messages. The fifth button also
     * shows a tip at once.
     */
    private View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LiveViewActivity.this.schedulePresetHide();
            switch (view.getId()) {
                case R.id.btn_preset_first:
                    Log.i("preset", "Click preset first");
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(LiveViewActivity.this.selectedChannel, 0));
                    return;
                case R.id.btn_preset_second:
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(LiveViewActivity.this.selectedChannel, 1));
                    return;
                case R.id.btn_preset_third:
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(LiveViewActivity.this.selectedChannel, 2));
                    return;
                case R.id.btn_preset_fourth:
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(LiveViewActivity.this.selectedChannel, 3));
                    return;
                case R.id.btn_preset_fifth:
                    LiveViewActivity.this.camera.sendIOCtrl(0, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(LiveViewActivity.this.selectedChannel, 4));
                    LiveViewActivity.this.showToast(LiveViewActivity.this.getString(R.string.tips_click_centerPre_start), Toast.LENGTH_LONG);
                    return;
                default:
                    return;
            }
        }
    };
    private View.OnClickListener surfaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int[] surfaceLocation = new int[2];
            int[] touchLocation = new int[2];
            ((SurfaceView) LiveViewActivity.this.hardMonitor).getLocationInWindow(surfaceLocation);
            int offsetX = touchLocation[0] - surfaceLocation[0];
            int offsetY = touchLocation[1] - surfaceLocation[1];
        }
    };
    /**
     * Created during construction on the UI thread, so it runs there; every callback above funnels
     * its work here. what is a connection state, 98, 99, an IO control type or a talk message.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            int channel = data.getInt("avChannel");
            byte[] byteArray = data.getByteArray("data");
            St_SInfo st_SInfo = new St_SInfo();
            // The session check runs for every message; only case 99 reads st_SInfo, for the
            // device NAT type.
            IOTCAPIs.IOTC_Session_Check(LiveViewActivity.this.camera.getMSID(), st_SInfo);
            switch (message.what) {
                // Drops to connecting only when the session or channel is not up, so a late
                // CONNECTING after connection changes nothing; connectState 0 lets the next frame
                // or CONNECTED send IS_LIVE_SHOW again.
                case Camera.CONNECTION_STATE_CONNECTING:
                    if (!LiveViewActivity.this.camera.isSessionConnected() || !LiveViewActivity.this.camera.isChannelConnected(LiveViewActivity.this.selectedChannel)) {
                        LiveViewActivity.this.connectState = 0;
                        Log.i("LiveViewA", "CONNECTING---" + LiveViewActivity.this.connectState);
                        LiveViewActivity.this.connStatusText = LiveViewActivity.this.getText(R.string.connstus_connecting).toString();
                        if (LiveViewActivity.this.connectionStatusText != null) {
                            LiveViewActivity.this.connectionStatusText.setText(LiveViewActivity.this.connStatusText);
                            LiveViewActivity.this.connectionStatusText.setBackgroundResource(R.drawable.bg_unknow);
                        }
                    }
                    return;
                case Camera.CONNECTION_STATE_CONNECTED:
                    Log.i("LiveViewA", "CONNECTED");
                    // Acts only for the selected channel with session and channel up. It restarts
                    // the show and rebuilds the layout for the current orientation, which creates
                    // and attaches a new monitor.
                    if (LiveViewActivity.this.camera.isSessionConnected() && channel == LiveViewActivity.this.selectedChannel && LiveViewActivity.this.camera.isChannelConnected(LiveViewActivity.this.selectedChannel)) {
                        Log.i("LiveViewA", "CONNECTED---" + LiveViewActivity.this.connectState);
                        LiveViewActivity.this.connStatusText = LiveViewActivity.this.getText(R.string.connstus_connected).toString();
                        if (LiveViewActivity.this.connectState == 0) {
                            LiveViewActivity.this.connectState = 1;
                            LiveViewActivity.this.camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_IS_LIVE_SHOW_REQ, VtechIoCtrl.SMsgAVIoctrlIsLiveShowReq.parseContent(0, 0));
                        }
                        if (LiveViewActivity.this.connectionStatusText != null) {
                            LiveViewActivity.this.connectionStatusText.setText(LiveViewActivity.this.connStatusText);
                            LiveViewActivity.this.connectionStatusText.setBackgroundResource(R.drawable.bg_online);
                        }
                        LiveViewActivity.this.camera.startShow(LiveViewActivity.this.selectedChannel, true, LiveViewActivity.softDecode);
                        Configuration configuration = LiveViewActivity.this.getResources().getConfiguration();
                        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (LiveViewActivity.softDecode) {
                                LiveViewActivity.this.setupLandscapeLayout(true);
                            } else {
                                LiveViewActivity.this.setupLandscapeLayout(false);
                            }
                        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            if (LiveViewActivity.softDecode) {
                                LiveViewActivity.this.setupPortraitLayout(true);
                            } else {
                                LiveViewActivity.this.setupPortraitLayout(false);
                            }
                        }
                    }
                    return;
                // All four failure states show the disconnected text; no reconnect is attempted
                // for them here.
                case Camera.CONNECTION_STATE_DISCONNECTED:
                case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
                case Camera.CONNECTION_STATE_WRONG_PASSWORD:
                case Camera.CONNECTION_STATE_CONNECT_FAILED:
                    LiveViewActivity.this.connStatusText = LiveViewActivity.this.getText(R.string.connstus_disconnect).toString();
                    if (LiveViewActivity.this.connectionStatusText != null) {
                        LiveViewActivity.this.connectionStatusText.setText(LiveViewActivity.this.connStatusText);
                        LiveViewActivity.this.connectionStatusText.setBackgroundResource(R.drawable.bg_offline);
                    }
                    return;
                // Timeout: disconnect and detach, then after 2 s reconnect, restart the channel
                // and resend the startup queries.
                case Camera.CONNECTION_STATE_TIMEOUT:
                    if (LiveViewActivity.this.camera != null) {
                        LiveViewActivity.this.camera.disconnect();
                        if (LiveViewActivity.this.softMonitor != null) {
                            LiveViewActivity.this.softMonitor.deattachCamera();
                        }
                        if (LiveViewActivity.this.hardMonitor != null) {
                            LiveViewActivity.this.hardMonitor.deattachCamera();
                        }
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LiveViewActivity.this.camera.connect(LiveViewActivity.this.devUid);
                                LiveViewActivity.this.camera.start(LiveViewActivity.this.selectedChannel, LiveViewActivity.this.deviceInfo.View_Account, LiveViewActivity.this.deviceInfo.View_Password);
                                LiveViewActivity.this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                                LiveViewActivity.this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                                LiveViewActivity.this.camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(0));
                                LiveViewActivity.this.camera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                                LiveViewActivity.this.camera.sendIOCtrl(0, 1542, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(LiveViewActivity.this.selectedChannel));
                            }
                        }, 2000L);
                    }
                    return;
                // Posted by OnSnapshotComplete after the media scan.
                case 98:
                    LiveViewActivity.this.showToast(LiveViewActivity.this.getString(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT);
                    return;
                case 99:
                    // The resolution needs a known quality and frame width; it is written even
                    // though portrait hides this view.
                    if (LiveViewActivity.this.resolutionText != null && LiveViewActivity.this.streamQuality != -1 && LiveViewActivity.this.videoWidth != 0) {
                        LiveViewActivity.this.resolutionText.getVisibility();
                        LiveViewActivity.this.resolutionText.setText(String.valueOf(LiveViewActivity.this.videoWidth) + "x" + String.valueOf(LiveViewActivity.this.videoHeight) + " ");
                    }
                    if (LiveViewActivity.this.frameRateText != null) {
                        LiveViewActivity.this.frameRateText.setText(String.valueOf(LiveViewActivity.this.frameRate) + " ");
                    }
                    if (LiveViewActivity.this.bitRateText != null) {
                        LiveViewActivity.this.bitRateText.setText(String.valueOf(LiveViewActivity.this.bitRate) + "Kbps ");
                    }
                    if (LiveViewActivity.this.onlineNumberText != null) {
                        LiveViewActivity.this.onlineNumberText.setText(" " + String.valueOf(LiveViewActivity.this.onlineNumber & 15) + " ");
                    }
                    if (LiveViewActivity.this.frameCountText != null) {
                        LiveViewActivity.this.frameCountText.setText(String.valueOf(LiveViewActivity.this.frameCount) + " ");
                    }
                    if (LiveViewActivity.this.incompleteFrameCountText != null) {
                        LiveViewActivity.this.incompleteFrameCountText.setText(String.valueOf(LiveViewActivity.this.incompleteFrameCount) + " ");
                    }
                    if (LiveViewActivity.this.connectionModeText != null) {
                        LiveViewActivity.this.connectionModeText.setText(LiveViewActivity.this.connModeName(LiveViewActivity.this.camera != null ? LiveViewActivity.this.camera.getSessionMode() : -1) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type() + ", D: " + st_SInfo.NatType + ",R" + LiveViewActivity.this.camera.getbResend() + " ");
                    }
                    if (LiveViewActivity.this.recvFrmPreSecText != null) {
                        LiveViewActivity.this.recvFrmPreSecText.setText(String.valueOf(LiveViewActivity.this.camera.getRecvFrmPreSec()) + " ");
                    }
                    if (LiveViewActivity.this.dispFrmPreSecText != null) {
                        LiveViewActivity.this.dispFrmPreSecText.setText(String.valueOf(LiveViewActivity.this.camera.getDispFrmPreSec()) + " ");
                    }
                    return;
                // Byte 4 of the payload becomes streamQuality, offered as the current choice in
                // the quality popup.
                case 803:
                    LiveViewActivity.this.streamQuality = byteArray[4];
                    return;
                // The first 16 bytes hold the model as a zero-terminated string. Models accepted
                // by isDevice_921 lose the talk and preset buttons, all others get them;
                // deviceSupportsPreset keeps the choice for rebuilds.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP: {
                    byte[] modelBytes = new byte[16];
                    System.arraycopy(byteArray, 0, modelBytes, 0, 16);
                    String model = LiveViewActivity.bytesToString(modelBytes);
                    if (model != null && MultiViewActivity.isDevice_921(model)) {
                        LiveViewActivity.this.deviceSupportsPreset = false;
                        LiveViewActivity.this.talkButton.setVisibility(View.GONE);
                        LiveViewActivity.this.presetButton.setVisibility(View.GONE);
                        return;
                    }
                    LiveViewActivity.this.deviceSupportsPreset = true;
                    LiveViewActivity.this.talkButton.setVisibility(View.VISIBLE);
                    LiveViewActivity.this.presetButton.setVisibility(View.VISIBLE);
                    return;
                }
                // Byte 4 becomes mirrorMode, from which the mirror buttons flip.
                case 883:
                    LiveViewActivity.this.mirrorMode = byteArray[4];
                    return;
                // A little-endian int 0 at offset 0 means the preset was saved; anything else
                // shows the failure toast.
                case 1089:
                    if (Packet.byteArrayToInt_Little(byteArray, 0) == 0) {
                        LiveViewActivity.this.showToast(LiveViewActivity.this.getString(R.string.tips_save_preset_successful), Toast.LENGTH_SHORT);
                        return;
                    }
                    LiveViewActivity.this.showToast(LiveViewActivity.this.getString(R.string.tips_save_preset_failed), Toast.LENGTH_SHORT);
                    return;
                // Result at offset 0 and preset index at offset 8, both little-endian; index 4,
                // sent by the fifth button, gets the centre-preset messages.
                case 1091: {
                    int result = Packet.byteArrayToInt_Little(byteArray, 0);
                    int presetIndex = Packet.byteArrayToInt_Little(byteArray, 8);
                    Log.i("preset", "GetPresetResp,  result: " + result + "   index: " + presetIndex);
                    if (result == 0) {
                        if (presetIndex == 4) {
                            LiveViewActivity.this.showToast(LiveViewActivity.this.getString(R.string.tips_click_centerPre_success), Toast.LENGTH_SHORT);
                            return;
                        }
                        LiveViewActivity.this.showToast(LiveViewActivity.this.getString(R.string.tips_click_preset_success), Toast.LENGTH_SHORT);
                        return;
                    }
                    if (presetIndex == 4) {
                        LiveViewActivity.this.showToast(LiveViewActivity.this.getString(R.string.tips_click_centerPre_failed), Toast.LENGTH_SHORT);
                        return;
                    }
                    LiveViewActivity.this.showToast(LiveViewActivity.this.getString(R.string.tips_click_preset_failed), Toast.LENGTH_SHORT);
                    return;
                }
                // Runs 500 ms after the press and does nothing if the button was released by then.
                // Listening stops before speaking starts.
                case talkStartMessage:
                    if (LiveViewActivity.this.pushTalkPressed && !LiveViewActivity.this.isFinishing()) {
                        LiveViewActivity.this.pushSpeaking = true;
                        LiveViewActivity.this.camera.stopListening(LiveViewActivity.this.selectedChannel);
                        LiveViewActivity.this.camera.startSpeaking(LiveViewActivity.this.selectedChannel);
                        LiveViewActivity.this.pushTalkButton.setBackgroundResource(R.drawable.btn_talking_h);
                        LiveViewActivity.this.pushTalkHintText.setText(LiveViewActivity.this.getText(R.string.txt_release_speaker).toString());
                    }
                    return;
                // Runs 1500 ms after release: re-enables the button, stops speaking and resumes
                // listening with the current listening flag.
                case talkStopMessage:
                    if (!LiveViewActivity.this.isFinishing()) {
                        LiveViewActivity.this.pushTalkButton.setEnabled(true);
                        LiveViewActivity.this.pushTalkHintText.setText(LiveViewActivity.this.getText(R.string.txt_reflash_speaker).toString());
                        LiveViewActivity.this.pushSpeaking = false;
                        LiveViewActivity.this.camera.stopSpeaking(LiveViewActivity.this.selectedChannel);
                        LiveViewActivity.this.camera.startListening(LiveViewActivity.this.selectedChannel, LiveViewActivity.this.listening);
                    }
                    return;
                // Byte 4 from 1 to 5 becomes brightnessLevel and sets brightnessSet; other values
                // are ignored, leaving level and flag as they were.
                case 1539:
                    if (byteArray[4] > 0 && byteArray[4] < 6) {
                        LiveViewActivity.this.brightnessSet = true;
                        LiveViewActivity.this.brightnessButton.setVisibility(View.GONE);
                        LiveViewActivity.this.brightnessLevel = byteArray[4];
                        switch (LiveViewActivity.this.brightnessLevel) {
                            case 1:
                                LiveViewActivity.this.resetBrightnessIcons();
                                LiveViewActivity.this.brightnessHighestButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 2:
                                LiveViewActivity.this.resetBrightnessIcons();
                                LiveViewActivity.this.brightnessHighButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 3:
                                LiveViewActivity.this.resetBrightnessIcons();
                                LiveViewActivity.this.brightnessMediumButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 4:
                                LiveViewActivity.this.resetBrightnessIcons();
                                LiveViewActivity.this.brightnessLowButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 5:
                                LiveViewActivity.this.resetBrightnessIcons();
                                LiveViewActivity.this.brightnessLowestButton.setImageResource(R.drawable.large_dot);
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                // Same as the 1539 case, for contrastLevel and contrastSet.
                case 1543:
                    if (byteArray[4] > 0 && byteArray[4] < 6) {
                        LiveViewActivity.this.contrastSet = true;
                        LiveViewActivity.this.contrastButton.setVisibility(View.GONE);
                        LiveViewActivity.this.contrastLevel = byteArray[4];
                        switch (LiveViewActivity.this.contrastLevel) {
                            case 1:
                                LiveViewActivity.this.resetContrastIcons();
                                LiveViewActivity.this.contrastHighestButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 2:
                                LiveViewActivity.this.resetContrastIcons();
                                LiveViewActivity.this.contrastHighButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 3:
                                LiveViewActivity.this.resetContrastIcons();
                                LiveViewActivity.this.contrastMediumButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 4:
                                LiveViewActivity.this.resetContrastIcons();
                                LiveViewActivity.this.contrastLowButton.setImageResource(R.drawable.large_dot);
                                break;
                            case 5:
                                LiveViewActivity.this.resetContrastIcons();
                                LiveViewActivity.this.contrastLowestButton.setImageResource(R.drawable.large_dot);
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                // Stored only when the int at offset 0 is 0: byte 4 is the mode and byte 5 the
                // level.
                case VtechIoCtrl.IOTYPE_VTECH_GET_NIGHT_MODE_RESP:
                    Log.i("AAAA", "data=" + Arrays.toString(byteArray) + "------------get cmd=1812");
                    Log.i("AAAA", "IOTYPE_VTECH_GET_NIGHT_MODE_RESP=" + Arrays.toString(byteArray) + "------------get cmd=1812");
                    if (Packet.byteArrayToInt_Little(byteArray) == 0) {
                        LiveViewActivity.this.nightMode = byteArray[4];
                        LiveViewActivity.this.nightLevel = byteArray[5];
                    }
                    return;
                // The result int chooses between the success and failure toasts.
                case VtechIoCtrl.IOTYPE_VTECH_SET_NIGHT_MODE_RESP:
                    Log.i("AAAA", "data=" + Arrays.toString(byteArray) + "------------set cmd=1814");
                    if (Packet.byteArrayToInt_Little(byteArray) == 0) {
                        LiveViewActivity.this.showToast(LiveViewActivity.this.getString(R.string.vtech_successfully), Toast.LENGTH_SHORT);
                        return;
                    }
                    LiveViewActivity.this.showToast(LiveViewActivity.this.getString(R.string.vtech_failed), Toast.LENGTH_SHORT);
                    return;
                // Only logged.
                case VtechIoCtrl.IOTYPE_VTECH_IS_LIVE_SHOW_RESP:
                    Log.i("NMNMNMNM", "IOTYPE_VTECH_IS_LIVE_SHOW_RESP result = " + Packet.byteArrayToInt_Little(byteArray));
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Receives the success message from startRecording's worker thread; created on the UI thread,
     * so it runs there. It hides the wait tip, re-enables the record button, shows the recording
     * banner and starts a new RecordingTimer.
     */
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LiveViewActivity.this.dismissRecordingTip();
            LiveViewActivity.this.recordButton.setEnabled(true);
            LiveViewActivity.this.recordingLayout.setVisibility(View.VISIBLE);
            LiveViewActivity.this.recordingTimer = new RecordingTimer();
            LiveViewActivity.this.recordingTimer.start();
        }
    };
    /**
     * Portrait cloud entries: the add entry opens HelpWebViewActivity with a fixed portal address
     * and the plan title; the playback entry opens the event list.
     */
    private View.OnClickListener cloudClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_addcloud: {
                    Intent intent = new Intent(LiveViewActivity.this, HelpWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "https://camera-portal.example/");
                    bundle.putString("title", LiveViewActivity.this.getResources().getString(R.string.ctxViewPlan));
                    intent.putExtras(bundle);
                    LiveViewActivity.this.startActivity(intent);
                    LiveViewActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    return;
                }
                case R.id.layout_playback:
                    LiveViewActivity.this.openEventList();
                    return;
                default:
                    return;
            }
        }
    };
}
