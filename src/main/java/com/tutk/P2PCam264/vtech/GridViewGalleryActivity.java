/*
 * Shows the photos and recorded videos found under two folder roots, passed in the launching
 * intent, as a two-tab grid with viewing, multi-select sharing and deletion. onCreate scans the
 * CH* subfolders of both roots into photoPaths and videoFiles, each with a parallel list of
 * selection flags. The tab buttons make refreshGridView swap the grid between ImageAdapter and
 * VideoAdapter. Video durations and thumbnails come from a background thread started by
 * reloadVideos; it writes into the VideoFile objects and into the thumbnailsProcessed and
 * thumbnailsLoaded fields, which VideoAdapter reads on the UI thread. The delete button and long
 * presses open a confirmation dialog whose ok() callback deletes files, rescans and redraws.
 */
package com.tutk.P2PCam264.vtech;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.dialog.Custom_Ok_Dialog;
import com.tutk.P2PCam264.object.VideoFile;
import com.tutk.P2PCam264.ui.myGridView;
import com.tutk.P2PCam264.utils.AsyncImageLoader;
import com.tutk.P2PCam264.utils.AsyncVideoImageLoader;
import com.tutk.P2PCam264.utils.FileShare;
import com.tutk.P2PCam264.vtech.liveView.LocalPlaybackActivity;
import com.tutk.P2PCam264.vtech.liveView.PhotoViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OkCancelDialogListener so that the confirmation dialogs opened by the delete button
 * and by long presses report back through ok() and cancel().
 */
public class GridViewGalleryActivity extends SherlockActivity implements Custom_OkCancle_Dialog.OkCancelDialogListener {
    private RelativeLayout bottomBar;
    private Button editButton;
    private ImageButton deleteButton;
    private ImageButton shareButton;
    RelativeLayout galleryTab;
    Button photoTabButton;
    Button videoTabButton;
    /**
     * Empty-state views shown in place of the grid when the current list has no items;
     * editClickListener ignores taps while this layout is shown.
     */
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;

    private ImageAdapter imageAdapter;
    private VideoAdapter videoAdapter;
    private myGridView gridView;

    /**
     * File picked by the latest long press on a grid cell; ok() deletes only this file while
     * deleteRequested is true.
     */
    private File pendingFile;
    /**
     * Held in a field rather than a local so that onPause can release the retriever the worker
     * thread is using; the worker replaces it for each video.
     */
    private MediaMetadataRetriever retriever;
    private final String TAG = "GridViewGalleryActivity";
    /**
     * Set by the worker once its loop ends, including an early stop; from then on VideoAdapter
     * treats every position as processed.
     */
    private boolean thumbnailsLoaded = false;
    /**
     * Chooses what ok() deletes: true after a long press (only pendingFile), false after the
     * delete button (every selected item of the current list).
     */
    private boolean deleteRequested = false;
    private String imagesPath, videosPath;
    /**
     * reloadImages and reloadVideos set these back to false, and refreshGridView rescans a list
     * only while its flag is true.
     */
    private boolean imagesNeedReload = true, videosNeedReload = true;
    private boolean stopThumbnailLoading = false;
    /**
     * Worker of the latest reloadVideos call, kept so that the next call can join it before
     * rebuilding videoFiles.
     */
    private Thread videoThumbsThread;

    /**
     * onActivityResult uses these codes to decide which list to rescan after the photo viewer or
     * the video player returns.
     */
    public static final int REQUEST_CODE_PHOTO = 0;
    public static final int REQUEST_CODE_VIDEO = 1;

    /**
     * Count of videos the worker has finished, whether or not it succeeded. Because the worker
     * walks videoFiles in order, every position below this count has had its attempt.
     */
    private int thumbnailsProcessed = 0;

    private enum MediaType {
        PHOTO, VIDEO
    };

    private MediaType currentMode = MediaType.PHOTO;// 设置默认模式

    /**
     * Used only by the worker thread to turn each video's duration into text.
     */
    private Time time = new Time();
    /**
     * Full photo paths in the order loadImagesFromFolder builds; photoSelected holds one flag per
     * index.
     */
    final List<String> photoPaths = new ArrayList<String>(1);
    private List<String> imageFolders = new ArrayList<String>(1);
    private List<String> videoFolders = new ArrayList<String>(1);
    /**
     * Each entry carries a path and a name, and once the worker reaches it, its duration text and
     * its thumbnail.
     */
    private List<VideoFile> videoFiles = new ArrayList<VideoFile>(1);

    /**
     * Selection flags that match photoPaths and videoFiles by index; each list is cleared and
     * refilled with its own list, every flag starting false.
     */
    private List<Boolean> photoSelected = new ArrayList<Boolean>();
    private List<Boolean> videoSelected = new ArrayList<Boolean>();

    /**
     * Used only for the timed waits in ok() while a deleted file still exists.
     */
    private Object lock = new Object();
    /**
     * Bound to the thread that creates the activity; used for the delayed first refresh in
     * onCreate.
     */
    private Handler handler = new Handler();

    private boolean editMode = false;

    /**
     * Builds the custom title bar with the photo tab highlighted, reads images_path, videos_path
     * and mode from the extras, scans both roots and shows the photo grid or its empty state. A
     * mode of GALLERY_VIDEO then switches to the video tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //********************* 自定义标题栏 *******************************************
        ActionBar actionBar = this.getActionBar();
        // The title bar views looked up below belong to R.layout.titlebar, so the custom view is
        // installed before those findViewById calls.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);

        TextView titleTextView = (TextView) findViewById(R.id.bar_text);
        editButton = (Button) findViewById(R.id.bar_right_btn);

        galleryTab = (RelativeLayout) findViewById(R.id.bar_gallery);
        photoTabButton = (Button) findViewById(R.id.bar_btn_photo);
        videoTabButton = (Button) findViewById(R.id.bar_btn_video);

        //隐藏title文字，显示编辑按钮、模式切换按钮
        titleTextView.setVisibility(View.GONE);
        editButton.setText(R.string.txt_edit);
        editButton.setTextColor(Color.WHITE);
        editButton.setVisibility(View.VISIBLE);
        galleryTab.setVisibility(View.VISIBLE);

        photoTabButton.setBackgroundResource(R.drawable.btn_tabl_h);
        photoTabButton.setTextColor(Color.BLACK);

        editButton.setOnClickListener(editClickListener);
        photoTabButton.setOnClickListener(tabClickListener);
        videoTabButton.setOnClickListener(tabClickListener);

        //********************* 自定义标题栏 ********************************************
        super.onCreate(savedInstanceState);
        System.gc();

        // getExtras() is dereferenced directly, so the launching intent has to carry extras with
        // both paths.
        Bundle extras = getIntent().getExtras();
        imagesPath = extras.getString("images_path");
        videosPath = extras.getString("videos_path");
        int mode = extras.getInt("mode");
        setContentView(R.layout.gridviewgalleryactivity);

        bottomBar = (RelativeLayout) findViewById(R.id.gridview_bottom);
        emptyLayout = (RelativeLayout) this.findViewById(R.id.layoutNull);
        emptyImage = (ImageView) this.findViewById(R.id.imgNull);
        emptyText = (TextView) this.findViewById(R.id.txtNull);

        deleteButton = (ImageButton) findViewById(R.id.gridview_btn_delete);
        shareButton = (ImageButton) findViewById(R.id.gridview_btn_share);

        deleteButton.setOnClickListener(deleteClickListener);
        shareButton.setOnClickListener(shareClickListener);

        removeCorruptImage();

        // Folder lists are built first because reloadImages and reloadVideos read imageFolders and
        // videoFolders; reloadVideos also starts the thumbnail worker here.
        listImageFolders(imagesPath);
        listVideoFolders(videosPath);
        reloadImages();
        reloadVideos();
        // The adapters keep no copy and read the activity's lists directly on every call, so later
        // rescans show after notifyDataSetChanged.
        imageAdapter = new ImageAdapter(this);
        videoAdapter = new VideoAdapter(this);

        gridView = (myGridView) findViewById(R.id.gridview);
        gridView.setAdapter(imageAdapter);

        if (photoPaths.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setBackgroundResource(R.drawable.ic_noimage);
            emptyText.setText(getText(R.string.txt_no_photos));
        }
        // Posts one more refresh of the photo grid to the main thread 200 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageAdapter.notifyDataSetChanged();
            }
        }, 200);
        // The photo adapter is set in both cases; refreshGridView then swaps in the video adapter
        // and restyles the tabs.
        if (mode == NicknameListActivity.GALLERY_VIDEO) {
            currentMode = MediaType.VIDEO;
            refreshGridView();
        }
    }

    /**
     * Collects the names of subdirectories that start with CH and sorts them as strings, so CH10
     * comes before CH2. A missing or unreadable root, where listFiles returns null, leaves the
     * list empty.
     */
    private void listImageFolders(String imagesPath) {
        imageFolders.clear();
        File dir = new File(imagesPath);
        File[] files = dir.listFiles();
        if (files != null) {
            if (files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (file.getName().startsWith("CH")) {
                            imageFolders.add(file.getName());
                        }
                    }
                }
            }
            Collections.sort(imageFolders);
        }
    }

    /**
     * Rebuilds photoPaths and photoSelected from every CH folder in sorted order; the grid shows
     * the result on the next notifyDataSetChanged.
     */
    private void reloadImages() {
        photoPaths.clear();
        photoSelected.clear();
        for (int i = 0; i < imageFolders.size(); i++) {
            loadImagesFromFolder(imagesPath + "/" + imageFolders.get(i));
        }
        imagesNeedReload = false;
    }

    /**
     * Appends one folder's file names sorted ascending, then reverses the whole photoPaths list,
     * not only the new part. With CH1 holding a,b and CH2 holding c,d, the list is b,a after CH1,
     * then b,a,c,d, which reverses to d,c,a,b. No file-type filter is applied. An empty or missing
     * folder adds nothing and skips the reverse.
     */
    public final synchronized void loadImagesFromFolder(String path) {
        File dir = new File(path);
        String[] filesArray = dir.list();
        if (filesArray != null && filesArray.length > 0) {
            Arrays.sort(filesArray);
            for (String fileName : filesArray) {
                photoPaths.add(path + "/" + fileName);
                photoSelected.add(false);
            }
            Collections.reverse(photoPaths);
        }
    }

    /**
     * Same scan as listImageFolders, run over the videos root.
     */
    private void listVideoFolders(String videosPath) {
        videoFolders.clear();
        File dir = new File(videosPath);
        File[] files = dir.listFiles();
        if (files != null) {
            if (files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (file.getName().startsWith("CH")) {
                            videoFolders.add(file.getName());
                        }
                    }
                }
            }
            Collections.sort(videoFolders);
        }
    }

    /**
     * Rebuilds videoFiles and videoSelected and restarts the thumbnail worker. join blocks the
     * caller until the old worker finishes the video it is on, because the stop flag is only
     * checked between videos.
     */
    private void reloadVideos() {
        // The worker of an earlier load stops first, so no worker reads videoFiles while it is
        // rebuilt below, and the flag that stopped it (here or in onPause) does not stop the new one.
        stopThumbnailLoading = true;
        if (videoThumbsThread != null) {
            try { videoThumbsThread.join(); } catch (InterruptedException e) { e.printStackTrace(); }
        }
        stopThumbnailLoading = false;
        thumbnailsLoaded = false;
        thumbnailsProcessed = 0;
        // The thread is created before the lists are rebuilt but started only afterwards, so it
        // walks the complete new list.
        videoThumbsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadVideoThumbnails();
            }
        });
        videoFiles.clear();
        videoSelected.clear();
        for (int i = 0; i < videoFolders.size(); i++) {
            loadVideosFromFolder(videosPath + "/" + videoFolders.get(i));
        }
        // thumbnailsLoaded was reset above and the previous worker has ended, so this starts the
        // new worker.
        if (!thumbnailsLoaded) {
            videoThumbsThread.start();
        }
        videosNeedReload = false;
    }

    /**
     * Appends one VideoFile per file name, sorted ascending, then reverses the whole videoFiles
     * list. Unlike the photo scan, the reverse also runs for an empty folder. With CH1 holding a,b
     * and CH2 holding c, the order goes b,a then b,a,c, which reverses to c,a,b.
     */
    private void loadVideosFromFolder(String path) {
        File dir = new File(path);
        String[] filesArray = dir.list();
        if (filesArray != null && filesArray.length > 0) {
            Arrays.sort(filesArray);
            for (String fileName : filesArray) {
                VideoFile vf = new VideoFile();
                vf.setPath(path + "/" + fileName);
                vf.setName(fileName);
                videoFiles.add(vf);
                videoSelected.add(false);
            }
        }
        Collections.reverse(videoFiles);
    }

    /**
     * Runs on the worker thread. For each video in list order it reads the duration, decodes the
     * thumbnail into the shared VideoFile and counts the video in thumbnailsProcessed. An
     * exception for one file, such as an unreadable file or a missing duration that makes
     * parseLong fail, is logged, and the loop moves on with that file still counted.
     */
    private void loadVideoThumbnails() {
        for (int i = 0; i < videoFiles.size(); i++) {
            // onPause and reloadVideos set this flag, and the loop stops before the next file.
            if (stopThumbnailLoading) {
                break;
            }
            File f = new File(videoFiles.get(i).getPath());
            // A new retriever for each video, stored in the field so that onPause can release it.
            retriever = new MediaMetadataRetriever();
            try {
                ParcelFileDescriptor videoFileDescriptor = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
                retriever.setDataSource(videoFileDescriptor.getFileDescriptor());
                // The duration metadata is a millisecond count; it is loaded into the Time object,
                // whose minute and second fields are then printed as mm:ss.
                time.set(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                videoFiles.get(i).setDuration(time.format("%M:%S"));
                String pathName = videoFiles.get(i).getPath();
                // The thumbnail is looked up as an image beside the recording: .mp4 becomes .jpg
                // and every CH1 becomes snapshot, so /v/CH1/a.mp4 maps to /v/snapshot/a.jpg. Paths
                // with other endings are passed on unchanged.
                if (pathName.endsWith(".mp4")) {
                    pathName = pathName.replace(".mp4", ".jpg").replace("CH1", "snapshot");
                }
                Log.i("VideoThumb", "pathName===" + pathName);
                // A sample size of 4 decodes the image at a quarter of its width and height.
                decodeVideoThumbnail(videoFiles.get(i), pathName, 4);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release() declares IOException on newer SDKs.
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
            // Counted after success or failure alike, which the placeholder test in VideoAdapter
            // relies on.
            thumbnailsProcessed++;
            // Redraws only while the video tab is current; the photo grid does not use these
            // results.
            if (currentMode == MediaType.VIDEO) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        // Also reached when the stop flag ended the loop early.
        thumbnailsLoaded = true;
        if (currentMode == MediaType.VIDEO) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Decodes the image at 1/inSampleSize of each side and keeps a centred square whose side is
     * the image height. A 1280x720 image at size 4 decodes to 320x180, the crop starts at x =
     * (320-180)/2 = 70, and the result is 180x180. An image taller than it is wide gives a
     * negative x, so createBitmap throws and the caller's catch leaves the VideoFile without an
     * image. A null decode also leaves it unset.
     */
    private void decodeVideoThumbnail(VideoFile videoFile, String pathName, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap theThumbnail = BitmapFactory.decodeFile(pathName, options);
        Log.i("VideoThumb", "bitmap===" + (theThumbnail == null));
        if (theThumbnail != null) {
            int edge = theThumbnail.getHeight();
            Bitmap croppedThumbnail = Bitmap.createBitmap(theThumbnail, (theThumbnail.getWidth() - edge) / 2, 0, edge, edge);
            videoFile.setImage(croppedThumbnail);
        }
    }

    /**
     * Decodes each listed photo at full size and drops every path that does not decode.
     */
    public final void removeCorruptImage() {
        for (Iterator<String> iterator = photoPaths.iterator(); iterator.hasNext();) {
            String imagePath = iterator.next();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                iterator.remove();
            }
        }
    }


    //选择具体对象触发
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        // currentMode is switched before refreshGridView because that method reads it to choose
        // the tab styling, the list and the adapter.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_btn_photo:
                    currentMode = MediaType.PHOTO;
                    Log.i("GGGGG", "点击了photo");
                    refreshGridView();
                    break;
                case R.id.bar_btn_video:
                    currentMode = MediaType.VIDEO;
                    Log.i("GGGGG", "点击了video");
                    refreshGridView();
                    break;

            }
        }
    };

    // 刷新gridview
    private void refreshGridView() {
        // Highlights the chosen tab, styles the other one from the txt_color_gallery state list,
        // then shows the chosen grid or its empty state. The adapter is swapped only when the list
        // has items; with an empty list the grid is hidden and keeps its previous adapter.
        if (currentMode == MediaType.VIDEO) {
            photoTabButton.setBackgroundResource(R.drawable.btn_photo);
            try {
                photoTabButton.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoTabButton.setBackgroundResource(R.drawable.btn_tabr_h);
            videoTabButton.setTextColor(Color.BLACK);
            Log.i("GGGGG", "走了video刷新");
            if (videosNeedReload) {
                Log.i("GGGGG", "重置了video数据");
                reloadVideos(); // 重新加载文件
            }
            if (videoFiles.size() > 0) {
                gridView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                gridView.setAdapter(videoAdapter);
            } else {
                gridView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setBackgroundResource(R.drawable.ic_novideo);
                emptyText.setText(getText(R.string.txt_no_videos));
            }
            Log.i("GGGGG", "走了videodapter刷新");
            videoAdapter.notifyDataSetChanged();
        } else {
            videoTabButton.setBackgroundResource(R.drawable.btn_video);
            try {
                videoTabButton.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            photoTabButton.setBackgroundResource(R.drawable.btn_tabl_h);
            photoTabButton.setTextColor(Color.BLACK);
            Log.i("GGGGG", "走了image刷新");
            if (imagesNeedReload) {
                Log.i("GGGGG", "重置了image数据");
                reloadImages(); // 重新加载文件
            }
            if (photoPaths.size() > 0) {
                gridView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                gridView.setAdapter(imageAdapter);
            } else {
                gridView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setBackgroundResource(R.drawable.ic_noimage);
                emptyText.setText(getText(R.string.txt_no_photos));
            }
            Log.i("GGGGG", "走了imageadapter刷新");
            imageAdapter.notifyDataSetChanged();
        }
    }

    // 设置title右侧按钮操作
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        // Toggles edit mode and does nothing while the empty-state layout is shown. Entering edit
        // mode shows the bottom bar and disables the other tab, so the tab cannot change while
        // items are selected. Leaving it hides the bars, re-enables that tab and clears every
        // selection flag of the current list.
        public void onClick(View v) {
            if (!emptyLayout.isShown()) {
                if (!editMode) {
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(GridViewGalleryActivity.this, R.anim.bottombar_slide_show));
                    bottomBar.setVisibility(View.VISIBLE);
                    editButton.setText(getString(R.string.cancel));
                    // disable the tab button
                    if (currentMode == MediaType.PHOTO) {
                        // disable videos button
                        videoTabButton.setEnabled(false);
                        videoTabButton.setTextColor(getResources().getColor(R.color.gallery_disable));
                    } else {
                        photoTabButton.setEnabled(false);
                        photoTabButton.setTextColor(getResources().getColor(R.color.gallery_disable));
                    }
                    editMode = true; // entering edit mode
                } else {
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(GridViewGalleryActivity.this, R.anim.bottombar_slide_hide));
                    bottomBar.setVisibility(View.GONE);
                    // The share button is hidden here as well because ShareButtonUpdater only runs
                    // after a selection is toggled.
                    shareButton.setVisibility(View.GONE);
                    editButton.setText(R.string.txt_edit);
                    // re-enable buttons
                    if (currentMode == MediaType.PHOTO) {
                        videoTabButton.setEnabled(true);
                        try {
                            videoTabButton.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //取消所有的对勾
                        for (int i = 0; i < photoSelected.size(); i++) {
                            photoSelected.set(i, false);
                        }
                        imageAdapter.notifyDataSetChanged();
                    } else {
                        photoTabButton.setEnabled(true);
                        try {
                            photoTabButton.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //取消所有的对勾
                        for (int i = 0; i < videoSelected.size(); i++) {
                            videoSelected.set(i, false);
                        }
                        videoAdapter.notifyDataSetChanged();
                    }
                    editMode = false;
                }
            }
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ArrayList<String> pathsToShare = new ArrayList<String>();
            if (currentMode == MediaType.PHOTO) {
                for (int i = 0; i < photoSelected.size(); i++) {
                    if (photoSelected.get(i)) {
                        pathsToShare.add(photoPaths.get(i));
                    }
                }
                FileShare.sendFiles(GridViewGalleryActivity.this, "", "", "", pathsToShare, "image/*", (getText(R.string.txt_share_title).toString()));
            } else {
                for (int i = 0; i < videoSelected.size(); i++) {
                    if (videoSelected.get(i)) {
                        pathsToShare.add(videoFiles.get(i).getPath());
                    }
                }
                FileShare.sendFiles(GridViewGalleryActivity.this, "", "", "", pathsToShare, "video/*", (getText(R.string.txt_share_title).toString()));
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        // Counts the selected items only to choose the singular or plural confirmation text; the
        // deletion runs in ok() once the user confirms. With nothing selected, a notice dialog is
        // shown instead.
        public void onClick(View v) {
            if (hasSelection()) {
                Custom_OkCancle_Dialog dialog = null;
                if (currentMode == MediaType.PHOTO) {
                    int count = 0;
                    for (int i = 0; i < photoSelected.size(); i++) {
                        if (photoSelected.get(i)) {
                            count++;
                        }
                    }
                    if (count > 1) {
                        dialog = new Custom_OkCancle_Dialog(GridViewGalleryActivity.this, GridViewGalleryActivity.this.getText(R.string.dlgAreYouSureToDeleteThisSnapshots).toString());
                    } else {
                        dialog = new Custom_OkCancle_Dialog(GridViewGalleryActivity.this, GridViewGalleryActivity.this.getText(R.string.dlgAreYouSureToDeleteThisSnapshot).toString());
                    }
                } else {
                    // hasSelection() returned true, so videoSelected is not empty and get(0) is in
                    // range.
                    Log.i("video", "multiSel_video.size()= " + videoSelected.size() + "   "
                            + videoSelected.get(0));
                    int count = 0;
                    for (int i = 0; i < videoSelected.size(); i++) {
                        if (videoSelected.get(i)) {
                            count++;
                        }
                    }
                    if (count > 1) {
                        dialog = new Custom_OkCancle_Dialog(GridViewGalleryActivity.this, GridViewGalleryActivity.this.getText(R.string.dlgAreYouSureToDeleteThisRecords).toString());
                    } else {
                        dialog = new Custom_OkCancle_Dialog(GridViewGalleryActivity.this, GridViewGalleryActivity.this.getText(R.string.dlgAreYouSureToDeleteThisRecord).toString());
                    }
                }
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false);
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                    // Cleared so that ok() deletes the selection and not a file that an earlier
                    // long press left in pendingFile.
                    deleteRequested = false;
                }
            } else {
                Custom_Ok_Dialog okDialog = new Custom_Ok_Dialog(GridViewGalleryActivity.this, GridViewGalleryActivity.this.getText(R.string.tips_no_items_selected).toString(), GridViewGalleryActivity.this.getText(R.string.ok).toString());
                okDialog.show();
            }
        }
    };

    /**
     * Returns true at the first set flag in the current mode's list; an empty list gives false.
     */
    private boolean hasSelection() {
        if (currentMode == MediaType.PHOTO) {
            for (Iterator<Boolean> iterator = photoSelected.iterator(); iterator.hasNext(); ) {
                if (iterator.next()) {
                    return true;
                }
            }
        } else {
            for (Iterator<Boolean> iterator = videoSelected.iterator(); iterator.hasNext(); ) {
                if (iterator.next()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called when a confirmation dialog is accepted. With deleteRequested set, only pendingFile is
     * deleted and edit mode is left unchanged. Otherwise every selected item of the current list
     * is deleted, the list is rescanned, the other tab is re-enabled and edit mode ends.
     */
    @Override
    public void ok() {
        thumbnailsLoaded = false;
        if (deleteRequested) {
            if (currentMode == MediaType.PHOTO) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pendingFile.delete();
                        reloadImages();
                        if (photoPaths.size() > 0) {
                            gridView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            gridView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyImage.setBackgroundResource(R.drawable.ic_noimage);
                            emptyText.setText(getText(R.string.txt_no_photos));
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A file that still exists after delete() gets one wait of up to a second
                        // on lock; it is not deleted again, and the rescan lists whatever remains
                        // on disk.
                        File f = pendingFile;
                        f.delete();
                        if (f.exists()) {
                            try {
                                synchronized (lock) { lock.wait(1000); }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // reloadVideos also restarts the thumbnail worker for the rebuilt list.
                        reloadVideos();
                        if (videoFiles.size() > 0) {
                            gridView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            gridView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyImage.setBackgroundResource(R.drawable.ic_novideo);
                            emptyText.setText(getText(R.string.txt_no_videos));
                        }
                        videoAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            if (currentMode == MediaType.PHOTO) {
                // Files are deleted by index before the rescan, because reloadImages clears both
                // photoPaths and photoSelected.
                for (int i = 0; i < photoSelected.size(); i++) {
                    if (photoSelected.get(i)) {
                        File f = new File(photoPaths.get(i));
                        f.delete();
                        if (f.exists()) {
                            try {
                                synchronized (lock) { lock.wait(1000); }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                reloadImages();
                if (photoPaths.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    gridView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyImage.setBackgroundResource(R.drawable.ic_noimage);
                    emptyText.setText(getText(R.string.txt_no_photos));
                }
                videoTabButton.setEnabled(true);
                try {
                    videoTabButton.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageAdapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < videoSelected.size(); i++) {
                    if (videoSelected.get(i)) {
                        File f = new File(videoFiles.get(i).getPath());
                        f.delete();
                        if (f.exists()) {
                            try {
                                synchronized (lock) { lock.wait(1000); }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                reloadVideos();
                if (videoFiles.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    gridView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyImage.setBackgroundResource(R.drawable.ic_novideo);
                    emptyText.setText(getText(R.string.txt_no_videos));
                }
                photoTabButton.setEnabled(true);
                try {
                    photoTabButton.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                videoAdapter.notifyDataSetChanged();
            }
            bottomBar.startAnimation(AnimationUtils.loadAnimation(GridViewGalleryActivity.this, R.anim.bottombar_slide_hide));
            bottomBar.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            editButton.setText(R.string.txt_edit);
            editMode = false;
        }
    }


    /**
     * Cancelling changes nothing: deleteRequested and pendingFile stay as the long press left them
     * until the next delete action.
     */
    @Override
    public void cancel() {
    }

    /**
     * Registers this activity, as an OkCancelDialogListener, through
     * Custom_OkCancle_Dialog.SetDialogListener each time it resumes.
     */
    @Override
    protected void onResume() {
        Log.i("GridView", "onResume()");
        super.onResume();
        Custom_OkCancle_Dialog.SetDialogListener(this);
    }

    /**
     * Besides raising the stop flag, releases the retriever held in the field, which may be the
     * one the worker is using at that moment.
     */
    @Override
    protected void onPause() {
        Log.i("GridView", "onPause()");
        super.onPause();
        stopThumbnailLoading = true;
        if (retriever != null) {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Rescans the list that matches the returning request code, whatever the resultCode, so files
     * changed on disk in the meantime appear; any other request code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PHOTO:
                reloadImages();
                if (photoPaths.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    gridView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyImage.setBackgroundResource(R.drawable.ic_noimage);
                    emptyText.setText(getText(R.string.txt_no_photos));
                }
                imageAdapter.notifyDataSetChanged();
                break;
            case REQUEST_CODE_VIDEO:
                thumbnailsLoaded = false;
                reloadVideos();
                if (videoFiles.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    gridView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyImage.setBackgroundResource(R.drawable.ic_novideo);
                    emptyText.setText(getText(R.string.txt_no_videos));
                }
                videoAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Back finishes the activity with a right-slide transition and returns false; every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                handled = false;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    // 根据是否有选中项显示或隐藏分享按钮
    private class ShareButtonUpdater extends Thread {
        /**
         * Started on a new thread after every selection toggle. It reads hasSelection() and
         * editMode there and posts the share button's visibility change to the UI thread, since
         * views are only changed on that thread.
         */
        @Override
        public void run() {
            if (shareButton != null) {
                if (hasSelection() && editMode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareButton.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareButton.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Video grid adapter that reads videoFiles directly; getItem returns null, so callers use the
     * position, which also serves as the id.
     */
    public class VideoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private AsyncVideoImageLoader imageLoader;

        public VideoAdapter(Context c) {
            inflater = LayoutInflater.from(c);
            context = c;
            imageLoader = new AsyncVideoImageLoader(GridViewGalleryActivity.this);
        }

        public int getCount() {
            return videoFiles.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates gridview_video_item once per cell and reuses it through the ViewHolder tag. The
         * image view's tag is set only when the cell is inflated, so a recycled cell keeps the
         * path of the item it was first made for.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gridview_video_item, null);
                holder.del_check_img = (RelativeLayout) convertView.findViewById(R.id.video_image_check);
                holder.video_thumb_img = (ImageView) convertView.findViewById(R.id.video_image);
                holder.video_dur = (TextView) convertView.findViewById(R.id.txt_video_dur);
                holder.video_thumb_img.setTag(videoFiles.get(position).getPath());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // thumbnail of this item not generated yet
                if (!thumbnailsLoaded && (thumbnailsProcessed <= 0 || thumbnailsProcessed <= position)) {
                    holder.video_thumb_img.setBackgroundResource(R.color.video_bg);
                } else {
                    if (videoFiles.get(position).getImage() != null) {
                        Bitmap image = videoFiles.get(position).getImage();
                        int edge = image.getHeight();
                        // Same centred square crop as decodeVideoThumbnail; on a bitmap that is
                        // already square, both offsets are 0.
                        Bitmap croppedImage = Bitmap.createBitmap(image, (image.getWidth() - edge) / 2, 0, edge, edge);
                        BitmapDrawable thumbDrawable = new BitmapDrawable(getResources(), croppedImage);
                        holder.video_thumb_img.setBackground(thumbDrawable);
                    } else {
                        holder.video_thumb_img.setBackgroundResource(R.color.video_bg);
                    }
                    if (videoFiles.get(position).getDuration() != null) {
                        holder.video_dur.setText(videoFiles.get(position).getDuration());
                    }
                }
                // Outside edit mode, opens LocalPlaybackActivity with every video path, the tapped
                // position and the count, and asks for a result so onActivityResult rescans the
                // videos. In edit mode, the tap toggles this item's flag instead.
                holder.video_thumb_img.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!editMode) {
                            List<String> videoPaths = new ArrayList<String>(1);
                            for (int i = 0; i < videoFiles.size(); i++) {
                                videoPaths.add(videoFiles.get(i).getPath());
                            }
                            Intent intent = new Intent(GridViewGalleryActivity.this, LocalPlaybackActivity.class);
                            int size = videoPaths.size();
                            Bundle extras = new Bundle();
                            extras.putStringArrayList("videos", (ArrayList<String>) videoPaths);
                            extras.putInt("position", position);
                            extras.putInt("size", size);
                            intent.putExtras(extras);
                            startActivityForResult(intent, REQUEST_CODE_VIDEO);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            videoSelected.set(position, !videoSelected.get(position));
                            new ShareButtonUpdater().start();
                            videoAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Long press deletes a single video. deleteRequested and pendingFile are set right
                // after the dialog is shown, before the user can confirm, so ok() takes the
                // single-file route.
                holder.video_thumb_img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(GridViewGalleryActivity.this, GridViewGalleryActivity.this.getText(R.string.dlgAreYouSureToDeleteThisRecord).toString());
                        dialog.setCanceledOnTouchOutside(false);
                        Window dialogWindow = dialog.getWindow();
                        dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                        deleteRequested = true;
                        pendingFile = new File(videoFiles.get(position).getPath());
                        return true;
                    }
                });
                // The check overlay follows the selection flag each time the cell is bound, so
                // recycled cells do not keep an old check.
                if (videoSelected.get(position)) {
                    holder.del_check_img.setVisibility(View.VISIBLE);
                } else {
                    holder.del_check_img.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        public final class ViewHolder {
            public RelativeLayout del_check_img;
            public TextView video_dur;
            public ImageView video_thumb_img;
        }
    }

    /**
     * Photo grid adapter over photoPaths. Thumbnails come from AsyncImageLoader, either at once
     * through its return value or later through its callback.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private AsyncImageLoader imageLoader;

        public ImageAdapter(Context c) {
            inflater = LayoutInflater.from(c);
            context = c;
            imageLoader = new AsyncImageLoader(GridViewGalleryActivity.this);
        }

        public int getCount() {
            return photoPaths.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gridview_photo_item, null);
                holder.del_check_img = (RelativeLayout) convertView.findViewById(R.id.video_image_check);
                holder.photo_thumb_img = (ImageView) convertView.findViewById(R.id.video_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // The tag is set on every call, so a recycled view carries the path it now shows.
                // The async callback below finds its target view by this path.
                holder.photo_thumb_img.setTag(photoPaths.get(position));
                // A non-null return is shown at once. On null, the placeholder colour is shown and
                // the callback may fill the view later, finding it by tag; if the cell has been
                // rebound to another path by then, no view matches and the drawable is dropped.
                Drawable cachedImage = imageLoader.loadDrawable(photoPaths.get(position), new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
                        if (imageViewByTag != null) {
                            imageViewByTag.setImageDrawable(imageDrawable);
                        }
                    }
                });

                if (cachedImage == null) {
                    holder.photo_thumb_img.setImageResource(R.color.video_bg);
                } else {
                    holder.photo_thumb_img.setImageDrawable(cachedImage);
                }
                // Outside edit mode, opens PhotoViewerActivity with the whole list, the tapped
                // path, the count and the position; photoPaths is an ArrayList, so the cast holds.
                // In edit mode, the tap toggles the flag and refreshes the share button.
                holder.photo_thumb_img.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!editMode) {
                            Intent intent = new Intent(GridViewGalleryActivity.this, PhotoViewerActivity.class);
                            String photoPath = photoPaths.get(position);
                            int size = photoPaths.size();
                            Bundle extras = new Bundle();
                            extras.putStringArrayList("files", (ArrayList<String>) photoPaths);
                            extras.putString("filename", photoPath);
                            extras.putInt("size", size);
                            extras.putInt("pos", position);
                            intent.putExtras(extras);
                            startActivityForResult(intent, REQUEST_CODE_PHOTO);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            photoSelected.set(position, !photoSelected.get(position));
                            new ShareButtonUpdater().start();
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Same single-file delete route as in the video grid, with pendingFile set to this
                // photo.
                holder.photo_thumb_img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(GridViewGalleryActivity.this, GridViewGalleryActivity.this.getText(R.string.dlgAreYouSureToDeleteThisSnapshot).toString());
                        dialog.setCanceledOnTouchOutside(false);
                        Window dialogWindow = dialog.getWindow();
                        dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                        deleteRequested = true;
                        pendingFile = new File(photoPaths.get(position));
                        return true;
                    }
                });
                if (photoSelected.get(position)) {
                    holder.del_check_img.setVisibility(View.VISIBLE);
                } else {
                    holder.del_check_img.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Deletes the file, then removes its path whether or not File.delete succeeded, and
         * returns the result of File.delete.
         */
        public final boolean deleteImageAtPosition(int position) {
            File f = new File(photoPaths.get(position));
            boolean deleted = f.delete();
            photoPaths.remove(position);
            notifyDataSetChanged();
            return deleted;
        }

        public final class ViewHolder {
            public ImageView photo_thumb_img;
            public RelativeLayout del_check_img;
        }
    }


}
