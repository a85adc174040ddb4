/*
 * Plays a camera's cloud recordings along a scrollable timeline and switches to the live stream
 * when the timeline reaches its end. onCreate reads the camera details from the intent, starts a
 * worker-thread request for the live stream URL, and loads either the event or the full-time
 * recording list; the list callbacks draw blocks on the Timeline and set its range. Moving the
 * timeline fires TimelineListener callbacks that stop the player and restart a one-minute ticker;
 * if the new point has a recording, a task posts a message to the main-looper handler after one
 * second. The handler fetches the recorded stream URL on another thread, and that thread posts it
 * back to the same handler, which feeds the one shared MediaPlayer. A single Timer runs both the
 * ticker and the delayed playback task, and onDestroy cancels it.
 */
package com.tutk.P2PCam264.vtech.liveView;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SelvoVo.VS3Method;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.object.CloudInfo;
import com.tutk.P2PCam264.object.EventInfo;
import com.tutk.P2PCam264.object.FullTimeRecInfo;
import com.tutk.P2PCam264.ui.Timeline;
import com.tutk.P2PCam264.ui.TimelineListener;
import com.tutk.P2PCam264.ui.TimelinePicker;
import com.tutk.P2PCam264.utils.Util;
import com.tutk.general.MyApplication;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the back button, the search button, the go-live area and the video area all arrive at
 * onClick here, told apart by view id.
 */
public class LiveViewPlaybackActivity extends SherlockActivity implements View.OnClickListener {

    private final String tag = LiveViewPlaybackActivity.class.getSimpleName();

    private ImageButton backButton, searchButton;
    private TextView titleView, playbackTimeView, moveTimeView;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;

    private RelativeLayout topBarLayout, timeLayout, searchLayout, videoLayout, goLiveLayout, loadingLayout, noRecordLayout;
    private LinearLayout moveTimeLayout;
    private TimelinePicker timelinePicker;
    private Timeline timeline;

    /**
     * Matched in onActivityResult so that only a result from SearchDateActivity moves the
     * timeline.
     */
    private final int REQUEST_SEARCH_DATE = 100;        //請求時間選擇器請求碼
    /**
     * Serves as both the first delay and the period of the ticker, so the timeline point advances
     * 60,000 ms every 60 s and keeps pace with wall-clock time.
     */
    private final long pollIntervalMs = 60000L;                            // Timeline播放間隔
    /**
     * Subtracted from now to end every recording query, and also used as the block length drawn
     * for each event and each full-time tag. For example, at 10:00:00 the queries end at 09:59:00.
     */
    private final long recordingQueryWindowMs = 60000L;
    private final long oneDayMs = 1000L * 60 * 60 * 24;
    /**
     * Delay between a timeline change and the playback URL request; a newer change within this
     * second cancels the pending request.
     */
    private final long oneSecondMs = 1000L;

    private final long NO_TIME = -1;
    private final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    private final String timePattern = "HH:mm:ss";

    /**
     * Bundle key under which the playback task hands its point time to the handler; the put and
     * the get must use this same field.
     */
    private final String timeExtraKey = "tmie"; // Handle key
    /**
     * Bundle key used by both URL requests to pass the decoded stream URL to the handler.
     */
    private final String urlExtraKey = "liveView_URL";

    /**
     * One timer thread runs the ticker and the playback tasks in turn, so cancelling it in
     * onDestroy ends both at once.
     */
    private final Timer timer = new Timer();
    /**
     * playbackTask is replaced on every point change and timeTickTask on every ticker restart; the
     * old one is cancelled first each time.
     */
    private TimerTask playbackTask, timeTickTask;

    /**
     * Both lists are filled by the recording callbacks and handed to SearchDateActivity;
     * onCreate's category check decides which one is filled.
     */
    private ArrayList<EventInfo> eventList = new ArrayList<>();
    private ArrayList<FullTimeRecInfo> fullTimeList = new ArrayList<>();
    /**
     * Every format call on these instances runs on the main thread; a SimpleDateFormat instance is
     * not meant to be shared across threads.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern),
            timeFormat = new SimpleDateFormat(timePattern);

    /**
     * These three are read from the intent extras in onCreate and stay unset if there are no
     * extras.
     */
    private String uid;
    private CloudInfo cloudInfo;
    private String cameraName;

    //control topbar & bottombar 顯示 hide
    private boolean controlsVisible = true;

    /**
     * Values for Message.what. The playback task and the two URL request threads each post one of
     * these to the handler.
     */
    private final int MSG_PLAYBACK_TIME = 0;
    private final int MSG_RECORDING_URL = 1;
    private final int MSG_LIVE_URL = 2;

    /**
     * Runs initTimeline once, after the timeline's first layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed before it does any work, so later layout passes, such as after a rotation,
            // do not move the point back to now.
            timeline.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            initTimeline();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout carries its own top bar with back and search buttons, so the action bar is
        // hidden.
        getActionBar().hide();
        setContentView(R.layout.activity_liveview_playback);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cloudInfo = bundle.getParcelable("cloudInfo");
            uid = bundle.getString("UID");
            cameraName = bundle.getString("name");
        }

        // Views must exist before the requests below start, because every callback those requests
        // trigger writes to them.
        initViews();

        // Runs on a background thread while the recording list loads. The live URL comes back
        // through the handler as MSG_LIVE_URL.
        requestLiveViewUrl();

        // cameraType: 2 為事件式, 其他為全時式
        if (cloudInfo.getCategory() == 2) {
            // Each branch clears its list before the request, and its callback calls initTimeline
            // again, which moves the point back to the current time.
            listEventRecordings();
        } else {
            listFullTimeRecordings();
        }
    }

    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(cameraName);
        searchButton = (ImageButton)findViewById(R.id.btn_serach);
        searchButton.setOnClickListener(this);

        // MediaPlayer & surfaceView
        mediaPlayer = new MediaPlayer();
        surfaceView = (SurfaceView)findViewById(R.id.videoView);
        // The player is tied to the surface only through this callback, so nothing is shown before
        // the surface is created.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Attaching the display and the listeners here means a stream prepared before the
                // surface existed still gets these listeners only from this point on.
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                // Re-runs the orientation layout whenever a surface is created, in addition to the
                // call from onConfigurationChanged.
                updateLayout();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });

        topBarLayout = (RelativeLayout)findViewById(R.id.layout_top_bar);

        timeLayout = (RelativeLayout)findViewById(R.id.layout_time);
        searchLayout = (RelativeLayout)findViewById(R.id.layout_search);
        videoLayout = (RelativeLayout)findViewById(R.id.layout_video);
        videoLayout.setOnClickListener(this);
        playbackTimeView = (TextView)findViewById(R.id.tv_playback_time);
        moveTimeView = (TextView)findViewById(R.id.tv_movetime);
        goLiveLayout = (RelativeLayout)findViewById(R.id.layout_golive);
        goLiveLayout.setOnClickListener(this);
        loadingLayout = (RelativeLayout)findViewById(R.id.layout_loading);
        // The loading view stays up from the start until waitUntilPlaying sees the player running,
        // or until a timeline callback hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        ImageView loadingImageView = (ImageView)findViewById(R.id.image_loading);
        // The cast relies on the layout giving image_loading an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingImageView.getDrawable();
        animationDrawable.start();
        moveTimeLayout = (LinearLayout)findViewById(R.id.layout_movetime);
        noRecordLayout = (RelativeLayout)findViewById(R.id.layout_no_record);
        timelinePicker = (TimelinePicker)findViewById(R.id.picker);

        //Timeline
        timeline = (Timeline) findViewById(R.id.timeline);
        timeline.setTimelineListener(timelineListener);
        // The listener added here fires initTimeline once the timeline has been laid out.
        timeline.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateLayout();
    }

    private void updateLayout() {
        // Both params objects are changed in place and applied again at the end of the method.
        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the video is a 270 dp band placed right under the top bar.
            videoLayoutParams.height = Util.dp2Px(this, 270);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, giving the bar's natural
            // height, which is then used as the video's top margin.
            topBarLayout.measure(0, 0);

            videoLayoutParams.topMargin = topBarLayout.getMeasuredHeight();
            topBarLayout.setBackgroundColor(getResources().getColor(R.color.line));
            // Places the time bar 30 dp above the go-live area, measured from the bottom. For
            // example, on a 1920 px display with the go-live top at 1500 px and 30 dp equal to 90
            // px, the margin is 1920 - 1500 + 90 = 510 px.
            timeLayoutParams.bottomMargin = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight()
                    - goLiveLayout.getTop() + Util.dp2Px(this, 30);
            searchLayout.setVisibility(View.VISIBLE);
            goLiveLayout.setVisibility(View.VISIBLE);
            timelinePicker.setVisibility(View.VISIBLE);
        } else {
            // In landscape the video fills the screen, and search, go-live and the picker are
            // hidden.
            videoLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoLayoutParams.topMargin = 0;

            topBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent_color));
            timeLayoutParams.bottomMargin = 0;

            searchLayout.setVisibility(View.GONE);
            goLiveLayout.setVisibility(View.GONE);
            timelinePicker.setVisibility(View.GONE);
        }

        videoLayout.setLayoutParams(videoLayoutParams);
        timeLayout.setLayoutParams(timeLayoutParams);

        // Both bars are always shown again and the flag is set to true, so the next tap on the
        // video hides them.
        topBarLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        controlsVisible = true;

        timeline.checkCurrPointTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The ticker and any pending playback request go with the screen.
        timer.cancel();
        // The player is stopped only while playing, then always released.
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    /**
     * Sets the range from the camera's start time to now and puts the point at now. It runs from
     * the layout listener and again from each recording-list callback, so every call resets the
     * point.
     */
    private void initTimeline(){
        long startTime = cloudInfo.getStartTime();
        long endTime = System.currentTimeMillis();
        // The picker and the timeline are linked in both directions.
        timelinePicker.setStartTime(startTime);
        timelinePicker.setTimeline(timeline);
        timeline.setTimelinePicker(timelinePicker);

        timeline.setStart(startTime);
        timeline.setEnd(endTime);
        timeline.setTime(endTime, true);
        // The label shows whatever time the timeline reports after setTime, not endTime directly.
        playbackTimeView.setText(dateTimeFormat.format(new Date(timeline.getTime())));
        Log.i(tag, "initTimeLine: startTime = " + startTime + " endTime = " + endTime);
    }

    private void openSearchDate() {
        // Stops and resets the player only if it is playing, before leaving for the date search.
        if (mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        Intent searchDateIntent = new Intent(this, SearchDateActivity.class);
        Bundle bundle = new Bundle();
        // Uses the same category rule as onCreate to pick which list to send.
        bundle.putParcelableArrayList("list", cloudInfo.getCategory() == 2 ? eventList : fullTimeList);
        searchDateIntent.putExtras(bundle);
        startActivityForResult(searchDateIntent, REQUEST_SEARCH_DATE);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SEARCH_DATE && resultCode == RESULT_OK ) {
            Bundle bundle = data.getExtras();
            if (bundle != null){
                //重設到搜尋到的時間點
                long selectedTime = bundle.getLong("time");
                // This uses setTimeWithListener, while the other timeline moves in this class use
                // setTime.
                timeline.setTimeWithListener(selectedTime, true);
                playbackTimeView.setText(dateTimeFormat.format(new Date(timeline.getTime())));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
            // Going live simply closes this screen, just like the back button.
            case R.id.layout_golive:
                finish();
                break;

            case R.id.btn_serach:
                openSearchDate();
                break;

            case R.id.layout_video:
                // Tapping the video only toggles the bars in landscape; in portrait the tap does
                // nothing.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    if (controlsVisible) {
                        // Visibility is set first, then the slide animation plays on the view.
                        topBarLayout.setVisibility(View.GONE);
                        topBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_hide));
                        timeLayout.setVisibility(View.GONE);
                        timeLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                    } else {
                        topBarLayout.setVisibility(View.VISIBLE);
                        topBarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_show));
                        timeLayout.setVisibility(View.VISIBLE);
                        timeLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                    }
                    // Flips the flag so the next tap does the opposite.
                    controlsVisible = controlsVisible ? false : true;
                }
                break;
        }
    }

    //獲取事件式錄影列表
    private void listEventRecordings() {
        // Cleared first so a repeated load does not duplicate events.
        eventList.clear();
        long startTime = cloudInfo.getStartTime();
        // Queries from the camera's start time to one minute before now.
        long endTime = System.currentTimeMillis() - recordingQueryWindowMs;
        VS3Method.listEventRecordings(MyApplication.getToken(), uid, startTime, endTime, mOnRecordingsResp);
    }

    //獲取全時式錄影列表
    private void listFullTimeRecordings() {
        // Cleared first so a repeated load does not duplicate recordings.
        fullTimeList.clear();
        long startTime = cloudInfo.getStartTime();
        long endTime = System.currentTimeMillis() - recordingQueryWindowMs;
        Log.i(tag, "getFulltime StartTime: " + startTime + " EndTime: " + endTime);
        VS3Method.listFullTimeRecordings(MyApplication.getToken(), uid, startTime, endTime, mOnFullTimesResp);
    }

    /**
     * Called only from the full-time list callback, after the blocks have been drawn. It clears no
     * list, because tags go only onto the timeline.
     */
    private void listFullTimeTags() {
        long startTime = cloudInfo.getStartTime();
        long endTime = System.currentTimeMillis() - recordingQueryWindowMs;
        Log.i(tag, "getFulltimeTags StartTime: " + startTime + " EndTime: " + endTime);
        VS3Method.listFullTimeTags(MyApplication.getToken(), uid, startTime, endTime, mOnFullTimesTagsResp);
    }

    private void startTimeTicker() {
        // Cancels any running ticker first, so only one ticker advances the point.
        stopTimeTicker();
        timeTickTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread cannot touch views, so each tick is posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick moves the point forward by one interval and stretches the end
                        // to now. For example, a point at 12:00:00 reads 12:01:00 after one tick.
                        timeline.setTime(timeline.getTime() + pollIntervalMs, true);
                        timeline.setEnd(System.currentTimeMillis());
                        playbackTimeView.setText(dateTimeFormat.format(new Date(timeline.getTime())));
                    }
                });
            }
        };

        // The first tick comes one full interval after the ticker starts, not at once.
        timer.schedule(timeTickTask, pollIntervalMs, pollIntervalMs);
    }

    private void stopTimeTicker() {
        if (timeTickTask != null) {
            // The field keeps pointing at the cancelled task until the next start replaces it.
            timeTickTask.cancel();
        }
    }


    /**
     * Callback for the event list. Its work is moved to the main thread because it updates views
     * and the timeline.
     */
    private EventRecording.OnRecordingsResp mOnRecordingsResp = new EventRecording.OnRecordingsResp() {

        @Override
        public void OnRecordings(final EventRecording.Recording response, int code) {
            Log.i(tag, "listEventRecordings OnRecordings: " + code);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (response != null) {
                        // Each event becomes a 60,000 ms block of type 1 and an EventInfo whose
                        // other fields are zero or empty.
                        for (EventRecording.RecordingData data : response.EventList) {
                            Log.i(tag, "listEventRecordings StartTime: " + data.StartTime + " Eventtype: " + data.Eventtype);
                            eventList.add(new EventInfo(0, data.Eventtype, data.StartTime, 0, ""));
                            timeline.addEventBlock(data.StartTime, recordingQueryWindowMs, 1);
                        }
                    }

                    // Runs even when the response is null, so the timeline becomes touchable and
                    // resets to now with no blocks.
                    timeline.setTouchable(true);
                    initTimeline();
                }

            });
        }

        @Override
        public void OnFail(String message, int code) {
            // A failure is only logged; the timeline is neither enabled nor reset.
            Log.i(tag, "listEventRecordings OnFail: " + code + " error: " + message);
        }
    };

    private FullTimeRecording.OnFullTimesResp mOnFullTimesResp = new FullTimeRecording.OnFullTimesResp() {

        @Override
        public void OnFullTimes(final FullTimeRecording.FullTime response, int code) {
            Log.i(tag, "listFullTimeRecordings OnFullTimes: " + code);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (response != null) {
                        // Each recording becomes a block of type 0 spanning its own length. For
                        // example, a start of 10:00:00 and an end of 10:20:00 give 1,200,000 ms.
                        for (FullTimeRecording.FullTimeData data : response.FullTimeDataList) {
                            Log.i(tag, "listFullTimeRecordings StartTime: " + data.StartTime + " EndTime: " + data.EndTime + " type: " + data.EventType);
                            fullTimeList.add(new FullTimeRecInfo(data.StartTime, data.EndTime));
                            timeline.addEventBlock(data.StartTime, data.EndTime - data.StartTime, 0);
                        }

                        // Unlike the event path, these three calls run only when a response
                        // arrived.
                        timeline.setTouchable(true);
                        initTimeline();
                        // Tags are requested only after the recording blocks exist.
                        listFullTimeTags();

                    }


                }

            });
        }

        @Override
        public void OnFail(String message, int code) {
            Log.i(tag, "listFullTimeRecordings OnFail: " + code + " error: " + message);
        }

    };

    private FullTimeRecording.OnFullTimesResp mOnFullTimesTagsResp = new FullTimeRecording.OnFullTimesResp() {

        @Override
        public void OnFullTimes(final FullTimeRecording.FullTime response, int code) {
            Log.i(tag, "listFullTimeTags OnFullTimes: " + code);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (response != null) {
                        for (FullTimeRecording.FullTimeData data : response.FullTimeDataList) {
                            Log.i(tag, "mOnFullTimesTagsResp StartTime: " + data.StartTime + " EndTime: " + data.EndTime + " type:" + data.EventType);

                            // Calls the two-argument addEventBlock, giving each tag a fixed 60,000
                            // ms length.
                            timeline.addEventBlock(data.StartTime, (recordingQueryWindowMs));
                        }
                    }
                }
            });
        }

        @Override
        public void OnFail(String message, int code) {
            Log.i(tag, "listFullTimeTags OnFail: " + code);
        }

    };

    //Timeline 時間軸監聽
    private final TimelineListener timelineListener = new TimelineListener() {
        @Override
        public void onPointTimeChanged(final long time, final boolean hasRecording, long endTime){
            // Each new point restarts the one-minute ticker from this point.
            Log.i(tag, "mTimelineListener onPointTimeChanged: time:" + time + " hasRec:" + hasRecording);
            startTimeTicker();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // reset returns the player to its idle state, which setDataSource needs before
                    // the next URL can be loaded.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    moveTimeLayout.setVisibility(View.GONE);
                    playbackTimeView.setText(dateTimeFormat.format(new Date(time)));

                    // Cancelling the pending task means only the last point held for a full second
                    // leads to a URL request.
                    if (playbackTask != null) {
                        playbackTask.cancel();
                    }

                    // hasRecording decides between the loading view with a delayed request and the
                    // no-record view with no request.
                    if (hasRecording) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        noRecordLayout.setVisibility(View.GONE);

                        playbackTask = new TimerTask() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                // The point time is captured in the task, so a later point change
                                // cannot alter what this task requests.
                                bundle.putLong(timeExtraKey, time);
                                Message playbackMsg = handler.obtainMessage();
                                playbackMsg.what = MSG_PLAYBACK_TIME;
                                playbackMsg.setData(bundle);
                                handler.sendMessage(playbackMsg);
                            }
                        };

                        //等1S後進行重播
                        timer.schedule(playbackTask, oneSecondMs);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noRecordLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        //Timeline移動時顯示目前時間
        @Override
        public void onMovingTime(final long time) {

            // While dragging, the HH:mm:ss overlay and the full date label follow the finger, and
            // both status views are hidden.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    noRecordLayout.setVisibility(View.GONE);
                    moveTimeLayout.setVisibility(View.VISIBLE);
                    moveTimeView.setText(timeFormat.format(new Date(time)));
                    playbackTimeView.setText(dateTimeFormat.format(new Date(time)));
                }
            });
        }

        @Override
        public void onEndReached(final long nowTime) {
            // Reaching the end switches back to live: the pending playback is cancelled, the
            // player is reset and the live URL is requested again.
            Log.i(tag, "mTimelineListener onEndReached: " + nowTime);
            startTimeTicker();

            // The cancel runs on the calling thread, before the main-thread block, so a pending
            // recorded request cannot start after this point.
            if (playbackTask != null) {
                playbackTask.cancel();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    playbackTimeView.setText(dateTimeFormat.format(new Date(nowTime)));
                    noRecordLayout.setVisibility(View.GONE);
                    moveTimeLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);

                    requestLiveViewUrl();
                }
            });
        }
    };

    //Handler 接收請求的url
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. Message flow: what 0 (MSG_PLAYBACK_TIME) carries a point time and
        // asks for the recorded stream URL; what 1 (MSG_RECORDING_URL) carries that recorded stream URL;
        // what 2 (MSG_LIVE_URL) carries the live URL. Both URL cases load the player the same
        // way.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle bundle = message.getData();
            // Only the MSG_PLAYBACK_TIME case reads this value.
            long selectedTime = 0L;

            switch (message.what) {
                case MSG_PLAYBACK_TIME:
                    selectedTime = bundle.getLong(timeExtraKey);
                    // requestStreamingUrl does its network work on its own thread, so the main
                    // looper is not blocked.
                    requestStreamingUrl(selectedTime);
                    break;

                case MSG_RECORDING_URL:
                    String streamURL = bundle.getString(urlExtraKey);
                    Log.i(tag, "handleMessage: streamURL = "+ streamURL);

                    try {
                        Map<String, String> header = new HashMap<>();
                        // The player request carries the same bearer token that buildRequest adds
                        // to the HTTP calls.
                        header.put("authorization", "Bearer " + MyApplication.getToken());
                        // setDataSource is valid only from the idle state, which the reset in the
                        // timeline callbacks provides; otherwise the IllegalStateException below
                        // is logged.
                        mediaPlayer.setDataSource(LiveViewPlaybackActivity.this, Uri.parse(streamURL), header);
                        // Prepares without blocking; preparedListener starts playback when
                        // preparation finishes.
                        mediaPlayer.prepareAsync();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e){
                        Log.e(tag, "streamURL IllegalStateException : "+ e.getMessage());
                    }
                    break;

                case MSG_LIVE_URL:
                    String liveViewURL = bundle.getString(urlExtraKey);
                    Log.i(tag, "handleMessage: liveViewURL = "+ liveViewURL);

                    try {
                        Map<String, String> header = new HashMap<>();
                        header.put("authorization", "Bearer " + MyApplication.getToken());
                        mediaPlayer.setDataSource(LiveViewPlaybackActivity.this, Uri.parse(liveViewURL), header);
                        // The same steps as the recorded case, so the live stream also fires
                        // preparedListener when ready.
                        mediaPlayer.prepareAsync();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e){
                        Log.e(tag, "liveViewURL IllegalStateException : "+ e.getMessage());
                    }
                    break;
            }
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i(tag, "======onPrepared====== ");
            // Loading stays visible after start; waitUntilPlaying hides it once isPlaying reports
            // true.
            noRecordLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);

            if (mediaPlayer != null) {
                mediaPlayer.start();
            }

            waitUntilPlaying();
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false marks the error as unhandled, so MediaPlayer goes on to call the
            // completion listener, which is empty.
            return false;
        }
    };

    //請求回放的url
    private void requestStreamingUrl(final long time){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks for the stream at the given time in milliseconds; role=0 here differs from
                // role=1 and time=now in the live request.
                String URI = String.format("https://media-playback.example:8080/index3.php?uid=%s&time=%s&length=30&mode=0&role=0", uid, time);
                Log.i(tag, "doStreamingURL: " + URI);

                // A new OkHttpClient is built for each request.
                Call call = new OkHttpClient().newCall(buildRequest(URI, "GET", null));

                try {
                    // execute blocks until the response arrives, which is why this runs on its own
                    // thread.
                    Response response = call.execute();
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int code = jsonObject.getInt("code");
                    Log.i(tag, "doStreamingURL jsonObject: " + jsonObject.toString());

                    // Only code 1 posts a URL; any other code posts nothing and leaves the loading
                    // view as it is.
                    if (code == 1) {
                        // URLDecoder turns %XX escapes and '+' back into characters before the URL
                        // goes to the handler.
                        String streamingURL = URLDecoder.decode(jsonObject.getString("m3u8_URL"));
                        Bundle bundle = new Bundle();
                        bundle.putString(urlExtraKey, streamingURL);
                        Message message = handler.obtainMessage();
                        message.what = MSG_RECORDING_URL;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //請求即時影像的url
    private void requestLiveViewUrl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same endpoint as the recorded request, but with time=now and role=1, which
                // returns the live stream URL.
                String URI = String.format("https://media-playback.example:8080/index3.php?uid=%s&time=now&length=30&mode=0&role=1", uid);
                Log.i(tag, "doLiveViewURL: " + URI);

                Call call = new OkHttpClient().newCall(buildRequest(URI, "GET", null));

                try {
                    Response response = call.execute();
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int code = jsonObject.getInt("code");

                    // The response is logged only on success, unlike the recorded request, which
                    // logs it every time.
                    if (code == 1) {
                        Log.i(tag, "doLiveViewURL jsonObject: " + jsonObject.toString());

                        String liveViewURL = URLDecoder.decode(jsonObject.getString("m3u8_URL"));
                        Bundle bundle = new Bundle();
                        bundle.putString(urlExtraKey, liveViewURL);
                        Message message = handler.obtainMessage();
                        message.what = MSG_LIVE_URL;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private Request buildRequest(String URL, String method, RequestBody body) {
        // A GET request takes a null body here.
        Request.Builder requestBuilder = new Request.Builder().method(method, body);
        requestBuilder.url(URL);
        // Every request carries the bearer token along with JSON content and accept headers.
        requestBuilder.addHeader("authorization", "Bearer " + MyApplication.getToken());
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Accept", "application/json");

        return requestBuilder.build();
    }

    /**
     * Polls isPlaying() once per second on its own thread. The loop exits once playback has begun
     * or the screen is destroyed, and then the loading view is hidden.
     */
    private void waitUntilPlaying() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks once a second and also stops once the activity is destroyed, so the loop
                // cannot run on after the screen closes.
                while (!isDestroyed() && !mediaPlayer.isPlaying()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Hiding the loading view is posted to the main thread, because this loop runs on
                // a worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }
}
