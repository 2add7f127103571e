package com.alsato.boost.junkclean;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.BoostTests.waitFor;
import static com.alsato.boost.BoostTests.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.junkclean.model.JunkCategory;
import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.ApkJunkItem;
import com.alsato.boost.junkclean.model.item.CacheJunkItem;
import com.alsato.boost.junkclean.model.item.JunkItem;
import com.alsato.boost.junkclean.model.item.KeyedJunkItem;
import com.alsato.boost.junkclean.model.item.PathsJunkItem;
import com.alsato.boost.junkclean.ui.adapter.JunkExpandableAdapter;
import com.alsato.boost.junkclean.ui.contract.ScanJunkContract;
import com.alsato.boost.junkclean.ui.presenter.ScanJunkPresenter;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The junk scan's rules, on files and apps of the test's own, through the presenter that the scan
 * screen drives; the junk list's check boxes.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkScanCleanTest {

    @Test
    public void scanFindsJunkByRuleAndCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        installApp(app, "com.android.chrome", "Chrome");
        // Without usage access the running apps, and so memory junk, can't be read.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        File root = Environment.getExternalStorageDirectory();
        // Browser cache (rule type 1, app installed), an ad folder (type 2), leftover files of an
        // app that is not installed (type 3), a broken APK and a file no rule names.
        writeFile(root, "Android/data/com.android.chrome/cache/page.bin", 4000);
        writeFile(root, "baidu/mobads/ad.dat", 3000);
        writeFile(root, "WhatsApp/Media/old.jpg", 2000);
        File apk = writeFile(root, "Download/old.apk", 1000);
        writeFile(root, "Documents/notes.txt", 500);

        ScanView view = new ScanView(app);
        ScanJunkPresenter presenter = new ScanJunkPresenter();
        presenter.takeView(view);
        presenter.startScan();
        waitFor(() -> view.finished);
        presenter.collectScanResults();
        waitFor(() -> view.categories != null);

        SparseArray<JunkCategory> byType = new SparseArray<>();
        for (JunkCategory category : view.categories) {
            byType.put(category.type, category);
        }
        assertNull(byType.get(3));
        KeyedJunkItem cacheItem = (KeyedJunkItem) only(byType.get(0));
        assertEquals("com.android.chrome", cacheItem.key);
        assertEquals("Chrome", cacheItem.title);
        assertEquals("Browser cache", cacheItem.comment);
        assertEquals(4000, cacheItem.size.get());
        assertEquals(4000, byType.get(0).totalSize);
        PathsJunkItem adItem = (PathsJunkItem) only(byType.get(1));
        assertEquals("Baidu ads", adItem.title);
        assertEquals(3000, adItem.size.get());
        ApkJunkItem apkItem = (ApkJunkItem) only(byType.get(2));
        assertEquals(-1, apkItem.installedState);
        assertEquals(apk.getAbsolutePath(), apkItem.apkPath);
        CacheJunkItem residualItem = (CacheJunkItem) only(byType.get(4));
        assertEquals("com.whatsapp", residualItem.key);
        assertEquals(2000, residualItem.size.get());
    }

    @Test
    public void theJunkListChecksItemsAndWholeCategories() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        PathsJunkItem logs = item("Logs", 10);
        PathsJunkItem ads = item("Ads", 20);
        List<JunkItem> items = new ArrayList<>();
        items.add(logs);
        items.add(ads);
        List<JunkCategory> categories = new ArrayList<>();
        categories.add(new JunkCategory(1, "Ad junk", items));
        Set<JunkItem> checked = new HashSet<>();
        checked.add(logs);
        JunkExpandableAdapter adapter = new JunkExpandableAdapter(categories, checked);
        final List<Set<JunkItem>> changes = new ArrayList<>();
        adapter.listener = new JunkExpandableAdapter.JunkSelectionListener() {
            @Override
            public boolean onChildLongClick(JunkItem junkItem) {
                return false;
            }

            @Override
            public void onCheckedItemsChanged(Set<JunkItem> checkedItems) {
                changes.add(new HashSet<>(checkedItems));
            }
        };
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(list, 400, 2000);
        layout(parent);
        assertEquals(1, list.getChildCount());

        // Tapping the category opens it; tapping an unchecked item checks it.
        list.getChildAt(0).performClick();
        layout(parent);
        assertEquals(3, list.getChildCount());
        list.getChildAt(2).performClick();
        assertEquals(Set.of(logs, ads), checked);
        layout(parent);
        // The category's box then unchecks all, and again checks all.
        list.getChildAt(0).findViewById(R.id.cb_select).performClick();
        assertTrue(checked.isEmpty());
        layout(parent);
        list.getChildAt(0).findViewById(R.id.cb_select).performClick();
        assertEquals(Set.of(logs, ads), checked);
        assertEquals(3, changes.size());
    }

    private static JunkItem only(JunkCategory category) {
        assertNotNull(category);
        assertEquals(1, category.getItems().size());
        return (JunkItem) category.getItems().get(0);
    }

    private static PathsJunkItem item(String title, long size) {
        PathsJunkItem item = new PathsJunkItem();
        item.title = title;
        item.size.set(size);
        return item;
    }

    private static void layout(FrameLayout parent) {
        parent.measure(android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 2000);
    }

    private static final class ScanView implements ScanJunkContract.View2 {
        final Context context;
        volatile boolean finished;
        volatile List<JunkCategory> categories;

        ScanView(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void onPermissionResult(boolean granted) {
        }

        @Override
        public void showScanProgress(SparseArray<ScanProgress> categoryProgresses) {
        }

        @Override
        public void showScanResults(List<JunkCategory> categories, Set<JunkItem> selectedItems) {
            this.categories = categories;
        }

        @Override
        public void showScanFinished() {
            finished = true;
        }
    }
}
