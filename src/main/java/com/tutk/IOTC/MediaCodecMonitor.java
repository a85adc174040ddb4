package com.tutk.IOTC;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.codec.avc.FFmpegDecoder;
import com.tutk.Logger.Glog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * View for draw image from the Camera
 */
@SuppressLint("NewApi")
public class MediaCodecMonitor extends SurfaceView implements GestureDetector.OnGestureListener, SurfaceHolder.Callback, View.OnTouchListener, IMonitor, IRegisterIOTCListener,
		Zoom_Listener {
	/**
	 * Milliseconds of input-buffer stall (inputStallMs) after which the render loop reports the
	 * codec unavailable and stops.
	 */
	private static int decodeStallLimit = 5000;
	/**
	 * Milliseconds of output stall (outputStallMs) that end the render loop, but only while the
	 * codec has produced no output yet (outputReceived false).
	 */
	private static int decodeBlockLimit = 7000;
	/**
	 * Static queue shared by every instance: filled by receiveFrameDataForMediaCodec and drained
	 * by RenderThread. Each constructor sets its capacity to 30.
	 */
	public static AVFrameQueue VideoFrameQueue = new AVFrameQueue();
	/**
	 * Counts frames released to the surface in the current one-second window; keepFPS holds the
	 * count from the last finished window.
	 */
	public static int drawFPS = 0;
	public static int keepFPS = 0;
	/**
	 * Static copy of decodeCount, updated after each rendered frame.
	 */
	public static long mDecodeCount_temp = 0;
	private static Zoom_Listener zoomListener = null;
	/**
	 * Static surface saved by surfaceChanged and handed to each new RenderThread.
	 */
	private static Surface renderSurface;
	public boolean mEnableDither = false;
	private final String mimeAvc = "video/avc";
	private final String mimeMpeg4 = "video/mp4v-es";
	/**
	 * Touch mode: 0 none, 1 drag while zoomed, 2 two-finger zoom.
	 */
	private int touchMode = 0;
	private Camera camera;
	private int cameraChannel = -1;
	private float maxZoom = 10f; // (times)
	/**
	 * Pointer distance at the previous zoom step, so each move scales by the ratio to that step
	 * and not to the gesture start.
	 */
	private float originalDistance = 0;
	private RenderThread renderThread = null;
	private ByteBuffer frameBuffer = null;
	private volatile long decodeCount = 0;
	private InputStream inputStream = null;
	/**
	 * Guards the RenderThread.released handshake between the end of run() and resetCodec.
	 */
	private Object lock = new Object();
	/**
	 * Cumulative zoom factor, clamped by onTouch to the range 1 to maxZoom.
	 */
	private float zoomScale = 1;
	private PointF downPoint = new PointF();
	private long lastFpsTime = 0; // unit:ms
	private MonitorClickListener clickListener = null;
	private MediaCodecListener codecListener = null;
	/**
	 * Set on down; cleared when the finger moves more than 20 px on either axis; if still set on
	 * release, OnClick fires.
	 */
	private boolean clickPending = false;
	private boolean iFrameReceived = false;
	/**
	 * While true, the render loop keeps currentFrame instead of taking a new head, so the frame
	 * that found no input buffer is retried.
	 */
	private boolean inputStarved = false;
	private boolean surfaceReady = false;
	/**
	 * Set when the codec first yields output; while it is true, output stalls alone do not end the
	 * render loop.
	 */
	private boolean outputReceived = false;
	/**
	 * Set by callSurfaceChange so the next surfaceChanged records the new size as the zoom base.
	 */
	private boolean surfaceResetPending = false;
	/**
	 * Kept as a field so a frame that could not be queued to the codec survives into the next loop
	 * iteration.
	 */
	AVFrame currentFrame = null;
	/**
	 * Base size that zoomScale multiplies when the view is resized.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * Chosen in receiveFrameDataForMediaCodec before a thread starts; resetCodec reuses the last
	 * value.
	 */
	private String codecMime = "video/avc";
	/**
	 * ptzActive is true from a down until release, a fling or a second finger; ptzAllowed lets
	 * posted PTZ runnables start until one of them runs and clears it.
	 */
	private boolean ptzActive = false;
	private boolean ptzAllowed = false;
	/**
	 * Written by onScroll and read by the PTZ runnable to pick the command.
	 */
	private int scrollDirection = -1; // 0 left, 1 right, 2 up, 3 down
	private Runnable ptzRunnable = null;
	private GestureDetector gestureDetector;
	private Handler handler;

	/**
	 * Position of the previous ACTION_MOVE, used to detect a finger held still; onDown resets it
	 * to 0.
	 */
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Set only after a zoom step; the drag and zoom throttles both compare against it.
	 */
	private long lastZoomTime;

	/**
	 * Video size reported by the codec on INFO_OUTPUT_FORMAT_CHANGED; 0 until then.
	 */
	int videoWidth;
	int videoHeight;

	/**
	 * Registers for surface callbacks so surfaceChanged and surfaceDestroyed drive the render
	 * thread, and uses this view as both touch listener and GestureDetector listener.
	 */
	public MediaCodecMonitor(Context context, AttributeSet attrs) {

		super(context, attrs);

		handler = new Handler();
		getHolder().addCallback(this);
		VideoFrameQueue.setCapacity(30);

		gestureDetector = new GestureDetector(this);

		this.setOnTouchListener(this);
		this.setLongClickable(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, final int h) {
		// Saved on every call so a RenderThread started later renders to the current surface.
		renderSurface = holder.getSurface();

		// Keep the first size, or the size after callSurfaceChange()
		if (!surfaceReady || surfaceResetPending)
		{
			surfaceWidth = w;
			surfaceHeight = h;

			// Zoom resizes the view through setLayoutParams; keeping the first size here stops
			// those resizes from becoming the new zoom base.
			if (surfaceResetPending)
			{
				surfaceResetPending = false;
			}
		}
		// receiveFrameDataForMediaCodec starts a render thread only while this is true.
		surfaceReady = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stop is only requested: the thread ends its current iteration and releases the codec
		// itself. Clearing the field lets the next frame start a fresh thread once the surface is
		// ready again.
		if (renderThread != null) {
			renderThread.requestStop();
			renderThread = null;
		}

		surfaceReady = false;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public void attachCamera(Camera camera, int channel) {
		// Registering the listener is what makes the camera call receiveFrameDataForMediaCodec;
		// the channel is used for PTZ commands.
		this.camera = camera;
		this.camera.registerIOTCListener(this);
		cameraChannel = channel;
	}

	@Override
	public void deattachCamera() {
		// Channel -1 stops PTZ commands, since every send checks for a channel of 0 or more.
		cameraChannel = -1;
		if(camera != null){
			camera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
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
	public void setReceiveSnapshotListener(IReceiveSnapshotListener snapshotListener) {
	}

	@Override
	public void snapshot() {
	}

	public void setInputStream(InputStream stream) {
		// While a stream is set, the render loop does not feed MediaCodec.
		this.inputStream = stream;
	}

	@Override
	public boolean onDown(MotionEvent event) {

		/**
		 * PTZ Control Start
		 */
		ptzActive = true;
		// Arms PTZ for the new gesture and clears the direction, so a hold with no 100 px scroll
		// sends nothing.
		ptzAllowed = true;
		lastTouchX = 0;
		lastTouchY = 0;
		scrollDirection = -1;
		/**
		 * PTZ Control End
		 */
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// A fling ends any PTZ hold, so a repeating PTZ runnable stops reposting.
		ptzActive = false;

		// Skip when zoomed
		if (zoomScale > 1 || touchMode == 2) {
			return false;
		}

		// A fling counts when displacement on its main axis exceeds 100 px and is at least the
		// other axis. Example: x from 400 to 250 with a y shift of 40 gives 150 > 100 and 150 >=
		// 40, so it is left. Horizontal wins ties; vertical must be strictly larger. Commands: 6
		// left, 3 right, 2 up, 1 down, as in the PTZ runnable.
		if ((e1.getX() - e2.getX() > 100) && (Math.abs(velocityX) > 0) && (e1.getX() - e2.getX() >= Math.abs(e1.getY() - e2.getY()))) {
			Log.i("PTZ", "Fling left");
			if ((camera != null) && (cameraChannel >= 0)) {
				camera.sendIOCtrl(cameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)6, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
			}
		} else if (((e2.getX() - e1.getX()) > 100) && (Math.abs(velocityX) > 0) && (e2.getX() - e1.getX() >= Math.abs(e1.getY() - e2.getY()))) {
			Log.i("PTZ", "Fling right");
			if ((camera != null) && (cameraChannel >= 0)) {
				camera.sendIOCtrl(cameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)3, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
			}
		} else if ((e1.getY() - e2.getY()) > 100 && (Math.abs(velocityY) > 0) && (e1.getY() - e2.getY() > Math.abs(e1.getX() - e2.getX()))) {
			Log.i("PTZ", "Fling up");
			if ((camera != null) && (cameraChannel >= 0)) {
				camera.sendIOCtrl(cameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)2, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
			}
		} else if (((e2.getY() - e1.getY()) > 100) && (Math.abs(velocityY) > 0) && (e2.getY() - e1.getY() > Math.abs(e1.getX() - e2.getX()))){
			Log.i("PTZ", "Fling down");
			if ((camera != null) && (cameraChannel >= 0)) {
				camera.sendIOCtrl(cameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)1, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
			}
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// Same thresholds as onFling, measured from the gesture start e1, so the direction
		// reflects the whole drag so far. Below 100 px the previous direction is kept.
		if ((e1.getX() - e2.getX() > 100) && (e1.getX() - e2.getX() >= Math.abs(e1.getY() - e2.getY()))) {
			Log.i("PTZ", "onScroll left");
			scrollDirection = 0;
		} else if (((e2.getX() - e1.getX()) > 100) && (e2.getX() - e1.getX() >= Math.abs(e1.getY() - e2.getY()))) {
			Log.i("PTZ", "onScroll right");
			scrollDirection = 1;
		} else if ((e1.getY() - e2.getY()) > 100 && (e1.getY() - e2.getY() > Math.abs(e1.getX() - e2.getX()))) {
			Log.i("PTZ", "onScroll up");
			scrollDirection = 2;
		} else if (((e2.getY() - e1.getY()) > 100) && (e2.getY() - e1.getY() > Math.abs(e1.getX() - e2.getX()))){
			Log.i("PTZ", "onScroll down");
			scrollDirection = 3;
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * Decodes queued frames with MediaCodec and renders them to the surface.
	 * Until an I frame arrives, frames are dropped.
	 */
	private class RenderThread extends Thread {
		// Decoder specification
		private int decodeWidth = 640;
		/**
		 * Initial format size only; the real size comes back through INFO_OUTPUT_FORMAT_CHANGED.
		 */
		private int decodeHeight = 360;

		MediaCodec codec;
		private Surface outputSurface;

		// Synchronization variables
		long baseTimestamp = 0;
		/**
		 * baseTimestamp and baseTimeMillis map frame time to wall time: a frame is due at
		 * baseTimeMillis + (timestamp - baseTimestamp). lagMs is how far the last queued frame ran
		 * behind that.
		 */
		long baseTimeMillis = 0;
		long sleepMs = 0;
		long lastFrameTimestamp = 0;
		long lagMs = 0;

		// Buffer/Surface timeout monitors
		long inputStallMs = 0;
		/**
		 * Stall timers: elapsed time since the matching start. Since each start begins at 0, the
		 * first stall gives a huge difference that the over-10000 branch turns into a fresh start
		 * at the current time.
		 */
		long inputCheckTime = 0;
		long inputStallStart = 0;
		long outputStallMs = 0;
		long outputCheckTime = 0;
		long outputStallStart = 0;
		/**
		 * Time of the last once-a-minute counter update; 0 makes the first rendered frame trigger
		 * it.
		 */
		long snapshotCheckTime = 0;

		/**
		 * Volatile because requestStop writes it from another thread.
		 */
		volatile boolean running = false;
		boolean skippingFrames = false;
		boolean waitingKeyFrame = false;
		boolean readyNotified = false;
		// Set under lock once the codec is released, for resetCodec.
		boolean released = false;

		public RenderThread(Surface surface) {

			this.outputSurface = surface;
			this.running = true;
		}

		public void requestStop() {
			// Checked at the top of each loop pass; there is no interrupt, so a pacing sleep of up
			// to 1000 ms finishes first.
			this.running = false;
		}

		@Override
		public void run() {

			Glog.I("MediaCodecMonitor", "===ThreadRender start===");

			// Decoding has to start on a key frame.
			waitingKeyFrame = true;

			Glog.I("MediaCodecMonitor", "create Video Format");
			MediaFormat format = MediaFormat.createVideoFormat(codecMime, decodeWidth, decodeHeight);

			try {
				// If this throws, codec stays null and configure below fails; that exception is
				// caught and handled as a failed configure.
				codec = MediaCodec.createDecoderByType(codecMime);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				codec.configure(format, outputSurface, null, 0);
				codec.start();
			} catch (Exception e) {
				e.printStackTrace();
				// No decoder for codecMime, or it can't be configured: the listener is told and
				// the thread ends without decoding.
				if (codecListener != null) {
					codecListener.Unavailable();
				}
				running = false;
			}

			// Fetched once; dequeueInputBuffer returns indexes into this array.
			ByteBuffer[] inputBuffers = running ? codec.getInputBuffers() : null;

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

			ByteBuffer holderArr = ByteBuffer.allocateDirect(512 * 1024);
			ByteBuffer decodedBuffer = null;

			Bitmap snapshotBitmap = null;

			// The FFmpeg decoder is created lazily on the first usable frame; decodedWidth and
			// decodedHeight are one-element out-parameters filled by decodeToBuffer.
			boolean isDecoderOpenSuccess = false;
			long decoderHandle = -1;
			int[] decodedWidth = new int[1];
			int[] decodedHeight = new int[1];

			while (running) {
				// Give up on MediaCodec when input or output stalls too long
				if ((inputStallMs > decodeStallLimit) || (outputStallMs > decodeBlockLimit && !outputReceived)) {
					if (codecListener != null) {
						Glog.E("MediaCodecMonitor", "Can not use media codec!!");
						codecListener.Unavailable();
						inputStallMs = outputStallMs = 0; // reset timer
						running = false;
					}
				}

				/**
				 * Read AVFrame from VideoFrameQueue
				 */
				if (VideoFrameQueue.getCount() > 0) {

					// A starved frame is still in currentFrame, so a new one is not taken.
					if (!inputStarved) {
						currentFrame = VideoFrameQueue.removeHead();
					}

					if (currentFrame != null) {
						/**
						 * Drop frames for real-time
						 */
						if ((lagMs > 2000) || skippingFrames) { // Catch up latest frame by skip all preceding frames
							skippingFrames = true;
							// skipSize is the timestamp gap since the last frame; subtracting it
							// pays down the lag. Example: with lagMs 2500 and frames 100 ms apart,
							// about 25 frames are dropped before lagMs reaches 0.
							long skipSize = currentFrame.getTimeStamp() - lastFrameTimestamp;
							Glog.I("MediaCodecMonitor",
									"case 1. low decode performance, drop " + (currentFrame.isIFrame() ? "I" : "P") + " frame, skip time: "
											+ (currentFrame.getTimeStamp() - lastFrameTimestamp) + ", total skip: " + skipSize);

							lastFrameTimestamp = currentFrame.getTimeStamp();
							lagMs -= skipSize;

							if (lagMs <= 0) {
								skippingFrames = false; // eventually turn false and go to normal processing
								waitingKeyFrame = true; // anyway force to wait for a keyframe
							}

							continue;
						}

						// P frames after a start or a skip are dropped, since they depend on a key
						// frame not yet seen.
						if (waitingKeyFrame)
						{
							if (currentFrame.isIFrame())
							{
								waitingKeyFrame = false;
							}
							else
							{
								continue;
							}
						}

						// Allocated once at 1920 * 1080 * 4 = 8294400 bytes; on OutOfMemoryError
						// this frame is dropped and allocation is tried again with the next.
						if (decodedBuffer == null) {
							try {
								decodedBuffer = ByteBuffer.allocateDirect(1920 * 1080 * 4);
							} catch (OutOfMemoryError E) {
								Glog.D("MediaCodecMonitor", "decodeOutputBuffer OutOfMemoryError" + E);
								System.gc();
								continue;
							}
						}

						if (!isDecoderOpenSuccess) {
							// The FFmpeg decoder is created with the H264 id whatever codecMime
							// is.
							int codecID = FFmpegDecoder.CODEC_ID_H264;
							try {
								decoderHandle = FFmpegDecoder.create2(1920, 1080, 16, 4, codecID);
							} catch (Exception E) {
								E.printStackTrace();
							}
							Glog.I("MediaCodecMonitor", "decoderHandle:" + decoderHandle);
							// A handle of 0 counts as failure and creation is retried on the next
							// frame. If create2 throws, the handle stays -1, a failure too.
							if (decoderHandle != 0 && decoderHandle != -1)
								isDecoderOpenSuccess = true;
						}

						if (isDecoderOpenSuccess) {
							// holderArr starts at 512 * 1024 = 524288 bytes and grows to fit a frame
							// before it is passed to FFmpeg. The FFmpeg output in decodedBuffer,
							// sized decodedWidth x decodedHeight, is what snapshots are built from.
							// MediaCodec renders straight to the surface and gives no pixels back.
							byte[] tmpArr = new byte[currentFrame.frmData.length];
							System.arraycopy(currentFrame.frmData, 0, tmpArr, 0, currentFrame.frmData.length);

							if (holderArr.capacity() < tmpArr.length) {
								holderArr = ByteBuffer.allocateDirect(tmpArr.length);
							}
							((Buffer) holderArr).clear();
							holderArr.put(tmpArr);

							FFmpegDecoder.decodeToBuffer(decoderHandle, holderArr, 0, currentFrame.frmData.length, decodedBuffer, decodedWidth, decodedHeight);
						}

						/**
						 * Hand over all data to MediaCodec
						 * try to dequeueInputBuffer
						 */
						try {
							// MediaCodec is fed only when no InputStream has been set.
							if (inputStream == null && currentFrame != null) {

								// Timeout 0: returns at once, with a negative index when no buffer
								// is free.
								int inputBufIndex = codec.dequeueInputBuffer(0);

								if (inputBufIndex >= 0) {
									inputStallMs = 0; // timer reset
									inputStallStart = 0;
									inputStarved = false; // and buffer available

									ByteBuffer inputBuf = inputBuffers[inputBufIndex];
									((Buffer) inputBuf).clear();
									inputBuf.put(currentFrame.frmData);
									// Presentation time and flags are 0; pacing comes from the
									// sleep below, not from codec timestamps.
									codec.queueInputBuffer(inputBufIndex, 0, currentFrame.frmData.length, 0, 0);

									/**
									 * Update time progress data
									 * try thread sleep
									 */
									if (currentFrame != null && baseTimestamp != 0 && baseTimeMillis != 0) {
										// Example: base timestamp 10000 at wall time 500000; a
										// frame stamped 10500 arriving at 500400 is due at 500500,
										// so it sleeps 100 and lagMs is -100. Arriving at 503000
										// gives lagMs 2500, which turns on skipping on the next
										// pass.
										long actualMs = System.currentTimeMillis();
										long stdMs = baseTimeMillis + (currentFrame.getTimeStamp() - baseTimestamp);
										sleepMs = stdMs - actualMs;
										lagMs = -sleepMs;

										// If it is ahead of the schedule
										if (sleepMs >= 0) {
											// If frame timestamp is too far from last frame timestamp (or at start of video)
											if (currentFrame.getTimeStamp() - lastFrameTimestamp > 1000) {
												baseTimestamp = currentFrame.getTimeStamp();
												baseTimeMillis = actualMs;
												Glog.I("MediaCodecMonitor", "RESET base timestamp");
												if (sleepMs > 1000) {
													sleepMs = 33; // keep sleepMs at the ideal amount for 30fps when video starts
												}
											}

											// Protect against an excessively long sleep duration
											if (sleepMs > 1000) {
												sleepMs = 1000;
											}

											// Sleep until the expected time has arrived for rendering the frame
											try {
												Thread.sleep(sleepMs);
											} catch (Exception ignored) {
											}
										}

										// Update last frame's timestamp at this point (i.e. only if not skipped)
										lastFrameTimestamp = currentFrame.getTimeStamp();
									}

									// If baseTimestamp has not yet been established (i.e. first time), do so here
									if (baseTimestamp == 0 || baseTimeMillis == 0) {
										baseTimestamp = lastFrameTimestamp = currentFrame.getTimeStamp();
										baseTimeMillis = System.currentTimeMillis();
									}

								} else {
									Glog.I("MediaCodecMonitor", "input buffer not available " + inputStallMs);
									inputStarved = true; // retry the same frame next time

									// Update rolling stall timer to decide whether to reset the codec
									inputCheckTime = System.currentTimeMillis();
									// Until a buffer frees up, this grows by the time spent
									// waiting; past decodeStallLimit the loop gives up.
									inputStallMs = inputCheckTime - inputStallStart;
									// Reset data to avoid false alarm
									if (inputStallMs > 10000) {
										inputStallMs = 0;
										inputStallStart = inputCheckTime;
									}
								}
							}
						} catch (Exception e) {
							// An exception from the codec is handled like a missing buffer: the
							// frame is retried and the stall timer advances.
							Glog.I("MediaCodecMonitor", "dequeueInputBuffer err");
							inputStarved = true; // retry the same frame next time

							// Update rolling stall timer to decide whether to reset the codec
							inputCheckTime = System.currentTimeMillis();
							inputStallMs = inputCheckTime - inputStallStart;
							// Reset data to avoid false alarm
							if (inputStallMs > 10000) {
								inputStallMs = 0;
								inputStallStart = inputCheckTime;
							}
						}

						/**
						 * Drain decoder output
						 */
						try {
							// One non-blocking output check follows each input attempt.
							int outputBufferIndex = codec.dequeueOutputBuffer(info, 0);

							if (outputBufferIndex >= 0) {
								// Notify IMonitor that one frame has been received.
								if (!readyNotified && (codecListener != null))
								{
									codecListener.monitorIsReady();
									readyNotified = true;
								}

								outputStallMs = 0;
								outputReceived = true;

								long currentTime = System.currentTimeMillis();
								// Every 1000 ms the frame count is moved to keepFPS and restarted.
								if (currentTime - lastFpsTime >= 1000) { // unit:ms
									lastFpsTime = currentTime;
									keepFPS = drawFPS;
									drawFPS = 0;
								}

								/**
								 * Output decoded video to MediaCodec outputSurface and release buffer
								 */
								codec.releaseOutputBuffer(outputBufferIndex, true);


								boolean isSnapShot = camera.isSnapShot();

								if (isSnapShot && currentFrame.isIFrame()) {
									Glog.I("MediaCodecMonitor", "1. isSnapShot:" + isSnapShot + ", IFrame");
									// Any earlier bitmap is recycled before a new one is made.
									if (snapshotBitmap != null) {
										if (!snapshotBitmap.isRecycled()) {
											Glog.I("MediaCodecMonitor", "2. recycle");
											snapshotBitmap.recycle();
											snapshotBitmap = null;
											System.gc();
										}
									}

									try {
										Glog.I("MediaCodecMonitor", "3. createBitmap");
										snapshotBitmap = Bitmap.createBitmap(decodedWidth[0], decodedHeight[0], Bitmap.Config.RGB_565);
									} catch (OutOfMemoryError E) {
										Glog.D("MediaCodecMonitor", "OutOfMemoryError" + E);
										System.gc();
									}
									try {
										if (snapshotBitmap != null) {
											if (!snapshotBitmap.isRecycled()) {
												if(decodedBuffer != null){
													Glog.I("MediaCodecMonitor", "4. rewind and copyPixelsFromBuffer");
													((Buffer) decodedBuffer).rewind();
													// Rewinding makes the copy read decodedBuffer from
													// its start.
													snapshotBitmap.copyPixelsFromBuffer(decodedBuffer);
													if (camera.saveImage(snapshotBitmap)) {
														Glog.I("MediaCodecMonitor", "5. snapshot completed.");
													}
													snapshotBitmap.recycle();
													snapshotBitmap = null;
												}
											}
										}

									} catch (OutOfMemoryError E) {
										Glog.D("MediaCodecMonitor", "OutOfMemoryError" + E);
										System.gc();
									} catch (Exception e) {
										// Any other snapshot exception skips the counter updates
										// below for this frame.
										continue;
									}
								}

								drawFPS++;
								decodeCount++;
								mDecodeCount_temp = decodeCount;

								if (camera != null) {
									camera.increaseDispFrmPreSec(false);
								}

								// Once per 60000 ms the camera's counters are called with true;
								// every frame calls increaseDispFrmPreSec(false).
								currentTime = System.currentTimeMillis();
								if (currentTime - snapshotCheckTime > (60 * 1000)) { // snapshotCheckTime:unit:ms

									if (camera != null) {
										camera.increaseDispFrmPreSec(true);
										camera.increaseRecvFrmPreSec(true);
									}
									snapshotCheckTime = currentTime;
								}

							} else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
								// no output available yet
								Glog.I("MediaCodecMonitor", "no output from decoder available " + outputStallMs);

								// Update rolling stall timer to decide whether to reset the codec
								outputCheckTime = System.currentTimeMillis();
								outputStallMs = outputCheckTime - outputStallStart;
								// Reset data to avoid false alarm
								if (outputStallMs > 10000) {
									outputStallMs = 0;
									outputStallStart = outputCheckTime;
								}
							} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
								Glog.I("MediaCodecMonitor", "decoder output buffers changed");
							} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
								MediaFormat newFormat = codec.getOutputFormat();
								// Stores the decoded size reported by getVideoWidth and
								// getVideoHeight.
								videoWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
								videoHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
								Glog.I("MediaCodecMonitor", "decoder output format changed: w:" + videoWidth + ",h:" + videoHeight + "  =>" + newFormat);
							} else if (outputBufferIndex < 0) {
								Glog.E("MediaCodecMonitor", "unexpected result from decoder.dequeueOutputBuffer: " + outputBufferIndex);
							}

						} catch (IllegalStateException ise) {
							// handle IllegalStateException or End of Stream
							continue;
						}
						catch (Exception e) {
							// handle codec exception.
							continue;
						}
					}
				}
			}

			// codec is null here if the decoder could not be created.
			if (codec != null) {
				codec.stop();
				codec.release();
			}
			codec = null;
			
			if(decoderHandle != -1) {
				final long finalHandle = decoderHandle;
				// The FFmpeg decoder is destroyed on its own thread, so this thread does not wait
				// for it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						FFmpegDecoder.destroy(finalHandle);
					}
				}).start();
			}
			
			// Wakes resetCodec, which waits on lock for this flag.
			synchronized (lock) {
				released = true;
				lock.notifyAll();
			}
			Glog.I("MediaCodecMonitor", "===ThreadRender exit===");
		}
	}

	@Override
	public void enableDither(boolean open) {
		mEnableDither = open;
	}

	@Override
	public void setMaxZoom(float maxZoom)
	{
		// Upper bound for zoomScale in onTouch.
		this.maxZoom = maxZoom;
	}

	@SuppressLint("FloatMath")
	private float pointerDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Every event goes to the gesture detector first, which drives onDown, onScroll and
		// onFling; returning true keeps the rest of the gesture coming to this view.
		gestureDetector.onTouchEvent(event);

		int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK & 0xFF) {
			case MotionEvent.ACTION_DOWN:
				clickPending = true;
				downPoint.set(event.getX(), event.getY());

				if (zoomScale > 1f) { // when zoomed, any action will be considered a drag
					touchMode = 1; //dragModeForZoomImageView;
					break;
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				ptzActive = false;
				// A second finger ends PTZ; only pointers more than 10 px apart enter zoom mode,
				// otherwise touchMode is unchanged.
				float distance = pointerDistance(event);
				clickPending = true;

				// Threshold to avoid excessive sensitivity
				if (distance > 10f)
				{
					touchMode = 2; //zoomModeForZoomImageView;
					originalDistance = distance;
					Glog.D("MediaCodecMonitor", "" + touchMode);

					System.out.println("Action_Pointer_Down -> origDist(" + originalDistance + ")");
				}
				break;

			// Up
			case MotionEvent.ACTION_UP:

				/**
				 * PTZ Control Start
				 */
				ptzActive = false;
				/**
				 * PTZ Control End
				 */

				if (clickPending) {
					clickPending = false;
					if (clickListener != null) {
						clickListener.OnClick();
					}
				}

				// camera.mZoom is set during a zoom step; on release zoomListener is told once and
				// the flag cleared. A camera must be attached.
				if (camera.mZoom) {
					if (zoomListener != null) {
						zoomListener.OnClick_Zoom();
					}
					camera.mZoom = false;
				}
				break;

			// Pointer Up
			case MotionEvent.ACTION_POINTER_UP:
				// A second finger lifting with no 20 px move also counts as a click.
				if (clickPending) {
					clickPending = false;
					if (clickListener != null) {
						clickListener.OnClick();
					}
				}

				// When zoomed out from an action_pointer_down
				if (zoomScale == 1.f)
				{
					touchMode = 0; // none
				}
				break;

			// Drag or Zooming (after "pointer_down")
			case MotionEvent.ACTION_MOVE:

				/**
				 * PTZ Control Start
				 */
				if (ptzAllowed && ptzActive && (Math.abs(event.getX() - lastTouchX) < 0.5) && (Math.abs(event.getY() - lastTouchY) < 0.5)) {
					ptzRunnable = new Runnable() {

						@Override
						public void run() {
							if (ptzActive && (camera != null) && (cameraChannel >= 0)) {
								Log.i("PTZ", "ACTION_MOVE: isPTZCtrl=" + ptzActive);
								ptzAllowed = false;

								int ctrl = -1;

								switch (scrollDirection) {
								case 0: // AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT
									ctrl = 6;
									break;
								case 1: // AVIOCTRLDEFs.AVIOCTRL_PTZ_RIGHT
									ctrl = 3;
									break;
								case 2: // AVIOCTRLDEFs.AVIOCTRL_PTZ_UP
									ctrl = 2;
									break;
								case 3: // AVIOCTRLDEFs.AVIOCTRL_PTZ_DOWN
									ctrl = 1;
									break;
								// With no direction (-1) nothing is sent, but the runnable still
								// reposts while ptzActive holds.
								default:
									break;
								}


								if (ctrl >= 0) {
									camera.sendIOCtrl(cameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
											AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)ctrl, (byte)8, (byte)0, (byte)0, (byte)0, (byte)0));
								}

								// Repeat the command every second while held
								handler.postDelayed(this, 1000);
							}
						}
					};

					// Start the PTZ command after a short delay
					handler.postDelayed(ptzRunnable, 300);
				}

				lastTouchX = event.getX();
				lastTouchY = event.getY();
				/**
				 * PTZ Control End
				 */

				PointF currentPoint = new PointF();
				currentPoint.set(event.getX(), event.getY());

				// Offsets from the down point; beyond 20 px on either axis the gesture counts as a
				// drag, not a click.
				int dx = (int) currentPoint.x - (int) downPoint.x;
				int dy = (int) currentPoint.y - (int) downPoint.y;
				if (Math.abs(dx) > 20 || Math.abs(dy) > 20) { // drag
					// Cancel OnClick
					clickPending = false;
				}

				if (touchMode == 1) { // drag
					if (System.currentTimeMillis() - lastZoomTime >= 33) { // limit to about 30 updates per second
						LinearLayout mainLay;
						// Requires a LinearLayout parent and LinearLayout.LayoutParams.
						mainLay = (LinearLayout) getParent();
						LinearLayout.LayoutParams vsp = (LinearLayout.LayoutParams) getLayoutParams();

						// X site region
						if (getWidth() <= mainLay.getWidth()) {
							vsp.leftMargin = 0;
						} else {
							// X is measured from downPoint, the original touch, not from the
							// previous move.
							int X = (int) (event.getX() - downPoint.x);

							if (getLeft() + X > 0)
								vsp.leftMargin += Math.abs(getLeft());
							else if (getRight() + X < mainLay.getWidth())
								vsp.leftMargin += (mainLay.getWidth() - getRight());
							else
								vsp.leftMargin += X;
						}

						// Y site region
						if (getHeight() <= mainLay.getHeight()) {
							vsp.topMargin = 0;
						} else {
							int Y = (int) (event.getY() - downPoint.y);

							if (getTop() + Y > 0)
								vsp.topMargin += Math.abs(getTop());
							else if (getBottom() + Y < mainLay.getHeight())
								vsp.topMargin += (mainLay.getHeight() - getBottom());
							else
								vsp.topMargin += Y;
						}

						setLayoutParams(vsp);

					}

				} else if (touchMode == 2) { // Apply zoom by stretching with two fingers
					if (System.currentTimeMillis() - lastZoomTime >= 33) { // limit to about 30 updates per second

						// Zooming needs more than one pointer
						if (event.getPointerCount() != 1) {
							// Get drag new distance
							float newDist = pointerDistance(event);

							// Example: originalDistance 200, newDist 220 give scale 1.1, so
							// zoomScale 1.5 becomes 1.65.
							float scale = newDist / originalDistance;

							camera.mZoom = true; // ZoomImageView Control

							zoomScale *= scale;

							originalDistance = newDist;

							// At the cap the method returns before resizing or notifying, so the
							// view keeps its last size below maxZoom.
							if (zoomScale > maxZoom)
							{
								zoomScale = maxZoom;
								return true;
							}

							if (zoomScale < 1.f)
							{
								zoomScale = 1.f;
							}
							if (clickListener != null) {
								clickListener.ReturnScaleLevel(zoomScale);
							}

							System.out.println("newDist(" + newDist + ") / origDist(" + originalDistance + ") = zoom scale(" + zoomScale + ")");

							// Draw Surface
							LinearLayout.LayoutParams vsp = (LinearLayout.LayoutParams) getLayoutParams();
							// New size is the base size times zoomScale, e.g. 640 x 360 at 1.65
							// gives 1056 x 594; margins reset so the view starts at the parent's
							// origin.
							vsp.width = (int) (surfaceWidth * zoomScale);
							vsp.height = (int) (surfaceHeight * zoomScale);
							vsp.setMargins(0, 0, 0, 0);
							setLayoutParams(vsp);

							lastZoomTime = System.currentTimeMillis();

							if (codecListener != null)
							{
								codecListener.zoomSurface(zoomScale);
							}
						}
					}
				}
				break;

			default:
				break;
		}
		return true;
	}

	public void SetClickListener(Zoom_Listener listener) {
		// Static, so the last listener set is shared by all instances.
		zoomListener = listener;
	}

	@Override
	public void OnClick_Zoom() {

	}

	@Override
	public void cleanFrameQueue() {
		// Clears the shared queue for every instance.
		VideoFrameQueue.removeAll();
	}

	@Override
	public void SetOnMonitorClickListener(MonitorClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void setMediaCodecListener(MediaCodecListener listener) {
		codecListener = listener;
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
		// Codec id 79 is not decoded here: the listener is told Unavailable and the frame is
		// dropped without starting a thread.
		if (codecId == 79) {
			if (codecListener != null) {
				codecListener.Unavailable();
			}
			return;
		}
		else
		{
			// The render thread starts on the first frame after the surface is ready; without a
			// ready surface the frame is still queued below.
			if (renderThread == null) {
				if (surfaceReady)
				{
					codecMime = mimeAvc;
					// Codec id 76 selects MPEG-4; any other id uses AVC.
					if (codecId == 76)
					{
						codecMime = mimeMpeg4;
					}
					renderThread = new RenderThread(renderSurface);
					renderThread.start();
				}
			}
		}

		try {
			// A new buffer is allocated for every incoming frame, sized to its length.
			frameBuffer = ByteBuffer.allocateDirect(length);
			frameBuffer.put(buf, 0, length);

			AVFrame frame = new AVFrame(frameNo, (byte)0, frameInfo, frameBuffer.array(), length);

			if (frame.isIFrame()) {
				iFrameReceived = true;
			}

			if (iFrameReceived)
			{
				VideoFrameQueue.addFrame(frame);
			}

			((Buffer) frameBuffer).clear();

		} catch (Exception e) {
		}
	}

	@Override
	public void resetCodec()
	{
		// Stop the current thread first, so that its loop ends and it sets released.
		if (renderThread != null)
		{
			renderThread.requestStop();
		}
		synchronized (lock) {
			try {
				// There is no timeout. While a RenderThread has not yet released its codec, the
				// caller's thread is blocked until it does, at the end of run(). Without one, or
				// once it has, there is no wait.
				while (renderThread != null && !renderThread.released) {
					lock.wait(); // wait for the codec release
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		VideoFrameQueue.removeAll();
		// released belongs to each thread, so a later wait only covers this new one.
		renderThread = new RenderThread(renderSurface);
		renderThread.start();
	}

	@Override
	public void setMonitorBackgroundColor(int color) {

	}

	@Override
	public void callSurfaceChange()
	{
		// Takes effect on the next surfaceChanged, which then records the new size.
		surfaceResetPending = true;
	}

	@Override
	public void HorizontalScrollTouch(View v, MotionEvent event) {
		// Events forwarded from a scroll container get the same handling as direct touches.
		onTouch(v, event);
	}

	
}
