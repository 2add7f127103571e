package com.alsato.boost.applock.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.applock.model.LockAppInfo;
import com.alsato.boost.applock.ui.adapter.BreakInAlertDetailAdapter;
import com.alsato.boost.applock.ui.presenter.BreakInAlertsAfterUnlockPresenter;
import com.alsato.boost.applock.ui.view2.AppLockContract;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.TitleBar;

/**
 * Shown right after the owner unlocks an app when new break-in alerts wait (started by the
 * floating locking screen): the newest alerts, and a row that opens the whole list. Leaving the
 * screen marks every alert as seen (the presenter).
 */
@RequiresPresenter(BreakInAlertsAfterUnlockPresenter.class)
public class BreakInAlertsAfterUnlockActivity extends BaseCleanLibActivity<AppLockContract.Presenter>
        implements AppLockContract.View2 {

    private BreakInAlertDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break_in_alerts_after_unlock);

        ((TitleBar) findViewById(R.id.title_bar)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_break_in_alerts)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        RecyclerView recyclerView = findViewById(R.id.rv_alerts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BreakInAlertDetailAdapter(this);
        adapter.listener = new BreakInAlertDetailAdapter.AlertDetailListener() {
            @Override
            public void onCheckMoreClicked() {
                startActivity(new Intent(BreakInAlertsAfterUnlockActivity.this, BreakInAlertListActivity.class));
                finish();
            }

            @Override
            public void onAlertClicked(LockAppInfo lockAppInfo) {
                Intent intent = new Intent(BreakInAlertsAfterUnlockActivity.this, BreakInAlertDetailActivity.class);
                intent.putExtra("time", lockAppInfo.timestamp);
                intent.putExtra("photo_path", lockAppInfo.photoPath);
                intent.putExtra("package_name", lockAppInfo.packageName);
                startActivity(intent);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showAlerts(BreakInAlertDetailAdapter.AlertData data) {
        adapter.alertData = data;
        adapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
