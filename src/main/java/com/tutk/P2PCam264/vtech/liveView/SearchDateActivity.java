/*
 * Date picker screen that hands a list of EventInfo records to a ContractCalendarView and
 * remembers the time of the last date clicked. When the check button is pressed, it returns that
 * time as a "time" long extra with RESULT_OK. The back button, the Back key, and a check with no
 * date picked all end the activity without a time.
 */
package com.tutk.P2PCam264.vtech.liveView;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.object.EventInfo;
import com.tutk.P2PCam264.ui.ContractCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SearchDateActivity extends Activity {
    private final String TAG = SearchDateActivity.class.getSimpleName();

    private ContractCalendarView calendarView;
    private ImageButton checkButton, backButton;

    private ArrayList<EventInfo> eventInfos;
    private long selectedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        bar.hide();

        Bundle bundle = getIntent().getExtras();
        // Requires a "list" extra of Parcelable EventInfo objects. If the extras bundle itself is
        // absent, getParcelableArrayList throws.
        this.eventInfos = bundle.getParcelableArrayList("list");
        setContentView(R.layout.search_date_activity);
        initViews();
    }

    private void initViews() {
        calendarView = (ContractCalendarView)findViewById(R.id.calendarView);
        calendarView.setEventInfoList(eventInfos);
        calendarView.setOnDateClickListener(new ContractCalendarView.OnDateClickListener() {
            @Override
            public void onClick(long time) {
                Log.i(TAG, "onClick: time == " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
                // Each click overwrites the previous choice, so only the last clicked time is
                // returned.
                selectedTime = time;
            }
        });

        checkButton = (ImageButton)findViewById(R.id.btnCheck);
        backButton = (ImageButton)findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();

            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedTime starts at 0, so 0 means no date was clicked. A clicked time of
                // exactly 0 is treated the same way.
                if (selectedTime == 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putLong("time", selectedTime);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
