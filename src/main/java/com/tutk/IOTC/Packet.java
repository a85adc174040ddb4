/*
 * Static helpers with no state; each reader masks every byte with 0xFF so that a negative byte
 * does not sign-extend over the higher bytes.
 */
package com.tutk.IOTC;

/**
 * Little-endian conversions for the IO-control structs: ints, shorts and longs go over the wire
 * lowest byte first.
 */
public class Packet {

	public static int byteArrayToInt_Little(byte[] data) {
		return byteArrayToInt_Little(data, 0);
	}

	public static int byteArrayToInt_Little(byte[] data, int offset) {
		// The bytes {0x01, 0x02, 0x00, 0x00} give 0x0201 = 513; the array must hold offset + 4
		// bytes or the index fails.
		return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
	}

	public static short byteArrayToShort_Little(byte[] data, int offset) {
		return (short) ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8));
	}

	public static long byteArrayToLong_Little(byte[] data, int offset) {
		// The low half is masked to 32 bits so its sign bit does not fill the high half.
		return (byteArrayToInt_Little(data, offset) & 0xFFFFFFFFL)
				| ((long) byteArrayToInt_Little(data, offset + 4) << 32);
	}

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	public static byte[] shortToByteArray_Little(short value) {
		return new byte[] { (byte) value, (byte) (value >>> 8) };
	}
}
