/*
 * An activity that finishes itself as soon as it is created, showing nothing.
 */
package com.welvelix.common.appcomm;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

public class EmptyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
