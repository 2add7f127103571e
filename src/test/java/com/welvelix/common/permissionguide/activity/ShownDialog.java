package com.welvelix.common.permissionguide.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import dcmobile.welvelix.launcher.R;

/** The alert dialog a guide host shows, read and clicked as the user would. */
final class ShownDialog {

    final AlertDialog dialog;

    ShownDialog(FragmentActivity host, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The title and the message each show in one of the layout's two views for them. */
    String title() {
        String title = text(R.id.tv_title);
        return title.isEmpty() ? text(R.id.tv_title_2) : title;
    }

    String message() {
        String message = text(R.id.tv_message);
        return message.isEmpty() ? text(R.id.tv_message_2) : message;
    }

    String text(int id) {
        TextView view = dialog.findViewById(id);
        return view == null || !view.isShown() ? "" : view.getText().toString();
    }

    void clickPositive() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
