/*
 * Base for activities that answer a create-shortcut request. Subclasses fill the three fields in
 * configureShortcut, createShortcutIntent packs them into the result extras, and onCreate returns
 * that result and closes.
 */
package com.android.launcher3.shortcuts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvelix.common.activity.DialogActivity;

public abstract class ShortcutActivity extends DialogActivity {
    protected int shortcutNameRes;
    protected int shortcutIconRes;
    protected Intent shortcutIntent;


    protected abstract void configureShortcut(Context context);

    public final Intent createShortcutIntent(Context context) {
        // configureShortcut runs first so that the fields are set before they are read. A subclass
        // that leaves shortcutNameRes at 0 makes getString throw.
        this.configureShortcut(context);
        Intent intent = new Intent();
        intent.putExtra("android.intent.extra.shortcut.NAME", context.getString(this.shortcutNameRes));
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, this.shortcutIconRes);
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
        intent.putExtra("android.intent.extra.shortcut.INTENT", this.shortcutIntent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // Any other launch finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
            this.setResult(RESULT_OK, createShortcutIntent(this));
        }
        this.finish();
    }
}
