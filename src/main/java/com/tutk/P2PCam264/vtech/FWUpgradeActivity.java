/*
 * Shows firmware upgrade progress for every camera in the static InitCamActivity.CameraList,
 * reading the DeviceInfo at the same index of DeviceList, so both lists must stay aligned and
 * DeviceList must be at least as long. onCreate registers this page as an IOTC listener on each
 * camera and as an FWUpgradeUtils observer, and onDestroy removes both. Session, channel and
 * IO-control callbacks are wrapped into Messages and posted to the handler. FWUpgradeUtils changes
 * redraw the list on the UI thread, and the upgrade button closes the page with RESULT_OK.
 */
package com.tutk.P2PCam264.vtech;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.utils.FWUpgradeUtils;
import com.tutk.customized.command.VtechIoCtrl;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists every camera in InitCamActivity.CameraList with its firmware upgrade state. The upgrade
 * request itself is sent from bindItem, once, to each camera flagged isNeedUpGrade. The list is
 * redrawn when FWUpgradeUtils reports a change.
 */
public class FWUpgradeActivity extends Activity implements View.OnClickListener, IRegisterIOTCListener, FWUpgradeUtils.FWUpgradeInfoObserver {
        
        private final String TAG = FWUpgradeActivity.class.getSimpleName();
        private Button upgradeButton;
        private RecyclerView recyclerView;
        private ItemAdapter adapter;
        // The cameras that this page has sent the upgrade request to.
        private final Set<MyCamera> requested = new HashSet<MyCamera>();
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                
                final ActionBar actionBar = getActionBar();
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.titlebar);
                TextView textView = (TextView)findViewById(R.id.bar_text);
                textView.setText(getText(R.string.txt_upgrade));
                
                FWUpgradeUtils.addObserver(this);
                
                // setContentView has to come before initViews, whose findViewById calls need the
                // inflated layout.
                setContentView(R.layout.activity_firmware_upgrade);
                initViews();
                registerCameras();
        }
        
        private void initViews() {
                upgradeButton = (Button) findViewById(R.id.btn_upgrade);
                upgradeButton.setOnClickListener(this);
                
                adapter = new ItemAdapter();
                recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
                // A one-column vertical staggered grid, so the rows are laid out as a plain list.
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                recyclerView.setAdapter(adapter);
        }
        
        /**
         * From here each camera calls into the receive methods below; unregisterCameras walks the
         * same list in onDestroy.
         */
        private void registerCameras() {
                for (MyCamera camera: InitCamActivity.CameraList) {
                        camera.registerIOTCListener(this);
                }
    }
        
        private void unregisterCameras() {
                for (MyCamera camera: InitCamActivity.CameraList) {
                        camera.unregisterIOTCListener(this);
                }
        }
        
        /**
         * Receives the messages built in the callbacks: what holds the result code or IO-control
         * type, and the Bundle holds the camera UUID, channel or payload.
         */
        private Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                }
        };
    

        @Override
        protected void onDestroy() {
                super.onDestroy();
        // Undoes both registrations so cameras and FWUpgradeUtils stop calling into this destroyed
        // page.
        unregisterCameras();
        FWUpgradeUtils.removeObserver(this);
    }
        
        @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the page and reports RESULT_OK to the starting screen.
            case R.id.btn_upgrade:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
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
                Bundle bundle = new Bundle();
                bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
            
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
            
        }
        
        @Override
        public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
                Bundle bundle = new Bundle();
                bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
                bundle.putInt("sessionChannel", avChannel);
            
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        
        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
                Bundle bundle = new Bundle();
                bundle.putInt("sessionChannel", avChannel);
                bundle.putByteArray("data", data);

                Message msg = new Message();
                msg.what = avIOCtrlMsgType;
                msg.setData(bundle);
                handler.sendMessage(msg);
                
        }
        
        @Override
        public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmSizeBuf, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
                
        }
        
        @Override
        public void FWUpgradeChange() {
                runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                                adapter.notifyDataSetChanged();
                        }
                });
        }
      
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                
                        switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                                // back is ignored while upgrading
                                return false;
                }
            return super.onKeyDown(keyCode, event);
        }
        
        /**
         * Adapter over CameraList; onCreateViewHolder and onBindViewHolder only pass on to
         * createItemView and bindItem.
         */
        private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

                @Override
                public void onBindViewHolder(ItemHolder holder, int position) {
                        bindItem(holder, position);
                }

                @Override
                public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return createItemView(parent, viewType);
                }
                
                public ItemHolder createItemView(ViewGroup parent, int viewType) {
                        LayoutInflater inflater = LayoutInflater.from(FWUpgradeActivity.this);
                        View view = inflater.inflate(R.layout.item_upgrade, parent, false);
                        return new ItemHolder(view);
                }
                
                /**
                 * Two flags set the row state: isNeedUpGrade shows the upgrading text in normal
                 * colours; otherwise the row is greyed and reads complete when DeviceInfo.Online
                 * is true, disconnected when false. Example: with three cameras and only the
                 * second flagged, its first bind sends one request, and a later FWUpgradeChange
                 * rebinds all three without sending again.
                 */
                public void bindItem(ItemHolder holder, int position) {
                        MyCamera camera = InitCamActivity.CameraList.get(position);
                        DeviceInfo info = InitCamActivity.DeviceList.get(position);
                        holder.nameText.setText(camera.getName());
                        if (camera.isNeedUpGrade) {
                                // A flagged camera gets the request on its first bind only, not
                                // on rebinds from notifyDataSetChanged and scrolling. Version and
                                // URL are encoded with the platform default charset.
                                if (requested.add(camera))
                                        camera.sendIOCtrl(0, VtechIoCtrl.IOTYPE_VTECH_UPGRADE_REQ,
                                                        VtechIoCtrl.SMsgAVIoctrlUpgradeReq.parseContent(0, camera.DWONLOAD_VERSION.getBytes(),
                                                                        camera.DWONLOAD_URL.getBytes()));
                                holder.stateText.setText(getResources().getString(R.string.txt_upgrading));
                                holder.stateText.setTextColor(getResources().getColor(R.color.text_color));
                                holder.nameText.setTextColor(getResources().getColor(R.color.black));
                        } else {
                                if (info.Online) {
                                        holder.stateText.setText(getResources().getString(R.string.txt_complete));
                                        holder.stateText.setTextColor(getResources().getColor(R.color.bg_gray));
                                        holder.nameText.setTextColor(getResources().getColor(R.color.bg_gray));
                                } else {
                                        holder.stateText.setText(getResources().getString(R.string.connstus_disconnect));
                                        holder.stateText.setTextColor(getResources().getColor(R.color.bg_gray));
                                        holder.nameText.setTextColor(getResources().getColor(R.color.bg_gray));
                                }
                        }
                }
                
                @Override
                public int getItemCount() {
                        // The row count comes from CameraList alone; bindItem reads DeviceList at
                        // the same positions.
                        return InitCamActivity.CameraList.size();
                }
                
                /**
                 * Looks up the row's views once per inflated row, so rebinding does not search the
                 * layout again.
                 */
                class ItemHolder extends RecyclerView.ViewHolder {
                        
                        private RelativeLayout layout;
                        private TextView nameText;
                        private TextView stateText;
                        
                        public ItemHolder(View rootView) {
                                super(rootView);
                                layout = (RelativeLayout) rootView.findViewById(R.id.layout_upgrade);
                                nameText = (TextView) rootView.findViewById(R.id.tv_name);
                                stateText = (TextView) rootView.findViewById(R.id.tv_state);
                        }
                }
                
        }
}
