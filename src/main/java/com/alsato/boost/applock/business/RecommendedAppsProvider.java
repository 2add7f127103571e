/*
 * Loads the package names recommended for locking from a raw JSON resource and caches them in a
 * process-wide singleton. getRecommendedApps returns the cached list once it holds entries.
 * Otherwise it reads the resource, expecting an object whose "apps" array holds package-name
 * strings. When that yields nothing, or reading or parsing throws, it returns a fixed list of five
 * packages. That list is never cached, so later calls retry the resource.
 */
package com.alsato.boost.applock.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.resources.R;
import com.alsato.boost.common.util.CollectionUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the recommended apps to lock
 */
public class RecommendedAppsProvider {

    private static final ThLogger logger = ThLogger.forClass(RecommendedAppsProvider.class);
    @SuppressLint("StaticFieldLeak")
    private static volatile RecommendedAppsProvider instance;
    /**
     * The cache itself is returned to callers, so they must not modify it.
     */
    private List<PackageItem> recommendedApps;
    private Context appContext;

    private RecommendedAppsProvider(Context context) {
        this.appContext = context.getApplicationContext();
        recommendedApps = new ArrayList<>();
    }

    /**
     * Same double-checked singleton pattern as LockItemManager; only the first caller's context is
     * used.
     */
    public static RecommendedAppsProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (RecommendedAppsProvider.class) {
                if (instance == null) {
                    instance = new RecommendedAppsProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * 从Json文件中读取推荐锁列表
     *
     * @return 推荐给用户加锁的列表
     */
    public final List<PackageItem> getRecommendedApps() {

        //检查列表是否为空
        if (!CollectionUtils.isEmpty(recommendedApps)) {
            // A non-empty cache short-circuits. An empty one, on the first call or after an
            // earlier failure, triggers a fresh read.
            return recommendedApps;
        }

        BufferedReader bufferedReader = null;
        try {
            final InputStream inputStream = appContext.getResources().openRawResource(R.raw.recomend_to_lock);

            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            //逐行读取Json数据
            StringBuilder resultStringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Newlines are put back so the joined text keeps line breaks between tokens.
                resultStringBuilder.append(line).append("\n");
            }

            //解析Json数据内容
            JSONObject jsonObject = new JSONObject(resultStringBuilder.toString());
            JSONArray apps = jsonObject.getJSONArray("apps");

            int appsLength = apps.length();
            for (int i = 0; i < appsLength; i++) {
                String name = apps.getString(i);
                // Empty names are skipped; duplicate names are kept.
                if (!TextUtils.isEmpty(name)) {
                    recommendedApps.add(new PackageItem(name));
                }
            }

            //处理读取数据为空的情况
            if (CollectionUtils.isEmpty(recommendedApps)) {
                logger.error("Get empty lock apps from json file");
                return getDefaultApps();
            }

            //正常读取的情况
            return (recommendedApps);

        } catch (JSONException | IOException e) {
            logger.error("Get recommend to lock apps from json file failed", e);
            // Cleared so that a list partly filled before a parse error is not served as the cache
            // on the next call.
            recommendedApps.clear();

            //处理读取文件发生异常的情况
            return getDefaultApps();
        } finally {
            // Closing the buffered reader also closes the wrapped resource stream.
            IoUtils.closeQuietly(bufferedReader);
        }
    }

    //正常情况下不应走到这个逻辑，为了预防读取错误出现的备选方案
    private static List<PackageItem> getDefaultApps() {
        List<PackageItem> apps = new ArrayList<>();
        apps.add(new PackageItem("com.facebook.katana")); //FaceBook
        apps.add(new PackageItem("com.tencent.mm")); //微信
        apps.add(new PackageItem("com.whatsapp")); //WhatsApp
        apps.add(new PackageItem("com.facebook.orca")); //Messenger
        apps.add(new PackageItem("com.tencent.mobileqq")); //QQ
        return apps;
    }

}
