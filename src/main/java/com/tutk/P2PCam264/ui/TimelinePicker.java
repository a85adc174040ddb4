/*
 * A horizontal date strip of nine equal cells. The center cell sits on a highlight drawable and
 * shows the selected day. The cells on either side show up to three neighbouring days, and the two
 * end cells show arrows that jump a week. All days are kept as local midnights, and the start and
 * end days bound which neighbours are drawn. Taps and setCurrentTimeWithEffect both go through
 * scrollByDays, which changes currentTime at once, slides the labels back into place over ten
 * posted frames, and can shift a linked Timeline by the same number of days. Each draw records in
 * cellDrawn which cells got content, and a tap only acts on a cell marked there.
 */
package com.tutk.P2PCam264.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tutk.Kalay.general.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Widget for selecting the event timeframe.<br/>
 * Provide horizontal scroll to let user moves to different time<br/>
 * The day in highlight is the currently selected day.
 */
public class TimelinePicker extends View {
	private int viewWidth, viewHeight;
	private int highlightWidth, highlightHeight;
	private int cellWidth;
	/**
	 * Horizontal pixel shift applied to every label while a scroll animation runs, and zero at
	 * rest. Positive values draw the labels further right.
	 */
	private int scrollOffset;
	/**
	 * Local midnights bounding the selectable range; setCurrentTime and setCurrentTimeWithEffect
	 * ignore days outside it.
	 */
	private long startTime, endTime;
	/**
	 * Local midnight of the selected day, which is drawn in the center cell.
	 */
	private long currentTime;

	// user defined customization
	private float dateTextSize;
	private float highlightTextSize;
	private Drawable highlightDrawable;
	private Drawable leftArrow;
	private Drawable rightArrow;

	/**
	 * Weekday abbreviation used as a label when the range does not reach a week past the labelled
	 * day.
	 */
	private final String dayPattern = "EEE";
	/**
	 * Index 4 is the center; 1 to 3 and 5 to 7 hold neighbouring days; 0 and 8 hold the arrows.
	 */
	private final int cellCount = 9;
	private final int centerIndex = cellCount / 2;
	/**
	 * Ten frames at 33 ms make one scroll animation last about 300 ms.
	 */
	private final int frameDelayMs = 33;
	private final long millisPerDay = 24 * 60 * 60 * 1000;

	private Paint highlightTextPaint = new Paint();
	private Paint dateTextPaint = new Paint();

	private Rect highlightRect = new Rect();
	private Rect highlightTextBounds = new Rect();
	private Rect dateTextBounds = new Rect();
	/**
	 * Cell bounds, laid out left to right by layoutCells; onTouchEvent maps a tap to a day jump
	 * through them.
	 */
	private Rect cellRect0 = new Rect();
	private Rect cellRect1 = new Rect();
	private Rect cellRect2 = new Rect();
	private Rect cellRect3 = new Rect();
	private Rect cellRect4 = new Rect();
	private Rect cellRect5 = new Rect();
	private Rect cellRect6 = new Rect();
	private Rect cellRect7 = new Rect();
	private Rect cellRect8 = new Rect();

	/**
	 * Shared scratch calendar that the setters and drawDates overwrite, so it carries no state
	 * between calls.
	 */
	private Calendar calendar = Calendar.getInstance();
	private SimpleDateFormat dateFormat = new SimpleDateFormat(dayPattern, Locale.US);

	/**
	 * Down position, used to tell a tap from a drag.
	 */
	private PointF touchDownPoint = new PointF();

	private Handler handler = new Handler();

	/**
	 * Maps a cell index to whether the last draw put a label or arrow there; it is reset to false
	 * whenever the days or the layout change.
	 */
	private HashMap<Integer, Boolean> cellDrawn = new HashMap<Integer, Boolean>();

	/**
	 * isTouching stays true only for a single-finger gesture that moves no more than 20 px;
	 * isAnimating blocks new scrolls until the last frame runs.
	 */
	private boolean isTouching = false;
	private boolean isAnimating = false;

    /**
     * Optional linked timeline: taps are ignored while it animates, and scrolls can shift it by
     * the same number of days.
     */
    private Timeline timeline;

	public TimelinePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// Both arrows fall back to the same default drawable.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimelinePicker);
		highlightDrawable = getResources().getDrawable(com.tutk.Cams.Vtech.R.drawable.timelinepicker_highlight);
		leftArrow = getResources().getDrawable(a.getResourceId(R.styleable.TimelinePicker_tp_leftArrow, com.tutk.Cams.Vtech.R.drawable.timelinepicker_default_arrow));
		rightArrow = getResources().getDrawable(a.getResourceId(R.styleable.TimelinePicker_tp_rightArrow, com.tutk.Cams.Vtech.R.drawable.timelinepicker_default_arrow));
		highlightTextSize = a.getDimension(R.styleable.TimelinePicker_tp_highlightTextSize, getResources().getDimension(com.tutk.Cams.Vtech.R.dimen.timelinepicker_text_size));
		dateTextSize = a.getDimension(R.styleable.TimelinePicker_tp_dateTextSize, getResources().getDimension(com.tutk.Cams.Vtech.R.dimen.timelinepicker_text_size));
		highlightTextPaint.setTextSize(highlightTextSize);
		highlightTextPaint.setColor(a.getColor(R.styleable.TimelinePicker_tp_highlightColor, Color.WHITE));
		dateTextPaint.setTextSize(dateTextSize);
		dateTextPaint.setColor(a.getColor(R.styleable.TimelinePicker_tp_dateColor, Color.BLACK));
		a.recycle();

		highlightWidth = highlightDrawable.getIntrinsicWidth();
		highlightHeight = highlightDrawable.getIntrinsicHeight();

		// Initial bounds are measured from today's weekday; drawDates remeasures each label before
		// drawing it.
		highlightTextPaint.getTextBounds(dateFormat.format(Calendar.getInstance().getTime()), 0, dayPattern.length(),
				highlightTextBounds);
		dateTextPaint.getTextBounds(dateFormat.format(Calendar.getInstance().getTime()), 0, dayPattern.length(),
				dateTextBounds);

		// Start, end and current all begin at today's local midnight, so no neighbour or arrow is
		// drawn until a range is set.
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		startTime = endTime = currentTime = calendar.getTimeInMillis();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Height ignores the measure spec and is fixed to the highlight drawable, so the
		// highlight's top is always 0 and it is only centered horizontally.
		viewHeight = highlightHeight;
		setMeasuredDimension(viewWidth, viewHeight);

		int left = (viewWidth - highlightWidth) / 2;
		int top = (viewHeight - highlightHeight) / 2;
		highlightRect.set(left, top, left + highlightWidth, top + highlightHeight);
		highlightDrawable.setBounds(highlightRect);

		// Cell bounds depend on viewWidth, so they are rebuilt on every measure.
		layoutCells();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The highlight is drawn first so the labels appear on top of it.
		highlightDrawable.draw(canvas);
		drawDates(canvas);
	}

	/**
	 * Set the start event timestamp.
	 * 
	 * @param time
	 *            The start timestamp.
	 */
	public void setStartTime(long time) {
		// Truncating to local midnight makes the day comparisons in drawDates and scrollByDays
		// exact.
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		startTime = calendar.getTimeInMillis();
		// Taps on every cell are ignored until the next draw has marked them again.
		for (int i = 0; i < cellCount; i++) {
			cellDrawn.put(i, false);
		}
		invalidate();
	}

	/**
	 * Set the end event timestamp.
	 * 
	 * @param time
	 *            The last event timestamp.
	 */
	public void setEndTime(long time) {
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		endTime = calendar.getTimeInMillis();
		for (int i = 0; i < cellCount; i++) {
			cellDrawn.put(i, false);
		}
		invalidate();
	}

	/**
	 * Set current selected timestamp
	 * 
	 * @param time
	 *            The selected timestamp; ignored if outside the start/end range.
	 */
	public void setCurrentTime(long time) {
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A target on the same day, before start or after end changes nothing and causes no
		// redraw; unlike setCurrentTimeWithEffect, an accepted change jumps without animation.
		if (calendar.getTimeInMillis() == currentTime || calendar.getTimeInMillis() < startTime
				|| calendar.getTimeInMillis() > endTime) {
			return;
		}

		currentTime = calendar.getTimeInMillis();
		for (int i = 0; i < cellCount; i++) {
			cellDrawn.put(i, false);
		}
		invalidate();
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setCurrentTimeWithEffect(long time, boolean syncTimeline) {
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.getTimeInMillis() == currentTime || calendar.getTimeInMillis() < startTime
				|| calendar.getTimeInMillis() > endTime) {
			return;
		}

		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(currentTime);
		// Counts whole days between the target midnight and currentTime by stepping the target
		// toward it one calendar day at a time. Example: current is Monday and the target is
		// Thursday 15:00, so calendar becomes Thursday midnight and three steps back give an
		// offset of 3.
		int offset = 0;
		if (time > currentTime) {
			while (calendar.after(currentCalendar)) {
				offset++;
				calendar.add(Calendar.DAY_OF_YEAR, -1);
			}
		} else {
			while (calendar.before(currentCalendar)) {
				offset--;
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
		}

		// Uses the same animated path as a tap, so the change is dropped if an animation is
		// already running.
		scrollByDays(offset, syncTimeline);
	}

    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }

	/**
	 * The same time of day, days calendar days later (earlier when negative), so a day lengthened
	 * or shortened by a clock change counts as one.
	 */
	static long addDays(long time, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTimeInMillis();
	}

	private void layoutCells() {
		// Integer division: a 1000 px view gives 111 px cells spanning 0 to 999, leaving 1 px
		// unused on the right.
		cellWidth = viewWidth / cellCount;

		cellRect0.set(0, 0, cellWidth, viewHeight);
		cellRect1.set(cellRect0.right, 0, cellRect0.right + cellWidth, viewHeight);
		cellRect2.set(cellRect1.right, 0, cellRect1.right + cellWidth, viewHeight);
		cellRect3.set(cellRect2.right, 0, cellRect2.right + cellWidth, viewHeight);
		cellRect4.set(cellRect3.right, 0, cellRect3.right + cellWidth, viewHeight);
		cellRect5.set(cellRect4.right, 0, cellRect4.right + cellWidth, viewHeight);
		cellRect6.set(cellRect5.right, 0, cellRect5.right + cellWidth, viewHeight);
		cellRect7.set(cellRect6.right, 0, cellRect6.right + cellWidth, viewHeight);
		cellRect8.set(cellRect7.right, 0, cellRect7.right + cellWidth, viewHeight);

		for (int i = 0; i < cellCount; i++) {
			cellDrawn.put(i, false);
		}

		invalidate();
	}

	private void drawDates(Canvas canvas) {
		Calendar start = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		Calendar end = Calendar.getInstance();

		start.setTimeInMillis(currentTime);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		end.setTimeInMillis(endTime);
		end.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);

		calendar.setTimeInMillis(currentTime);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// Every day is labelled by the same rule: the day of month when endTime is at least seven
		// days after that day, otherwise the weekday abbreviation. For example, with endTime ten
		// days ahead the label is the day number, and with endTime two days ahead it is the
		// weekday.
		String indexString = end.getTimeInMillis() >= addDays(calendar.getTimeInMillis(), 7) ? String
				.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : dateFormat.format(calendar.getTime());

		// At rest, the current day uses the highlight paint. During a scroll it uses the date
		// paint and is skipped once it is shifted more than three cells away.
		if (scrollOffset == 0) {
			highlightTextPaint.getTextBounds(indexString, 0, indexString.length(), highlightTextBounds);
			canvas.drawText(indexString, scrollOffset + (viewWidth - highlightTextBounds.width()) / 2,
					(viewHeight + highlightTextBounds.height()) / 2, highlightTextPaint);
		} else if (!(scrollOffset > cellWidth * 3 || scrollOffset < cellWidth * -3)) {
			dateTextPaint.getTextBounds(indexString, 0, indexString.length(), dateTextBounds);
			canvas.drawText(indexString, scrollOffset + (viewWidth - dateTextBounds.width()) / 2,
					(viewHeight + dateTextBounds.height()) / 2, dateTextPaint);
		}

		cellDrawn.put(centerIndex, true);

		// prev
		cal.setTimeInMillis(startTime);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		for (int i = 1; i <= 4; i++) {
			// Step i is i days back; step 4 draws no date, only the left arrow in cell 0.
			calendar.setTimeInMillis(addDays(currentTime, -i));
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if (cal.before(start)) {
				switch (i) {
				case 1:
					// Each label is skipped when the scroll offset would push it off the strip;
					// here cell 3 is drawn for offsets from -2 to +4 cell widths, and the window
					// moves by one cell for each step.
					if (!(scrollOffset < cellWidth * -2 || scrollOffset > cellWidth * 4)) {
						indexString = end.getTimeInMillis() >= addDays(calendar.getTimeInMillis(), 7) ? String
								.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : dateFormat.format(calendar.getTime());
						dateTextPaint.getTextBounds(indexString, 0, indexString.length(), dateTextBounds);
						canvas.drawText(indexString, scrollOffset + cellRect3.left + (cellRect3.width() - dateTextBounds.width()) / 2,
								(viewHeight + dateTextBounds.height()) / 2, dateTextPaint);
						cellDrawn.put(3, true);
					}

					break;
				case 2:
					if (!(scrollOffset < cellWidth * -1 || scrollOffset > cellWidth * 5)) {
						indexString = end.getTimeInMillis() >= addDays(calendar.getTimeInMillis(), 7) ? String
								.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : dateFormat.format(calendar.getTime());
						dateTextPaint.getTextBounds(indexString, 0, indexString.length(), dateTextBounds);
						canvas.drawText(indexString, scrollOffset + cellRect2.left + (cellRect2.width() - dateTextBounds.width()) / 2,
								(viewHeight + dateTextBounds.height()) / 2, dateTextPaint);
						cellDrawn.put(2, true);
					}

					break;
				case 3:
					if (!(scrollOffset < 0 || scrollOffset > cellWidth * 6)) {
						indexString = end.getTimeInMillis() >= addDays(calendar.getTimeInMillis(), 7) ? String
								.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : dateFormat.format(calendar.getTime());
						dateTextPaint.getTextBounds(indexString, 0, indexString.length(), dateTextBounds);
						canvas.drawText(indexString, scrollOffset + cellRect1.left + (cellRect1.width() - dateTextBounds.width()) / 2, (viewHeight + dateTextBounds.height()) / 2,
								dateTextPaint);
						cellDrawn.put(1, true);
					}

					break;
				case 4:
					// The arrow is centered in cell 0 and does not move with scrollOffset.
					int iconLeft = cellRect0.left + (cellRect0.width() - leftArrow.getIntrinsicWidth()) / 2;
					int iconRight = iconLeft + leftArrow.getIntrinsicWidth();
					int iconTop = (viewHeight - leftArrow.getIntrinsicHeight()) / 2;
					int iconBottom = iconTop + leftArrow.getIntrinsicHeight();
					leftArrow.setBounds(iconLeft, iconTop, iconRight, iconBottom);
					leftArrow.draw(canvas);
					cellDrawn.put(0, true);

					break;
				default:
					break;
				}
				cal.add(Calendar.DAY_OF_YEAR, 1);
			} else {
				break;
			}
		}

		// next
		cal.setTimeInMillis(endTime);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		for (int i = 1; i <= 4; i++) {
			calendar.setTimeInMillis(addDays(currentTime, i));
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if (cal.after(start)) {
				switch (i) {
				case 1:
					if (!(scrollOffset > cellWidth * 2 || scrollOffset < cellWidth * -4)) {
						indexString = end.getTimeInMillis() >= addDays(calendar.getTimeInMillis(), 7) ? String
								.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : dateFormat.format(calendar.getTime());
						dateTextPaint.getTextBounds(indexString, 0, indexString.length(), dateTextBounds);
						canvas.drawText(indexString, scrollOffset + cellRect5.left + (cellRect5.width() - dateTextBounds.width()) / 2, (viewHeight + dateTextBounds.height()) / 2,
								dateTextPaint);
						cellDrawn.put(5, true);
					}

					break;
				case 2:
					if (!(scrollOffset > cellWidth || scrollOffset < cellWidth * -5)) {
						indexString = end.getTimeInMillis() >= addDays(calendar.getTimeInMillis(), 7) ? String
								.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : dateFormat.format(calendar.getTime());
						dateTextPaint.getTextBounds(indexString, 0, indexString.length(), dateTextBounds);
						canvas.drawText(indexString, scrollOffset + cellRect6.left + (cellRect6.width() - dateTextBounds.width()) / 2, (viewHeight + dateTextBounds.height()) / 2,
								dateTextPaint);
						cellDrawn.put(6, true);
					}

					break;
				case 3:
					if (!(scrollOffset > 0 || scrollOffset < cellWidth * -6)) {
						indexString = end.getTimeInMillis() >= addDays(calendar.getTimeInMillis(), 7) ? String
								.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) : dateFormat.format(calendar.getTime());
						dateTextPaint.getTextBounds(indexString, 0, indexString.length(), dateTextBounds);
						canvas.drawText(indexString, scrollOffset + cellRect7.left + (cellRect7.width() - dateTextBounds.width()) / 2, (viewHeight + dateTextBounds.height()) / 2,
								dateTextPaint);
						cellDrawn.put(7, true);
					}

					break;
				case 4:
					// Uses cellRect0's width, which equals cell 8's width because all cells share
					// cellWidth.
					int iconLeft = cellRect8.left + (cellRect0.width() - rightArrow.getIntrinsicWidth()) / 2;
					int iconRight = iconLeft + rightArrow.getIntrinsicWidth();
					int iconTop = (viewHeight - rightArrow.getIntrinsicHeight()) / 2;
					int iconBottom = iconTop + rightArrow.getIntrinsicHeight();
					rightArrow.setBounds(iconLeft, iconTop, iconRight, iconBottom);
					rightArrow.draw(canvas);
					cellDrawn.put(8, true);

					break;
				default:
					break;
				}
				cal.add(Calendar.DAY_OF_YEAR, -1);
			} else {
				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stops parent views from intercepting the rest of this gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			touchDownPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			int diffX = (int) event.getX() - (int) touchDownPoint.x;
			int diffY = (int) event.getY() - (int) touchDownPoint.y;
			// Moving more than 20 px on either axis turns the gesture into a drag, which never
			// selects a cell.
			if (Math.abs(diffX) > 20 || Math.abs(diffY) > 20) {
				isTouching = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isTouching) {
				isTouching = false;
				float posX = event.getX();
				// Cells 0 to 3 jump -7, -3, -2 and -1 days, and cells 5 to 8 jump +1, +2, +3 and
				// +7; the center cell does nothing. A jump needs the cell to have been drawn and
				// the linked timeline, if any, to be idle.
				if (posX >= cellRect0.left && posX < cellRect0.right) {
					// cellDrawn.get is unboxed here, so this relies on layoutCells having filled
					// all nine keys.
					if (cellDrawn.get(0) && (timeline == null || !timeline.isShowingAnim())) {
						scrollByDays(-7, true);
					}
				} else if (posX >= cellRect1.left && posX < cellRect1.right) {
					if (cellDrawn.get(1) && (timeline == null || !timeline.isShowingAnim())) {
						scrollByDays(-3, true);
					}
				} else if (posX >= cellRect2.left && posX < cellRect2.right) {
					if (cellDrawn.get(2) && (timeline == null || !timeline.isShowingAnim())) {
						scrollByDays(-2, true);
					}
				} else if (posX >= cellRect3.left && posX < cellRect3.right) {
					if (cellDrawn.get(3) && (timeline == null || !timeline.isShowingAnim())) {
						scrollByDays(-1, true);
					}
				} else if (posX >= cellRect5.left && posX < cellRect5.right) {
					if (cellDrawn.get(5) && (timeline == null || !timeline.isShowingAnim())) {
						scrollByDays(1, true);
					}
				} else if (posX >= cellRect6.left && posX < cellRect6.right) {
					if (cellDrawn.get(6) && (timeline == null || !timeline.isShowingAnim())) {
						scrollByDays(2, true);
					}
				} else if (posX >= cellRect7.left && posX < cellRect7.right) {
					if (cellDrawn.get(7) && (timeline == null || !timeline.isShowingAnim())) {
						scrollByDays(3, true);
					}
				} else if (posX >= cellRect8.left && posX < cellRect8.right) {
					if (cellDrawn.get(8) && (timeline == null || !timeline.isShowingAnim())) {
						scrollByDays(7, true);
					}
				}
			}

			// The up event returns false; the other actions return true so the rest of the gesture
			// keeps arriving.
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger cancels the tap.
			isTouching = false;
			break;
		}

		return true;
	}

	private void scrollByDays(int days, boolean syncTimeline) {
		// Requests made while an animation runs are dropped, not queued.
		if (isAnimating) {
			return;
		}
		isAnimating = true;
		// Example: days is -7 and currentTime is five days after startTime. The first loop raises
		// days to -5, landing on startTime, and the second raises it to -2, three days inside the
		// range. A week jump that already fits is left alone.
		if (Math.abs(days) >= 7) {
			// a week jump past the range end is clamped, then pulled 3 days back inside it
			if (days < 0) {
				boolean bDayAdded = false;
				while (addDays(currentTime, days) < startTime) {
					days++;
					bDayAdded = true;
				}
				if (bDayAdded) {
					while (addDays(currentTime, days) < addDays(startTime, 3)) {
						days++;
					}
				}
			} else {
				boolean bDayMinus = false;
				while (addDays(currentTime, days) > endTime) {
					days--;
					bDayMinus = true;
				}
				if (bDayMinus) {
					while (addDays(currentTime, days) > addDays(endTime, -3)) {
						days--;
					}
				}
			}
		}

		// Cells are cleared before the move, so no tap acts until the animated frames have redrawn
		// them.
		for (int i = 0; i < cellCount; i++) {
			cellDrawn.put(i, false);
		}

		// The day changes at once while scrollOffset starts at the full distance, so the new
		// labels first appear where the old ones were and then slide back to 0.
		currentTime = addDays(currentTime, days);
		scrollOffset += cellWidth * days;

		// Ten equal steps, rounded toward zero; the last frame sets scrollOffset to 0, which drops
		// any remainder. Example: cellWidth 111 and days 2 give an offset of 222 and a delta of
		// 22; nine frames bring it to 24, and frame ten sets 0.
		final int delta = cellWidth * days / 10;
		for (int i = 0; i < 10; i++) {
			final int index = i;
			// Frames run on the handler's looper thread at 0, 33, ... 297 ms, and only the last
			// one clears isAnimating.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollOffset -= delta;
					if (index == 9) {
						scrollOffset = 0;
						isAnimating = false;
					}
					invalidate();
				}
			}, i * frameDelayMs);
		}
        // The linked timeline is moved from its own time by the same day count, after any
        // clamping, rather than being set to currentTime.
        if (timeline != null && syncTimeline) {
            timeline.setTimeWithEffect(addDays(timeline.getTime(), days), false);
        }
	}
}
