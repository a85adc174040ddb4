/*
 * Defines numeric I/O-control command codes, a set of camera model-name strings with predicates
 * over them, and nested message classes that turn request arguments into fixed-layout byte arrays
 * and response byte arrays into public fields. Request classes expose a static parseContent that
 * allocates a fresh zero-filled array and copies each int, as produced by
 * Packet.intToByteArray_Little, to a fixed offset. Response classes read the same kind of ints
 * back with Packet.byteArrayToInt_Little in their constructors. The only shared state is the
 * static array that SMsgAVIoctrlCheckPwd2isDefaultReq hands out. Two small helpers convert a char
 * to and from two bytes and char arrays to and from UTF-8.
 */
package com.tutk.customized.command;

import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;


/**
 * Every member here is a constant, a static method or a nested type. The response classes declared
 * without static are inner classes, so constructing one needs an existing CustomCommand instance,
 * as in outer.new SMsgAVIoctrlSetSirenResp(data).
 */
public class CustomCommand extends AVIOCTRLDEFs {


    /**
     * Codes come in REQ/RESP pairs. These values are used exactly as written, so they must not be
     * renumbered.
     */
    public static final int IOTYPE_USER_IPCAM_GET_PLAYBACK_REQ = 0x033a;
    public static final int IOTYPE_USER_IPCAM_GET_PLAYBACK_RESP = 0x033b;
    public static final int IOTYPE_USER_IPCAM_SET_RECORD_PROGRESS_REQ = 0x033c;
    public static final int IOTYPE_USER_IPCAM_SET_RECORD_PROGRESS_RESP = 0x033d;

    public static final int IOTYPE_USER_IPCAM_GET_WIFILIST_REQ = 0x034a;
    public static final int IOTYPE_USER_IPCAM_GET_WIFILIST_RESP = 0x034b;

    public static final int IOTYPE_USER_IPCAM_SET_WIFI_REQ3 = 0x034C;
    public static final int IOTYPE_USER_IPCAM_SET_WIFI_RESP3 = 0x034D;



    public static final int IOTYPE_VTECH_CHECK_PWD2_IS_DEFAULT_REQ = 0x0741;
    public static final int IOTYPE_VTECH_CHECK_PWD2_IS_DEFAULT_RESP = 0x0742;

    public static final int IOTYPE_VTECH_GET_SIREN_REQ = 0x0743;
    public static final int IOTYPE_VTECH_GET_SIREN_RESP = 0x0744;

    public static final int IOTYPE_VTECH_SET_SIREN_REQ = 0x0745;
    public static final int IOTYPE_VTECH_SET_SIREN_RESP = 0x0746;

    public static final int IOTYPE_VTECH_GET_SIRENVOLUMELEVEL_REQ = 0x0747;
    public static final int IOTYPE_VTECH_GET_SIRENVOLUMELEVEL_RESP = 0x0748;

    /**
     * From here on a response code is not always its request code plus one: 0x0749 pairs with
     * 0x0750 and 0x0759 with 0x0760. A response code therefore cannot be computed from its request
     * code and has to be taken from its constant.
     */
    public static final int IOTYPE_VTECH_SET_SIRENVOLUMELEVEL_REQ = 0x0749;
    public static final int IOTYPE_VTECH_SET_SIRENVOLUMELEVEL_RESP = 0x0750;

    public static final int IOTYPE_VTECH_GET_SCHEDULESTATUS_REQ = 0x0751;
    public static final int IOTYPE_VTECH_GET_SCHEDULESTATUS_RESP = 0x0752;

    public static final int IOTYPE_VTECH_SET_SCHEDULESTATUS_REQ = 0x0753;
    public static final int IOTYPE_VTECH_SET_SCHEDULESTATUS_RESP = 0x0754;


    public static final int IOTYPE_VTECH_GET_MOTIONDETECTIONSCHEDULE_REQ = 0x0755;
    public static final int IOTYPE_VTECH_GET_MOTIONDETECTIONSCHEDULE_RESP = 0x0756;

    public static final int IOTYPE_VTECH_SET_MOTIONDETECTIONSCHEDULE_REQ = 0x0757;
    public static final int IOTYPE_VTECH_SET_MOTIONDETECTIONSCHEDULE_RESP = 0x0758;

    public static final int IOTYPE_VTECH_SET_PLAYBACKSPEEDUP_REQ = 0x0759;
    public static final int IOTYPE_VTECH_SET_PLAYBACKSPEEDUP_RESP = 0x0760;

    public static final int IOTYPE_VTECH_SET_DELETEPLAYBACKEVENT_REQ = 0x0761;
    /**
     * This RESP name, and GET_SIGNALSTRENGTH_RESP below, carries a double underscore, and references must use it
     * exactly as spelled.
     */
    public static final int IOTYPE_VTECH__SET_DELETEPLAYBACKEVENT_RESP = 0x0762;

    public static final int IOTYPE_VTECH_GET_SIGNALSTRENGTH_REQ = 0x0763;
    public static final int IOTYPE_VTECH__GET_SIGNALSTRENGTH_RESP = 0x0764;


    public static final int IOTYPE_VTECH_GET_LISTEVENT_FROMINDEX_REQ = 0x0765;
    public static final int IOTYPE_VTECH_GET_LISTEVENT_FROMINDEX_RESP = 0x0766;

    public static final int IOTYPE_VTECH_SET_MODE_REQ = 0x0767;
    public static final int IOTYPE_VTECH_SET_MODE_RESP = 0x0768;



    public static final int IOTYPE_VTECH_GET_MODE_REQ = 0x0769;
    public static final int IOTYPE_VTECH_GET_MODE_RESP = 0x0770;

    public static final int IOTYPE_VTECH_SET_SCHEDULE_REQ = 0x0771;
    public static final int IOTYPE_VTECH_SET_SCHEDULE_RESP = 0x0772;

    public static final int IOTYPE_VTECH_GET_SCHEDULE_REQ = 0x0773;
    public static final int IOTYPE_VTECH_GET_SCHEDULE_RESP = 0x0774;

    /**
     * Model names are matched with String.equals, so a match is exact and case-sensitive: "vc931"
     * or "VC931 " matches nothing below.
     */
    public final static String VM981 = "VM981";
    public final static String VM990 = "VM990";
    public final static String VM9900 = "VM9900";
    public final static String VM991 = "VM991";
    public final static String VC931 = "VC931";
    public final static String VS13102 = "VS13102";
    public final static String VS13112_2 = "VS13112-2";
    public final static String VC9312_245 = "VC9312-245";
    public final static String VC9511_215 = "VC9511-215";
    public final static String VC9411_215 = "VC9411-215";

    public final static String VC931US = "VC931US";

    public final static String VC931AU = "VC931AU";

    public final static String VM980 = "VM980";
    public final static String VM9800 = "VM9800";
    public final static String VC921 = "VC921";
    public final static String IPCAM210 = "IPCAM210";
    public final static String IPC210U = "IPCAM210U";
    public final static String IPC210F = "IPCAM210F";
    public final static String IPC210D = "IPCAM210D";

    public final static String IPCAM220 = "IPCAM220";
    public final static String IPC220U = "IPCAM220U";
    public final static String IPC220F = "IPCAM220F";
    public final static String IPC220D = "IPCAM220D";

    public final static String VC921US = "VC921US";

    public final static String VC921_AU = "VC921_AU";
    public final static String VC980 = "VC980";

    public final static String VC990 = "VC990";

    public final static String BM6000 = "BM6000";

    /**
     * The mobile list holds 13 names and the other list 7. VM981, VM991, VC931US, IPCAM210,
     * IPCAM210D, IPCAM220, IPCAM220D and VC921US appear in neither, so a lookup in these arrays
     * alone cannot place them.
     */
    public final static String cameraTypeMobile[] = {VC931, VM990, VC931AU, IPC220F, IPC220U,VM9900,VC990, VS13102, VS13112_2, VC9312_245, VC9511_215, VC9411_215 ,BM6000};
    public final static String cameraTypeNoMobile[] = {VC921, VM980, VC921_AU, IPC210F, IPC210U,VM9800,VC980};

    /**
     * Each isHideModeN calls equals on strName, so a null name throws NullPointerException. The
     * name sets for modes 1 to 7 do not overlap, so at most one of them returns true, and a name
     * such as VC990 or BM6000 makes all seven return false.
     */
    public static boolean isHideMode1(String strName) {
        if (strName.equals(VM990)) {
            return true;
        }

        return false;
    }

    public static boolean isHideMode2(String strName) {
        if (strName.equals(VS13102) || strName.equals(VS13112_2)) {
            return true;
        }

        return false;
    }

    public static boolean isHideMode3(String strName) {
        if (strName.equals(VC931) || strName.equals(VC9312_245) || strName.equals(VC9511_215)) {
            return true;
        }

        return false;
    }

    public static boolean isHideMode4(String strName) {
        if (strName.equals(VC9411_215)) {
            return true;
        }

        return false;
    }

    public static boolean isHideMode5(String strName) {
        if (strName.equals(VC921)) {
            return true;
        }

        return false;
    }

    public static boolean isHideMode6(String strName) {
        if (strName.equals(VM980)) {
            return true;
        }

        return false;
    }

    /**
     * Mode 7 is the largest set, with five names. IPCAM210D is absent, although isDevice_921
     * accepts it.
     */
    public static boolean isHideMode7(String strName) {
        if (strName.equals(VC921_AU) || strName.equals(IPC210F) ||
                strName.equals(IPC210U) ||strName.equals(VM9800) ||
                strName.equals(VC980)) {
            return true;
        }

        return false;
    }

    /**
     * VM991 and VM981 return true here even though neither name is in cameraTypeMobile or
     * cameraTypeNoMobile.
     */
    public static boolean isLanSearchMode(String strName) {
        if (
                strName.equals(VM991) ||
                        strName.equals(VM981) ||
                        strName.equals(VC9312_245) ||
                        strName.equals(VS13112_2) ||
                        strName.equals(VC9411_215) ||
                        strName.equals(VC9511_215)) {
            return true;
        }

        return false;
    }

    /**
     * All six names here also return true from isHaveCellingCamera, which adds only VM990.
     */
    public static boolean isHaveSiren(String strName) {
        if (
                strName.equals(VC931) ||
                        strName.equals(VS13102) ||
                        strName.equals(VS13112_2) ||
                        strName.equals(VC9312_245) ||
                        strName.equals(VC9511_215) ||
                        strName.equals(VC9411_215)) {
            return true;
        }

        return false;
    }

    public static boolean isHaveCellingCamera(String strName) {
        if (strName.equals(VM990) ||
                strName.equals(VC931) || strName.equals(VS13112_2) ||
                strName.equals(VS13102) || strName.equals(VC9312_245) ||
                strName.equals(VC9511_215) || strName.equals(VC9411_215)
                ) {
            return true;
        }

        return false;
    }

    /**
     * This check is inverted compared with the others: only VM980 and VC9411-215 give false. Any
     * other string, including an unknown name or "", gives true.
     */
    public static boolean isHaveSleepCamera(String strName) {
        if (strName.equals(VM980) || strName.equals(VC9411_215) ) {
            return false;
        }

        return true;
    }


    /**
     * Accepts six names: VC921, VC921_AU, VM980, IPCAM210F, IPCAM210U and IPCAM210D. A null
     * argument throws NullPointerException because equals is called on it.
     */
    public static boolean isDevice_921(String strDevicedID) {
        if (strDevicedID.equals(VC921_AU) || strDevicedID.equals(VC921) || strDevicedID.equals(CustomCommand.VM980) ||
                strDevicedID.equals(CustomCommand.IPC210F) || strDevicedID.equals(CustomCommand.IPC210U) || strDevicedID.equals(CustomCommand.IPC210D)
                ) {
            return true;
        }
        return false;
    }

    /**
     * Reads abType[0] as the high byte and abType[1] as the low byte. For {0x12, 0x34} the result
     * is 0x1234. The & 0xFF masks stop sign extension: without them the byte 0x80 would widen to
     * 0xFFFFFF80 and spill into the high byte. The array needs at least two elements.
     */
    public static char byteToChar(byte[] abType) {
        return (char) (((abType[0] & 0xFF) << 8) |
                (abType[1] & 0xFF));
    }

    /**
     * Reverses byteToChar: the char 0x1234 gives {0x12, 0x34}. The byte casts keep the low 8 bits
     * of each masked value.
     */
    public static byte[] charToByte(char ch) {
        byte[] abType = new byte[2];
        abType[0] = (byte) ((ch & 0xff00) >> 8);
        abType[1] = (byte) (ch & 0xff);
        return abType;
    }

    public static byte[] getBytes(char[] chars) {
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = CharBuffer.allocate(chars.length);
        cb.put(chars);
        // flip sets the limit to the number of chars written and the position back to 0. Without
        // it the encoder would see no remaining chars and return an empty buffer.
        cb.flip();
        ByteBuffer bb = cs.encode(cb);

        // array() returns the whole backing array, and the encoder may allocate it larger than the
        // encoded text, so only the bytes up to bb.limit() are returned.
        return Arrays.copyOf(bb.array(), bb.limit());
    }

    public static char[] getChars(byte[] bytes) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        // flip makes the copied bytes readable from position 0. Without it decode would produce no
        // chars.
        bb.flip();
        CharBuffer cb = cs.decode(bb);

        // Likewise only the chars up to cb.limit(). Charset.decode replaces malformed UTF-8
        // rather than throwing.
        return Arrays.copyOf(cb.array(), cb.limit());
    }

    public static class SMsgAVIoctrlListEventFromIndexReq {
        public static byte[] parseContent(int channel, int total, byte index, byte count) {
            // 12 bytes: channel at 0-3, total at 4-7, index at 8, count at 9, with 10-11 left
            // zero.
            byte[] result = new byte[12];
            byte[] temp;
            temp = Packet.intToByteArray_Little(channel);
            System.arraycopy(temp, 0, result, 0, 4);
            temp = Packet.intToByteArray_Little(total);
            System.arraycopy(temp, 0, result, 4, 4);
            result[8] = index;
            result[9] = count;
            return result;
        }

    }

    /**
     * Needs at least 12 bytes, or the reads of data[9] to data[11] throw
     * ArrayIndexOutOfBoundsException. Byte 8 is not read, and time is never assigned, so it stays
     * null.
     */
    public static class SMsgAVIoctrlListEventFromIndexResp {
        public int channel;
        public int total;
        public int index;
        public int endflag;
        public int count;
        public STimeDay time;

        public SMsgAVIoctrlListEventFromIndexResp(byte[] data) {
            byte[] temp = new byte[4];
            System.arraycopy(data, 0, temp, 0, 4);
            this.channel = Packet.byteArrayToInt_Little(temp, 0);

            System.arraycopy(data, 4, temp, 0, 4);
            this.total = Packet.byteArrayToInt_Little(temp, 0);

            // These single bytes widen to int with their sign, so a byte 0xFF becomes -1 rather
            // than 255.
            index = data[9];
            endflag = data[10];
            count = data[11];
        }

    }



    public static class SMsgAVIoctrlGetSignalStrengthReq {
        public static byte[] parseContent(int channel) {
            return Packet.intToByteArray_Little(channel);
        }
    }

    public static class SMsgAVIoctrlGetSignalStrengthResp {
        public int signalStrength;
        public SMsgAVIoctrlGetSignalStrengthResp(byte[] data) {

            // The int is read from offset 4, skipping the first four bytes, so the payload must
            // hold at least 8 bytes.
            this.signalStrength = Packet.byteArrayToInt_Little(data, 4);

        }
    }

    public static class SMsgAVIoctrlSetDeletePlaybackEventReq {

        /**
         * 16-byte payload: channel at 0-3, the first 8 bytes of time.toByteArray() at 4-11, and
         * 12-15 left zero. A null time throws NullPointerException.
         */
        public static byte[] parseContent(int channel, STimeDay time) {
            byte[] result = new byte[16];
            byte[] src = Packet.intToByteArray_Little(channel);
            System.arraycopy(src, 0, result, 0, 4);
            src = time.toByteArray();
            System.arraycopy(src, 0, result, 4, 8);
            return result;
        }
    }

    public static class SMsgAVIoctrlSetDeletePlaybackEventResp {
        public int result;

        public SMsgAVIoctrlSetDeletePlaybackEventResp(byte[] data) {
            // Reads the result from offset 0 of the payload.
            this.result = Packet.byteArrayToInt_Little(data, 0);
        }

    }

    public static class SMsgAVIoctrlSetPlaybackSpeedupReq {

        /**
         * The 4-byte buffer receives exactly the four bytes produced for speedRate.
         */
        public static byte[] parseContent(int speedRate) {
            byte[] result = new byte[4];
            byte[] src = Packet.intToByteArray_Little(speedRate);
            System.arraycopy(src, 0, result, 0, 4);
            return result;
        }
    }

    public static class SMsgAVIoctrlSetPlaybackSpeedupResp {
        public int result;

        public SMsgAVIoctrlSetPlaybackSpeedupResp(byte[] data) {
            // Unlike the delete response, this reads from offset 4, so the first four bytes are
            // skipped and the payload needs at least 8 bytes.
            this.result = Packet.byteArrayToInt_Little(data, 4);

        }
    }

    public static class SMsgAVIoctrlSetRecordProgessReq {

        /**
         * 20-byte payload: furl at 0-3, the first 8 bytes of the time encoding at 4-11, value at
         * 12-15, and 16-19 left zero.
         */
        public static byte[] parseContent(int furl, STimeDay time, int value) {
            byte[] result = new byte[20];
            byte[] src = Packet.intToByteArray_Little(furl);
            System.arraycopy(src, 0, result, 0, 4);
            src = time.toByteArray();
            System.arraycopy(src, 0, result, 4, 8);
            src = Packet.intToByteArray_Little(value);
            System.arraycopy(src, 0, result, 12, 4);
            return result;
        }
    }

    public static class SMsgAVIoctrlSeRecordProgressResp {
        public int result;

        public SMsgAVIoctrlSeRecordProgressResp(byte[] data) {
            this.result = Packet.byteArrayToInt_Little(data, 0);
        }
    }

    public static class SMsgAVIoctrlGetPlaybackReq {
        /**
         * Same 16-byte layout as the delete-playback request: channel at 0-3, time at 4-11, and
         * 12-15 zero.
         */
        public static byte[] parseContent(int channel, STimeDay timedate) {
            byte[] result = new byte[16];
            byte[] src = Packet.intToByteArray_Little(channel);
            System.arraycopy(src, 0, result, 0, 4);
            src = timedate.toByteArray();
            System.arraycopy(src, 0, result, 4, 8);
            return result;
        }
    }

    public static class SMsgAVIoctrlGetPlaybackResp {
        public int videoTime;
        public long videoSize;

        /**
         * videoTime is the int at offset 0, and videoSize is read with the long helper starting at
         * offset 4.
         */
        public SMsgAVIoctrlGetPlaybackResp(byte[] data) {
            this.videoTime = Packet.byteArrayToInt_Little(data, 0);
            this.videoSize = Packet.byteArrayToLong_Little(data, 4);
        }
    }



    public static class SMsgAVIoctrlSetMotionDetectionScheduleReq {
        public static byte[] parseContent(int channel, int weekday, int beginHour, int beginMin,
                                          int endHour, int endMin) {
            // Six 4-byte ints in argument order make 24 bytes: channel 0, weekday 4, beginHour 8,
            // beginMin 12, endHour 16, endMin 20.
            byte[] result = new byte[4 + 4 + 4 + 4 + 4 + 4];
            byte[] src = Packet.intToByteArray_Little(channel);
            System.arraycopy(src, 0, result, 0, 4);

            src = Packet.intToByteArray_Little(weekday);
            System.arraycopy(src, 0, result, 4, 4);

            src = Packet.intToByteArray_Little(beginHour);
            System.arraycopy(src, 0, result, 8, 4);

            src = Packet.intToByteArray_Little(beginMin);
            System.arraycopy(src, 0, result, 12, 4);

            src = Packet.intToByteArray_Little(endHour);
            System.arraycopy(src, 0, result, 16, 4);

            src = Packet.intToByteArray_Little(endMin);
            System.arraycopy(src, 0, result, 20, 4);
            return result;
        }
    }

    public static class SMsgAVIoctrlSetMotionDetectionScheduleResp {
        public int channel;
        public int result;

        public SMsgAVIoctrlSetMotionDetectionScheduleResp(byte[] data) {
            // There is no length check here, so a payload shorter than 8 bytes fails inside the
            // Packet reads.
            channel = Packet.byteArrayToInt_Little(data, 0);
            result = Packet.byteArrayToInt_Little(data, 4);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectionScheduleReq {
        public static byte[] parseContent(int channel) {
            return Packet.intToByteArray_Little(channel);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectionScheduleResp {
        public int channel;
        public int weekday;
        public int beginHour;
        public int beginMin;
        public int endHour;
        public int endMin;

        public SMsgAVIoctrlGetMotionDetectionScheduleResp(byte[] data) {
            // A null or short payload only logs, leaving every field at 0. A 20-byte payload
            // therefore yields channel 0 and a 0:00-0:00 schedule on weekday 0, which looks the
            // same as a real all-zero reply.
            if (data == null || data.length < 24) {
                Log.i("CustomCommand", "SMsgAVIoctrlGetMotionDetectionScheduleResp   data==null  || data.length<24");
                return;
            }
            // The fields are read from the same six offsets that
            // SMsgAVIoctrlSetMotionDetectionScheduleReq writes them to.
            this.channel = Packet.byteArrayToInt_Little(data, 0);
            this.weekday = Packet.byteArrayToInt_Little(data, 4);
            this.beginHour = Packet.byteArrayToInt_Little(data, 8);
            this.beginMin = Packet.byteArrayToInt_Little(data, 12);
            this.endHour = Packet.byteArrayToInt_Little(data, 16);
            this.endMin = Packet.byteArrayToInt_Little(data, 20);
        }
    }

    public static class SMsgAVIoctrlGetScheduleStatusReq {
        public static byte[] parseContent(int channel) {
            byte[] result = new byte[4];
            byte[] src = Packet.intToByteArray_Little(channel);
            System.arraycopy(src, 0, result, 0, 4);
            return result;
        }
    }

    public static class SMsgAVIoctrlGetScheduleStatusResp {
        public int channel;
        public int result;

        public SMsgAVIoctrlGetScheduleStatusResp(byte[] data) {
            // Under 8 bytes, both channel and result stay 0, so a caller cannot tell this case
            // from a genuine zero result.
            if (data == null || data.length < 8) {
                Log.i("CustomCommand", "SMsgAVIoctrlGetScheduleStatusResp   data==null  || data.length<8");
                return;
            }
            this.channel = Packet.byteArrayToInt_Little(data, 0);
            this.result = Packet.byteArrayToInt_Little(data, 4);
        }
    }

    public static class SMsgAVIoctrlSetScheduleStatusReq {
        /**
         * 8-byte payload: channel at 0-3, enable at 4-7.
         */
        public static byte[] parseContent(int channel, int enable) {
            byte[] result = new byte[4 + 4];
            byte[] src = Packet.intToByteArray_Little(channel);
            System.arraycopy(src, 0, result, 0, 4);

            src = Packet.intToByteArray_Little(enable);
            System.arraycopy(src, 0, result, 4, 4);
            return result;
        }
    }

    public static class SMsgAVIoctrlSetScheduleStatusResp {
        public int channel;
        public int result;

        public SMsgAVIoctrlSetScheduleStatusResp(byte[] data) {
            // This uses the same guard as the get-status reply: with fewer than 8 bytes, both
            // fields stay 0.
            if (data == null || data.length < 8) {
                Log.i("CustomCommand", "SMsgAVIoctrlSetScheduleStatusResp   data==null  || data.length<8");
                return;
            }
            this.channel = Packet.byteArrayToInt_Little(data, 0);
            this.result = Packet.byteArrayToInt_Little(data, 4);
        }
    }


    public static class SMsgAVIoctrlSetSirenVolumeLevelReq {

        /**
         * 8-byte payload: channel at 0-3, level at 4-7.
         */
        public static byte[] parseContent(int channel, int level) {
            byte[] result = new byte[4 + 4];
            byte[] src = Packet.intToByteArray_Little(channel);
            System.arraycopy(src, 0, result, 0, 4);

            src = Packet.intToByteArray_Little(level);
            System.arraycopy(src, 0, result, 4, 4);

            return result;
        }
    }

    /**
     * This is an inner class, so construction needs an enclosing CustomCommand instance. Its
     * fields are package-private, so code outside this package cannot read them.
     */
    public class SMsgAVIoctrlSetSirenVolumeLevelResp {
        int channel;
        int result;

        public SMsgAVIoctrlSetSirenVolumeLevelResp(byte[] data) {
            byte[] temp = new byte[4];
            // Copying the first four bytes into temp and reading temp at 0 gives the same int as
            // reading data at 0. The payload still needs 8 bytes for the result read.
            System.arraycopy(data, 0, temp, 0, 4);
            channel = Packet.byteArrayToInt_Little(temp, 0);

            this.result = Packet.byteArrayToInt_Little(data, 4);
        }
    }

    public static class SMsgAVIoctrlGetSirenVolumeLevelReq {
        /**
         * 4-byte payload holding only the channel.
         */
        public static byte[] parseContent(int channel) {
            byte[] result = new byte[4];
            byte[] src = Packet.intToByteArray_Little(channel);
            System.arraycopy(src, 0, result, 0, 4);
            return result;
        }
    }

    /**
     * This is an inner class, like the set-volume reply: it reads channel at 0 and result at 4,
     * and its fields are package-private.
     */
    public class SMsgAVIoctrlGetSirenVolumeLevelResp {
        int channel;
        int result;

        public SMsgAVIoctrlGetSirenVolumeLevelResp(byte[] data) {
            byte[] temp = new byte[4];
            System.arraycopy(data, 0, temp, 0, 4);
            channel = Packet.byteArrayToInt_Little(temp, 0);

            this.result = Packet.byteArrayToInt_Little(data, 4);
        }
    }

    public static class SMsgAVIoctrlSetSirenReq {

        /**
         * 8-byte payload: channel at 0-3, sirenStatus at 4-7.
         */
        public static byte[] parseContent(int channel, int sirenStatus) {
            byte[] result = new byte[4 + 4];
            byte[] src = Packet.intToByteArray_Little(channel);
            System.arraycopy(src, 0, result, 0, 4);

            src = Packet.intToByteArray_Little(sirenStatus);
            System.arraycopy(src, 0, result, 4, 4);

            return result;
        }
    }

    /**
     * This is an inner class with the same channel and result layout as the volume replies.
     */
    public class SMsgAVIoctrlSetSirenResp {
        int channel;
        int result;

        public SMsgAVIoctrlSetSirenResp(byte[] data) {
            byte[] temp = new byte[4];
            System.arraycopy(data, 0, temp, 0, 4);
            channel = Packet.byteArrayToInt_Little(temp, 0);

            this.result = Packet.byteArrayToInt_Little(data, 4);
        }
    }

    public static class SMsgAVIoctrlGetSirenReq {
        public static byte[] parseContent(int channel) {
            byte[] result = new byte[4];
            byte[] src = Packet.intToByteArray_Little(channel);
            System.arraycopy(src, 0, result, 0, 4);
            return result;
        }
    }

    /**
     * The only siren reply with a third field: sirenStatus is read at offset 8, so the payload
     * needs at least 12 bytes.
     */
    public class SMsgAVIoctrlGetSirenResp {
        int channel;
        int result;
        int sirenStatus;

        public SMsgAVIoctrlGetSirenResp(byte[] data) {
            byte[] temp = new byte[4];
            System.arraycopy(data, 0, temp, 0, 4);
            channel = Packet.byteArrayToInt_Little(temp, 0);

            this.result = Packet.byteArrayToInt_Little(data, 4);

            this.sirenStatus = Packet.byteArrayToInt_Little(data, 8);
        }
    }

    public static class SMsgAVIoctrlPlayRecord {
        byte[] reserved = new byte[8];

        /**
         * 24-byte payload: furl at 0-3, command at 4-7, value at 8-11, an 8-byte time at 12-19,
         * and 20-23 left zero in this overload.
         */
        public static byte[] parseContent(int furl, int command, int value, long time) {
            byte[] result = new byte[4 + 4 + 4 + 8 + 4];
            byte[] src = Packet.intToByteArray_Little(furl);
            System.arraycopy(src, 0, result, 0, 4);
            src = Packet.intToByteArray_Little(command);
            System.arraycopy(src, 0, result, 4, 4);
            src = Packet.intToByteArray_Little(value);
            System.arraycopy(src, 0, result, 8, 4);

            // The time fields are taken in GMT, not in the device or phone zone.
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so "gmt"
            // ends up as GMT either way.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            calendar.setTimeInMillis(time);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // The values go to STimeDay.parseContent exactly as Calendar reports them: MONTH
            // counts from 0 and DAY_OF_WEEK from 1 for Sunday. For time = 0 the values are year
            // 1970, month 0, day 1, day-of-week 5 (a Thursday), and 0:00:00.
            src = STimeDay.parseContent(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            System.arraycopy(src, 0, result, 12, 8);

            return result;
        }

        /**
         * Takes an already encoded time. Exactly 8 bytes are copied, so an array shorter than 8
         * throws, and any bytes past 8 are ignored.
         */
        public static byte[] parseContent(int furl, int command, int value, byte[] time) {
            byte[] result = new byte[4 + 4 + 4 + 8 + 4];
            byte[] src = Packet.intToByteArray_Little(furl);
            System.arraycopy(src, 0, result, 0, 4);
            src = Packet.intToByteArray_Little(command);
            System.arraycopy(src, 0, result, 4, 4);
            src = Packet.intToByteArray_Little(value);
            System.arraycopy(src, 0, result, 8, 4);

            System.arraycopy(time, 0, result, 12, 8);

            return result;
        }

        /**
         * Same layout as the byte[] overload, except that timeResilut fills the last field at
         * 20-23 instead of leaving it zero.
         */
        public static byte[] parseContent(int furl, int command, int value, byte[] time, int timeResilut) {
            byte[] result = new byte[4 + 4 + 4 + 8 + 4];
            byte[] src = Packet.intToByteArray_Little(furl);
            System.arraycopy(src, 0, result, 0, 4);
            src = Packet.intToByteArray_Little(command);
            System.arraycopy(src, 0, result, 4, 4);
            src = Packet.intToByteArray_Little(value);
            System.arraycopy(src, 0, result, 8, 4);

            System.arraycopy(time, 0, result, 12, 8);
            src = Packet.intToByteArray_Little(timeResilut);
            System.arraycopy(src, 0, result, 20, 4);
            return result;
        }

    }

    public class SMsgAVIoctrlGetWifiListResp {


    }

    public static class SMsgAVIoctrlGetWifiListReq {
        /**
         * 4-byte payload holding only the channel.
         */
        public static byte[] parseContent(int channel) {
            byte[] result = new byte[4];
            byte[] src = Packet.intToByteArray_Little(channel);
            System.arraycopy(src, 0, result, 0, 4);
            return result;
        }
    }

    /**
     * One scan result: a 62-byte ssid slot followed by six single-byte fields. isSave is an int
     * kept on the object and is not counted in getTotalSize.
     */
    public static class SWifiInfo {
        public byte[] ssid = new byte[62];
        public byte length;
        public byte mode;
        public byte enctype;
        public byte signal;
        public byte status;
        public byte reserved;
        public int isSave = 0;

        public SWifiInfo(byte[] buf, byte length, byte mode, byte enctype, byte signal, byte status) {
            // All of buf is copied, so a buf longer than 62 bytes throws
            // IndexOutOfBoundsException. A shorter one leaves the rest of ssid zero.
            System.arraycopy(buf, 0, ssid, 0, buf.length);
            this.length = length;
            this.mode = mode;
            this.enctype = enctype;
            this.signal = signal;
            this.status = status;
        }

        /**
         * This overload does not take a length, so the length field stays 0.
         */
        public SWifiInfo(byte[] buf, byte mode, byte enctype, byte signal, byte status) {
            System.arraycopy(buf, 0, ssid, 0, buf.length);
            this.mode = mode;
            this.enctype = enctype;
            this.signal = signal;
            this.status = status;
        }

        /**
         * 68 = 62 ssid bytes + length, mode, enctype, signal, status and reserved at one byte
         * each.
         */
        public static int getTotalSize() {
            return 68;
        }
    }

    public static class SMsgAVIoctrlSetWifiReq3 {
        public byte[] ssid = new byte[62];
        public byte lengthSSID;
        public byte reserved1;
        public byte[] password = new byte[62];
        public byte lengthPassword;
        public byte mode;
        public byte enctype;
        public byte[] reserved = new byte[3];

        /**
         * Builds 68 + 64 = 132 bytes: ssid at 0, its length at 62, byte 63 zero, password at 64,
         * its length at 126, mode at 127, enctype at 128, and 129-131 zero. The instance fields
         * mirror this layout, but this static method does not use them.
         */
        public static byte[] parseContent(byte[] ssid, byte ssidlength, byte[] password, byte passlength, byte mode, byte enctype) {
            byte[] result = new byte[SWifiInfo.getTotalSize() + 64];
            // Only ssidlength bytes are copied, so ssid must hold at least that many. The length
            // should be 0 to 62 to stay inside the slot, and a negative byte makes arraycopy
            // throw. The same rule applies to passlength and the password slot.
            System.arraycopy(ssid, 0, result, 0, ssidlength);
            result[62] = ssidlength;
            System.arraycopy(password, 0, result, 64, passlength);
            result[126] = passlength;

            result[127] = mode;
            result[128] = enctype;
            return result;
        }
    }

    public class SMsgAVIoctrlSetWifiResp3 {
        byte[] reserved = new byte[3];
    }

    public static class SMsgAVIoctrlCheckPwd2isDefaultReq {

        /**
         * One static array shared by every caller, allocated as four zero bytes.
         */
        static byte[] defaultFlag = new byte[4];

        /**
         * Every call returns the same array instance rather than a copy, so a caller that writes
         * into the result changes what later requests send.
         */
        public static byte[] parseContent() {
            return defaultFlag;

        }
    }

    public static class SAvSchedule {
        public char[] scheduleModeName = new char[150];
        public SAvMode mSAvMode;
        public int beginHour;
        public int beginMin;
        public int endHour;
        public int endMin;
        public int weekday;
        private byte[] reserved = new byte[8];

        public SAvSchedule(byte[] data) {

        }

        public static byte[] parseContent(SAvMode mode,
                                          String scheduleModeName, int weekday, int beginHour, int beginMin, int endHour, int endMin) {
            byte[] result = new byte[316];

            return result;
        }
    }

    /**
     * 172-byte mode record: a 150-byte name, five ints at 150, 154, 158, 162 and 166, and 170-171
     * left over.
     */
    public static class SAvMode {
        public byte[] modeName = new byte[150];
        public int status;
        public int motionDetection;
        public int videoRecording;
        public int pushNotification;
        public int siren;
        private byte[] header = new byte[172];

        /**
         * data must hold at least 170 bytes. header receives only the first 8 bytes, with its
         * remaining 164 left zero, and modeName receives the first 150.
         */
        public SAvMode(byte[] data) {
            System.arraycopy(data, 0, header, 0, 8);
            System.arraycopy(data, 0, modeName, 0, 150);
            status = Packet.byteArrayToInt_Little(data, 150);
            motionDetection = Packet.byteArrayToInt_Little(data, 154);
            videoRecording = Packet.byteArrayToInt_Little(data, 158);
            pushNotification = Packet.byteArrayToInt_Little(data, 162);
            siren = Packet.byteArrayToInt_Little(data, 166);

        }

        public static byte[] parseContent(String modeName,
                                          int status, int motionDetection, int videoRecording, int pushNotification, int siren) {
            // Uses the same offsets the constructor reads, so new SAvMode(parseContent(...))
            // recovers the same name bytes and ints.
            byte[] result = new byte[172];

            // the mode name is truncated to its 150-byte slot
            byte[] temp = modeName.getBytes();
            if (temp.length > 150) {
                System.arraycopy(temp, 0, result, 0, 150);
            } else {
                System.arraycopy(temp, 0, result, 0, temp.length);
            }

            temp = Packet.intToByteArray_Little(status);
            System.arraycopy(temp, 0, result, 150, 4);
            temp = Packet.intToByteArray_Little(motionDetection);
            System.arraycopy(temp, 0, result, 154, 4);
            temp = Packet.intToByteArray_Little(videoRecording);
            System.arraycopy(temp, 0, result, 158, 4);
            temp = Packet.intToByteArray_Little(pushNotification);
            System.arraycopy(temp, 0, result, 162, 4);
            temp = Packet.intToByteArray_Little(siren);
            System.arraycopy(temp, 0, result, 166, 4);

            return result;
        }
    }

    public static class SMsgAVIoctrlGetModeReq {
        /**
         * 4-byte payload holding only the channel. It is filled up to temp.length, which must not
         * exceed 4.
         */
        public static byte[] parseContent(int channel) {
            byte[] result = new byte[4];
            byte[] temp = Packet.intToByteArray_Little(channel);
            System.arraycopy(temp, 0, result, 0, temp.length);
            return result;
        }
    }

    public static class SMsgAVIoctrlGetModeResp {
        public SMsgAVIoctrlGetModeResp(byte[] data) {
        }
    }

    public static class SMsgAVIoctrlVtechSetModeReq {
        /**
         * 12-byte payload: channel at 0-3, currentMode at 4-7, the two policy bytes at 8 and 9,
         * and 10-11 zero.
         */
        public static byte[] parseContent(int channel, int currentMode, byte videoUploadPolicy, byte pushNotificationPolicy) {
            byte[] result = new byte[4 + 4 + 1 + 1 + 2];

            byte[] temp = Packet.intToByteArray_Little(channel);
            System.arraycopy(temp, 0, result, 0, 4);
            temp = Packet.intToByteArray_Little(currentMode);
            System.arraycopy(temp, 0, result, 4, 4);
            result[8] = videoUploadPolicy;
            result[9] = pushNotificationPolicy;
            return result;
        }
    }

    public static class SMsgAVIoctrlVtechSetModeResp {
        public int channel;
        public int result;
        public STimeDay time;

        /**
         * Reads channel at 0 and result at 4 through the temp copy. time is never assigned, so it
         * stays null.
         */
        public SMsgAVIoctrlVtechSetModeResp(byte[] data) {
            byte[] temp = new byte[4];
            System.arraycopy(data, 0, temp, 0, 4);
            this.channel = Packet.byteArrayToInt_Little(temp, 0);

            System.arraycopy(data, 4, temp, 0, 4);
            this.result = Packet.byteArrayToInt_Little(temp, 0);
        }
    }

    public static class SMsgAVIoctrlGetScheduleReq {
        /**
         * 4-byte payload holding only the channel.
         */
        public static byte[] parseContent(int channel) {
            byte[] result = new byte[4];
            byte[] temp = Packet.intToByteArray_Little(channel);
            System.arraycopy(temp, 0, result, 0, temp.length);
            return result;
        }
    }

    public static class SMsgAVIoctrlGetScheduleResp {
        public SMsgAVIoctrlGetScheduleResp(byte[] data) {

        }

    }

    public static class SMsgAVIoctrlVtechSetScheduleReq {
        public static byte[] parseContent(SAvMode mode, String scheduleModeName,
                                          int weekday, int beginHour, int beginMin, int endHour, int endMin) {
            byte[] result = new byte[12];

            return result;
        }
    }

    public static class SMsgAVIoctrlVtechSetScheduleResp {
        public int result;
        public int channel;

        /**
         * channel is read first from offset 0 and result from offset 4, which is the reverse of
         * the order the fields are declared in.
         */
        public SMsgAVIoctrlVtechSetScheduleResp(byte[] data) {
            byte[] temp = new byte[4];
            System.arraycopy(data, 0, temp, 0, 4);
            this.channel = Packet.byteArrayToInt_Little(temp, 0);

            System.arraycopy(data, 4, temp, 0, 4);
            this.result = Packet.byteArrayToInt_Little(temp, 0);
        }

    }



}
