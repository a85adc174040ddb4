/*
 * Fetches event media for cameras over HTTP, sending a bearer token from MyApplication.getToken()
 * with each request. Thumbnails are saved in the app cache directory as uid_eventTime.jpg, and
 * getThumbDrawable and isExistsThumb rebuild that same path, so these methods must agree on the
 * naming. A video takes two requests: getDownloadURL reads a JSON reply, and when its code is 1
 * the mp4_URL field gives the file, which downloadVideo stores under Download/uid on external
 * storage and adds to the media store. The download methods block on network I/O, and results
 * reach whichever thumb or video listener is set at the moment each download finishes.
 */
package com.tutk.P2PCam264.vtech.event;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.tutk.general.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载工具类
 */
public class DownloadManager {

    /**
     * Chunk size for copying thumbnail bytes; video copying uses its own 1024-byte buffer.
     */
    private final int bufferSize = 4096;
    private final int retryCount = 7;
    private String cacheDirPath;
    /**
     * Held weakly so the manager does not keep the context alive; the cache path is resolved once,
     * in the constructor.
     */
    private WeakReference<Context> contextRef;
    private OnDownloadThumbListener thumbListener;
    private OnDownloadVideoListener videoListener;

    public DownloadManager(Context context) {
        this.contextRef = new WeakReference<>(context);
        // Ends with a separator so file names can be appended directly.
        this.cacheDirPath = this.contextRef.get().getCacheDir().toString() + File.separator;
    }

    public void setOnDownloadThumbListener(OnDownloadThumbListener thumbListener) {
        this.thumbListener = thumbListener;
    }

    public void setOnDownloadVideoListener(OnDownloadVideoListener videoListener){
        this.videoListener = videoListener;
    }

    /**
     * 从cache目录获取缩略图
     */
    public Drawable getThumbDrawable(String uid, long eventTime) {
        String filePath = cacheDirPath + uid + "_" + eventTime + ".jpg";
        // Gives null when no readable image is at that path, because nothing can be decoded.
        return BitmapDrawable.createFromPath(filePath);
    }

    public Drawable getThumbDrawable(String uid, long eventTime, int sampleSize) {
        String filePath = cacheDirPath + uid + "_" + eventTime + ".jpg";

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize shrinks the decoded image by that factor on each side: 4 decodes a 640x480
        // picture as 160x120, which uses 16 times less memory.
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        return new BitmapDrawable(contextRef.get().getResources(), bitmap);
    }

    public boolean isExistsThumb(final String uid, final long eventTime) {
        String filePath = cacheDirPath + uid + "_" + eventTime + ".jpg";
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 下载缩略图
     */
    public void downloadThumb(final String url, final String uid, final long eventTime, final int position) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL thumbnailURL = new URL(url);

            String thumbFilePath = cacheDirPath + uid + "_" + eventTime + ".jpg";
            File thumbFile = new File(thumbFilePath);
            // Any cached copy is removed before the request, and the output file is created before
            // the response code is known; the non-200 branch deletes it again.
            if (thumbFile.exists()) {
                thumbFile.delete();
            }

            out = new FileOutputStream(thumbFilePath);
            HttpURLConnection connection = (HttpURLConnection) thumbnailURL.openConnection();
            connection.addRequestProperty("authorization", "Bearer " + MyApplication.getToken());
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();

                byte[] data = new byte[bufferSize];
                int nRead = 0;
                while ((nRead = in.read(data)) != -1) {
                    out.write(data, 0, nRead);
                }

                // The listener gets back the position passed to downloadThumb, unchanged.
                if (thumbListener != null) {
                    thumbListener.onSuccess(position);
                }
            } else {
                // No picture came: the empty file goes, so isExistsThumb does not report it.
                thumbFile.delete();
                if (thumbListener != null) {
                    thumbListener.onFail(position);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (thumbListener != null) {
                thumbListener.onFail(position);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (thumbListener != null) {
                thumbListener.onFail(position);
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 下载视频
     *
     * @param url      获取视频的地址
     * @param uid      相机的uid
     * @param position 位置
     */
    public void downloadVideo(final String url, final String uid, final long eventTime, final int position) {
        InputStream in = null;
        FileOutputStream out = null;
        String mp4Url = null;
        try {
            // getDownloadURL returns an empty string on a network error. JSONObject throws on
            // that, so mp4Url stays null and the failure branch below runs.
            String downloadURL = getDownloadURL(url);
            if (downloadURL != null) {
                JSONObject obj = new JSONObject(downloadURL);
                int code = obj.getInt("code");
                if (code == 1) {
                    // Only code 1 counts as success; the mp4_URL value is URL-decoded before it is
                    // used.
                    mp4Url = URLDecoder.decode(obj.getString("mp4_URL"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("DownloadManager","downloadVideo: " + mp4Url);
        //链接为空，则报错
        if (mp4Url == null) {
            if (videoListener != null) {
                videoListener.onFail();
            }
            return;
        }
        byte data[] = new byte[1024];//缓冲字节数
        //SD卡Download目录
        File dirDownload = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/");
        //Download下 的uid目录
        File dirMovies = new File(dirDownload.getAbsolutePath() + "/" + uid);
        //如果不存在 就新建
        dirMovies.mkdirs();
        // The name comes from the event's time to the second: event_YYYY-MM-DD-hh-mm-ss.mp4.
        File eventFile = new File(dirMovies.getAbsolutePath() + "/" + getFileNameWithTime(eventTime));
        // A file that already exists is treated as downloaded: no request is made and onSuccess is
        // reported.
        if (!eventFile.exists()) {
            try {
                //获取到下载链接的URL
                URL mp4URL = new URL(mp4Url);
                HttpsURLConnection connection = (HttpsURLConnection) mp4URL.openConnection();
                //设置为下载模式
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.addRequestProperty("authorization", "Bearer " + MyApplication.getToken());
                connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.connect();
                //返回的文件会以流的方式写入本地
                out = new FileOutputStream(eventFile.getPath());
                in = connection.getInputStream();
                int len = 0;
                while ((len = in.read(data)) > 0) {
                    out.write(data, 0, len);
                    out.flush();
                }
                // Closed and set to null here so the finally block does not close them a second
                // time.
                out.close();
                out = null;
                in.close();
                in = null;
                // addVideoToMediaStore runs after onSuccess, and only inside this listener check.
                if (videoListener != null) {
                    videoListener.onSuccess();
                    addVideoToMediaStore(eventFile.getPath());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (videoListener != null) {
                    videoListener.onFail();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A part-written file would pass the existence check of the next download.
                eventFile.delete();
                if (videoListener != null) {
                    videoListener.onFail();
                }
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (videoListener != null) {
                videoListener.onSuccess();
            }
            Log.i("DownloadManager","downloadVideo  has already download");
        }

    }

    /**
     * Returns the whole response body with a newline after each line. HTTP error statuses make
     * getInputStream throw an IOException, so they, like connection failures, end up as an empty
     * string.
     */
    public String getDownloadURL(String urlString) {

        StringBuilder sb = new StringBuilder();
        HttpsURLConnection connection = null;
        BufferedReader br = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpsURLConnection) url.openConnection();
            // Only connecting is limited, to 5 seconds; no read timeout is set here.
            connection.setConnectTimeout(5000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.addRequestProperty("authorization", "Bearer " + MyApplication.getToken());

            br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

            String line = null;
            while((line = br.readLine()) != null){
                sb.append(line).append("\n");
            }
            br.close();
            br = null;

            // Set to null after disconnecting so the finally block skips a second disconnect.
            connection.disconnect();
            connection = null;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null){
                    br.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Uses the device's default time zone. Calendar.MONTH counts from 0, so a value of 2 becomes 3
     * and is then padded to 03. Hour 9, minute 7 and second 4 become 09-07-04.
     */
    public String getFileNameWithTime(long eventTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(eventTime);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);

        StringBuffer buffer = new StringBuffer();
        buffer.append("event_");
        buffer.append(year).append('-');
        if (month < 10) {
            buffer.append('0');
        }
        buffer.append(month).append('-');
        if (day < 10) {
            buffer.append('0');
        }
        buffer.append(day).append('-');
        if (hour < 10) {
            buffer.append('0');
        }
        buffer.append(hour).append('-');
        if (minute < 10) {
            buffer.append('0');
        }
        buffer.append(minute).append('-');
        if (second < 10) {
            buffer.append('0');
        }
        buffer.append(second).append(".mp4");
        return buffer.toString();
    }

    private void addVideoToMediaStore(String fileName) {
        ContentValues values = new ContentValues();
        // The DATA column points the media store at the file already written on external storage;
        // the insert adds an entry and copies no bytes.
        values.put(MediaStore.Video.Media.DATA, fileName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        ContentResolver resolver = contextRef.get().getContentResolver();
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * 下载缩略图回调
     */
    public interface OnDownloadThumbListener {
        /**
         * position is the value given to downloadThumb, passed back unchanged.
         */
        public void onSuccess(int position);

        public void onFail(int position);
    }

    /**
     * 下载视频回调
     */
    public interface OnDownloadVideoListener {
        public void onSuccess();

        public void onFail();
    }

}
