/*
 * A dialog-styled view with a message line and an OK button whose presses are reported through a
 * Listener. setupViews runs from every constructor; it inflates the layout into this frame and
 * keeps the message TextView for setDialogMessage. A click calls onConfirm. A long press calls
 * onConfirmLongClick and is consumed whenever a listener is set, whatever the listener returns.
 * Without a listener, a long press is left to normal handling.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsato.boost.res.R;

public class FakeForceStopDialogView extends FrameLayout {
    private Listener listener;
    private TextView messageView;

    public FakeForceStopDialogView(Context context) {
        super(context);
        this.setupViews(context);
    }

    public FakeForceStopDialogView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setupViews(context);
    }

    private void setupViews(Context context) {
        // Inflating with attachToRoot true returns this frame, so both the message view and the
        // button are found among the inflated children.
        this.messageView = (TextView) LayoutInflater.from(context).inflate(R.layout.view_fake_force_stop_dialog, this, true).findViewById(R.id.tv_message);
        Button confirmButton = (Button) this.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (FakeForceStopDialogView.this.listener != null) {
                    FakeForceStopDialogView.this.listener.onConfirm();
                }
            }
        });
        confirmButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // The listener's boolean result is ignored; the long press is consumed whenever a
                // listener exists.
                if (FakeForceStopDialogView.this.listener != null) {
                    FakeForceStopDialogView.this.listener.onConfirmLongClick();
                    return true;
                }
                return false;
            }
        });
    }

    public void setFakeForceStopListener(Listener listener) {
        this.listener = listener;
    }

    public void setDialogMessage(String message) {
        this.messageView.setText(message);
    }

    public interface Listener {
        void onConfirm();

        boolean onConfirmLongClick();
    }
}
