/*
 * Clickable span laid over the whole link text of a progress dialog. At draw time it takes its
 * colour from the owner's theme. A click clears the selection on the span's text.
 */
package com.welvelix.common.ui.dialog;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welvelix.common.ui.DialogThemeUtils;
import com.welvelix.common.ui.R;

final class LinkClickableSpan extends ClickableSpan {
    final ProgressDialogFragment owner;
    final SpannableString text;

    LinkClickableSpan(ProgressDialogFragment owner, SpannableString spannableString) {
        this.owner = owner;
        this.text = spannableString;
    }

    @Override
    public void onClick(View widget) {
        if (owner.listener != null) {
            ProgressDialogFragment.ProgressListener progressListener = owner.listener;
            String cancelConfirmMessage = owner.parameters.cancelConfirmMessage;
        }
        // Moving the selection to 0 drops the highlight that LinkMovementMethod leaves on the
        // clicked span.
        Selection.setSelection(text, 0);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        Context context = owner.getContext();
        // Colour is resolved through DialogThemeUtils from colorThSecondary, with
        // th_clickable_span passed as the alternative resource.
        int color = DialogThemeUtils.getColorResFromAttr(context, R.attr.colorThSecondary,
                R.color.th_clickable_span);
        ds.setColor(ContextCompat.getColor(context, color));
    }
}
