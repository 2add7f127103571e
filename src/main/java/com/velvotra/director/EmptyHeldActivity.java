/*
 * Registers itself as the ads manager's held activity when created, then finishes at once without
 * setting any content.
 */
package com.velvotra.director;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.velvotra.core.AdsManager;

public class EmptyHeldActivity extends FragmentActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AdsManager.getInstance().setHeldActivity(this);
        finish();
    }
}
