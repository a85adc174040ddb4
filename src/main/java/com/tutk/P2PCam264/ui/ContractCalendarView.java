/*
 * setEventInfoList turns the events into a map from each local midnight to that day's earliest
 * event time, moves the shown month and redraws. showMonth rebuilds all six week rows from that
 * map, the shown month and the selected day whenever any of them changes. A tapped day stores its
 * midnight as the selection, redraws to move the highlight, then reports the stored earliest time.
 */
package com.tutk.P2PCam264.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.P2PCam264.object.EventInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month calendar over the recordings of a cloud plan: days that hold an event are marked and
 * can be picked; a pick reports the time of that day's first event. The arrows change the month;
 * it opens on the month of the latest event (the current month when there is none).
 */
public class ContractCalendarView extends LinearLayout {

	public interface OnDateClickListener {
		/**
		 * Receives the earliest event time of the tapped day, not its midnight.
		 */
		void onClick(long time);
	}

	private static final int EVENT_DAY_COLOR = Color.rgb(0x3C, 0x9D, 0xD8);
	private static final int SELECTED_DAY_COLOR = Color.rgb(0xF0, 0x8C, 0x1E);
	/**
	 * Six rows cover every month: a 31-day month whose first day falls in the last column needs 6
	 * lead cells plus 31, so 37 cells, more than five weeks hold.
	 */
	private static final int WEEKS = 6;

	/**
	 * Only its year and month matter; the arrows and setEventInfoList change it, and showMonth
	 * starts from the first of that month.
	 */
	private final Calendar month = Calendar.getInstance();
	private final TextView monthText;
	private final LinearLayout daysLayout;
	/** Midnight of each day that holds events, to the earliest event time of that day. */
	private final Map<Long, Long> firstEventOfDay = new HashMap<Long, Long>();
	/**
	 * Midnight of the tapped day, -1 for none; it is kept across month changes and new event
	 * lists, so it is highlighted again whenever its month is shown.
	 */
	private long selectedDay = -1;
	private OnDateClickListener dateClickListener;

	public ContractCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(context);
		prev.setText("<");
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		Button next = new Button(context);
		next.setText(">");
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		monthText = new TextView(context);
		monthText.setGravity(Gravity.CENTER);
		header.addView(prev);
		header.addView(monthText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(next);
		addView(header);

		LinearLayout weekDays = new LinearLayout(context);
		SimpleDateFormat dayName = new SimpleDateFormat("EEE");
		Calendar c = Calendar.getInstance();
		// Starts the header on the locale's first weekday, the same one the lead count in
		// showMonth uses, so names and columns line up.
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			weekDays.addView(cell(context, dayName.format(c.getTime())), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(weekDays);

		daysLayout = new LinearLayout(context);
		daysLayout.setOrientation(VERTICAL);
		addView(daysLayout);
		showMonth();
	}

	public void setOnDateClickListener(OnDateClickListener listener) {
		dateClickListener = listener;
	}

	public void setEventInfoList(List<? extends EventInfo> events) {
		firstEventOfDay.clear();
		long latest = -1;
		if (events != null) {
			for (EventInfo event : events) {
				// Keys are local midnights, the same values showMonth gets from its cells, so the
				// lookup there matches.
				long day = midnight(event.EventTime);
				Long first = firstEventOfDay.get(day);
				if (first == null || event.EventTime < first) {
					firstEventOfDay.put(day, event.EventTime);
				}
				// latest starts at -1, so a null or empty list falls back to the current month.
				latest = Math.max(latest, event.EventTime);
			}
		}
		// Discards any month picked with the arrows.
		month.setTimeInMillis(latest >= 0 ? latest : System.currentTimeMillis());
		showMonth();
	}

	private static TextView cell(Context context, String text) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 12, 0, 12);
		view.setText(text);
		return view;
	}

	private static long midnight(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Lays out the weeks of the shown month; days outside it stay blank. */
	private void showMonth() {
		monthText.setText(new SimpleDateFormat("yyyy/MM").format(month.getTime()));
		daysLayout.removeAllViews();
		Calendar day = Calendar.getInstance();
		// Cells must sit on midnight for their times to match the map keys.
		day.setTimeInMillis(midnight(month.getTimeInMillis()));
		day.set(Calendar.DAY_OF_MONTH, 1);
		int shownMonth = day.get(Calendar.MONTH);
		// Example: weeks starting Sunday (1) with the 1st on Wednesday (4) give (4-1+7)%7 = 3
		// blank cells; weeks starting Monday (2) with the 1st on Sunday (1) give (1-2+7)%7 = 6,
		// the +7 keeping it non-negative.
		int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
		day.add(Calendar.DAY_OF_MONTH, -lead);
		for (int w = 0; w < WEEKS; w++) {
			LinearLayout week = new LinearLayout(getContext());
			for (int d = 0; d < 7; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
				boolean inMonth = day.get(Calendar.MONTH) == shownMonth;
				TextView view = cell(getContext(), inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
				final long midnight = day.getTimeInMillis();
				final Long first = inMonth ? firstEventOfDay.get(midnight) : null;
				if (first != null) {
					view.setBackgroundColor(midnight == selectedDay ? SELECTED_DAY_COLOR : EVENT_DAY_COLOR);
					view.setTextColor(Color.WHITE);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Redraws before reporting, so the highlight has moved when the
							// listener runs.
							selectedDay = midnight;
							showMonth();
							if (dateClickListener != null) {
								dateClickListener.onClick(first);
							}
						}
					});
				}
				week.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			daysLayout.addView(week);
		}
	}
}
