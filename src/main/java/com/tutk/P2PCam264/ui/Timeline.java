/*
 * Draws a horizontally scrolling time scale: small ticks every scaleSpacing pixels, a labelled
 * major tick every 30 minutes, bars for full-time and motion intervals, and a centre pointer
 * marking currentTime. Dragging, setTime and the animated setTimeWithEffect move the scale.
 * scrollOffset carries the tick grid's pixel shift and is wrapped to within one cycleWidth, with
 * baseTime (the time of tick index 0) moved by the wrapped amount in shiftBaseTime so labels stay
 * correct. Intervals are kept per "month/day" key as start-to-end millis maps and drawn for the
 * days at both view edges. Each change is pushed to an optional TimelinePicker and reported to a
 * TimelineListener on new threads; animation steps are posted through a Handler.
 */
package com.tutk.P2PCam264.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tutk.Kalay.general.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Each pixel stands for millisPerPixel milliseconds and the pointer sits at the horizontal centre,
 * so viewStartTime (left edge) is currentTime minus half the width in millis.
 */
public class Timeline extends View{

	/*
	 * Constants
	 */
	private final int ticksPerMajor = 6;
	/**
	 * Six ticks per 30-minute major interval make each tick spacing 5 minutes, which is the span
	 * millisPerPixel is derived from.
	 */
	private final int minutesPerMajor = 30;
	private final int rapidStepDuration = 33;//ms
	/**
	 * Passed as the per-step delay, in ms, when an animation covers a day or more.
	 */
	private final int stepsPerAnimation = 2;
	private final int animationDuration = 330;//ms
	/**
	 * One animation step moves the time by this many pixels' worth of millis; a gap no larger than
	 * that is set at once without animating.
	 */
	private final int minSnapPixels = 100;
	/**
	 * Drag handling checks minTime and maxTime against this before clamping to them.
	 */
	private final int noValue = -1;
	private final long minuteMillis = 60000;
	private final long dayMillis = 86400000;
	/**
	 * Used both to format labels and, as a literal string, to measure the label width in
	 * drawScale.
	 */
	private final String timeFormatPattern = "HH:mm";
	
	/*
	 * Inner variables
	 */
	private int viewWidth;
	private int viewHeight;
	private int largeScaleWidth;
	private int largeScaleHeight;
	private int smallScaleWidth;
	private int smallScaleHeight;
	/**
	 * Number of tick spacings needed to cover the width, rounded up; drawScale draws tickCount + 1
	 * ticks.
	 */
	private int tickCount;
	/**
	 * Half the large tick width, taken with integer division; both tick kinds are shifted left by
	 * it so they centre on their position.
	 */
	private float halfScaleWidth;
	private float pointerThickness;
	
	private Drawable largeScaleDrawable;
	private Drawable smallScaleDrawable;
	/**
	 * Receives currentTime on every change made with picker notification, and supplies the start
	 * and end used by snapToPicker.
	 */
	private TimelinePicker picker;
	/**
	 * Background rectangle, sized in onMeasure.
	 */
	private Rect bounds = new Rect();
	private RectF pointerRect = new RectF();
	private Paint backgroundPaint = new Paint();
	private Paint pointerPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint fullTimePaint = new Paint();
	private Paint motionPaint = new Paint();
	private PointF touchDownPoint = new PointF();
	private PointF lastTouchPoint = new PointF();
	private SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
	/**
	 * Scratch calendar shared by loadAttributes, setTimeWithEffect, drawScale, animateTo and
	 * snapToPicker; each use sets its time first, so no value carries between them.
	 */
	private Calendar scaleCalendar = Calendar.getInstance();
	private Calendar rangeCalendar = Calendar.getInstance();
	private TimelineListener listener;
	/*
	 * Posts the delayed setTime steps of the animations.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Key is the month (1-based) and day without year or zero padding, such as "3/5"; the value
	 * maps a block's start millis to its end millis. A block spanning days is stored under each
	 * day's key.
	 */
	private HashMap<String,HashMap<Long,Long>> fullTimeBlocks = new HashMap<String, HashMap<Long,Long>>();
	private HashMap<String, HashMap<Long, Long>> motionBlocks = new HashMap<String, HashMap<Long,Long>>();
	
	
	/*
	 * Bounds of the selectable time, -1 when not set.
	 */
	private long minTime = noValue, maxTime = noValue;
	
	
	/*
	 * Settings
	 */
	private float timeTextSize;
	private float scaleSpacing;
	private float timeOffset;
	/**
	 * 5 minutes divided by scaleSpacing; a spacing of 20px gives 15000 ms per pixel.
	 */
	private float millisPerPixel;
	
	/*
	 * State variables
	 */
	public static final int BLOCK_TYPE_FULLTIME = 0;
	public static final int BLOCK_TYPE_MOTION = 1;
	/**
	 * Set by snapToPicker; the last step of the next animation then zeroes hour and minute of
	 * baseTime and puts scrollOffset at half the width.
	 */
	private boolean resetBaseTime = false;
	/**
	 * Blocks a second animated move while one runs; cleared only by an animation's last step or by
	 * a move that needs no animation.
	 */
	private boolean showingAnim = false;
	/**
	 * While false, touches are still consumed but move nothing.
	 */
	private boolean touchable = false;
	private boolean dragging = false;
	
	/*
	 * Data variables
	 */
	private int scrollOffset;
	/**
	 * Pixels handed to shiftBaseTime that did not make up a whole major interval.
	 */
	private int startOffset;
	/**
	 * Sub-pixel remainder left by rounding in setTime.
	 */
	private float fraction;
	/**
	 * Length after which scrollOffset wraps; a whole number of major intervals, set in onMeasure.
	 */
	private float cycleWidth;
	private long baseTime;//The left-most end scale time.
	private long currentTime;//The time this Timeline pointing to.
	private long viewStartTime;
	
	/**
	 * Only the layout-inflation constructor exists; size-dependent values wait for onMeasure.
	 */
	public Timeline(Context context,AttributeSet attrs) {
		super(context,attrs);
		loadAttributes(context,attrs);
	}
	
	/**
	 * Reads spacing, label offset, text size and colours from the Timeline styleable, falling back
	 * to dimension resources and to white; tick drawables and pointer thickness come only from
	 * resources.
	 */
	private void loadAttributes(Context context,	AttributeSet attrs){
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Timeline);
		largeScaleDrawable = getResources().getDrawable(com.tutk.Cams.Vtech.R.drawable.timeline_scale_large);
		smallScaleDrawable = getResources().getDrawable(com.tutk.Cams.Vtech.R.drawable.timeline_scale_small);
		pointerThickness = getResources().getDimension(com.tutk.Cams.Vtech.R.dimen.timeline_pointer_thick);
		scaleSpacing = typedArray.getDimension(R.styleable.Timeline_tl_scaleSpacing, getResources().getDimension(com.tutk.Cams.Vtech.R.dimen.timeline_scale_space));
		timeOffset = typedArray.getDimension(R.styleable.Timeline_tl_timeOffset, getResources().getDimension(com.tutk.Cams.Vtech.R.dimen.timeline_time_offset));
		timeTextSize = typedArray.getDimension(R.styleable.Timeline_tl_timeTextSize, getResources().getDimension(com.tutk.Cams.Vtech.R.dimen.timeline_timetext_size));
		largeScaleWidth = largeScaleDrawable.getIntrinsicWidth();
		largeScaleHeight = largeScaleDrawable.getIntrinsicHeight();
		smallScaleWidth = smallScaleDrawable.getIntrinsicWidth();
		smallScaleHeight = smallScaleDrawable.getIntrinsicHeight();
		halfScaleWidth = largeScaleWidth / 2;
		// E.g. scaleSpacing 20px gives 300000 / 20 = 15000 ms per pixel.
		millisPerPixel = 5 * minuteMillis / scaleSpacing;
		backgroundPaint.setColor(typedArray.getColor(R.styleable.Timeline_tl_backgroundColor, Color.WHITE));
		pointerPaint.setColor(typedArray.getColor(R.styleable.Timeline_tl_pointerColor, Color.WHITE));
		textPaint.setColor(typedArray.getColor(R.styleable.Timeline_tl_textColor, Color.WHITE));
		textPaint.setTextSize(timeTextSize);
		fullTimePaint.setColor(typedArray.getColor(R.styleable.Timeline_tl_fullTimeColor, Color.WHITE));
		motionPaint.setColor(typedArray.getColor(R.styleable.Timeline_tl_motionColor, Color.WHITE));
		typedArray.recycle();
		scaleCalendar.setTimeInMillis(System.currentTimeMillis());
		scaleCalendar.set(Calendar.HOUR_OF_DAY, 0);
		scaleCalendar.set(Calendar.MINUTE, 0);
		baseTime = viewStartTime = scaleCalendar.getTimeInMillis();//The scale starts at 00:00 of today.
		fullTimeBlocks.clear();
		motionBlocks.clear();
	}
	
	/**
	 * Height is raised to at least the large tick height; size-dependent values are recomputed
	 * only when the measured width or height differs from the stored one.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Compared before the fields are overwritten, so it reflects the previous measure.
		boolean isSizeChanged = viewWidth != MeasureSpec.getSize(widthMeasureSpec) || viewHeight != MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		if(viewHeight < largeScaleHeight){
			viewHeight = largeScaleHeight;
			setMeasuredDimension(viewWidth, viewHeight);
		}
		if(isSizeChanged){
			tickCount = (int) Math.ceil(viewWidth/scaleSpacing);//scale counts = View width / scale spacing
			// Width 1000 and spacing 20 give tickCount 50, rounded up to 54 ticks, a whole number of
			// major intervals, and cycleWidth 54*20 = 1080px.
			cycleWidth = (tickCount + (ticksPerMajor - tickCount % ticksPerMajor) % ticksPerMajor) * scaleSpacing;//Cycle width measure by pixel.
			// Places the pointer time at the centre; width 1000 and 15000 ms per pixel put it 500
			// * 15000 ms = 125 minutes after viewStartTime.
			currentTime = viewStartTime + (long)(viewWidth / 2 * millisPerPixel);
			bounds.set(0, 0, viewWidth, viewHeight);//Cover the background by viewWidth and viewHeight.
			pointerRect.set(viewWidth/2 - pointerThickness / 2, 0,pointerThickness / 2 + viewWidth / 2,viewHeight);
		}
	}
	
	public long getTime(){
		return currentTime;
	}
	
	/**
	 * Captures currentTime now and re-applies it after 500 ms with picker notification, so a move
	 * made in between is replaced by this value.
	 */
	public void checkCurrPointTime(){
		final long time = currentTime;
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setTime(time, true);
			}
		}, 500);
	}
	
	
	/**
	 * Clamps millis to maxTime first, then minTime, converts the change into a pixel shift of the
	 * grid, and moves currentTime and viewStartTime to match; the result is exact in time even
	 * when pixels round.
	 */
	public void setTime(long millis,boolean notifyPicker){
		if(millis >= maxTime){
			millis = maxTime;
		}else if(millis <= minTime){
			millis = minTime;
		}
		
		// A later target gives a negative shift; 30 minutes later at 15000 ms per pixel is
		// -1800000 / 15000 = -120px.
		float delta = (float) -((double)(millis-currentTime) / millisPerPixel);
		// The loop runs count + 1 times: whole cycles first, then the remainder. A shift of
		// -2500px with cycleWidth 1080 gives count 2: -1080, -1080, then -340.
		int count  = Math.abs((int)(delta / cycleWidth));
		
		for(int i = 0 ; i<= count; i++){
			
			if(Math.abs(delta) >= cycleWidth){
				if(delta > 0){
					scrollOffset += cycleWidth;
					delta -= cycleWidth;
				}else{
					scrollOffset -= cycleWidth;
					delta += cycleWidth;
				}
			}else{
				scrollOffset += Math.round(delta);
				// fraction keeps what the rounding of each call left out and moves scrollOffset by
				// one pixel once it reaches a whole pixel.
				fraction += (delta - Math.round(delta));
				if(Math.abs(fraction) >= 1f){
					if(fraction > 0){
						fraction -= 1f;
						scrollOffset ++;
					}else{
						fraction += 1f;
						scrollOffset--;
					}
				}
			}
			
			// Keeps scrollOffset within one cycle; the pixels taken off go to shiftBaseTime, so an
			// offset of -1080 becomes 0 and baseTime moves 1080px = 270 minutes later.
			if(Math.abs(scrollOffset) >= cycleWidth){
				int base = scrollOffset;
				if(scrollOffset > 0){
					scrollOffset -= cycleWidth;
				}else{
					scrollOffset += cycleWidth;
				}
				shiftBaseTime(scrollOffset - base );
			}

		}
		
		currentTime = millis;//Redirect the timeline scale.
		viewStartTime = currentTime - Math.round(viewWidth / 2 * millisPerPixel);
		invalidate();
		if(picker != null && notifyPicker){
			picker.setCurrentTimeWithEffect(currentTime, false);//Notify the timeline picker of the current time.
		}
	}
	
	
	/**
	 * Same as setTime, then reports the new position to the listener on a background thread.
	 */
	public void setTimeWithListener(long millis,boolean notifyPicker){
		setTime(millis,notifyPicker);
		notifyPointTime();
	}
	
	/**
	 * Moves to millis in steps of minSnapPixels pixels' worth of time, using animateTo for gaps
	 * larger than one step.
	 */
	public void setTimeWithEffect(long millis,boolean notifyPicker){
		if(showingAnim)return;
		showingAnim = true;
		if(millis >= maxTime){
			millis = maxTime;
		
		}else if(millis <= minTime){
			millis = minTime;
		
		}
		scaleCalendar.setTimeInMillis(currentTime);
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTimeInMillis(millis);
		if(millis - currentTime < 0){
			scaleCalendar.add(Calendar.HOUR_OF_DAY, -24);
		}
		scaleCalendar.set(Calendar.HOUR_OF_DAY, targetCalendar.get(Calendar.HOUR_OF_DAY));
		scaleCalendar.set(Calendar.MINUTE, targetCalendar.get(Calendar.MINUTE));
		scaleCalendar.set(Calendar.SECOND, targetCalendar.get(Calendar.SECOND));
		scaleCalendar.set(Calendar.MILLISECOND, targetCalendar.get(Calendar.MILLISECOND));
		// At 15000 ms per pixel a step is 100 * 15000 = 1500000 ms, 25 minutes.
		long step = (long)(minSnapPixels * millisPerPixel);
		// targetCalendar holds millis, so this is millis minus currentTime.
		long difference = targetCalendar.getTimeInMillis() - currentTime;
		if(Math.abs(millis - currentTime) >= dayMillis){
			// With 25-minute steps this is 86400000 / 1500000 = 57 steps, each 2 ms apart, after
			// which the last step jumps to millis.
			int steps = Math.abs((int)(dayMillis / step));
			animateTo(millis, steps, stepsPerAnimation, step,difference < 0,notifyPicker);//A day or more away: run one day's worth of steps quickly.
		}else if(Math.abs(difference) <= step){
			setTime(millis,notifyPicker);
			showingAnim = false;
		}else{
			// A 2-hour gap gives 7200000 / 1500000 = 4 steps, 33 ms apart; 20 steps would be 330 /
			// 20 = 16 ms apart.
			int steps = Math.abs((int)(difference / step));
			animateTo(millis, steps, steps <= 10 ? rapidStepDuration : animationDuration / steps, step,difference < 0,notifyPicker);//Up to 10 steps run every 33ms, more steps share 330ms.
		}
		
	}
	
	/**
	 * Ignores unknown types and zero duration. The interval is stored under the key of each day it
	 * is counted for; a repeated start on the same day replaces the earlier end. A negative
	 * duration yields a dayCount of zero, so nothing is stored.
	 */
	public synchronized void addEventBlock(long millis,long duration,int type){
		if(type != BLOCK_TYPE_FULLTIME && type != BLOCK_TYPE_MOTION)return;
		if(duration == 0)return;
		Calendar c = Calendar.getInstance();
		// 30 hours gives ceil(1.25) = 2 days; under one day it stays 1 unless the end falls on a
		// different day of the month.
		int dayCount = (int) Math.ceil((double)duration / (double)dayMillis);
		if(dayCount == 1){//Crossed day.
			c.setTimeInMillis(millis);
			int startDay = c.get(Calendar.DAY_OF_MONTH);
			c.setTimeInMillis(millis + duration);
			int endDay = c.get(Calendar.DAY_OF_MONTH);
			if(startDay != endDay){
				dayCount += 1;
			}
		}
		for (int i = 0; i < dayCount; i++) {
			long target = TimelinePicker.addDays(millis, i);
			c.setTimeInMillis(target);
			// The key of day i comes from the date of TimelinePicker.addDays(millis, i), e.g.
			// "3/5" for 5 March.
			String date = String.format("%1$s/%2$s", c.get(Calendar.MONTH) + 1,c.get(Calendar.DAY_OF_MONTH));
			HashMap<Long,Long> block = null;
			switch (type) {
			case BLOCK_TYPE_FULLTIME:
				block = fullTimeBlocks.get(date);
				if(block != null){
					block.put(millis, millis + duration);
				}else{
					block = new HashMap<Long, Long>();
					block.put(millis, millis + duration);
					fullTimeBlocks.put(date, block);
				}
				break;
			case BLOCK_TYPE_MOTION:
				block = motionBlocks.get(date);
				if(block != null){
					block.put(millis, millis + duration);
				}else{
					block = new HashMap<Long, Long>();
					block.put(millis, millis + duration);
					motionBlocks.put(date, block);
				}
				break;
			}
		}
		invalidate();
	}
	
	
	/**
	 * Adds a motion interval only when millis falls inside, bounds included, some full-time
	 * interval stored under the start day's key; otherwise nothing is stored or redrawn.
	 */
	public synchronized void addEventBlock(long millis,long duration){
		if(duration == 0)return;
		boolean canAdd = false;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		String date = String.format("%1$s/%2$s", c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH));
		HashMap<Long,Long> block = fullTimeBlocks.get(date);
		if(block != null){
			Iterator<Long> blockit = block.keySet().iterator();
			while(blockit.hasNext()){
				long start =blockit.next();
				long end = block.get(start);
				if(millis < start || millis > end){
					continue;
				}else{
					canAdd = true;
					break;
				}
			}
		}else{
			canAdd = false;
		}
		if(canAdd){
			Calendar dayCalendar = Calendar.getInstance();
			int dayCount = (int) Math.ceil((double)duration / (double)dayMillis);
			if(dayCount == 1){//Crossed day.
				dayCalendar.setTimeInMillis(millis);
				int startDay = dayCalendar.get(Calendar.DAY_OF_MONTH);
				dayCalendar.setTimeInMillis(millis + duration);
				int endDay = dayCalendar.get(Calendar.DAY_OF_MONTH);
				if(startDay != endDay){
					dayCount += 1;
				}
			}
			for (int i = 0; i < dayCount; i++) {
					long target = TimelinePicker.addDays(millis, i);
					dayCalendar.setTimeInMillis(target);
				String motionDate = String.format("%1$s/%2$s", dayCalendar.get(Calendar.MONTH)+1,dayCalendar.get(Calendar.DAY_OF_MONTH));
				HashMap<Long,Long> motionBlock = motionBlocks.get(motionDate);
				if(motionBlock != null){
					motionBlock.put(millis, millis + duration);
				}else{
					motionBlock = new HashMap<Long, Long>();
					motionBlock.put(millis, millis + duration);
					motionBlocks.put(motionDate, motionBlock);
				}
				
			}
			invalidate();
		}
		
		
	}
	
	
	/**
	 * Removes every interval of the given type whose start equals millis, under all day keys, so a
	 * block stored for several days goes from each; day maps left empty stay in place.
	 */
	public synchronized void removeEventBlock(long millis,int type){
		if(type != BLOCK_TYPE_FULLTIME && type != BLOCK_TYPE_MOTION)return;
		HashMap<String,HashMap<Long,Long>> blocks = null;
		switch (type) {
		case BLOCK_TYPE_FULLTIME:
			blocks = fullTimeBlocks;
			break;
		case BLOCK_TYPE_MOTION:
			blocks = motionBlocks;
			break;
		}
		Iterator<String> it = blocks.keySet().iterator();
		while(it.hasNext()){
			String date = it.next();
			HashMap<Long,Long> block = blocks.get(date);
			Iterator<Long> millsit = block.keySet().iterator();
			while(millsit.hasNext()){
				if(millis == millsit.next()){
					// Removing through the iterator avoids a ConcurrentModificationException from
					// changing the map during iteration.
					millsit.remove();
				}
			}
		}
		
		invalidate();
	}
	
	public synchronized void resetEventBlock(){
		fullTimeBlocks.clear();
		motionBlocks.clear();
		invalidate();
	}
	
	public void setTimelinePicker(TimelinePicker picker){
		this.picker = picker;
	}
	
	public boolean isShowingAnim(){
		return showingAnim;
	}
	
	
	public void setTimelineListener(TimelineListener l){
		listener = l;
	}
	
	/**
	 * Takes effect on the next setTime or drag; the current position is neither re-clamped nor
	 * redrawn.
	 */
	public void setStart(long start){
		this.minTime = start;
	}
	
	public void setEnd(long end){
		this.maxTime = end;
	}
	
	
	public void setTouchable(boolean touchable){
		this.touchable = touchable;
	}
	
	
	/**
	 * Draw order sets layering: background, full-time bars, motion bars above them, ticks and
	 * labels, then the pointer on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(bounds, backgroundPaint);
		drawFullTimeBlocks(canvas);
		drawMotionBlocks(canvas);
		drawScale(canvas, scrollOffset);
		canvas.drawRect(pointerRect, pointerPaint);
	}
	
	
	/**
	 * The parameter hides the field, so the changes made below stay local. startTickIndex is the
	 * index, counted from the baseTime tick, of the first tick drawn, and scrollOffset becomes
	 * that tick's x position.
	 */
	private void drawScale(Canvas canvas,int scrollOffset){
		Rect rect = new Rect();
		int largeTop = (viewHeight - largeScaleHeight) / 2;
		int smallTop = (viewHeight - smallScaleHeight) / 2;
		Rect timeTextBounds = new Rect();
		
		textPaint.getTextBounds(timeFormatPattern, 0, timeFormatPattern.length(), timeTextBounds);
		// labelTicks is the number of tick spacings covered by a label plus its offset, plus one. Text
		// 50px wide, offset 10 and spacing 20 give 60/20+1 = 4, and labelGap 80-50-10 = 20.
		int labelTicks = (int) ((timeTextBounds.width() + timeOffset) / scaleSpacing) + 1;
		
		int labelGap = (int) (labelTicks * scaleSpacing - timeTextBounds.width() - timeOffset);
		
		int startTickIndex ;
		// Offset 50 with spacing 20 gives index -2 at x 10; offset -50 gives index 50/20 + 1 = 3
		// at x 20 - 10 = 10.
		if(scrollOffset > 0){
			startTickIndex = -(int) (scrollOffset / scaleSpacing);
			scrollOffset = (int) (scrollOffset % scaleSpacing);
		}else if(scrollOffset < 0) {
			startTickIndex = (int) (Math.abs(scrollOffset) / scaleSpacing) + 1;
			scrollOffset = (int) (scaleSpacing - (int)(Math.abs(scrollOffset) % scaleSpacing));
		}else{
			startTickIndex = 0;
		}
		for(int i = 0 ; i <= tickCount ; i++,startTickIndex++){
			// A Java remainder is 0 for negative multiples too, so index -6 is major as well.
			if(startTickIndex % ticksPerMajor == 0){
				rect.set((int)(scrollOffset - halfScaleWidth + i*scaleSpacing), largeTop, (int)(scrollOffset - halfScaleWidth+ i*scaleSpacing + largeScaleWidth), largeTop + largeScaleHeight);
				largeScaleDrawable.setBounds(rect);
				largeScaleDrawable.draw(canvas);
				// Index 12 labels baseTime plus 60 minutes; index -6 labels baseTime minus 30
				// minutes.
				int minute = (startTickIndex / ticksPerMajor) * minutesPerMajor;
				scaleCalendar.setTimeInMillis(baseTime);
				scaleCalendar.add(Calendar.MINUTE, minute);
				// The label starts timeOffset right of the tick's left edge, with its baseline
				// timeTextSize + timeOffset from the top.
				canvas.drawText(timeFormat.format(scaleCalendar.getTime()), rect.left + timeOffset, timeTextSize + timeOffset, textPaint);
			}else{
				rect.set((int)(scrollOffset - halfScaleWidth +  i*scaleSpacing), smallTop,(int)(scrollOffset - halfScaleWidth +  (int)scaleSpacing*i + smallScaleWidth), smallTop + smallScaleHeight);
				smallScaleDrawable.setBounds(rect);
				smallScaleDrawable.draw(canvas);
				// Maps a negative index onto its non-negative equivalent modulo 6, e.g. -4 becomes
				// (0 + 1) * 6 - 4 = 2.
				int fix = startTickIndex;
				if(fix < 0){
					fix = (Math.abs(startTickIndex)/ticksPerMajor + 1) * ticksPerMajor + startTickIndex;
				}
				// A small tick labelTicks ticks past a major tick redraws that major tick's label at
				// about the same spot, rect.left minus labelTicks*scaleSpacing plus timeOffset. This way
				// a label whose major tick lies left of the first drawn tick still shows in part.
				// If labelTicks is 6 or more this never matches.
				if(fix % ticksPerMajor == labelTicks){
					int minute = ((startTickIndex - labelTicks) / ticksPerMajor) * minutesPerMajor;
					scaleCalendar.setTimeInMillis(baseTime);
					scaleCalendar.add(Calendar.MINUTE, minute);
					canvas.drawText(timeFormat.format(scaleCalendar.getTime()), rect.left - (timeTextBounds.width()+labelGap), timeTextSize + timeOffset, textPaint);
				}
			}
		}
	}
	
	/**
	 * Draws full-time intervals overlapping the visible span, looking only in the maps keyed by
	 * the dates at the left and right edges and clipping bars to the view.
	 */
	private void drawFullTimeBlocks(Canvas canvas){
		rangeCalendar.setTimeInMillis(viewStartTime);
		String startdate =  String.format("%1$s/%2$s", rangeCalendar.get(Calendar.MONTH) + 1,rangeCalendar.get(Calendar.DAY_OF_MONTH));
		long startRange = viewStartTime;
		// Width 1000 at 15000 ms per pixel makes the visible span 15000000 ms, 250 minutes.
		long endRange = startRange + Math.round(viewWidth * millisPerPixel);
		rangeCalendar.setTimeInMillis(endRange);
		String enddate =  String.format("%1$s/%2$s", rangeCalendar.get(Calendar.MONTH) + 1,rangeCalendar.get(Calendar.DAY_OF_MONTH));
		RectF block = new RectF();
		HashMap<Long,Long> data = fullTimeBlocks.get(startdate);
		if(data != null){
			Iterator<Long> it = data.keySet().iterator();
			while(it.hasNext()){
				long start =it.next();
				long end = data.get(start);
				// Skips intervals with no overlap with the visible span.
				if(start >= endRange || end <= viewStartTime){
					continue;
				}
				// An interval starting 30 minutes after viewStartTime begins at 1800000 / 15000 =
				// 120px.
				block.set(start <= viewStartTime ? 0 : (start - viewStartTime) / millisPerPixel, 0, end >= endRange ? viewWidth : (end - viewStartTime) / millisPerPixel, viewHeight);
				canvas.drawRect(block, backgroundPaint);
				// Each bar is first filled with the background, so overlapping bars show only the
				// last one's colour instead of blending.
				canvas.drawRect(block, fullTimePaint);
			}
		}
		// An interval stored under both dates is drawn twice at the same place, with the same
		// result.
		if(!startdate.equals(enddate)){
			data = fullTimeBlocks.get(enddate);
			if(data != null){
				Iterator<Long> it = data.keySet().iterator();
				while(it.hasNext()){
					long start =it.next();
					long end = data.get(start);
					if(start >= endRange || end <= viewStartTime){
						continue;
					}
					block.set(start <= viewStartTime ? 0 : (start - viewStartTime) / millisPerPixel, 0, end >= endRange ? viewWidth : (end - viewStartTime) / millisPerPixel, viewHeight);
					canvas.drawRect(block, backgroundPaint);
					canvas.drawRect(block, fullTimePaint);
				}
			}
		}
	}
	/**
	 * Same as drawFullTimeBlocks for motion intervals; drawn afterwards, and each bar is first
	 * filled with background, so motion bars cover full-time bars below them.
	 */
	private void drawMotionBlocks(Canvas canvas){
		rangeCalendar.setTimeInMillis(viewStartTime);
		String startdate =  String.format("%1$s/%2$s", rangeCalendar.get(Calendar.MONTH)+1,rangeCalendar.get(Calendar.DAY_OF_MONTH));
		long startRange = viewStartTime;
		long endRange = startRange + Math.round(viewWidth * millisPerPixel);
		rangeCalendar.setTimeInMillis(endRange);
		String enddate =  String.format("%1$s/%2$s", rangeCalendar.get(Calendar.MONTH)+1,rangeCalendar.get(Calendar.DAY_OF_MONTH));
		RectF block = new RectF();
		HashMap<Long,Long> data = motionBlocks.get(startdate);
		if(data != null){
			Iterator<Long> it = data.keySet().iterator();
			while(it.hasNext()){
				long start =it.next();
				long end = data.get(start);
				if(start >= endRange || end <= viewStartTime){
					continue;
				}
				block.set(start <= viewStartTime ? 0 : (start - viewStartTime) / millisPerPixel, 0, end >= endRange ? viewWidth : (end - viewStartTime) / millisPerPixel, viewHeight);
				canvas.drawRect(block, backgroundPaint);
				canvas.drawRect(block, motionPaint);
			}
		}
		if(!startdate.equals(enddate)){
			data = motionBlocks.get(enddate);
			if(data != null){
				Iterator<Long> it = data.keySet().iterator();
				while(it.hasNext()){
					long start =it.next();
					long end = data.get(start);
					if(start >= endRange || end <= viewStartTime){
						continue;
					}
					block.set(start <= viewStartTime ? 0 : (start - viewStartTime) / millisPerPixel, 0, end >= endRange ? viewWidth : (end - viewStartTime) / millisPerPixel, viewHeight);
					canvas.drawRect(block, backgroundPaint);
					canvas.drawRect(block, motionPaint);
				}
			}
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// Stops parents from taking over the gesture even while untouchable, and the event is
		// reported handled.
		getParent().requestDisallowInterceptTouchEvent(true);
		if(!touchable)return handled;
		int action = event.getAction();
		int pointerCount = event.getPointerCount();
		// A second finger ends the drag as a cancel.
		if(pointerCount > 1){
			action = MotionEvent.ACTION_CANCEL;
		}
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			touchDownPoint.set(event.getX(), event.getY());
			lastTouchPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Wraps the offset left by dragging, which ACTION_MOVE does not wrap.
			if(Math.abs(scrollOffset) >= cycleWidth){
				int base = scrollOffset;
				if(scrollOffset > 0){
					scrollOffset -= cycleWidth;
				}else{
					scrollOffset += cycleWidth;
				}
				shiftBaseTime(scrollOffset - base);
			}
			// Reports the final position only when no snap back into the picker's range started.
			if(!snapToPicker()){
				notifyPointTime();
			}
			handled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if(!dragging){
				handled = false;
				break;
			}
			// Moving right gives a positive delta and an earlier time.
			float delta = event.getX() - lastTouchPoint.x;
			// A 10px move right at 15000 ms per pixel predicts 150000 ms earlier.
			long predictTime = currentTime - Math.round(delta * millisPerPixel);
			// Passing a set bound jumps to it; lastTouchPoint is not updated, so the next delta is
			// measured from the older point.
			if(maxTime!=noValue && predictTime >= maxTime){
				setTime(maxTime,true);
				handled = false;
				break;
			}
			if(minTime!=noValue && predictTime <= minTime){
				setTime(minTime,true);
				handled = false;
				break;
			}
			// Times and offset move together so the drawn grid and the values stay in step.
			viewStartTime -= Math.round(delta * millisPerPixel);
			currentTime -= Math.round(delta * millisPerPixel);
			scrollOffset += Math.round(delta);
			lastTouchPoint.set(event.getX(), event.getY());
			invalidate();
			notifyMovingTime();
			if(picker != null){
				picker.setCurrentTimeWithEffect(currentTime, false);
			}
			break;
		default:
			break;
		}
		return handled;
	}
	
	/**
	 * Turns a pixel shift into whole 30-minute intervals added to baseTime. With spacing 20 an
	 * interval is 120px, so 1080px adds 9 intervals, 270 minutes; since cycleWidth is a whole
	 * number of intervals, a one-cycle shift leaves no remainder.
	 */
	private void shiftBaseTime(int pixelsShift){
		Log.i("setTime", "setConfigChange changeStartTime ");
		int cycleCount = (int) ((startOffset + pixelsShift) / (scaleSpacing * ticksPerMajor));
		baseTime += cycleCount * minutesPerMajor * minuteMillis;
		startOffset = (int) (pixelsShift - cycleCount * (scaleSpacing * ticksPerMajor));
	}
	
	
	/**
	 * Runs on a new thread, so the listener is called off the UI thread and sees currentTime as it
	 * is then. The block maps are read holding the lock that their changes take.
	 */
	private void notifyPointTime(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(listener != null){
					// At the end bound only onEndReached is called and no block lookups are done.
					if(currentTime == maxTime){
						listener.onEndReached(currentTime);
					}else synchronized (Timeline.this) {
						// Looks only in the maps keyed by currentTime's own date, bounds included.
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(currentTime);
						String date = String.format("%1$s/%2$s", c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH));
						boolean inFullTime =false;
						boolean inMotion = false;
						long motionStart = -1;
						long motionEnd = -1;
						HashMap<Long,Long> block = fullTimeBlocks.get(date);
						if(block != null){
							Iterator<Long> it = block.keySet().iterator();
							while(it.hasNext()){
								long start =it.next();
								long end = block.get(start);
								if(currentTime < start || currentTime > end){
									continue;
								}else{
									inFullTime = true;
									break;
								}
							}
						}
						// Motion blocks are checked only when the time is outside every full-time
						// block. motionStart stays -1 in that case, or when the day has no motion
						// blocks. Otherwise it is the start of the matching block, or of the last
						// one checked when none matched.
						block = motionBlocks.get(date);
						if(block != null && !inFullTime){
							Iterator<Long> it = block.keySet().iterator();
							while(it.hasNext()){
								motionStart =it.next();
								motionEnd = block.get(motionStart);
								if(currentTime < motionStart || currentTime > motionEnd){
									continue;
								}else{
									inMotion = true;
									break;
								}
							}
						}
						// The second argument is true when the time lies in any full-time or
						// motion interval.
						listener.onPointTimeChanged(currentTime,inFullTime || inMotion, motionStart);
						
					}
				}
			}
		}).start();
		
	}
	
	/**
	 * A new thread per move event, so listener calls may run out of order.
	 */
	private void notifyMovingTime(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(listener != null){
					listener.onMovingTime(currentTime);
				}
			}
		}).start();
	}
	
	/**
	 * Posts steps + 1 runnables at i * duration ms. Each earlier one moves dv from the time
	 * current when it runs; the last sets target exactly, applies a pending base reset, clears
	 * showingAnim and notifies the listener. Four steps 33 ms apart run at 0, 33, 66, 99 and
	 * finish at 132.
	 */
	private void animateTo(final long target,int steps,int duration,final long dv,boolean backward,final boolean notifyPicker){
		for(int i = 0 ; i <= steps ; i++){
			if(backward){
				if(i == steps){
				    handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				            setTime(target,notifyPicker);
				            // Zeroes hour and minute of baseTime and places the grid offset at
				            // half the view width.
				            if(resetBaseTime){
				                resetBaseTime = false;
				                scaleCalendar.setTimeInMillis(baseTime);
				                scaleCalendar.set(Calendar.HOUR_OF_DAY, 0);
				                scaleCalendar.set(Calendar.MINUTE, 0);
				                baseTime = scaleCalendar.getTimeInMillis();
				                scrollOffset = viewWidth / 2;
				                invalidate();
				            }
				            showingAnim = false;
				            notifyPointTime();
				        }
				    }, i * duration);
				}else{
				    handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				            // Steps are relative to the time when each runs, so a move made in
				            // between shifts all later steps.
				            setTime(getTime() - dv,notifyPicker);
				        }
				    }, i * duration);
				}
			}else{
				if(i == steps){
				    handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				            setTime(target,notifyPicker);
				            if(resetBaseTime){
				                resetBaseTime = false;
				                scaleCalendar.setTimeInMillis(baseTime);
				                scaleCalendar.set(Calendar.HOUR_OF_DAY, 0);
				                scaleCalendar.set(Calendar.MINUTE, 0);
				                baseTime = scaleCalendar.getTimeInMillis();
				                scrollOffset = viewWidth / 2;
				                invalidate();
				            }
				            showingAnim = false;
				            notifyPointTime();
				        }
				    }, i * duration);
				}else{
				    handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				            setTime(getTime() + dv,notifyPicker);
				        }
				    }, i * duration);
				}
			}
		}
	}
	
	/**
	 * Returns true when it starts moving back toward the picker's range: from past one day after
	 * its end time, or from before its start. While an animation runs it returns false and the
	 * caller reports the position instead.
	 */
	private boolean snapToPicker(){
		boolean snapped = false;
		if(picker == null){
			return snapped;
		}
		if(currentTime > TimelinePicker.addDays(picker.getEndTime(), 1)){
			if(showingAnim)return snapped;
			resetBaseTime = true;
			// Target is 1000 ms before the limit that was passed, so this move is always backward.
			long endTime = TimelinePicker.addDays(picker.getEndTime(), 1) - 1000;
			scaleCalendar.setTimeInMillis(currentTime);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(endTime);
			scaleCalendar.add(Calendar.HOUR_OF_DAY, -24);
			scaleCalendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
			scaleCalendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
			scaleCalendar.set(Calendar.SECOND, c.get(Calendar.SECOND));
			scaleCalendar.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));
			long dv = (long)(minSnapPixels * millisPerPixel);
			long difference = c.getTimeInMillis() - currentTime;
			// In this direct case resetBaseTime stays set until some later animation's last step.
			if(Math.abs(difference) <= dv){
				setTime(endTime,true);
			}else{
				showingAnim = true;
				int steps = Math.abs((int)(difference / dv));
				// Delays are doubled: up to 10 steps run 66 ms apart, more share 660 ms.
				animateTo(endTime, steps, steps <= 10 ? rapidStepDuration * 2 : animationDuration * 2 / steps, dv,difference < 0,true);
			}
			snapped = true;
		}else if(currentTime < picker.getStartTime()){
			if(showingAnim)return snapped;
			resetBaseTime = true;
			long startTime = picker.getStartTime();
			scaleCalendar.setTimeInMillis(currentTime);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(startTime);
			scaleCalendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
			scaleCalendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
			scaleCalendar.set(Calendar.SECOND, c.get(Calendar.SECOND));
			scaleCalendar.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));
			long dv = (long)(minSnapPixels * millisPerPixel);
			// The target here is the picker start, so the move is forward.
			long difference = c.getTimeInMillis() - currentTime;
			if(Math.abs(difference) <= dv){
				setTime(startTime,true);
			}else{
				showingAnim = true;
				int steps = Math.abs((int)(difference / dv));
				animateTo(startTime, steps, steps <= 10 ? rapidStepDuration * 2: animationDuration * 2 / steps, dv, difference < 0,true);
			}
			snapped = true;
		}
		return snapped;
	}
	
	
}
