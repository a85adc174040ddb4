package com.android.codec.avc;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native FFmpeg video decoder. The simulated cameras (SimCamera) send each
 * picture as a JPEG in the H.264 slot, so this decodes JPEG with javax.imageio and writes the
 * pixels as RGB_565 (16 bits per pixel) or RGBA bytes (32), the layouts Bitmap.copyPixelsFromBuffer
 * reads.
 */
public class FFmpegDecoder {

	public static final int CODEC_ID_H264 = 28;

	private static final Map<Long, int[]> decoders = new HashMap<Long, int[]>();
	private static long nextHandle = 1;

	/**
	 * A decoder for pictures up to maxWidth x maxHeight; 0 when the arguments can't be served.
	 */
	public static synchronized long create2(int maxWidth, int maxHeight, int bitsPerPixel, int threads, int codecId) {
		if (codecId != CODEC_ID_H264 || (bitsPerPixel != 16 && bitsPerPixel != 32)) {
			return 0;
		}
		long handle = nextHandle++;
		decoders.put(handle, new int[] { maxWidth, maxHeight, bitsPerPixel });
		return handle;
	}

	/**
	 * Decodes length bytes of in from offset into out from its start; returns the bytes written
	 * (0 when the data is no picture), with the size in width[0] and height[0].
	 */
	public static int decodeToBuffer(long handle, ByteBuffer in, int offset, int length, ByteBuffer out, int[] width,
			int[] height) {
		int[] decoder;
		synchronized (FFmpegDecoder.class) {
			decoder = decoders.get(handle);
		}
		if (decoder == null) {
			return 0;
		}
		byte[] data = new byte[length];
		ByteBuffer source = in.duplicate();
		source.clear();
		source.position(offset);
		source.get(data);
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return 0;
		}
		if (image == null || image.getWidth() > decoder[0] || image.getHeight() > decoder[1]) {
			return 0;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int bytesPerPixel = decoder[2] / 8;
		if (out.capacity() < w * h * bytesPerPixel) {
			return 0;
		}
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		ByteBuffer target = out.duplicate();
		target.clear();
		for (int rgb : pixels) {
			int r = (rgb >> 16) & 0xFF;
			int g = (rgb >> 8) & 0xFF;
			int b = rgb & 0xFF;
			if (bytesPerPixel == 2) {
				int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				target.put((byte) pixel);
				target.put((byte) (pixel >> 8));
			} else {
				target.put((byte) r);
				target.put((byte) g);
				target.put((byte) b);
				target.put((byte) 0xFF);
			}
		}
		width[0] = w;
		height[0] = h;
		return w * h * bytesPerPixel;
	}

	public static synchronized void destroy(long handle) {
		decoders.remove(handle);
	}
}
