package standin.cloud;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Part of the cloud service stand-in (see CloudGateway): the playback hosts' media under
 * /media/UID/NAME.EXT, where NAME is a start time in ms (thumbnails), START-SECONDS (a clip) or
 * "live". Thumbnails are JPEGs; clips come as an HLS playlist of one MPEG-TS segment or as an MP4
 * of that length. The stream holds its program tables only: the stand-in has no camera pictures.
 */
final class Media {
    private Media() {
    }

    static CloudStore.Reply serve(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (slash < 1 || dot < slash) {
            return CloudStore.Reply.notFound();
        }
        String name = path.substring(slash + 1, dot);
        switch (path.substring(dot + 1)) {
            case "jpg":
                return new CloudStore.Reply(200, "image/jpeg", thumbnail(path));
            case "m3u8":
                return new CloudStore.Reply(200, "application/vnd.apple.mpegurl", playlist(name));
            case "ts":
                return new CloudStore.Reply(200, "video/mp2t", segment());
            case "mp4":
                return new CloudStore.Reply(200, "video/mp4", mp4(seconds(name)));
            default:
                return CloudStore.Reply.notFound();
        }
    }

    private static int seconds(String name) {
        int dash = name.lastIndexOf('-');
        return dash < 0 ? 10 : Integer.parseInt(name.substring(dash + 1));
    }

    /** A 160x90 picture whose colour follows the path, so different events look different. */
    private static byte[] thumbnail(String path) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A live playlist has no end tag. */
    private static byte[] playlist(String name) {
        int seconds = seconds(name);
        // A live playlist from a real HLS server is reloaded and gains new segments, but here
        // every request gives the same text: media sequence 0, the one segment NAME.ts and no end
        // tag. A player that polls it therefore never sees new media.
        String text = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:" + seconds + ".0,\n" + name + ".ts\n" + (name.equals("live") ? "" : "#EXT-X-ENDLIST\n");
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Two 188-byte packets: the program association table and the map of one H.264 stream. */
    private static byte[] segment() {
        byte[] pat = {0x00, (byte) 0xB0, 0x0D, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01, (byte) 0xE1, 0x00};
        byte[] pmt = {0x02, (byte) 0xB0, 0x12, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, (byte) 0xE1, 0x01, (byte) 0xF0, 0x00,
                0x1B, (byte) 0xE1, 0x01, (byte) 0xF0, 0x00};
        byte[] ts = new byte[376];
        packet(ts, 0, 0x0000, pat);
        packet(ts, 188, 0x100, pmt);
        return ts;
    }

    private static void packet(byte[] ts, int at, int pid, byte[] section) {
        Arrays.fill(ts, at, at + 188, (byte) 0xFF);
        ts[at] = 0x47;
        ts[at + 1] = (byte) (0x40 | (pid >> 8));
        ts[at + 2] = (byte) pid;
        ts[at + 3] = 0x10;
        ts[at + 4] = 0x00;
        System.arraycopy(section, 0, ts, at + 5, section.length);
        int crc = 0xFFFFFFFF;
        for (byte b : section) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        int end = at + 5 + section.length;
        for (int i = 0; i < 4; i++) {
            ts[end + i] = (byte) (crc >>> (24 - 8 * i));
        }
    }

    /** An ISO media file: its type box and a movie header giving the clip's length. */
    private static byte[] mp4(int seconds) {
        // A camera's MP4 would also hold track boxes with the samples and their index, but this
        // file has none. A player gets only the duration from mvhd, which is seconds in a
        // timescale of 1000, and no frames.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt(seconds * 1000);
            out.writeInt(0x00010000);
            out.writeShort(0x0100);
            out.write(new byte[10]);
            for (int m : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
                out.writeInt(m);
            }
            out.write(new byte[24]);
            out.writeInt(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
