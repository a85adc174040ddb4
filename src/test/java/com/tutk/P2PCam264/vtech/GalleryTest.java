/*
 * Exercises one camera's gallery against files the tests write under external storage. photo() and
 * jpeg() create small real JPEGs under Snapshot/<uid>/<channel>, and recording() writes a short
 * file under Record/<uid>/<channel>. open() then signs in, taps the camera's gallery button and
 * returns the GridViewGalleryActivity. Tests read tiles through tile(), which idles the main
 * looper first so the grid is laid out, and compare each tile's tag, which holds the file path.
 * bar_btn_video switches between photo and video lists and bar_right_btn enters edit mode;
 * PhotoViewerActivity and LocalPlaybackActivity are built by hand from the intents the gallery
 * started.
 */
package com.tutk.P2PCam264.vtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.vtech.liveView.LocalPlaybackActivity;
import com.tutk.P2PCam264.vtech.liveView.PhotoViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import host.AppHost;
import host.StandIns;

/**
 * Job 25: the phone gallery of a camera, opened from its row in the device list, over the
 * Snapshot/<uid> and Record/<uid> folders that live view writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Used both in the settings open() writes and in the folder paths, so the gallery looks for
     * files under this camera's UID.
     */
    private static final String UID = "SIMCAM0000000001";
    private File snapshots, records;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost(null);

    @After
    public void closeApp() {
        host.finishAll();
        StandIns.newProcess();
    }

    @Before
    public void setUp() throws Exception {
        // Both folders sit under the runner's external storage directory; only the snapshot tree
        // is wiped below.
        File root = Environment.getExternalStorageDirectory();
        snapshots = new File(root, "Snapshot/" + UID);
        records = new File(root, "Record/" + UID);
        // The native graphics runtime sets up its JNI classes at its first file decode, and aborts
        // when that happens on a worker thread (the gallery's loaders): decode once on this one.
        File warm = photo("warm", "warm.jpg");
        BitmapFactory.decodeFile(warm.getPath());
        // The warm-up file lies under snapshots, so this removes it too and every test starts with
        // an empty snapshot tree.
        deleteAll(snapshots);
    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory; listFiles returns null for
     * a plain file or a missing path, which ends the recursion.
     */
    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }

    /** A real JPEG where live view would put it. */
    private File photo(String channel, String name) throws Exception {
        // channel may contain a slash, as in CH1/kept, which nests the file one folder deeper.
        return jpeg(new File(snapshots, channel + "/" + name));
    }

    private static File jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        // A 64x36 bitmap compressed at quality 80, enough for BitmapFactory and the gallery to
        // decode it as a real image.
        Bitmap bmp = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f;
    }

    private File recording(String channel, String name) throws Exception {
        File f = new File(records, channel + "/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Only eight bytes; the tests rely on the file's name and place, and the player is
            // driven through its shadow rather than by decoding.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return f;
    }

    /** The camera's gallery, opened from its row in the device list. */
    private GridViewGalleryActivity open() throws Exception {
        // Settings for a single camera owned by the account, with this UID and a password, written
        // into the temporary folder.
        StandIns.start(StandIns.settings(folder, "cameras=cam\naccount.devices=cam\ncam.uid=" + UID + "\ncam.password=Cam1\n"));
        StartApp.launchAndSignIn(host);
        ListView list = (ListView) host.top(MultiViewActivity.class).findViewById(R.id.lvDevice);
        // The row view is built only once the device list holds the one camera.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1, AppHost.START_WAIT));
        // Builds a fresh row view from the adapter instead of an attached child, then clicks its
        // gallery button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnGallery).performClick();
        host.settle();
        return host.top(GridViewGalleryActivity.class);
    }

    private static void idle() {
        // Runs queued main-thread work so adapter changes and layout are applied before a view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tile(GridViewGalleryActivity a, int i) {
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        idle();
        // getChildAt counts only laid-out children, so i must fall within the tiles on screen.
        return grid.getChildAt(i).findViewById(R.id.video_image);
    }

    private static int count(GridViewGalleryActivity a) {
        return ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    /**
     * Unwraps the chooser: one file arrives as ACTION_SEND with a single EXTRA_STREAM Uri, several
     * as a list of Uris; their paths are compared with tile tags.
     */
    private static List<String> paths(Intent chooser) {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        List<String> out = new ArrayList<String>();
        if (Intent.ACTION_SEND.equals(send.getAction())) {
            out.add(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        } else {
            for (Uri u : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) out.add(u.getPath());
        }
        return out;
    }

    @Test
    public void listsSnapshotsAndRecordingsOfEveryChannel() throws Exception {
        File a = photo("CH1", "IMG_20240305_090703.jpg");
        File b = photo("CH1", "IMG_20240305_090801.jpg");
        File c = photo("CH2", "IMG_20240306_101500.jpg");
        File r1 = recording("CH1", "20240305_090710.mp4");
        File r2 = recording("CH2", "20240306_101510.mp4");
        recording("snapshot", "20240305_090710.jpg"); // the recordings' thumbnails: not a channel

        GridViewGalleryActivity g = open();
        assertEquals(3, count(g));
        HashSet<String> shown = new HashSet<String>();
        // Collected as a set because the grid's order is not asserted, only which files it shows.
        for (int i = 0; i < 3; i++) shown.add((String) tile(g, i).getTag());
        assertEquals(new HashSet<String>(Arrays.asList(a.getPath(), b.getPath(), c.getPath())), shown);

        // The video count of 2 shows the file under Record/<uid>/snapshot is not listed as a
        // recording.
        g.findViewById(R.id.bar_btn_video).performClick();
        idle();
        assertEquals(2, count(g));
        shown.clear();
        for (int i = 0; i < 2; i++) shown.add((String) tile(g, i).getTag());
        assertEquals(new HashSet<String>(Arrays.asList(r1.getPath(), r2.getPath())), shown);
    }

    @Test
    public void photoOpensAndSwipesToTheNextOne() throws Exception {
        photo("CH1", "IMG_20240305_090703.jpg");
        photo("CH1", "IMG_20240305_143000.jpg");
        GridViewGalleryActivity g = open();
        View first = tile(g, 0);
        first.performClick();
        // The gallery starts the viewer for a result; the intent is taken from the shadow and the
        // activity is built from it here.
        Intent started = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(PhotoViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first.getTag(), started.getStringExtra("filename"));

        PhotoViewerActivity v = Robolectric.buildActivity(PhotoViewerActivity.class, started).setup().get();
        idle();
        TextView time = v.findViewById(R.id.tvTime);
        String before = time.getText().toString();
        View photo = v.findViewById(R.id.imgPhoto);
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 300 to x 100 over 20 ms, swiping to the other photo.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        String after = time.getText().toString();
        assertEquals("2024/03/05", ((TextView) v.findViewById(R.id.tvDate)).getText().toString());
        // Names with 090703 and 143000 show as 9:07Am and 2:30Pm; compared as a set because which
        // of the two photos sits in tile 0 is not fixed.
        assertEquals(new HashSet<String>(Arrays.asList("9:07Am", "2:30Pm")), new HashSet<String>(Arrays.asList(before, after)));
    }

    @Test
    public void recordingOpensInThePlayer() throws Exception {
        File r = recording("CH1", "20240305_141210.mp4");
        GridViewGalleryActivity g = open();
        g.findViewById(R.id.bar_btn_video).performClick();
        tile(g, 0).performClick();
        Intent started = shadowOf(g).getNextStartedActivityForResult().intent;
        LocalPlaybackActivity p = Robolectric.buildActivity(LocalPlaybackActivity.class, started).setup().get();
        idle();
        ShadowVideoView video = shadowOf((VideoView) p.findViewById(R.id.videoView));
        assertEquals(r.getPath(), video.getVideoPath());
        assertEquals("2024/03/05", ((TextView) p.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("2:12Pm", ((TextView) p.findViewById(R.id.tvTime)).getText().toString());
        // Fires the prepared callback by hand; the activity is expected to answer it by starting
        // playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void sharingOffersTheChosenFiles() throws Exception {
        photo("CH1", "IMG_20240305_090703.jpg");
        photo("CH1", "IMG_20240305_090801.jpg");
        photo("CH2", "IMG_20240306_101500.jpg");
        GridViewGalleryActivity g = open();
        // Enters edit mode, where a tap checks a tile instead of opening it.
        g.findViewById(R.id.bar_right_btn).performClick();
        View t0 = tile(g, 0), t2 = tile(g, 2);
        t0.performClick();
        t2.performClick();
        g.findViewById(R.id.gridview_btn_share).performClick();
        Intent chooser = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Tiles 0 and 2 were checked, so exactly their two paths must appear in the share intent.
        assertEquals(new HashSet<Object>(Arrays.asList(t0.getTag(), t2.getTag())), new HashSet<Object>(paths(chooser)));
    }

    @Test
    public void deletingRemovesTheFileAndItsEntry() throws Exception {
        File a = photo("CH1", "IMG_20240305_090703.jpg");
        File b = photo("CH1", "IMG_20240305_090801.jpg");
        File c = photo("CH2", "IMG_20240306_101500.jpg");
        GridViewGalleryActivity g = open();

        // Long press: one file.
        File pressed = new File((String) tile(g, 1).getTag());
        tile(g, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        assertFalse(pressed.exists());
        assertEquals(2, count(g));
        // The tile used again for the photo that moved up names that photo.
        assertEquals(g.photoPaths.get(1), tile(g, 1).getTag());

        // Edit mode: the checked file only.
        g.findViewById(R.id.bar_right_btn).performClick();
        // photoPaths backs the grid; entry 0 is read before the tap so the file can be checked
        // once it is deleted.
        File checked = new File(g.photoPaths.get(0));
        tile(g, 0).performClick();
        g.findViewById(R.id.gridview_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        assertFalse(checked.exists());
        assertEquals(1, count(g));
        // The one entry left is the file neither delete touched, so it must still exist.
        assertTrue(new File(g.photoPaths.get(0)).exists());
    }

    @Test
    public void whatADeleteCannotRemoveStaysListed() throws Exception {
        // A folder with a file in it, listed among a channel's files: delete() leaves it.
        File photoFolder = photo("CH1/kept", "IMG_20240305_090801.jpg").getParentFile();
        photo("CH1", "IMG_20240305_090703.jpg");
        recording("CH1/kept", "20240305_090710.mp4");
        GridViewGalleryActivity g = open();

        // Edit mode: the checked folder.
        g.findViewById(R.id.bar_right_btn).performClick();
        // Finds the folder's tile through its index in photoPaths, which relies on grid order
        // following that list.
        tile(g, g.photoPaths.indexOf(photoFolder.getPath())).performClick();
        g.findViewById(R.id.gridview_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        assertTrue(photoFolder.exists());
        // The count stays at 2, the folder and the CH1 photo, because an entry is dropped only
        // when its delete succeeds.
        assertEquals(2, count(g));

        // Long press on a recording.
        g.findViewById(R.id.bar_btn_video).performClick();
        // Record/<uid>/CH1 holds only the kept folder, which has a file in it, so the long press's
        // delete cannot remove it.
        tile(g, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(1, count(g));
    }

    @Test
    public void recordingThumbnailsLoadAgainAfterThePlayer() throws Exception {
        recording("CH1", "20240305_141210.mp4");
        jpeg(new File(records, "snapshot/20240305_141210.jpg"));
        // Every file the retriever opens reads as a 95 s recording: the worker reads the length first.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        // The key matches what the transform above returns for any descriptor, so this duration
        // applies to every file opened.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"), MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
        GridViewGalleryActivity g = open();
        g.findViewById(R.id.bar_btn_video).performClick();
        // Waits for the thumbnail worker to give the tile a bitmap background.
        assertTrue(host.waitFor(() -> tile(g, 0).getBackground() instanceof BitmapDrawable, 5000));
        // Kept so the later wait can require a different drawable, showing a fresh load rather
        // than the same one.
        Drawable before = tile(g, 0).getBackground();

        tile(g, 0).performClick();
        host.settle();
        // Finishing the player returns to the gallery, which the next wait expects to reload.
        host.top(LocalPlaybackActivity.class).finish();
        host.settle();
        // The list reloads: its thumbnails load anew.
        assertTrue(host.waitFor(() -> tile(g, 0).getBackground() instanceof BitmapDrawable && tile(g, 0).getBackground() != before, 5000));
    }

    @Test
    public void emptyFolderShowsAnEmptyGallery() throws Exception {
        // An existing but empty snapshot folder, so the gallery finds the folder and no files.
        snapshots.mkdirs();
        GridViewGalleryActivity g = open();
        // With nothing listed the grid is hidden and the placeholder shown, its text following the
        // photo or video list selected.
        assertEquals(View.GONE, g.findViewById(R.id.gridview).getVisibility());
        assertEquals(View.VISIBLE, g.findViewById(R.id.layoutNull).getVisibility());
        assertEquals("No photos", ((TextView) g.findViewById(R.id.txtNull)).getText().toString());
        g.findViewById(R.id.bar_btn_video).performClick();
        assertEquals("No videos", ((TextView) g.findViewById(R.id.txtNull)).getText().toString());
    }
}
