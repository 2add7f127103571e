package com.android.launcher3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.common.FeatureSwitchHelper;
import com.alsato.boost.main.FeatureJumpHelper;
import com.alsato.boost.main.ui.activity.CleanSettingsActivity;
import com.alsato.boost.main.ui.activity.EnableFeaturesActivity;
import com.android.launcher3.accessibility.BaseAccessibilityDelegate;
import com.android.launcher3.accessibility.ShortcutAccessibilityDelegate;
import com.android.launcher3.allapps.AppNameComparator;
import com.android.launcher3.allapps.sectionAllApps.AllAppsCustomizedIndexLayout;
import com.android.launcher3.allapps.sectionAllApps.AllAppsCustomizedRecyclerView;
import com.android.launcher3.allapps.sectionAllApps.AllAppsSectionAdapter;
import com.android.launcher3.allapps.sectionAllApps.SectionedAppsList;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.helper.HiddenAppsController;
import com.android.launcher3.helper.LauncherHelper;
import com.android.launcher3.importer.MigrationHelper;
import com.android.launcher3.setting.ui.activity.AboutUsActivity;
import com.android.launcher3.setting.ui.activity.ImportShortcutActivity;
import com.android.launcher3.setting.ui.activity.RateActivity;
import com.android.launcher3.shortcuts.DeepShortcutView;
import com.android.launcher3.shortcuts.activity.WorkspaceSettingActivity;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.welvelix.common.ThLogger;
import com.welvelix.common.appupdate.UpdateByGPController;
import com.welvelix.common.appupdate.UpdateController;
import com.welvelix.common.weatherui.feature.main.WeatherMainActivity;
import com.welvelix.license.ui.activity.LicenseUpgradeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dcmobile.welvelix.launcher.R;

/**
 * The home screen: the shortcuts of the home-screen pages above the installed apps, in sections
 * A to Z with an index at the side (the packages the App Hider hides left out). A tap starts an
 * app; a long press opens its menu, which adds it to the home screen. The settings button opens
 * the launcher settings; the weather bar opens the weather page.
 */
public class Launcher extends AppCompatActivity {
    private static final ThLogger LOG = ThLogger.forClass(Launcher.class);
    /** Pages of the home screen. */
    static final int PAGE_COUNT = InstallShortcutReceiver.PAGE_COUNT;

    public DragLayer dragLayer;
    public Workspace workspace;
    public ModelWriter modelWriter;
    public View.AccessibilityDelegate accessibilityDelegate;
    private ShortcutAccessibilityDelegate shortcutAccessibilityDelegate;
    private DeviceProfile deviceProfile;
    private final SectionedAppsList apps = new SectionedAppsList();
    private final List<AppInfo> allApps = new ArrayList<>();
    private AllAppsSectionAdapter appsAdapter;
    private AllAppsCustomizedRecyclerView appsView;
    private AllAppsCustomizedIndexLayout indexLayout;

    private final ContentObserver favoritesObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reloadWorkspace();
        }
    };

    private final View.OnClickListener appClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkspaceUtils.closeOpenViews(Launcher.this);
            Object tag = v.getTag();
            if (tag instanceof AppInfo) {
                startItem(((AppInfo) tag).getIntent());
            } else if (tag instanceof WorkspaceItemInfo) {
                startItem(((WorkspaceItemInfo) tag).intent);
            } else if (tag instanceof FolderInfo) {
                showFolderMenu((FolderInfo) tag, v);
            }
        }
    };

    private final View.OnLongClickListener appLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() instanceof AppInfo) {
                showShortcutMenu((AppInfo) v.getTag(), v);
                return true;
            }
            return false;
        }
    };

    /** The launcher an activity context of the launcher belongs to. */
    public static Launcher getLauncher(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Launcher)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Launcher) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.setLaunchTimes(this, AppConfig.getLaunchTimes(this) + 1);
        deviceProfile = new DeviceProfile(this);
        modelWriter = new ModelWriter(this);
        accessibilityDelegate = new BaseAccessibilityDelegate(this);
        shortcutAccessibilityDelegate = new ShortcutAccessibilityDelegate(this);
        setContentView(R.layout.launcher);
        dragLayer = findViewById(R.id.drag_layer);
        workspace = findViewById(R.id.workspace);
        for (int i = 0; i < PAGE_COUNT; i++) {
            workspace.addPage();
        }
        workspace.setCurrentPage(0);

        appsView = findViewById(R.id.apps);
        appsView.setLayoutManager(new LinearLayoutManager(this));
        appsView.setApps(apps);
        appsView.setNumAppsPerRow(deviceProfile);
        appsAdapter = new AllAppsSectionAdapter(this, apps, appClickListener, appLongClickListener);
        appsView.setAdapter(appsAdapter);
        indexLayout = findViewById(R.id.apps_index);
        indexLayout.setOnScrollListener(new AllAppsCustomizedIndexLayout.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(String index) {
                int position = apps.getSectionPosition(index);
                if (position >= 0) {
                    ((LinearLayoutManager) appsView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }
            }
        });
        findViewById(R.id.weather).setOnClickListener(v ->
                startActivity(new Intent(this, WeatherMainActivity.class)));
        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsMenu(v);
            }
        });

        getContentResolver().registerContentObserver(Settings2.Favorites.CONTENT_URI, true, favoritesObserver);
        importLegacyHomeScreen();
        loadApps();
        reloadWorkspace();
        if (AppConfig.isImportShortcutChecked(this) && !allApps.isEmpty()) {
            ImportShortcutActivity.startImport(this, new ArrayList<>(allApps));
        }
        // The toolbar, reminders and notifications open their feature pages through the launcher.
        if (!FeatureJumpHelper.handleJumpIntent(this, getIntent()) && isEnableFeaturesPromptDue()) {
            startActivity(new Intent(this, EnableFeaturesActivity.class));
        }
        // Where the app doesn't update itself (UpdateController's region rule), Google Play's
        // update downloads in the background (flexible), then is offered.
        if (!UpdateController.getInstance().updateStatus.isEnabled()) {
            AppUpdateManagerFactory.create(this).getAppUpdateInfo().addOnSuccessListener(info -> {
                if (info.updateAvailability() == 2) { // UPDATE_AVAILABLE
                    UpdateByGPController.Companion.getInstance().requestUpdate(this, info, false);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        FeatureJumpHelper.handleJumpIntent(this, intent);
    }

    /** A boost feature that the remote config turns on has not been offered yet. */
    private boolean isEnableFeaturesPromptDue() {
        return (FeatureSwitchHelper.isAutoBoostEnabled() && !CommonSettings.isAutoBoostPromptShown(this))
                || (FeatureSwitchHelper.isChargeMonitorEnabled() && !CommonSettings.isChargeMonitorPromptShown(this));
    }

    /** Back closes an open menu first. */
    @Override
    public void onBackPressed() {
        if (!WorkspaceUtils.closeOpenViews(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadApps();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(favoritesObserver);
        super.onDestroy();
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    /** The installed apps, less those the App Hider hides, in name order. */
    void loadApps() {
        HiddenAppsController hiddenApps = HiddenAppsController.getInstance(this);
        hiddenApps.loadHiddenPackages();
        LauncherApps launcherApps = getSystemService(LauncherApps.class);
        UserHandle user = Process.myUserHandle();
        allApps.clear();
        for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
            if (!hiddenApps.isPackageHidden(info.getComponentName().getPackageName())) {
                allApps.add(new AppInfo(info, user));
            }
        }
        Collections.sort(allApps, new AppNameComparator(this));
        apps.setApps(allApps);
        appsAdapter.notifyDataSetChanged();
        indexLayout.setData(apps.getSectionNames());
    }

    /** Shows the home screen's shortcuts and folders as they are stored. */
    public void reloadWorkspace() {
        for (int i = 0; i < workspace.getChildCount(); i++) {
            workspace.getPage(i).removeAllViews();
        }
        List<ItemInfo> items = modelWriter.loadItems(Settings2.Favorites.CONTAINER_DESKTOP);
        for (ItemInfo info : items) {
            if (!(info instanceof WorkspaceItemInfo)) {
                continue;
            }
            WorkspaceItemInfo item = (WorkspaceItemInfo) info;
            for (AppInfo app : allApps) {
                // An app's row keeps no icon: it shows the app's own.
                if (item.itemType == Settings2.Favorites.ITEM_TYPE_APPLICATION && item.intent != null
                        && app.componentName.equals(item.intent.getComponent())) {
                    item.iconBitmap = app.iconBitmap;
                }
            }
        }
        bindItems(new ArrayList<>(items), 0, items.size(), false);
    }

    /** Puts the items from start to end on their home-screen pages, adding the pages they need. */
    public void bindItems(ArrayList<ItemInfo> items, int start, int end, boolean animate) {
        for (int i = start; i < end; i++) {
            ItemInfo item = items.get(i);
            if (!(item instanceof WorkspaceItemInfo || item instanceof FolderInfo) || item.screenId < 0) {
                continue;
            }
            while (item.screenId >= workspace.getChildCount()) {
                workspace.addPage();
            }
            CellLayout page = workspace.getPage((int) item.screenId);
            View old = page.getChildAt(item.cellX, item.cellY);
            if (old != null && old.getTag() instanceof ItemInfo && ((ItemInfo) old.getTag()).id == item.id) {
                page.removeView(old);
            } else if (old != null) {
                continue;
            }
            BubbleTextView view = (BubbleTextView) getLayoutInflater().inflate(R.layout.c0, page, false);
            if (item instanceof FolderInfo) {
                view.applyFromFolder((FolderInfo) item);
            } else {
                view.applyFromWorkspaceItem((WorkspaceItemInfo) item);
            }
            view.setOnClickListener(appClickListener);
            view.setAccessibilityDelegate(accessibilityDelegate);
            page.addViewToCell(view, item.cellX, item.cellY);
        }
    }

    /**
     * The home screen is always in view, above all apps: nothing to animate, so false, and the
     * caller runs onDone itself.
     */
    public boolean showWorkspace(boolean animated, Runnable onDone) {
        WorkspaceUtils.closeOpenViews(this);
        return false;
    }

    /** The menu of an app, above the launcher by the app's view: its row adds the app to the home screen. */
    void showShortcutMenu(AppInfo app, View appView) {
        DeepShortcutView menu = new DeepShortcutView(this, new WorkspaceItemInfo(app));
        final TextView addRow = (TextView) getLayoutInflater().inflate(R.layout.launcher_app, menu, false);
        addRow.setText(R.string.action_add_to_workspace);
        addRow.setTag(app);
        addRow.setAccessibilityDelegate(shortcutAccessibilityDelegate);
        addRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shortcutAccessibilityDelegate.performShortcutAction(v, (ItemInfo) v.getTag(), R.id.i);
            }
        });
        menu.addView(addRow);
        openMenu(menu, appView);
    }

    /** The menu of a home-screen folder: a row for each of its apps, which starts it. */
    void showFolderMenu(FolderInfo folder, View folderView) {
        DeepShortcutView menu = new DeepShortcutView(this, null);
        for (WorkspaceItemInfo item : folder.contents) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.launcher_app, menu, false);
            row.setText(item.title);
            row.setTag(item);
            row.setOnClickListener(appClickListener);
            menu.addView(row);
        }
        openMenu(menu, folderView);
    }

    /** Opens the menu above the launcher, under the view, or above it where there is no room below. */
    private void openMenu(DeepShortcutView menu, View anchor) {
        WorkspaceUtils.closeOpenViews(this);
        menu.setBackgroundResource(R.drawable.launcher_menu_background);
        int[] at = new int[2];
        Utilities.getDescendantCoordRelativeToAncestor(anchor, dragLayer, at, false);
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Math.max(0, Math.min(at[0], dragLayer.getWidth() - menu.getMeasuredWidth()));
        lp.topMargin = at[1] + anchor.getHeight();
        if (lp.topMargin + menu.getMeasuredHeight() > dragLayer.getHeight()) {
            lp.topMargin = Math.max(0, at[1] - menu.getMeasuredHeight());
        }
        dragLayer.addView(menu, lp);
    }

    void showSettingsMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.inflate(R.menu.launcher_settings);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onSettingsItemSelected(item.getItemId());
            }
        });
        menu.show();
    }

    boolean onSettingsItemSelected(int itemId) {
        if (itemId == R.id.menu_default_launcher) {
            LauncherHelper.openDefaultLauncherSettings(this);
        } else if (itemId == R.id.menu_import_shortcuts) {
            ImportShortcutActivity.startImport(this, new ArrayList<>(allApps));
        } else if (itemId == R.id.menu_boost_settings) {
            startActivity(new Intent(this, CleanSettingsActivity.class));
        } else if (itemId == R.id.menu_rate) {
            startActivity(new Intent(this, RateActivity.class));
        } else if (itemId == R.id.menu_about) {
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (itemId == R.id.menu_upgrade_pro) {
            startActivity(new Intent(this, LicenseUpgradeActivity.class));
        } else {
            return false;
        }
        return true;
    }

    /** Starts an item's intent; the home-screen settings shortcut opens the settings here. */
    void startItem(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getComponent() != null
                && WorkspaceSettingActivity.class.getName().equals(intent.getComponent().getClassName())
                && getPackageName().equals(intent.getComponent().getPackageName())) {
            showSettingsMenu(findViewById(R.id.settings_button));
            return;
        }
        try {
            startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | SecurityException e) {
            LOG.error("Unable to start " + intent, e);
        }
    }

    /** A new home screen takes the pages of the home app used before, once. */
    private void importLegacyHomeScreen() {
        try {
            if (!MigrationHelper.importLegacyData(this)) {
                LOG.debug("No legacy home screen imported");
            }
        } catch (Exception e) {
            AppConfig.setImportWorkspaceSuccess(this);
            LOG.error("Legacy home screen import failed", e);
        }
        // Only a new home screen takes an import: once looked at, it is no longer new.
        Settings2.SettingsFlags.call(getContentResolver(), Settings2.SettingsFlags.METHOD_CLEAR_EMPTY_DB_FLAG);
    }
}
