/*
 * Runs an app-manager screen: a tabbed pager of app-list fragments, a title bar with search, and
 * uninstall and backup buttons that act on one shared set of selected package names. The presenter
 * reports back through the view callbacks (apps, loading, permission, backup progress and result).
 * Each callback writes into ActivityState and then refreshes every fragment the pager adapter
 * holds. Fragments read that state back through the AppListHost methods and change the selection
 * through selectionListener, so all tabs share one selection. The nested dialog fragments carry
 * their inputs in arguments and reach back into the hosting activity for the selection, the
 * permission manager and the presenter.
 */
package com.alsato.boost.appmanager.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.appmanager.business.AppDataManager;
import com.alsato.boost.appmanager.business.AppDataUtils;
import com.alsato.boost.appmanager.model.AppEntry;
import com.alsato.boost.appmanager.model.AppSize;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;
import com.alsato.boost.appmanager.ui.adapter.AppListPagerAdapter;
import com.alsato.boost.appmanager.ui.contract.AppManagerContract;
import com.alsato.boost.appmanager.ui.fragment.AppListFragment;
import com.alsato.boost.appmanager.ui.presenter.AppManagerPresenter;
import com.alsato.boost.appmanager.ui.view.AppListHost;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.runtimepermissionguide.control.RuntimePermissionManager;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.UrlEncoder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RequiresPresenter(AppManagerPresenter.class)
public class AppManagerActivity extends BaseCleanLibActivity<AppManagerContract.Presenter> implements AppManagerContract.View, AppListHost {
    /**
     * Read in onResume and onDestroy; when true, the permission guide is shown on every resume and
     * again while the activity is destroyed. It is public and only read in this class.
     */
    public boolean shouldShowPermissionGuide = false;
    static final ThLogger logger = ThLogger.forClass(AppManagerActivity.class);
    /**
     * Created and its receiver registered in onCreate, unregistered in onDestroy; both the backup
     * button and the info dialog's backup row check storage access through it.
     */
    RuntimePermissionManager permissionManager;
    TitleBar titleBar;
    AppListPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private View buttonsView;
    private Button uninstallButton;
    private Button backupButton;
    /**
     * Both storage permissions are checked and requested together as one group before any backup
     * starts.
     */
    String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * One selection shared by every tab. Set semantics make selecting an already selected package
     * a no-op. refreshAppLists clears it, so a selection does not survive a reload of the app
     * list.
     */
    Set<String> selectedPackages = new HashSet<>();
    /**
     * Holds what the presenter last reported; fragments read it back through isLoading,
     * isPermissionNeeded and getAppItems.
     */
    ActivityState state = new ActivityState();
    private final TitleBar.ModeChangeListener modeChangeListener = new TitleBar.ModeChangeListener() {
        @Override
        public final void onModeChanged(TitleBar.TitleMode titleMode) {
            // Returning to View mode clears the search box and resets every fragment's filter to
            // null, so each tab shows its full list again.
            if (titleMode == TitleBar.TitleMode.View) {
                AppManagerActivity.this.titleBar.setSearchText(null);
                AppListPagerAdapter appListPagerAdapter = AppManagerActivity.this.pagerAdapter;
                int size = appListPagerAdapter.fragments.size();
                for (int i = 0; i < size; i++) {
                    AppListFragment appListFragment = appListPagerAdapter.fragments.valueAt(i);
                    appListFragment.searchText = null;
                    appListFragment.adapter.getFilter().filter(appListFragment.searchText);
                }
            } else if (titleMode != TitleBar.TitleMode.Search) {
                AppManagerActivity.this.finish();
            } else {
                AppManagerActivity.logger.debug("onTitle Mode changed to search");
            }
        }
    };
    /**
     * Only page selection matters: it re-applies button visibility and state for the new tab.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageSelected(int position) {
            AppManagerActivity.this.onPageChanged(position);
        }

        @Override
        public final void onPageScrollStateChanged(int scrollState) {
        }
    };
    /**
     * Backs every fragment's adapter with the activity's single set. The return values follow Set:
     * selectApp returns false if the package was already selected, and unselectApp returns false
     * if it was not selected.
     */
    private final AppListAdapter.AppSelectionListener selectionListener = new AppListAdapter.AppSelectionListener() {
        @Override
        public final boolean isAppSelected(String packageName) {
            return AppManagerActivity.this.selectedPackages.contains(packageName);
        }

        @Override
        public final boolean unselectApp(String packageName) {
            return AppManagerActivity.this.selectedPackages.remove(packageName);
        }

        @Override
        public final boolean selectApp(String packageName) {
            return AppManagerActivity.this.selectedPackages.add(packageName);
        }
    };

    /**
     * Per-app dialog with backup, details, share and uninstall actions. Only strings and
     * primitives go into the arguments, so the dialog can be rebuilt from its Bundle alone.
     */
    public static final class AppInfoDialogFragment extends ThemedDialogFragment {
        public static AppInfoDialogFragment newInstance(AppEntry appEntry) {
            AppInfoDialogFragment appInfoDialogFragment = new AppInfoDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("APP_PKG_NAME", appEntry.packageName);
            bundle.putLong("APP_DATE", appEntry.installDate);
            bundle.putString("APP_VERSION", appEntry.versionName);
            bundle.putString("APP_NAME", appEntry.name);
            appInfoDialogFragment.setArguments(bundle);
            return appInfoDialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            Bundle arguments = getArguments();
            FragmentActivity activity = getActivity();
            // Without arguments, or when hosted by another activity, a plain builder dialog is
            // returned and none of the actions are wired.
            if (arguments == null || !(activity instanceof AppManagerActivity)) {
                return buildDialog();
            }
            final AppManagerActivity appManagerActivity = (AppManagerActivity) activity;
            final String packageName = arguments.getString("APP_PKG_NAME");
            long installDate = arguments.getLong("APP_DATE");
            String appName = arguments.getString("APP_NAME");
            String versionName = arguments.getString("APP_VERSION");
            // A fresh entry holding only the package name; it is enough for Glide to load the icon
            // and for the size lookup below.
            AppEntry appEntry = new AppEntry(packageName);
            View inflate = View.inflate(getActivity(), R.layout.dialog_app_info, null);
            ImageView iconView = (ImageView) inflate.findViewById(R.id.iv_app_icon);
            TextView nameView = (TextView) inflate.findViewById(R.id.tv_app_name);
            TextView packageNameView = (TextView) inflate.findViewById(R.id.tv_package_name);
            TextView sizeView = (TextView) inflate.findViewById(R.id.tv_app_size);
            TextView dateView = (TextView) inflate.findViewById(R.id.tv_app_date);
            TextView versionView = (TextView) inflate.findViewById(R.id.tv_app_version);
            Glide.with((Activity) activity).load(appEntry).into(iconView);
            nameView.setText(appName);
            packageNameView.setText(packageName);
            dateView.setText(UiUtils.formatDate(installDate));
            versionView.setText(versionName);
            // The size comes from the shared cache. There are three outcomes: a cached size is
            // formatted, a missing size while permission is needed shows the permission text, and
            // anything else shows the calculating text.
            AppSize appSize = AppDataManager.getInstance().getAppSize(appEntry.packageName);
            if (appSize != null) {
                sizeView.setText(UrlEncoder.formatFileSize(appSize.size));
            } else if (appManagerActivity.state.needPermission) {
                sizeView.setText(R.string.app_size_need_permission);
            } else {
                sizeView.setText(R.string.app_size_calculating);
            }
            // With storage access, the backup starts at once. Without it, access is requested and
            // the backup runs only if it is granted. The dialog is dismissed in both branches, so
            // a later permission result runs through the captured activity reference.
            inflate.findViewById(R.id.v_backup_apk_row).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (appManagerActivity.permissionManager.hasPermissions(appManagerActivity.storagePermissions)) {
                        appManagerActivity.presenterHolder.getPresenter().backupApp(packageName);
                    } else {
                        appManagerActivity.permissionManager.requestPermissions(appManagerActivity.storagePermissions, new RuntimePermissionManager.ResultListener() {
                            @Override
                            public final void onResult(boolean granted) {
                                if (granted) {
                                    appManagerActivity.presenterHolder.getPresenter().backupApp(packageName);
                                }
                            }
                        });
                    }
                    AppInfoDialogFragment.this.dismiss();
                }
            });
            // Opens the system app-details screen for this package, built from a "package" scheme
            // URI.
            inflate.findViewById(R.id.v_show_detail_row).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null));
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appManagerActivity.startActivity(intent);
                    AppInfoDialogFragment.this.dismiss();
                }
            });
            inflate.findViewById(R.id.v_share_app_row).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Sharing is handed to the presenter with just the package name.
                    appManagerActivity.presenterHolder.getPresenter().shareApp(packageName);
                    AppInfoDialogFragment.this.dismiss();
                }
            });
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(appManagerActivity);
            // Any non-zero title area mode hides the title, so the dialog has no title bar above the
            // custom view.
            builder.titleAreaMode = 8;
            builder.customView = inflate;
            // The positive button uninstalls only this app, going through uninstallApp so that its
            // return triggers a refresh.
            return builder.setPositiveButton(R.string.uninstall, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    appManagerActivity.uninstallApp(packageName);
                }
            }).setNegativeButton(R.string.cancel, null).create();
        }
    }

    /**
     * The count is only used for the message text; on confirm, the set is read from the activity
     * at click time.
     */
    public static final class BackupConfirmDialogFragment extends ThemedDialogFragment {
        public static BackupConfirmDialogFragment newInstance(int count) {
            BackupConfirmDialogFragment backupConfirmDialogFragment = new BackupConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BACKUP_APPS_COUNT", count);
            backupConfirmDialogFragment.setArguments(bundle);
            return backupConfirmDialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            Bundle arguments = getArguments();
            // Without a host activity or arguments, a plain builder dialog is returned with no
            // backup action.
            if (getActivity() == null || arguments == null) {
                return buildDialog();
            }
            int count = arguments.getInt("BACKUP_APPS_COUNT");
            String message = getString(R.string.dialog_msg_backup_confirm, count);
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getActivity()).setTitle(R.string.backup);
            builder.message = message;
            return builder.setPositiveButton(R.string.backup, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // The activity is looked up again on click rather than captured, and anything
                    // other than AppManagerActivity makes the button do nothing.
                    FragmentActivity activity = BackupConfirmDialogFragment.this.getActivity();
                    if (!(activity instanceof AppManagerActivity)) {
                        return;
                    }
                    AppManagerActivity appManagerActivity = (AppManagerActivity) activity;
                    Set<String> set = appManagerActivity.selectedPackages;
                    AppManagerActivity.logger.warn("backup selectedPackages: " + (set != null ? set.size() : 0));
                    if (set != null) {
                        appManagerActivity.presenterHolder.getPresenter().backupApps(set);
                    }
                }
            }).setNegativeButton(R.string.cancel, null).create();
        }
    }

    /**
     * Reports the outcome of a batch backup and the backup folder path from AppDataUtils.
     */
    public static final class BackupResultDialogFragment extends ThemedDialogFragment {
        public static BackupResultDialogFragment newInstance(boolean success, int successCount, int totalCount) {
            BackupResultDialogFragment backupResultDialogFragment = new BackupResultDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("RESULT", success);
            bundle.putInt("SUCCESS_COUNT", successCount);
            bundle.putInt("TOTAL_COUNT", totalCount);
            backupResultDialogFragment.setArguments(bundle);
            return backupResultDialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            Bundle arguments = getArguments();
            FragmentActivity activity = getActivity();
            if (arguments == null) {
                return buildDialog();
            }
            boolean success = arguments.getBoolean("RESULT");
            int successCount = arguments.getInt("SUCCESS_COUNT");
            int totalCount = arguments.getInt("TOTAL_COUNT");
            View inflate = View.inflate(activity, R.layout.dialog_app_backup_result, null);
            TextView resultView = inflate.findViewById(R.id.tv_backup_result);
            TextView pathView = inflate.findViewById(R.id.tv_backup_path);
            // On failure the message counts the apps that did not back up: for example, totalCount
            // 5 with successCount 3 reports 2 failures.
            resultView.setText(success ? getString(R.string.backup_success_result, successCount) : getString(R.string.backup_failed_result, totalCount - successCount));
            pathView.setText(getString(R.string.backup_path, AppDataUtils.getBackupDirPath()));
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getActivity()).setTitle(R.string.dialog_title_back_up_apps);
            builder.customView = inflate;
            return builder.setPositiveButton(R.string.ok, null).create();
        }
    }

    /**
     * Confirms uninstalling the selected apps, optionally stating how much space that frees.
     */
    public static final class UninstallConfirmDialogFragment extends ThemedDialogFragment {
        public static UninstallConfirmDialogFragment newInstance(int count, long freeUpSize) {
            UninstallConfirmDialogFragment uninstallConfirmDialogFragment = new UninstallConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("UNINSTALL_APPS_COUNT", count);
            bundle.putLong("FREE_UP_SPACE_SIZE", freeUpSize);
            uninstallConfirmDialogFragment.setArguments(bundle);
            return uninstallConfirmDialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            Bundle arguments = getArguments();
            if (getActivity() == null || arguments == null) {
                return buildDialog();
            }
            int count = arguments.getInt("UNINSTALL_APPS_COUNT");
            long freeUpSize = arguments.getLong("FREE_UP_SPACE_SIZE");
            // With freeUpSize above zero, the count sentence and the formatted size sentence are
            // joined and parsed as HTML. With zero, for example when sizes were not cached yet,
            // only the plain count sentence is shown.
            CharSequence message = freeUpSize > 0 ? Html.fromHtml(getString(R.string.dialog_msg_uninstall_confirm, count) + getString(R.string.text_uninstall_will_free_up_space, UrlEncoder.formatFileSize(freeUpSize))) : getString(R.string.dialog_msg_uninstall_confirm, count);
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getActivity()).setTitle(R.string.uninstall);
            builder.message = message;
            return builder.setPositiveButton(R.string.uninstall, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // As in the backup confirm dialog, the activity is fetched at click time and
                    // the current selection is passed to the presenter.
                    FragmentActivity activity = UninstallConfirmDialogFragment.this.getActivity();
                    if (!(activity instanceof AppManagerActivity)) {
                        return;
                    }
                    AppManagerActivity appManagerActivity = (AppManagerActivity) activity;
                    Set<String> set = appManagerActivity.selectedPackages;
                    AppManagerActivity.logger.warn("uninstall selectedPackages: " + (set != null ? set.size() : 0));
                    if (set != null) {
                        appManagerActivity.presenterHolder.getPresenter().uninstallApps(set);
                    }
                }
            }).setNegativeButton(R.string.cancel, null).create();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_app_manager);
        this.permissionManager = new RuntimePermissionManager(this, R.string.title_app_manager);
        this.permissionManager.registerReceiver();
        this.selectedPackages = new HashSet<>();
        List<TitleBar.ButtonItem> buttonItems = new ArrayList<>();
        // The search button only switches the title bar to Search mode; the actual filtering comes
        // from the search text listener below.
        buttonItems.add(new TitleBar.ButtonItem(new TitleBar.IconSpec(R.drawable.th_ic_vector_search), new TitleBar.TextSpec(R.string.search), new TitleBar.ItemActionListener() {
            @Override
            public final void onAction() {
                AppManagerActivity.this.titleBar.setTitleMode(TitleBar.TitleMode.Search);
            }
        }));
        this.titleBar = (TitleBar) findViewById(R.id.title_bar);
        this.titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.title_app_manager).setButtonItems(buttonItems).setSearchTextListener(new TitleBar.SearchTextListener() {
            @Override
            public final void onTextChanged(String text) {
                // Each keystroke filters every created fragment, not just the visible one, so all
                // tabs stay filtered by the same text.
                AppManagerActivity.logger.debug("onSearchTextChanged: " + text);
                AppListPagerAdapter appListPagerAdapter = AppManagerActivity.this.pagerAdapter;
                int size = appListPagerAdapter.fragments.size();
                for (int i = 0; i < size; i++) {
                    AppListFragment appListFragment = appListPagerAdapter.fragments.valueAt(i);
                    appListFragment.searchText = text;
                    appListFragment.adapter.getFilter().filter(appListFragment.searchText);
                }
            }
        }).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppManagerActivity.this.finish();
            }
        }).setModeChangeListener(this.modeChangeListener).apply();
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content);
        // Keeps up to three pages on each side of the current one alive, so more fragments stay in
        // the adapter and receive the broadcast refreshes.
        viewPager.setOffscreenPageLimit(3);
        this.pagerAdapter = new AppListPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.tabLayout = (TabLayout) findViewById(R.id.tl_tabs);
        // Tab titles and selection follow the pager, and onStart reads the selected tab position
        // from here.
        this.tabLayout.setupWithViewPager(viewPager);
        this.buttonsView = findViewById(R.id.ll_buttons);
        this.uninstallButton = (Button) findViewById(R.id.btn_uninstall);
        this.uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Nothing happens with an empty selection. Freed space is summed only when the
                // cache state is Updated; otherwise it stays 0 and the dialog omits the size line.
                Set<String> set = AppManagerActivity.this.selectedPackages;
                if (set != null && set.size() > 0) {
                    long totalSize = 0;
                    AppDataManager appDataManager = AppDataManager.getInstance();
                    if (appDataManager.cacheState == AppDataManager.CacheState.Updated) {
                        for (String packageName : set) {
                            // Packages without a cached size add nothing: for example, 10 MB plus
                            // 5 MB plus one uncached app gives 15 MB.
                            AppSize appSize = appDataManager.getAppSize(packageName);
                            if (appSize != null) {
                                totalSize += appSize.size;
                            }
                        }
                    }
                    UninstallConfirmDialogFragment.newInstance(set.size(), totalSize).showDialog(AppManagerActivity.this, "uninstall_confirm_dialog");
                }
            }
        });
        // Stays disabled until updateButtons sees a non-empty selection; the backup button below
        // follows the same rule.
        this.uninstallButton.setEnabled(false);
        this.backupButton = (Button) findViewById(R.id.btn_backup);
        this.backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The confirm dialog appears either directly when access is already held or after
                // access is granted, and never for an empty selection.
                if (AppManagerActivity.this.permissionManager.hasPermissions(AppManagerActivity.this.storagePermissions)) {
                    Set<String> set = AppManagerActivity.this.selectedPackages;
                    if (set != null && set.size() > 0) {
                        BackupConfirmDialogFragment.newInstance(set.size()).showDialog(AppManagerActivity.this, "backup_confirm_dialog");
                    }
                } else {
                    AppManagerActivity.this.permissionManager.requestPermissions(AppManagerActivity.this.storagePermissions, new RuntimePermissionManager.ResultListener() {
                        @Override
                        public final void onResult(boolean granted) {
                            if (granted) {
                                Set<String> set = AppManagerActivity.this.selectedPackages;
                                if (set != null && set.size() > 0) {
                                    BackupConfirmDialogFragment.newInstance(set.size()).showDialog(AppManagerActivity.this, "backup_confirm_dialog");
                                }
                            }
                        }
                    });
                }
            }
        });
        this.backupButton.setEnabled(false);
        // Clears the selection and pushes the current (still unloaded) app list into any fragments
        // that already exist before loading starts.
        refreshAppLists();
        presenterHolder.getPresenter().loadApps();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applies button visibility and enablement for the selected tab each time the screen
        // becomes visible.
        onPageChanged(this.tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldShowPermissionGuide) {
            PermissionGuideUtils.showPermissionGuide(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The permission receiver is unregistered before the superclass teardown runs.
        this.permissionManager.unregisterReceiver();
        if (shouldShowPermissionGuide) {
            PermissionGuideUtils.showPermissionGuide(this);
        }
        super.onDestroy();
    }

    @Override
    public final boolean isLoading() {
        // Fragments read the loading flag from here after refreshFragments.
        return this.state.loading;
    }

    @Override
    public final boolean isPermissionNeeded() {
        return this.state.needPermission;
    }

    @Override
    public final List<AppEntry> getAppItems() {
        // The list the presenter last delivered; null until the first showApps call.
        return this.state.apps;
    }

    @Override
    public final AppListAdapter.AppSelectionListener getAppSelectionListener() {
        return this.selectionListener;
    }

    @Override
    public final void showBackupResult(boolean success, int successCount, int totalCount) {
        // The progress dialog is dismissed by its tag before the result dialog is shown.
        UiUtils.dismissDialogFragment(this, "backup_apk_progress_dialog");
        BackupResultDialogFragment.newInstance(success, successCount, totalCount).showDialog(this, "backup_apk_result_dialog");
    }

    @Override
    public final void showApps(List<AppEntry> apps) {
        // Storing the new list and refreshing also clears the selection, so buttons revert to
        // disabled.
        this.state.apps = apps;
        refreshAppLists();
    }

    /**
     * Gives each created fragment the host's list as appList and a new ArrayList copy of it to
     * display.
     */
    private void refreshAppLists() {
        this.selectedPackages.clear();
        updateButtons();
        AppListPagerAdapter appListPagerAdapter = this.pagerAdapter;
        int size = appListPagerAdapter.fragments.size();
        for (int i = 0; i < size; i++) {
            AppListFragment appListFragment = appListPagerAdapter.fragments.valueAt(i);
            FragmentActivity activity = appListFragment.getActivity();
            // Fragments not attached to an AppListHost are skipped and keep their old list.
            if (activity instanceof AppListHost) {
                appListFragment.appList = ((AppListHost) activity).getAppItems();
                appListFragment.showApps(new ArrayList<AppEntry>(appListFragment.appList));
            }
        }
    }

    @Override
    public final void showLoading() {
        // Only the flag changes here; the fragments pick it up when the adapter refreshes them.
        this.state.loading = true;
        this.pagerAdapter.refreshFragments();
    }

    @Override
    public final void onAppSelectionChanged() {
        // The visible tab's adapter has already reflected the change, so only the other fragments
        // are notified to redraw their check state. If the visible tab's fragment is not created
        // yet, nothing is updated, not even the buttons.
        int selectedTabPosition = this.tabLayout.getSelectedTabPosition();
        AppListFragment fragment = this.pagerAdapter.getFragment(selectedTabPosition);
        if (fragment != null) {
            updateButtons();
            AppListPagerAdapter appListPagerAdapter = this.pagerAdapter;
            int size = appListPagerAdapter.fragments.size();
            for (int i = 0; i < size; i++) {
                AppListFragment appListFragment = appListPagerAdapter.fragments.valueAt(i);
                if (appListFragment != fragment) {
                    appListFragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void hideLoading() {
        this.state.loading = false;
        this.pagerAdapter.refreshFragments();
    }

    @Override
    public final void shareText(String text) {
        // A plain-text send intent started directly, without a chooser.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        startActivity(intent);
    }

    private void onPageChanged(int position) {
        // An out-of-range position or a page whose fragment does not exist yet leaves the buttons
        // untouched.
        if (position >= this.pagerAdapter.getCount() || this.pagerAdapter.getFragment(position) == null) {
            return;
        }
        // The buttons are hidden only on the tab that needs permission, and only while permission
        // is missing.
        if (!this.state.needPermission || position != AppListPagerAdapter.getPermissionRequiredTabPosition()) {
            this.buttonsView.setVisibility(View.VISIBLE);
        } else {
            this.buttonsView.setVisibility(View.GONE);
        }
        updateButtons();
    }

    @Override
    public final void showEmptyView() {
        setPermissionNeeded(true);
    }

    /**
     * Stores the flag and asks every created fragment to redraw from the host state.
     */
    private void setPermissionNeeded(boolean needed) {
        this.state.needPermission = needed;
        AppListPagerAdapter appListPagerAdapter = this.pagerAdapter;
        int size = appListPagerAdapter.fragments.size();
        for (int i = 0; i < size; i++) {
            appListPagerAdapter.fragments.valueAt(i).refresh();
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void showAppList() {
        setPermissionNeeded(false);
    }

    @Override
    public void onBackPressed() {
        // In Search mode, Back returns to View mode, which triggers the filter reset in
        // modeChangeListener, instead of leaving the screen.
        if (this.titleBar.getTitleMode() == TitleBar.TitleMode.Search) {
            this.titleBar.setTitleMode(TitleBar.TitleMode.View);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void uninstallApp(String packageName) {
        // Opens the system uninstall prompt for one package. Request code 1 is the one
        // onActivityResult matches.
        startActivityForResult(new Intent("android.intent.action.DELETE", Uri.parse("package:" + packageName)), 1);
    }

    private void updateButtons() {
        // With no selection the label drops the count. Otherwise the count is shown: for example,
        // three selected packages give the uninstall_with_count text with 3, and both buttons are
        // enabled.
        if (this.selectedPackages == null || this.selectedPackages.size() <= 0) {
            this.uninstallButton.setText(getString(R.string.uninstall));
            this.uninstallButton.setEnabled(false);
            this.backupButton.setEnabled(false);
            return;
        }
        this.uninstallButton.setText(getString(R.string.uninstall_with_count, this.selectedPackages.size()));
        this.uninstallButton.setEnabled(true);
        this.backupButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returned from the system uninstall screen
        if (1 == requestCode) {
            // The list is reloaded whatever the result code, so a cancelled uninstall still
            // refreshes.
            presenterHolder.getPresenter().refreshApps();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public final void showBackupProgressDialog(String taskId, int total) {
        // More than one app starts the message at "1 of total"; a single app gets its own fixed
        // text. The dialog cannot be cancelled and is keyed by the presenter's task id.
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(this).setMessageText(total > 1 ? getString(R.string.backing_up_apps_progress, 1, total) : getString(R.string.backing_up_one_app));
        builder.params.cancelable = false;
        builder.buildFragment(taskId).showDialog(this, "backup_apk_progress_dialog");
    }

    @Override
    public final void updateProgress(int progress, int total) {
        // The dialog is found by the same tag used in showBackupProgressDialog. If it is gone, the
        // update is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("backup_apk_progress_dialog");
        if (fragment instanceof ProgressDialogFragment) {
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragment;
            // Both the stored parameters and the visible text are updated. For example, progress 3
            // of total 5 formats backing_up_apps_progress with 3 and 5.
            progressDialogFragment.parameters.message = total > 1 ? getString(R.string.backing_up_apps_progress, progress, total) : getString(R.string.backing_up_one_app);
            progressDialogFragment.messageView.setText(progressDialogFragment.parameters.message);
        }
    }

    /**
     * Plain holder for the presenter-reported state. Both flags start false, and apps is null
     * until the first showApps call.
     */
    private final class ActivityState {
        List<AppEntry> apps;
        boolean loading = false;
        boolean needPermission = false;
    }
}
