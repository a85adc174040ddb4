/*
 * Frames arrive through receiveFrameData on the caller's thread; only the newest matching Bitmap
 * is kept, in a volatile field, and postInvalidate has onDraw draw it on the UI thread.
 * attachCamera sets the channel that frames must match, and deattachCamera resets it and
 * unregisters. Touch state lives in fields across events, and the distance between two fingers
 * drives zoomScale, which onDraw applies.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

/**
 * The monitor of the software-decoding path: draws the Bitmaps that the Camera decodes and hands
 * to receiveFrameData, for the attached camera and channel, fitted into the view and centred. A
 * tap reports OnClick; two fingers zoom the picture up to maxZoom and report the level.
 * Snapshots are taken by Camera.setSnapshot, not here.
 */
public class SoftMonitor extends SurfaceView implements IMonitor, IRegisterIOTCListener {
	private Camera camera;
	private int cameraChannel = -1;
	private volatile Bitmap frame = null;
	private int backgroundColor = Color.BLACK;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF drawRect = new RectF();
	private MonitorClickListener clickListener = null;
	private float maxZoom = 10f;
	private float zoomScale = 1f;
	/**
	 * Finger distance at the previous step, so each move scales by the ratio since that step.
	 */
	private float originalDistance = 0;
	private boolean zooming = false;
	private boolean clickPending = false;
	private float downX;
	private float downY;

	public SoftMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The picture is drawn in onDraw, over the surface.
		setWillNotDraw(false);
	}

	@Override
	public void attachCamera(Camera camera, int channel) {
		this.camera = camera;
		this.camera.registerIOTCListener(this);
		cameraChannel = channel;
	}

	@Override
	public void deattachCamera() {
		// Reset before unregistering, so frames already in flight stop matching.
		cameraChannel = -1;
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == this.camera && avChannel == cameraChannel && bmp != null) {
			frame = bmp;
			// postInvalidate, unlike invalidate, may be called off the UI thread.
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		// Read once into a local, since another thread may swap or clear frame in the meantime.
		Bitmap bmp = frame;
		if (bmp == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Fit the picture into the view keeping its ratio, then zoom around the centre.
		float scale = Math.min((float) getWidth() / bmp.getWidth(), (float) getHeight() / bmp.getHeight()) * zoomScale;
		float w = bmp.getWidth() * scale;
		float h = bmp.getHeight() * scale;
		drawRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		canvas.drawBitmap(bmp, null, drawRect, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				clickPending = true;
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger means the gesture is no longer a tap.
				clickPending = false;
				originalDistance = pointerDistance(event);
				// Threshold to avoid excessive sensitivity
				zooming = originalDistance > 10f;
				break;
			case MotionEvent.ACTION_MOVE:
				if (zooming && event.getPointerCount() > 1) {
					float newDist = pointerDistance(event);
					// Example: at zoom 1.5, fingers moving from 200 to 240 apart give 1.8; the
					// result is always clamped between 1 and maxZoom.
					zoomScale = Math.max(1f, Math.min(maxZoom, zoomScale * newDist / originalDistance));
					originalDistance = newDist;
					if (clickListener != null) {
						clickListener.ReturnScaleLevel(zoomScale);
					}
					invalidate();
				} else if (Math.abs(event.getX() - downX) > 20 || Math.abs(event.getY() - downY) > 20) {
					clickPending = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (clickPending && clickListener != null) {
					clickListener.OnClick();
				}
				clickPending = false;
				zooming = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends zooming; a new second finger has to start it
				// again.
				zooming = false;
				break;
			default:
				break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private static float pointerDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The software path uses only decoded Bitmaps, so the other reports are ignored.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void setReceiveSnapshotListener(IReceiveSnapshotListener listener) {
	}

	@Override
	public void snapshot() {
	}

	@Override
	public void enableDither(boolean open) {
		paint.setDither(open);
	}

	@Override
	public void setMaxZoom(float maxZoom) {
		// The current zoomScale is not clamped here; the next pinch move clamps it.
		this.maxZoom = maxZoom;
	}

	/**
	 * Drops the frame not yet replaced, so the background shows until the next one.
	 */
	@Override
	public void cleanFrameQueue() {
		frame = null;
		postInvalidate();
	}

	@Override
	public void SetOnMonitorClickListener(MonitorClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void setMediaCodecListener(MediaCodecListener listener) {
	}

	@Override
	public void resetCodec() {
	}

	@Override
	public void setMonitorBackgroundColor(int color) {
		backgroundColor = color;
		postInvalidate();
	}

	@Override
	public void callSurfaceChange() {
	}

	@Override
	public void HorizontalScrollTouch(View view, MotionEvent event) {
		// Feeds another view's touches into this view's gesture state.
		onTouchEvent(event);
	}
}
