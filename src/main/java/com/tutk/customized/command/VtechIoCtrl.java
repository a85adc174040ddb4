/*
 * Vendor command set for the device I/O-control channel: request and response type codes are added
 * to those inherited from AVIOCTRLDEFs, and nested classes build the request payloads. Each
 * parseContent is a static method that allocates a fixed-size, zero-filled byte array. It writes
 * ints as the first four bytes Packet.intToByteArray_Little returns and single-byte settings at
 * fixed offsets, leaving every unwritten byte zero. Most requests put the channel in bytes 0–3;
 * the audio-tips and time-zone payloads do not.
 */
package com.tutk.customized.command;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

public class VtechIoCtrl extends AVIOCTRLDEFs{
	//Vtech Type
		public final static int IOTYPE_VTECH_GET_SLEEP_REQ                 	= 0x0701;  
		public final static int IOTYPE_VTECH_GET_SLEEP_RESP                 = 0x0702; 
		
		public final static int IOTYPE_VTECH_SET_SLEEP_REQ                 	= 0x0703;  
		public final static int IOTYPE_VTECH_SET_SLEEP_RESP                 = 0x0704; 
		

		public final static int IOTYPE_VTECH_GET_FW_VERSION_REQ           	= 0x0705;  
		public final static int IOTYPE_VTECH_GET_FW_VERSION_RESP            = 0x0706; 
		
		public final static int IOTYPE_VTECH_UPGRADE_REQ					= 0x0707;
		public final static int IOTYPE_VTECH_UPGRADE_RESP					= 0x0708;
		
		public final static int IOTYPE_VTECH_GET_LED_REQ           	       	= 0x0709;  
		public final static int IOTYPE_VTECH_GET_LED_RESP                   = 0x0710; 
		
		public final static int IOTYPE_VTECH_SET_LED_REQ             	  	= 0x0711;  
		public final static int IOTYPE_VTECH_SET_LED_RESP                   = 0x0712; 
		
		public final static int IOTYPE_VTECH_GET_NIGHT_MODE_REQ             = 0x0713;  
		public final static int IOTYPE_VTECH_GET_NIGHT_MODE_RESP            = 0x0714; 
		
		public final static int IOTYPE_VTECH_SET_NIGHT_MODE_REQ             = 0x0715;  
		public final static int IOTYPE_VTECH_SET_NIGHT_MODE_RESP            = 0x0716; 
		
		public final static int IOTYPE_VTECH_SETDEVICETIME_REQ              = 0x0717;
		public final static int IOTYPE_VTECH_SETDEVICETIME_RESP             = 0x0718;
		
		public final static int IOTYPE_VTECH_IS_LIVE_SHOW_REQ              	= 0x0719;  
		public final static int IOTYPE_VTECH_IS_LIVE_SHOW_RESP             	= 0x0720; 
		
		public final static int IOTYPE_VTECH_PUSH_DEVICENAME_REQ            = 0x0721;
		public final static int IOTYPE_VTECH_PUSH_DEVICENAME_RESP           = 0x0722;
		
		public final static int IOTYPE_VTECH_SET_DEFAULTSSTATUS_REQ           = 0x0723;
		public final static int IOTYPE_VTECH_SET_DEFAULTSSTATUS_RESP          = 0x0724;
		
		public final static int IOTYPE_VTECH_NOTIFY_DEV_PLAYVOICE_REQ           = 0x0725;
		public final static int IOTYPE_VTECH_NOTIFY_DEV_PLAYVOICE_RESP          = 0x0726;
		
		public final static int IOTYPE_VTECH_SET_DAYLIGHTSAVINGTIME_REQ         = 0x0727;
		public final static int IOTYPE_VTECH_SET_DAYLIGHTSAVINGTIME_RESP        = 0x0728;
		
		public final static int IOTYPE_VTECH_GET_DAYLIGHTSAVINGTIME_REQ         = 0x0729;
		public final static int IOTYPE_VTECH_GET_DAYLIGHTSAVINGTIME_RESP        = 0x0730;

	    //Vtech Struct
	    public static class SMsgAVIoctrlGetSleepReq{      
	    	byte[] reserved = new byte[4];
	        /**
	         * 8-byte payload with the channel in bytes 0–3 and bytes 4–7 left zero.
	         */
	        public static byte[] parseContent(int channel){  
	        	
	        	byte[] result = new byte[8];
	        	System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	        	
	    		return result;
			}
	    }
	    
	    public static class SMsgAVIoctrlGetSleepResp{
	        byte[] sleepState = new byte[2];
	        
	    }
	    
	    public static class SMsgAVIoctrlSetSleepReq{
	        byte[] reserved = new byte[2];
	        
	    	/**
	    	 * 8 bytes: channel at 0–3, the on/off flag at byte 4, the time byte at 5, and bytes
	    	 * 6–7 zero.
	    	 */
	    	public static byte[] parseContent(int channel, byte onoff, byte time) {

	    		byte[] result = new byte[8];
	   	 
	    		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	    		result[4] = onoff;
	    		result[5] = time;
	   	 
	    		return result;
	    	}
	    }

	    public static class SMsgAVIoctrlSetSleepResp{
	    	byte[] reserved = new byte[4];
	       
	    }

	    public static class SMsgAVIoctrlGetFwVersionReq{  
	    	byte[] reserved = new byte[4];  	
	        /**
	         * Same 8-byte, channel-only layout as the sleep query.
	         */
	        public static byte[] parseContent(int channel){  
	        	
	        	byte[] result = new byte[8];
	        	System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	    		return result;
			}
	    }
	    
	    public static class SMsgAVIoctrlGetFwVersionResp{
	        byte[] firmwareVersion = new byte[16];
	        byte[] reserved = new byte[4];
	    }

	    public static class SMsgAVIoctrlUpgradeReq{
	    	byte[] firmwareVersion = new byte[16];
	    	byte[] firmwareUrl = new byte[150];
	    	byte[] reserved = new byte[2];
	    	
	    	/**
	    	 * 172 bytes = 4 channel + 16 version + 150 URL + 2 padding. firmwareVersion must fit in
	    	 * bytes 4–19 and firmwareUrl in 20–169, and shorter values are zero-padded. A
	    	 * firmwareUrl over 152 bytes throws.
	    	 */
	    	public static byte[] parseContent(int channel, byte[] firmwareVersion, byte[] firmwareUrl) {

	    		byte[] result = new byte[172];
	   	 
	    		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	    		System.arraycopy(firmwareVersion, 0, result, 4, firmwareVersion.length);
	    		// The URL is written after the version. If a version longer than 16 bytes spills
	    		// past byte 19, the URL's first bytes overwrite that spill, and a version over 168
	    		// bytes throws.
	    		System.arraycopy(firmwareUrl, 0, result, 20, firmwareUrl.length);

	    		return result;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlUpgradeResp{
	       	byte[] reserved = new byte[4];
	    } 
	    
	    
	    public static class SMsgAVIoctrlGetLedReq{
	    	byte[] reserved = new byte[4];
	        /**
	         * 8 bytes with only the channel set.
	         */
	        public static byte[] parseContent(int channel){     	
	        	byte[] result = new byte[8];
	        	System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	    		return result;
			}
	    }
	    
	    public static class SMsgAVIoctrlGetLedResp{
	        byte[] ledState = new byte[3];
	        
	    }

	    public static class SMsgAVIoctrlSetLedReq{
	        byte[] reserved = new byte[3];
	        
	    	/**
	    	 * 8 bytes: channel at 0–3 and the on/off flag at byte 4; bytes 5–7 stay zero.
	    	 */
	    	public static byte[] parseContent(int channel, byte onoff) {

	    		byte[] result = new byte[8];
	   	 
	    		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	    		result[4] = onoff;
	   	 
	    		return result;
	    	}
	    }

	    public static class SMsgAVIoctrlSetLedResp{
	    	byte[] reserved = new byte[4];
	       
	    }
	    
	    public static class SMsgAVIoctrlGetNightModeReq{      
	    	byte[] reserved = new byte[4];
	        /**
	         * Channel-only 8-byte query, the same as the LED and firmware queries.
	         */
	        public static byte[] parseContent(int channel){
	        	byte[] result = new byte[8];
	        	System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	        	
	    		return result;
			}
	    }
	        
	    public static class SMsgAVIoctrlGetNightModeResp{
	        byte[] nightModeState = new byte[2];	        
	    }

	    public static class SMsgAVIoctrlSetNightModeReq{
	        byte[] reserved = new byte[2];
	        
	    	/**
	    	 * 8 bytes: channel, then the on/off flag at byte 4 and the mode byte at 5.
	    	 */
	    	public static byte[] parseContent(int channel, byte onoff, byte mode) {

	    		byte[] result = new byte[8];
	   	 
	    		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	    		result[4] = onoff;
	    		result[5] = mode;
	   	 
	    		return result;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlSetNightModeResp{
	    	byte[] reserved = new byte[4];
	       
	    }
	    
	    public static class SMsgAVIoctrlSetDeviceTimeReq {
	    	byte[] reserved = new byte[3];

	    	/**
	    	 * 20 bytes: channel at 0–3, tz at 4–7, isDST at 8–11, and the bias as one signed byte
	    	 * at 12, so it covers −128 to 127 minutes; bytes 13–19 stay zero. tz and isDST are
	    	 * written as full ints, while the bias takes a single byte.
	    	 */
	    	public static byte[] parseContent(int channel, int tz, int isDST, byte dstBiasInMinute) {

	    		byte[] result = new byte[20];

	    		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	    		System.arraycopy(Packet.intToByteArray_Little(tz), 0, result, 4, 4);
	    		System.arraycopy(Packet.intToByteArray_Little(isDST), 0, result, 8, 4);
	    		result[12] = dstBiasInMinute;

	    		return result;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlSetDeviceTimeResp {
	    	byte[] reserved = new byte[4];

	    }
	    
	    public static class SMsgAVIoctrlPushDeviceNameReq {
	    	byte[] deviceName = new byte[150];

	    	/**
	    	 * 200 bytes: channel at 0–3, then name.getBytes() in the platform default charset from
	    	 * byte 4. Up to 196 encoded bytes fit, and bytes after a shorter name stay zero. A
	    	 * longer name throws ArrayIndexOutOfBoundsException. For example, a 7-character ASCII
	    	 * name fills bytes 4–10.
	    	 */
	    	public static byte[] parseContent(int channel,String name) {

	    		byte[] result = new byte[200];

	    		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	    		System.arraycopy(name.getBytes(), 0, result, 4, name.getBytes().length);

	    		return result;
	    	}
	    }

	    public static class SMsgAVIoctrlPushDeviceNameResp{
	    	byte[] reserved = new byte[4];

	    }
	    
	    public static class SMsgAVIoctrlIsLiveShowReq{
	    	
	    	/**
	    	 * 8 bytes: channel at 0–3 and the type int at 4–7.
	    	 */
	    	public static byte[] parseContent(int channel, int type) {
	    		
	    		byte[] result = new byte[8];  
	    		
	    		byte[] channelBytes = Packet.intToByteArray_Little(channel);
	    		byte[] typeBytes = Packet.intToByteArray_Little(type);
	    		
	   		 
    			System.arraycopy(channelBytes, 0, result, 0, 4);
    			System.arraycopy(typeBytes, 0, result, 4, 4);
	   	 
	    		return result;
	    	}
	    }

	    public static class SMsgAVIoctrlIsLiveShowResp{
	    	byte[] reserved = new byte[4];
	       
	    }
	    

	    public static class SMsgAVIoctrlSetDefaultStatusReq{
	    	
	    	/**
	    	 * 16 bytes: channel at 0–3, then the ten settings in parameter order at bytes 4–13,
	    	 * and bytes 14–15 zero. Each int is cast to a byte, which keeps only its low 8 bits.
	    	 * So 300 is sent as 44, and 255 reads back as −1 in Java.
	    	 */
	    	public static byte[] parseContent(int channel, int onoff,
	    			int night, int micVolume,
	    			int audioSuperImpose , int videoSuperImpose, int logo,
	    			int frequency, int status,
	    			int ircutcontrol, int exposurecontrol) {

	    		byte[] result = new byte[16];
	   	 
	    		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	    		result[4] = (byte) onoff;
	    		result[5] = (byte) night;
	    		result[6] = (byte) micVolume;
	    		result[7] = (byte) audioSuperImpose;
	    		result[8] = (byte) videoSuperImpose;
	    		result[9] = (byte) logo;
	    		result[10] = (byte) frequency;
	    		result[11] = (byte) status;
	    		result[12] = (byte) ircutcontrol;
	    		result[13] = (byte) exposurecontrol;

	    		return result;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlPlayAudioTipsReq {
	    	byte[] reserved = new byte[4];

	    	/**
	    	 * Four zero bytes with no channel field.
	    	 */
	    	public static byte[] parseContent() {

	    		return new byte[4];
	    	}
	    }
	    

	    	    
	    public static class SMsgAVIoctrlTimeZone
	    {
	    	public int cbSize;
	    	public int nGMTDiff;					// offset from GMT in minutes
	    	public int IndexTimeZoneString;
	    	public int nIsSupportTimeZone;
	    	
	    	/**
	    	 * 16 zero bytes, the empty form of the four-int layout below.
	    	 */
	    	public static byte[] parseContent()  
	    	{  
	    		return new byte[16];
	    	}
	    	
	    	/**
	    	 * 16 bytes holding four ints in argument order: cbSize at 0–3, nIsSupportTimeZone at
	    	 * 4–7, nGMTDiff at 8–11 and nTimeZoneIndex at 12–15. The offsets follow the
	    	 * parameters, not the order in which the fields above are declared.
	    	 */
	    	public static byte[] parseContent( int cbSize ,int nIsSupportTimeZone, int nGMTDiff , int nTimeZoneIndex) {

	    		byte[] result = new byte[16];
	   	 
	    		System.arraycopy(Packet.intToByteArray_Little(cbSize), 0, result, 0, 4);
	    		System.arraycopy(Packet.intToByteArray_Little(nIsSupportTimeZone), 0, result, 4, 4);
	    		System.arraycopy(Packet.intToByteArray_Little(nGMTDiff), 0, result, 8, 4);
	    		System.arraycopy(Packet.intToByteArray_Little(nTimeZoneIndex), 0, result, 12, 4);

	    		return result;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlSetDayLightTimeReq
	    {
	    	/**
	    	 * 8 bytes: channel at 0–3 and the daylight-time flag as a full int at 4–7.
	    	 */
	    	public static byte[] parseContent(int channel, int daylightTimeON){
	    		byte[] result = new byte[8];		   		
				System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
		    	System.arraycopy(Packet.intToByteArray_Little(daylightTimeON), 0, result, 4, 4);
	    		
		    	return result;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlGetDayLightTimeReq
	    {
	    	/**
	    	 * Only 4 bytes, holding just the channel, unlike the 8-byte channel-only queries
	    	 * above.
	    	 */
	    	public static byte[] parseContent(int channel){
	    		byte[] result = new byte[4];	
				System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
	    		
		    	return result;
	    	}	    	
	    }
}
