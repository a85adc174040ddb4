/*
 * Builds and configures PopupWindow menus for picking stream quality, channel, environment and
 * night mode, and turns button taps into calls on a caller-supplied listener.
 * Menu_PopupWindow_newInstance creates a fresh instance, which wires the buttons inside the
 * caller's content view to itself according to mode. It also highlights the current choice in red
 * and sizes the popup from dimension resources. onClick maps each button id to a numeric code,
 * calls the listener and then dismisses. The popup and context live in static fields, so only the
 * most recently built popup is tracked, and clearWindow dismisses that one.
 */
package com.tutk.P2PCam264.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tutk.Cams.Vtech.R;

import java.util.HashMap;

public class Custom_popupWindow implements View.OnClickListener {
    /**
     * Static and overwritten by each new instance; used to read the red highlight colour.
     */
    private static Context context = null;
    /**
     * Static, so it always refers to the last popup built by configurePopup; onClick and
     * clearWindow dismiss this one, whichever instance handles the tap.
     */
    private static PopupWindow popupWindow = null;
    private int popupWidth = 0, popupHeight = 0;
    On_PopupWindow_click_Listener clickListener;
    private static int currentMode = 0;
    private HashMap<Integer, Boolean> selectedChannels = new HashMap<Integer, Boolean>();
    /**
     * Public, so a caller can set it to false to keep the popup open after a tap; the Cancel
     * branch in onClick sets it back to true.
     */
    public boolean auto_dismis = true;
    /**
     * Resource ids for channel rows and their buttons, indexed by channel; LIVEVIEW_CH reads the
     * first length entries of layoutIds and buttonIds.
     */
    private static int[] layoutIds = new int[] {};
    private static int[] buttonIds = new int[] {};
    private static int[] extraIds = new int[] {};

    private int selectedIndex = 0;

    /**
     * Mode values for Menu_PopupWindow_newInstance; configurePopup has cases only for
     * LIVEVIEW_QUALITY, LIVEVIEW_CH, LIVEVIEW_ENV and NIGHT_MODE.
     */
    public final static int ORG = 0;
    public final static int LIVEVIEW_QUALITY = 1;
    public final static int LIVEVIEW_CH = 2;
    public final static int LIVEVIEW_ENV = 3;
    public final static int DEVICES_CH = 4;
    public final static int EVENT_CH = 5;
    public final static int PHOTO = 6;
    public final static int NIGHT_MODE = 7;
    public final static int VIEW_MODE = 8;
    public final static int PATROL_VIEW_MODE = 9;
    public final static int PATROL_LIVEVIEW_QUALITY = 10;

    private Custom_popupWindow(Context con) {
        context = con;
    }

    /**
     * contentView must already contain the buttons the chosen mode looks up by id; otherwise
     * findViewById returns null and wiring that button fails. position marks the current selection
     * for quality (1, 3 or 5) and night mode (0, 1 or 2), and length is the channel count for
     * LIVEVIEW_CH.
     */
    public static PopupWindow Menu_PopupWindow_newInstance(Context context, ViewGroup contentView,
            On_PopupWindow_click_Listener onWindowClickListener, int mode, int length, int position) {
        Custom_popupWindow.context = context;
        return new Custom_popupWindow(context).configurePopup(context, contentView,
                onWindowClickListener, mode, length, position);
    }

    private PopupWindow configurePopup(Context context, ViewGroup contentView,
            On_PopupWindow_click_Listener onWindowClickListener, int mode, int length, int position) {
        // Any other mode falls to default and returns whatever popup the static field already
        // holds, which is null if none has been built yet.
        switch (mode) {
            case LIVEVIEW_QUALITY:
                popupWindow = new PopupWindow(contentView);
                // Left unset when null, so onClick on this fresh instance will only dismiss.
                if (onWindowClickListener != null) {
                    clickListener = onWindowClickListener;
                }

                Button btnMAX = (Button) contentView.findViewById(R.id.btnMAX);
                Button btnMID = (Button) contentView.findViewById(R.id.btnMID);
                Button btnMIN = (Button) contentView.findViewById(R.id.btnMIN);

                btnMAX.setOnClickListener(this);
                btnMID.setOnClickListener(this);
                btnMIN.setOnClickListener(this);

                // The highlight uses the same 1/3/5 scale that onClick reports, so the caller can
                // pass back the last quality it received; any other value leaves all three buttons
                // uncoloured.
                switch (position) {
                    case 1:
                        btnMAX.setTextColor(this.context.getResources().getColor(R.color.red));
                        break;
                    case 3:
                        btnMID.setTextColor(this.context.getResources().getColor(R.color.red));
                        break;
                    case 5:
                        btnMIN.setTextColor(this.context.getResources().getColor(R.color.red));
                        break;

                    default:
                        break;
                }

                // An empty background, together with the outside-touchable and focusable flags
                // below, lets a tap outside the popup close it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWidth = context.getResources().getDimensionPixelSize(R.dimen.bubble_qvga_w);
                popupHeight = context.getResources().getDimensionPixelSize(R.dimen.bubble_qvga_h);
                popupWindow.setWidth(popupWidth);
                popupWindow.setHeight(popupHeight);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                break;

            case LIVEVIEW_CH:
                popupWindow = new PopupWindow(contentView);
                if (onWindowClickListener != null) {
                    clickListener = onWindowClickListener;
                }

                // length must not exceed the size of layoutIds or buttonIds; rows past length keep
                // the visibility set in the layout.
                for (int i = 0; i < length; i++) {
                    ((LinearLayout) contentView.findViewById(layoutIds[i])).setVisibility(View.VISIBLE);
                    ((Button) contentView.findViewById(buttonIds[i])).setOnClickListener(this);
                }

                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWidth = context.getResources().getDimensionPixelSize(R.dimen.bubble_ch_w);
                // Up to four channels, the popup wraps its content; from five on, it uses the
                // fixed bubble_ch_h height. For example, length 4 gives WRAP_CONTENT and length 5
                // gives the dimension.
                if (length < 5) {
                    popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    popupHeight = context.getResources().getDimensionPixelSize(R.dimen.bubble_ch_h);
                }
                popupWindow.setWidth(popupWidth);
                popupWindow.setHeight(popupHeight);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                break;

            case LIVEVIEW_ENV:
                popupWindow = new PopupWindow(contentView);
                if (onWindowClickListener != null) {
                    clickListener = onWindowClickListener;
                }

                // This mode highlights no current value; taps report 0 to 3 in the order 50, 60,
                // outdoor, night.
                Button btnEnv50 = (Button) contentView.findViewById(R.id.btnEnv50);
                Button btnEnv60 = (Button) contentView.findViewById(R.id.btnEnv60);
                Button btnEnvOut = (Button) contentView.findViewById(R.id.btnEnvOut);
                Button btnEnvNight = (Button) contentView.findViewById(R.id.btnEnvNight);

                btnEnv50.setOnClickListener(this);
                btnEnv60.setOnClickListener(this);
                btnEnvOut.setOnClickListener(this);
                btnEnvNight.setOnClickListener(this);

                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWidth = context.getResources().getDimensionPixelSize(R.dimen.bubble_env_w);
                popupHeight = context.getResources().getDimensionPixelSize(R.dimen.bubble_env_h);
                popupWindow.setWidth(popupWidth);
                popupWindow.setHeight(popupHeight);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                break;
            case NIGHT_MODE:
                popupWindow = new PopupWindow(contentView);
                if (onWindowClickListener != null) {
                    clickListener = onWindowClickListener;
                }

                Button night_auto = (Button) contentView.findViewById(R.id.btn_night_auto);
                Button night_open = (Button) contentView.findViewById(R.id.btn_night_open);
                Button night_close = (Button) contentView.findViewById(R.id.btn_night_close);

                night_auto.setOnClickListener(this);
                night_open.setOnClickListener(this);
                night_close.setOnClickListener(this);

                // Position 0, 1 or 2 highlights auto, on or off, matching the codes onClick sends
                // to btn_night_mode.
                switch (position) {
                    case 0:
                        night_auto.setTextColor(this.context.getResources().getColor(R.color.red));
                        break;
                    case 1:
                        night_open.setTextColor(this.context.getResources().getColor(R.color.red));
                        break;
                    case 2:
                        night_close.setTextColor(this.context.getResources().getColor(R.color.red));
                        break;

                    default:
                        break;
                }
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Reuses the quality menu's bubble size.
                popupWidth = context.getResources().getDimensionPixelSize(R.dimen.bubble_qvga_w);
                popupHeight = context.getResources().getDimensionPixelSize(R.dimen.bubble_qvga_h);
                popupWindow.setWidth(popupWidth);
                popupWindow.setHeight(popupHeight);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                break;
            default:
                break;
        }
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        // With no listener, the tap just closes the popup; otherwise the view id picks which
        // callback and code to send.
        if (this == null || clickListener == null) {
            popupWindow.dismiss();
        } else {
            switch (v.getId()) {
                case R.id.btnMAX:
                    clickListener.btn_change_quality(1);
                    break;
                case R.id.btnMID:
                    clickListener.btn_change_quality(3);
                    break;
                case R.id.btnMIN:
                    clickListener.btn_change_quality(5);
                    break;
                // Sends no callback and only sets the flag, so the dismiss below runs.
                case R.id.btnCancel:
                    auto_dismis = true;
                    break;
                case R.id.btnOK:
                    // Passes the channel map and selectedIndex as they currently stand on this
                    // instance.
                    clickListener.btn_add_monitor(selectedChannels, selectedIndex);
                    break;
                case R.id.btnEnv50:
                    clickListener.btn_change_env(0);
                    break;
                case R.id.btnEnv60:
                    clickListener.btn_change_env(1);
                    break;
                case R.id.btnEnvOut:
                    clickListener.btn_change_env(2);
                    break;
                case R.id.btnEnvNight:
                    clickListener.btn_change_env(3);
                    break;
                case R.id.btn_night_auto:
                    clickListener.btn_night_mode(0);
                    break;
                case R.id.btn_night_open:
                    clickListener.btn_night_mode(1);
                    break;
                case R.id.btn_night_close:
                    clickListener.btn_night_mode(2);
                    break;
                default:
                    break;
            }

            // Runs after the callback returns, so a listener that sets auto_dismis to false during
            // the call keeps the popup open.
            if (auto_dismis)
                popupWindow.dismiss();

        }
    }

    /**
     * Callbacks receive the codes onClick maps from button ids: quality 1, 3 or 5, environment 0
     * to 3, and night mode 0 to 2.
     */
    public interface On_PopupWindow_click_Listener {
        public abstract void btn_change_quality(int quality);

        public abstract void btn_change_env(int env);

        public abstract void btn_change_ch(int channel);

        public abstract void btn_add_monitor(HashMap<Integer, Boolean> ch_list, int position);

        public abstract void btn_log_in_out_click(PopupWindow popupWindow);

        public abstract void btn_infomation_click(PopupWindow popupWindow);

        public abstract void btn_photo(int ch);

        public abstract void btn_onDropbox_click(PopupWindow popupWindow);

        public abstract void btn_night_mode(int modeID);
    }

    /**
     * Does nothing before any popup is built; otherwise dismisses the most recent one, whichever
     * instance created it.
     */
    public static void clearWindow() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }
}
