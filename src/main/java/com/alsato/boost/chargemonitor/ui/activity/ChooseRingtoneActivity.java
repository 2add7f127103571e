/*
 * Lets the user pick a ringtone from a list, plays a preview of each tapped entry, and returns the
 * choice to the caller. onCreate sets up the list and asks the presenter to load ringtones. The
 * presenter later calls showProgress and then showRingtones, which marks the row matching the URI
 * passed in the "current_ringtone_uri" extra. Taps go through the selection listener, which plays
 * or stops sounds and records the chosen URI. finish reports RESULT_OK with that URI only if a tap
 * happened, otherwise RESULT_CANCELED, and onDestroy stops any preview still playing.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.chargemonitor.model.RingtoneItem;
import com.alsato.boost.chargemonitor.ui.adapter.RingtoneAdapter;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract.ChooseRingtonePresenterApi;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract.ChooseRingtoneView;
import com.alsato.boost.chargemonitor.ui.presenter.ChooseRingtonePresenter;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.resources.R;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.AndroidUtils;

import java.util.List;

@RequiresPresenter(ChooseRingtonePresenter.class)
public class ChooseRingtoneActivity extends BaseCleanLibActivity<ChooseRingtonePresenterApi> implements ChooseRingtoneView {
    /**
     * Created in onCreate; both showRingtones and the tap listener write its selectedPosition.
     */
    private RingtoneAdapter adapter;
    /**
     * Starts as the URI the caller passed in and is replaced by each tapped item's URI; finish
     * returns it as the result data.
     */
    private Uri currentRingtoneUri;
    /**
     * Any tap sets this, even one that only stops a preview, and it decides which result code
     * finish sends.
     */
    private boolean hasSelectionChanged = false;
    /**
     * Last tapped item, kept so its ringtone can be stopped when another row is tapped or the
     * screen is destroyed.
     */
    private RingtoneItem selectedItem = null;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_ringtone);
        ((TitleBar) findViewById(R.id.title_bar)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.choose_ringtone).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChooseRingtoneActivity.this.finish();
            }
        }).apply();

        progressBar = findViewById(R.id.progress_bar);

        ThinkRecyclerView ringtonesRecyclerView = (ThinkRecyclerView) findViewById(R.id.rv_ringtones);
        ringtonesRecyclerView.setHasFixedSize(true);
        ringtonesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ringtonesRecyclerView.setEmptyView(findViewById(R.id.tv_empty_view));
        adapter = new RingtoneAdapter(this);
        adapter.listener = ringtoneSelectListener;
        ringtonesRecyclerView.setAdapter(adapter);
        // Null when the caller passes no extra; then no row is marked until the user taps one.
        currentRingtoneUri = (Uri) getIntent().getParcelableExtra("current_ringtone_uri");
        // Loading starts only after the adapter exists, because showRingtones returns early while
        // the adapter is null.
        presenterHolder.getPresenter().loadRingtones();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Drops the list reference so the adapter no longer holds the loaded items.
            adapter.ringtones = null;
        }
        if (this.selectedItem != null) {
            Ringtone ringtone = this.selectedItem.ringtone;
            // Only the last tapped item's preview needs stopping, because tapping a different row
            // already stopped the earlier one.
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
            }
            this.selectedItem = null;
        }
        super.onDestroy();
    }

    @Override
    public final void showRingtones(List<RingtoneItem> ringtones) {
        if (adapter == null) {
            return;
        }

        adapter.ringtones = ringtones;
        int index = 0;
        // Stays -1 when neither the none URI nor any item URI matches, so no row is marked.
        int selectedPosition = -1;
        // The "none" row is position 0.
        if (currentRingtoneUri != null && "content://none".equals(currentRingtoneUri.toString())) {
            selectedPosition = 0;
        }
        for (RingtoneItem item : adapter.ringtones) {
            // Example: if the current URI equals the third item (index 2), selectedPosition
            // becomes 3. A null current URI never matches, because equals(null) returns false.
            if (item.uri.equals(currentRingtoneUri)) {
                // Adapter positions are one past the list index
                selectedPosition = index + 1;
                break;
            }
            index++;
        }
        adapter.selectedPosition = selectedPosition;
        adapter.notifyDataSetChanged();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // True after any tap, so backing out after tapping still returns the last tapped URI.
        if (hasSelectionChanged) {
            Intent intent = new Intent();
            intent.setData(this.currentRingtoneUri);
            // -1 is Activity.RESULT_OK and the 0 below is RESULT_CANCELED; the URI is sent as the
            // intent's data.
            setResult(-1, intent);
        } else {
            setResult(0, null);
        }
        super.finish();
    }

    @Override
    public final Context getContext() {
        return this;
    }

    private RingtoneAdapter.OnRingtoneSelectedListener ringtoneSelectListener = new RingtoneAdapter.OnRingtoneSelectedListener() {
        @Override
        public final void onRingtoneSelected(int position, RingtoneItem item) {
            // Tapping a different row stops the previous preview first; tapping the same row skips
            // this, so the toggle below applies to it.
            if (ChooseRingtoneActivity.this.selectedItem != null && ChooseRingtoneActivity.this.selectedItem != item) {
                if (ChooseRingtoneActivity.this.selectedItem.ringtone != null) {
                    ChooseRingtoneActivity.this.selectedItem.ringtone.stop();
                }
            }

            Ringtone ringtone = item.ringtone;
            if (ringtone != null) {
                // Repeated taps on one row switch its preview between playing and stopped.
                if (ringtone.isPlaying()) {
                    ringtone.stop();
                } else {
                    ringtone.play();
                    // A volume ratio of zero or less means the preview can't be heard, so a long
                    // toast (duration 1) asks the user to raise the volume.
                    if (AndroidUtils.getVolumeRatio(ChooseRingtoneActivity.this) <= 0.0f) {
                        Toast.makeText(ChooseRingtoneActivity.this, ChooseRingtoneActivity.this.getString(R.string.increase_volume_to_hear_sound), 1).show();
                    }
                }
            }
            ChooseRingtoneActivity.this.selectedItem = item;
            ChooseRingtoneActivity.this.adapter.selectedPosition = position;
            // A full refresh redraws both the old and the new selected rows.
            ChooseRingtoneActivity.this.adapter.notifyDataSetChanged();
            ChooseRingtoneActivity.this.hasSelectionChanged = true;
            ChooseRingtoneActivity.this.currentRingtoneUri = item.uri;
        }
    };
}
