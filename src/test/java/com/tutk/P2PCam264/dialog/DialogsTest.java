/*
 * Builds each custom dialog on a bare Activity, shows it through show() the way the screens do,
 * clicks its buttons through click() and records every listener call in calls, whose order each
 * test checks at its end. Custom_OkCancle_Dialog, Custom_Ok_Dialog and Custom_Single_Ok_Dialog
 * take static listeners, registered before the dialogs are made; the others take a listener per
 * instance. Both helpers idle the main looper so work posted by showing or clicking finishes
 * before the asserts read the views.
 */
package com.tutk.P2PCam264.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The dialogs the screens show, set up the way the screens set them up. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // A bare Activity taken through resume serves as the host for every dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(Dialog dialog) {
        // Not cancelled by an outside touch and given the settings animation style, as the screens
        // set them.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(Dialog dialog, int id) {
        ((Button) dialog.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertDialogReportsEachButtonAndStaysOpen() {
        // Two buttons, no title (AddDeviceSixActivity's reset question).
        CustomAlertDialog two = new CustomAlertDialog(activity, null, "Reset the camera?", "Reset", "Enter");
        two.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickLister() {
            public void cancelClick(DialogInterface dialog) { calls.add("left"); }
            public void okClick(DialogInterface dialog) { calls.add("right"); }
        });
        show(two);
        assertEquals(View.GONE, two.findViewById(R.id.txt_title).getVisibility());
        assertEquals("Reset the camera?", text(two, R.id.txt_content));
        assertEquals("Reset", text(two, R.id.btn_left));
        click(two, R.id.btn_left);
        click(two, R.id.btn_right);
        // Neither button closes this dialog; the single-button one below closes only because its
        // listener dismisses it.
        assertTrue(two.isShowing());

        // One button with a title (the network error notice).
        CustomAlertDialog single = new CustomAlertDialog(activity, "Reminder", "Network error", "Retry");
        single.setOnDialogSingleClickListener(new CustomAlertDialog.OnDialogSingleClickLister() {
            public void okClick(DialogInterface dialog) { calls.add("single"); dialog.dismiss(); }
        });
        show(single);
        assertEquals("Reminder", text(single, R.id.txt_title));
        click(single, R.id.btn_single);
        assertFalse(single.isShowing());
        assertEquals(List.of("left", "right", "single"), calls);
    }

    @Test
    public void okCancelDialogClosesThenTellsTheSharedListener() {
        // The listener is static, shared by every instance, so it is set before both dialogs are
        // made.
        Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelDialogListener() {
            public void ok() { calls.add("ok"); }
            public void cancel() { calls.add("cancel"); }
        });
        Custom_OkCancle_Dialog confirm = new Custom_OkCancle_Dialog(activity, "Format the SD card?");
        show(confirm);
        assertEquals("Format the SD card?", text(confirm, R.id.tvText));
        // The one-message form labels its OK button with R.string.ok.
        assertEquals(activity.getString(R.string.ok), text(confirm, R.id.btnOK));
        click(confirm, R.id.btnOK);
        // The OK click closes the dialog as well as calling ok.
        assertFalse(confirm.isShowing());

        Custom_OkCancle_Dialog titled = new Custom_OkCancle_Dialog(activity, "Delete", "Delete this record?", "Yes", "No");
        show(titled);
        assertEquals("Delete", text(titled, R.id.titleTxt));
        assertEquals("Delete this record?", text(titled, R.id.tvText));
        click(titled, R.id.btnCancel);
        assertFalse(titled.isShowing());
        assertEquals(List.of("ok", "cancel"), calls);
    }

    @Test
    public void fullScreenOkCancelDialogsEachTellTheirOwnListener() {
        CustomOkCancleDialog first = new CustomOkCancleDialog(activity, "Leave?");
        CustomOkCancleDialog second = new CustomOkCancleDialog(activity, "Delete?", "Yes", "No");
        // Each instance keeps its own listener: clicking only the first must not call the
        // second's.
        first.setDialogListener(tells("first"));
        second.setDialogListener(tells("second"));
        show(first);
        click(first, R.id.btnOK);
        assertFalse(first.isShowing());
        assertEquals(List.of("first ok"), calls);
    }

    private CustomOkCancleDialog.OkCancelDialogListener tells(String name) {
        return new CustomOkCancleDialog.OkCancelDialogListener() {
            public void ok() { calls.add(name + " ok"); }
            public void cancel() { calls.add(name + " cancel"); }
        };
    }

    @Test
    public void singleButtonDialogsReportTheirCodeAndClose() {
        // Both listeners are static and receive the dialog's int code.
        Custom_Ok_Dialog.registDialogListener(code -> calls.add("ok " + code));
        Custom_Single_Ok_Dialog.registDialogListener(code -> calls.add("single " + code));

        Custom_Ok_Dialog failed = new Custom_Ok_Dialog(activity, "Check failed", "OK", 1);
        show(failed);
        assertEquals("Check failed", text(failed, R.id.tvText));
        click(failed, R.id.btnSingle);
        assertFalse(failed.isShowing());

        Custom_Single_Ok_Dialog noName = new Custom_Single_Ok_Dialog(activity, "Name is empty", "OK");
        show(noName);
        // Made without a code, this dialog reports -1992, as the expected list at the end shows.
        click(noName, R.id.btnSingle);
        Custom_Single_Ok_Dialog coded = new Custom_Single_Ok_Dialog(activity, "Try again", "OK", 7);
        show(coded);
        click(coded, R.id.btnSingle);
        assertFalse(coded.isShowing());

        // NewEventListActivity's notice: the 2-string form hides the title; its listener closes it.
        CustomOK_Dialog noCard = new CustomOK_Dialog(activity, "No SD card", "OK");
        // This listener only records the call, so the dialog is still showing after the click.
        noCard.setOKListen(v -> { calls.add("notice"); });
        show(noCard);
        assertEquals(View.GONE, noCard.findViewById(R.id.tvTitle).getVisibility());
        assertEquals("No SD card", text(noCard, R.id.tvText));
        click(noCard, R.id.btnOK);
        assertTrue(noCard.isShowing());
        assertEquals(List.of("ok 1", "single -1992", "single 7", "notice"), calls);
    }

    @Test
    public void progressDialogShowsItsMessageAndClosesWhenAnotherWindowTakesFocus() {
        CustomProgressDialog loading = new CustomProgressDialog(activity, "Loading");
        loading.show();
        assertEquals("Loading", text(loading, R.id.tv_msg));
        loading.setMessage("Refreshing");
        assertEquals("Refreshing", text(loading, R.id.tv_msg));
        // Losing window focus dismisses the dialog; the three-argument form below stays shown when
        // focus is gained.
        loading.onWindowFocusChanged(false);
        assertFalse(loading.isShowing());

        CustomProgressDialog vertical = new CustomProgressDialog(activity, "Loading", true);
        vertical.show();
        assertEquals("Loading", text(vertical, R.id.tv_msg));
        vertical.onWindowFocusChanged(true);
        assertTrue(vertical.isShowing());
    }
}
