/*
 * Downloads items from a camera one request at a time. RequestSender takes strings from
 * mRequestQuene, sends each as a 4001 Wi-Fi command, then waits on frameLock for the reply. A
 * positive 4001 reply that comes before the session is ready starts a single SessionStarter. That
 * thread opens an AV client, using the reply's result as the session id, sends receive-ready and
 * starts a FrameReceiver. Later replies only resend receive-ready and wake frameLock. Queue
 * requests, then call startDownload; stopDownload ends the threads and unregisters the listener.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SingleDownloadManager implements IRegisterIOTCListener{
	private static String TAG = "SingleDownloadManager";
	/**
	 * Callers enqueue the bare str= value; RequestSender adds the command prefix.
	 */
	public RequestQuene mRequestQuene = new RequestQuene();
	private Camera camera;
	private FrameReceiver receiverThread;
	private RequestSender senderThread;
	private SessionStarter sessionThread;
	private SingelDownloadListener downloadListener;
	/**
	 * Shared by three parties: RequestSender waits here for a reply, FrameReceiver waits here
	 * after its list runs empty, and both receive-ready paths notify it.
	 */
	private Object frameLock = new Object();
	/**
	 * RequestSender sleeps here while the queue is empty; only startDownload notifies it.
	 */
	private Object requestLock = new Object();
	private int channelIndex = -1;
	/**
	 * sessionNo and clientHandle are published by SessionStarter before FrameReceiver starts,
	 * because FrameReceiver copies them once at the start of run.
	 */
	private int sessionNo = -1;
	private int clientHandle = -1;
	/**
	 * Picks the branch in receiveIOCtrlData: false starts a session, true only resends
	 * receive-ready.
	 */
	private boolean recvReady = false; 
	public List<String> download_list = new ArrayList<String>();
	
	/**
	 * Registers as a listener at once, so 4001 replies reach receiveIOCtrlData from the first
	 * request sent.
	 */
	public SingleDownloadManager(Camera camera, int channelIndex) {
		this.camera = camera;
		this.channelIndex = channelIndex;
		this.camera.registerIOTCListener(this);		
	}

	public void setSingelDownloadListener(SingelDownloadListener listener) {
		this.downloadListener = listener;
	}
	
	/**
	 * The sender is created only once. The notify wakes it if it sleeps on an empty queue; if it
	 * has not yet waited, its isEmpty check still finds items queued earlier.
	 */
	public void startDownload() {
        if (senderThread == null) {
        	senderThread = new RequestSender();
        	senderThread.start();
        }
        synchronized (requestLock) {
            requestLock.notifyAll();        	
        }
	}
	
	/**
	 * The flags stop each loop only once its current wait ends, so each thread is also
	 * interrupted. stopReceiving calls avClientStop on the receiver's copied handle. Unregistering
	 * undoes the constructor's registration.
	 */
	public void stopDownload() {
		if (senderThread != null) {
			senderThread.stopSending();
			senderThread.interrupt();
			senderThread = null;
		}

		if (receiverThread != null) {
			receiverThread.stopReceiving();
			receiverThread.interrupt();
			receiverThread = null;
		}
		
    	if (sessionThread != null) {
    		sessionThread.interrupt();
    		sessionThread = null;
    	}
    	camera.unregisterIOTCListener(this);		
	}

	/**
	 * Only drops frame delivery; the threads keep running.
	 */
	public void unregisterSingleDownload() {
		this.downloadListener = null;
	}
	
	private class RequestSender extends Thread {

        private boolean running = false;

        public RequestSender() {
        }

        /**
         * Takes effect at the next loop test, after any wait has ended.
         */
        public void stopSending() {
            running = false;
        }

		@Override
		public void run() {
            running = true;
            while (running) {
            	if (!mRequestQuene.isEmpty()) {
                    // Example: enqueuing "abc" gives "custom=1&cmd=4001&str=abc", and its length
                    // 25 goes into the request's length field.
                    String value = "custom=1&cmd=4001&str=" + mRequestQuene.Dequeue();
					Glog.I(TAG, "send req = " + value);
                    // Waits for a 4001 reply to notify frameLock, so at most one request is
                    // outstanding. The request is sent holding frameLock, so the reply can't
                    // notify before the wait. An interrupt also ends the wait, and the loop goes
                    // on while running stays true.
                    synchronized (frameLock) {
	                    // Wi-Fi command request
	                    camera.sendIOCtrl(0,
	                                    2130706432,
	                                    AVIOCTRLDEFs.SMsgAVIoctrlWifiCmdReq.parseContent(channelIndex, 0,
	                                    	0, 4001, 1, 0, value.length(), value));

	                    try {
							frameLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                    }
            	} else {
                    // A request enqueued without a later startDownload stays queued until some
                    // notify arrives.
                    synchronized (requestLock) {
	            		try {
	    					requestLock.wait();
	    				} catch (InterruptedException e) {
	    					e.printStackTrace();
	    				}
                    }
            	}
            }
		}
	}

	/**
	 * Runs once per manager and turns a 4001 reply into an AV client session on which frames are
	 * then read.
	 */
	private class SessionStarter extends Thread {

        private int requestId = -1;
        private int clientHandle = -1;
        /**
         * One-element arrays that avClientStart2 fills as out-parameters.
         */
        private int resendCount[] = new int[1];
        private int servType[] = new int[1];
        private boolean running = false;

        public SessionStarter(int sid) {
        	this.requestId = sid;
        }
		@Override
		public void run() {
            running = true;
            
            // The reply's result is used as the session id. receiveIOCtrlData only creates this
            // thread for a positive result. The session takes the device's view account and
            // password, those that channel 0, which carries the requests, was started with.
            String[] view = camera.getViewAccount(0);
            if (requestId > 0 && view != null) {
                clientHandle = AVAPIs.avClientStart2(camera.getMSID(), view[0], view[1], 30, servType, requestId, resendCount);
    			Glog.I(TAG, "avClientStart2 " + clientHandle + " resend =  " + resendCount[0]);
				// stopDownload came during the start: the client is stopped again.
				if (isInterrupted() && clientHandle >= 0) {
					AVAPIs.avClientStop(clientHandle);
					return;
				}
				// An AV index of 0 or more is a started client.
				if (clientHandle >= 0) {
					// Fields are set before the receiver starts, so the receiver reads a valid
					// handle. recvReady makes later replies skip this thread.
					sessionNo = requestId;
					SingleDownloadManager.this.clientHandle = clientHandle;
					recvReady = true;
                    // client receive-ready request
                    camera.sendIOCtrl(0,
                                    2130706434,
                                    AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(requestId));
					// Wakes the sender, which waits for its 4001 reply, so the next request can go
					// out.
					synchronized (frameLock) {
						frameLock.notifyAll();
					}

					if (receiverThread == null) {
				    	receiverThread = new FrameReceiver();
				    	receiverThread.start();
					}
				}
            }
		}
	}

    /**
     * Reads download data from the AV client and passes each non-empty read to downloadListener.
     */
    private class FrameReceiver extends Thread {
        private int sessionNo = -1;
        private int clientHandle = -1;
		private int[] outSizeBuf = new int[1];
		private int[] outFlagBuf = new int[1];
        private boolean running = false;

        public FrameReceiver() {
        }

        /**
         * clientHandle is the copy made at the start of run; before that copy it is -1 and no stop
         * call is made.
         */
        public void stopReceiving() {
        	running = false;
        	if (clientHandle >= 0) {
        		AVAPIs.avClientStop(clientHandle);
        	}
        }

        @Override
        public void run() {
        	running = true;
        	clientHandle = SingleDownloadManager.this.clientHandle;
        	sessionNo = SingleDownloadManager.this.sessionNo;
        	while (running) {
                // With no started client it goes straight to the frameLock wait.
                if (clientHandle >= 0) {
                	// Keeps reading while download_list has entries; this loop removes none.
                	while (download_list.size() > 0) {
                		if (!running) {
                			break;
                		}
                        byte[] frameInfo = new byte[16];
                        // Each pass allocates a fresh 262144-byte (256*1024) frame buffer and new
                        // out-arrays, so the listener never shares an array with a later read.
                        byte[] frameBuf = new byte[256*1024];
                        int[] actualFrameSize = new int[1];
                        int[] expectedFrameSize = new int[1];
                        int[] outFrameInfoSize = new int[1];
                        int[] frameNo = new int[1];
                		int nReadSize = -1;
						// Retries negative reads. A read of 0 also ends the loop but calls no
						// listener. The 200 ms sleep follows every attempt, a successful one too.
						while (nReadSize < 0 && running) {
							nReadSize = AVAPIs.avRecvFrameData2(
									clientHandle,
									frameBuf,
									frameBuf.length,
									actualFrameSize,
									expectedFrameSize,
									frameInfo,
									frameInfo.length,
									outFrameInfoSize,
									frameNo);
							Glog.I(TAG, "nReadSize = " + nReadSize);
							if (nReadSize > 0 && downloadListener != null) {
								downloadListener.getDownload(frameBuf, nReadSize);
							}
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
                	}
                }
                
                // Waits until a receive-ready path notifies frameLock; an interrupt also ends the
                // wait, and the loop then rechecks running.
                synchronized (frameLock) {
	                try {
						frameLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
        	}
        }
    }
	
	/**
	 * Every method is synchronized on the queue object. Dequeue returns null when empty instead of
	 * throwing.
	 */
	public class RequestQuene {
		LinkedList<String> queue = new LinkedList<String>();
		
		public RequestQuene() {
			
		}
		
		public synchronized boolean isEmpty() {
			return queue.isEmpty();
		}
		
		public synchronized void Enqueue(String request) {
			queue.addLast(request);
		}
		
		public synchronized String Dequeue() {
			return queue.isEmpty() ? null : queue.removeFirst();
		}

		public synchronized void removeAll() {
			if( !queue.isEmpty() ) queue.clear();
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int frameNo, byte[] frameInfo,
			boolean isIFrame, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {	
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	/**
	 * Acts only on replies from this manager's camera and only on one message type; other types
	 * fall through the switch.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
        if (this.camera == camera) {
	    	switch (avIOCtrlMsgType)
	    	{
	    		// Wi-Fi command response
	    		case 2130706433:
	    		{
	    	        // Result sits at byte offset 8 and cmd at offset 12, both little-endian ints,
	    	        // so at least 16 bytes are needed.
	    	        if (data == null || data.length < 16) {
	    	        	break;
	    	        }
	    	        int result = Packet.byteArrayToInt_Little(data, 8);  //result
	    	        int cmd = Packet.byteArrayToInt_Little(data, 12);

	    			Glog.I(TAG, "WIFICMD RESP " + result + " " + cmd);		                    			
	    			
	                if (result > 0 && this.camera != null) {
	                    if (cmd == 4001) {
	                    	// Breaks without notifying; SessionStarter notifies frameLock itself
	                    	// once its client is up.
	                    	if (!recvReady) {
	                        	if (sessionThread == null) {
	                        		sessionThread = new SessionStarter(result);
	                        		sessionThread.start();
	                        	}
	                        	break;
	                    	}                    	                            		
	    					// After setup, each positive 4001 reply sends receive-ready with its
	    					// result and wakes both the sender and the receiver.
	    					this.camera.sendIOCtrl(0, 
	    							2130706434, 
	    							AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(result));
	    					synchronized (frameLock) {
	    						frameLock.notifyAll();
	    					}
	                    }
	                }
	    			break;
	    		}
	    	}
        }
	}
}
