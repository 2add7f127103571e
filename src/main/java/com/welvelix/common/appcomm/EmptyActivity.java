package com.welvelix.common.appcomm;

import android.os.Bundle;
import android.support.v4.app.i;

public class EmptyActivity extends i {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
