/*
 * Lets the user pick apps from a three-column grid and install launcher shortcuts for them. A
 * caller hands over the candidate apps through startImport, which parks the list in the shared
 * TempStore; onCreate takes it out and runs SuggestAppsLoadTask, whose callbacks fill the adapter
 * and its initial selection. Taps toggle selection, the selection listener keeps the button label
 * in step with the count, and the button installs a shortcut for each selected app before closing.
 * Both the import button and any key press clear the import-shortcut-checked flag.
 */
package com.android.launcher3.setting.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.launcher3.AppInfo;
import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.common.TempStore;
import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.resolver.AppResolver;
import com.android.launcher3.setting.ui.adapter.AppSelectionAdapter;
import com.android.launcher3.setting.ui.adapter.SelectableAdapter;
import com.android.launcher3.setting.ui.suggest.SuggestAppsLoadTask;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.activity.DialogActivity;

import dcmobile.welvelix.launcher.R;

import java.util.List;
import java.util.Set;

public class ImportShortcutActivity extends DialogActivity {

    AppSelectionAdapter appAdapter;
    AppResolver appResolver;
    private RecyclerView appRecyclerView;
    private Button importButton;
    private View loadingView;

    /**
     * The list travels through TempStore under a fixed key instead of the Intent, and the activity
     * starts for a result with request code 1001; onCreate removes the entry, so each hand-off is
     * read once.
     */
    public static void startImport(Activity activity, List<AppInfo> apps) {
        Intent intent = new Intent(activity, ImportShortcutActivity.class);
        TempStore.getInstance().values.put("import_shortcuts://apps", apps);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b3);
        getWindow().setStatusBarColor(getResources().getColor(R.color.cc));

        appRecyclerView = (RecyclerView) findViewById(R.id.mi);

        importButton = (Button) findViewById(R.id.bu);
        loadingView = findViewById(R.id.jb);

        appAdapter = new AppSelectionAdapter(this);
        appAdapter.enableSelectionMode();
        appAdapter.listener = selectionListener;
        appAdapter.itemClickListener = itemClickListener;

        appRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        appRecyclerView.setHasFixedSize(true);
        appRecyclerView.setAdapter(appAdapter);

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For each selected app, the activities of its package are resolved for that app's
                // user and only the first one gets a shortcut; apps with no resolvable activity
                // are skipped.
                for (AppInfo info : appAdapter.selected) {
                    List<LauncherActivityInfo> activities = appResolver.resolveActivities(info.componentName.getPackageName(), info.user);
                    if (activities != null && !activities.isEmpty()) {
                        InstallShortcutReceiver.install(activities.get(0), ImportShortcutActivity.this);
                    }
                }

                AppConfig.setImportShortcutChecked(ImportShortcutActivity.this, false);
                finish();
            }
        });

        appResolver = AppResolver.getInstance(this);

        TempStore tempStore = TempStore.getInstance();
        List<AppInfo> appInfoList = (List<AppInfo>) tempStore.values.get("import_shortcuts://apps");
        tempStore.values.remove("import_shortcuts://apps");

        // With no list in TempStore, for example when the activity is recreated after the entry
        // was removed, no load starts and the grid stays empty.
        if (appInfoList != null && !appInfoList.isEmpty()) {
            SuggestAppsLoadTask loadTask = new SuggestAppsLoadTask(this, appInfoList);
            loadTask.callback = loadListener;
            AsyncTaskUtils.execute(loadTask, new Void[0]);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not only back, clears the flag before the default key handling runs.
        AppConfig.setImportShortcutChecked(this, false);
        return super.onKeyDown(keyCode, event);
    }

    private final AppSelectionAdapter.ItemClickListener itemClickListener = new AppSelectionAdapter.ItemClickListener() {
        @Override
        public void onItemClick(AppSelectionAdapter adapter, int position) {
            adapter.toggleItemAt(position);
        }
    };

    private final SelectableAdapter.SelectionListener selectionListener = new SelectableAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            // With 3 apps selected the button shows string cj formatted with 3; with none it falls
            // back to string tf.
            int selectCount = appAdapter.selected.size();
            if (selectCount > 0) {
                importButton.setText(getString(R.string.cj, selectCount));
            } else {
                importButton.setText(R.string.tf);
            }
        }
    };

    private final SuggestAppsLoadTask.SuggestAppsCallback loadListener = new SuggestAppsLoadTask.SuggestAppsCallback() {
        @Override
        public void onLoadingStarted() {
            loadingView.setVisibility(View.VISIBLE);
            appAdapter.loading = true;
        }

        // Replaces the adapter's items and selection together: the old selection is cleared before
        // the suggested set is applied, then the whole grid is redrawn.
        @Override
        public void onSuggestionsLoaded(List<AppInfo> apps, Set<AppInfo> selected) {
            loadingView.setVisibility(View.GONE);
            appAdapter.loading = false;
            appAdapter.items = apps;
            appAdapter.selected.clear();
            appAdapter.setSelectedItems(selected);
            appAdapter.notifyDataSetChanged();
        }
    };

}
