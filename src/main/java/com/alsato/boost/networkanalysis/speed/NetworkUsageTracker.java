/*
 * Collects per-app and device-wide network byte counters and turns their differences into per-app
 * rates held in a NetworkSummary. loadTrafficStats builds a baseline list from a source that
 * depends on the API level: running processes below 23, running processes plus the last hour's
 * usage events on 23, running services plus usage events on 24 and 25, and usage events alone from
 * 26. Counters come from TrafficStats below 23 and from lifetime NetworkStatsManager mobile plus
 * Wi-Fi summaries otherwise. refreshTraffic re-reads the counters for the same apps, stores halved
 * deltas, sorts, and credits unattributed device traffic to one app. Packages that
 * isRecentlyActive flags are left out, and one lazily built instance holds the shared uid and
 * access-time maps.
 */
package com.alsato.boost.networkanalysis.speed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import androidx.core.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseLongArray;

import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.crashlytics.android.Crashlytics;
import com.alsato.boost.batterysaver.core.ProcessFilter;
import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.junkclean.cache.AppNameResolver;
import com.alsato.boost.networkanalysis.model.AppNetworkStats;
import com.alsato.boost.networkanalysis.model.NetworkSummary;
import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按 Android 版本选择不同方式统计各应用的网络流量与网速
 */
public class NetworkUsageTracker {
	
	public static final ThLogger LOG = ThLogger.forClass(NetworkUsageTracker.class);
	
	/**
	 * Set once by getInstance; volatile so its double-checked locking publishes a fully
	 * constructed object.
	 */
	@SuppressLint("StaticFieldLeak")
	private static volatile NetworkUsageTracker instance;
	
	/**
	 * Latest summary, null until a load returns one; refreshTraffic updates it in place and
	 * returns null for a null input.
	 */
	NetworkSummary			usageSnapshot;
	/**
	 * Device totals at the last posted speed event, starting at construction time so the first
	 * delta covers the time since then; volatile because the polling loop writes them.
	 */
	public volatile	long	        lastTotalRxBytes	= TrafficStats.getTotalRxBytes();
	public volatile	long	        lastTotalTxBytes	= TrafficStats.getTotalTxBytes();
	public      Context		        appContext;
	/**
	 * Package name to a SystemClock.elapsedRealtime() value, compared in isRecentlyActive; entries
	 * older than five minutes are removed only when checked there.
	 */
	public      Map<String, Long>   recentAccessTimes;
	public      TelephonyManager    telephonyManager;
	public      ConnectivityManager connectivityManager;
	/**
	 * Subscriber id for the mobile-network queries; stays the empty string unless telephony exists
	 * and READ_PHONE_STATE is granted.
	 */
	private     String              subscriberId        = "";
	private     PackageManager      packageManager;
	private     ActivityManager     activityManager;
	/**
	 * Only assigned on API 23 and later; every use of it, and of usageStatsManager, sits on a path
	 * that runs only at those levels.
	 */
	private     NetworkStatsManager networkStatsManager;
	private     UsageStatsManager   usageStatsManager;
	/**
	 * Package-to-uid map filled by getUid and by the process and service loaders; failed lookups
	 * are not stored, so they are retried next time.
	 */
	private Map<String, Integer> uidCache;
	/**
	 * Checked first in isRecentlyActive: a package it whitelists counts as recently active
	 * regardless of access times.
	 */
	private ProcessFilter batterySaverWhitelist;
	private AppNameResolver appLabelProvider;
	
	@SuppressLint("HardwareIds")
	private NetworkUsageTracker(Context context) {
		appContext = context.getApplicationContext();
		packageManager = appContext.getPackageManager();
		activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		// NETWORK_STATS_SERVICE exists only from API 23.
		if (Build.VERSION.SDK_INT >= 23) {
			networkStatsManager = (NetworkStatsManager) appContext.getSystemService(Context.NETWORK_STATS_SERVICE);
		}
		
		if (PermissionGuideUtils.isLollipopMr1OrLater()) {
			usageStatsManager = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
		}
		if (telephonyManager != null && ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) ==
				PackageManager.PERMISSION_GRANTED) {
			subscriberId = telephonyManager.getSubscriberId();
		}
		
		uidCache = new HashMap<>();
		recentAccessTimes = new HashMap<>();
		
		batterySaverWhitelist = ProcessFilter.getInstance(appContext);
		appLabelProvider = new AppNameResolver(appContext);
	}
	
	/**
	 * Builds the single instance on the first call; later calls ignore their context argument.
	 */
	public static NetworkUsageTracker getInstance(Context context) {
		if (instance == null) {
			synchronized (NetworkUsageTracker.class) {
				if (instance == null) {
					instance = new NetworkUsageTracker(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * True for a whitelisted package, or for one with an access time at most five minutes old
	 * while the always-optimize setting is off. E.g. an entry stored at 1,000,000 ms still counts
	 * at 1,300,000, since 300,000 is not more than the limit, and is removed at 1,300,001.
	 */
	private boolean isRecentlyActive(String pkgName, int uid) {
		if (batterySaverWhitelist.isWhitelisted(pkgName, uid)) {
			return true;
		}
		
		if (CommonSettings.isAlwaysOptimizeEnabled(appContext) || !recentAccessTimes.containsKey(pkgName)) {
			return false;
		}
		// 超过 5 分钟的记录视为过期
		if (SystemClock.elapsedRealtime() - recentAccessTimes.get(pkgName) > 5 * 60 * 1000L) {
			recentAccessTimes.remove(pkgName);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Scans usage events from one hour ago to 2.5 s past now and returns one entry per distinct
	 * package in order of first appearance, with only the package name and uid set; the uid is -1
	 * when getUid can't resolve the package.
	 */
	private List<AppNetworkStats> queryRecentUsageApps() {
		List<AppNetworkStats> resultList = new ArrayList<>();
		Set<String> pkgNameSet = new HashSet<>();
		long endTime = System.currentTimeMillis();
		long beginTime = endTime - 60 * 60 * 1000L;
		UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime + 2500);
		if (usageEvents != null) {
			// One Event object is reused for every getNextEvent call, so its package name is read
			// before the next call overwrites it.
			UsageEvents.Event event = new UsageEvents.Event();
			while (usageEvents.hasNextEvent()) {
				boolean success = usageEvents.getNextEvent(event);
				if (success) {
					String pkgName = event.getPackageName();
					if (!pkgNameSet.contains(pkgName)) {
						pkgNameSet.add(pkgName);
						AppNetworkStats data;
						data = new AppNetworkStats(pkgName);
						data.uid = this.getUid(pkgName);
						resultList.add(data);
					}
				}
			}
		}
		
		return resultList;
	}
	
	/**
	 * Returns -1 for an empty name or an unknown package and caches successful lookups. The second
	 * containsKey under the class lock keeps two threads that miss at once from both querying the
	 * package manager.
	 */
	final int getUid(String pkgName) {
		if (TextUtils.isEmpty(pkgName)) {
			return -1;
		}
		if (uidCache.containsKey(pkgName)) {
			return uidCache.get(pkgName);
		}
		synchronized (NetworkUsageTracker.class) {
			if (uidCache.containsKey(pkgName)) {
				return uidCache.get(pkgName);
			}
			int uid = -1;
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
				uid = packageInfo.applicationInfo.uid;
				uidCache.put(pkgName, uid);
			} catch (PackageManager.NameNotFoundException e) {
				LOG.error("PackageName Not Found: " + pkgName);
			}
			return uid;
		}
	}
	
	/**
	 * 汇总移动网络和 WiFi 下各 uid 的上传/下载字节数
	 */
	private Pair<SparseLongArray, SparseLongArray> queryTrafficByUid() {
		
		// Adds the mobile query for the current subscriber and the Wi-Fi query, both from time 0
		// to now, into the same per-uid maps, giving lifetime mobile plus Wi-Fi bytes per uid;
		// first holds tx, second rx. On an exception the maps keep whatever was summed so far and
		// are still returned.
		SparseLongArray txTrafficByUid = new SparseLongArray();
		SparseLongArray rxTrafficByUid = new SparseLongArray();
		
		NetworkStats outNetStats = null;
		NetworkStats inNetStats = null;
		try {
			outNetStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, 0,
					System.currentTimeMillis());
			
			inNetStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, "", 0, System.currentTimeMillis());
			
			NetworkStats.Bucket bucket = new NetworkStats.Bucket();
			
			
			// outNetStats holds the mobile buckets and inNetStats the Wi-Fi ones, whatever their
			// names suggest; the uid can appear in many buckets of either.
			while (outNetStats.hasNextBucket()) {
				outNetStats.getNextBucket(bucket);
				int uid = bucket.getUid();
				
				// SparseLongArray.get gives 0 for a missing uid, so a missing entry and a zero one
				// both take the put branch and the total comes out the same. E.g. uid 10123 with
				// tx buckets of 500 and 300 ends at 800.
				if (txTrafficByUid.get(uid) != 0) {
					long txTotal = txTrafficByUid.get(uid) + bucket.getTxBytes();
					txTrafficByUid.put(uid, txTotal);
				} else {
					txTrafficByUid.put(uid, bucket.getTxBytes());
				}
				
				if (rxTrafficByUid.get(uid) != 0) {
					long rxTotal = rxTrafficByUid.get(uid) + bucket.getRxBytes();
					rxTrafficByUid.put(uid, rxTotal);
				} else {
					rxTrafficByUid.put(uid, bucket.getRxBytes());
				}
				
			}
			NetworkStats.Bucket inBucket = new NetworkStats.Bucket();
			while (inNetStats.hasNextBucket()) {
				inNetStats.getNextBucket(inBucket);
				int uid = inBucket.getUid();
				
				if (txTrafficByUid.get(uid) != 0) {
					long txTotal = txTrafficByUid.get(uid) + inBucket.getTxBytes();
					txTrafficByUid.put(uid, txTotal);
				} else {
					txTrafficByUid.put(uid, inBucket.getTxBytes());
				}
				
				if (rxTrafficByUid.get(uid) != 0) {
					long rxTotal = rxTrafficByUid.get(uid) + inBucket.getRxBytes();
					rxTrafficByUid.put(uid, rxTotal);
				} else {
					rxTrafficByUid.put(uid, inBucket.getRxBytes());
				}
				
			}
		} catch (Exception e) {
			LOG.error(e);
			Crashlytics.logException(e);
		} finally {
			// Closing in finally releases both query results even when reading them fails.
			if (outNetStats != null) {
				outNetStats.close();
			}
			if (inNetStats != null) {
				inNetStats.close();
			}
		}
		return new Pair<>(txTrafficByUid, rxTrafficByUid);
	}
	
	/**
	 * 判断该 uid 是否产生过流量
	 */
	private boolean hasNetworkActivity(int uid) {
		// Below API 23 this sums the lifetime TrafficStats counters; otherwise it adds every
		// mobile and Wi-Fi bucket for the uid since time 0. A failed query is logged and the
		// partial sums decide the answer, so it may be false.
		if (Build.VERSION.SDK_INT < 23) {
			return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid) > 0L;
		} else {
			NetworkStats inNetStats = null;
			NetworkStats outNetStats = null;
			long inBytes = 0;
			long outBytes = 0;
			try {
				outNetStats = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_MOBILE, subscriberId, 0,
						System.currentTimeMillis(), uid);
				
				inNetStats = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_WIFI, "", 0,
						System.currentTimeMillis(), uid);
				NetworkStats.Bucket bucket = new NetworkStats.Bucket();
				
				// 累加所有 bucket 的收发字节数
				while (outNetStats.hasNextBucket()) {
					outNetStats.getNextBucket(bucket);
					outBytes += bucket.getTxBytes() + bucket.getRxBytes();
				}
				NetworkStats.Bucket inBucket = new NetworkStats.Bucket();
				while (inNetStats.hasNextBucket()) {
					inNetStats.getNextBucket(inBucket);
					inBytes += inBucket.getTxBytes() + inBucket.getRxBytes();
				}
			} catch (Exception e) {
				LOG.error(e);
				Crashlytics.logException(e);
			} finally {
				if (outNetStats != null) {
					outNetStats.close();
				}
				if (inNetStats != null) {
					inNetStats.close();
				}
			}
			return outBytes + inBytes > 0;
		}
	}
	
	/**
	 * 根据上一次快照计算各应用的上传/下载增量，排序后分配未归属的流量
	 *
	 * @param oldSnapshot 上一次的流量快照
	 * @return 刷新后的快照
	 */
	public final NetworkSummary refreshTraffic(NetworkSummary oldSnapshot) {
		// A null snapshot stays null, so the caller keeps null until a load returns a summary.
		if (oldSnapshot == null) {
			return null;
		}
		long appsUploadBytesSum = 0;
		long appsDownloadBytesSum = 0;
		
		if (Build.VERSION.SDK_INT < 23) {
			for (AppNetworkStats data : oldSnapshot.apps) {
				int uid = data.uid;
				long currentUploadBytes = TrafficStats.getUidTxBytes(uid);
				long currentDownloadBytes = TrafficStats.getUidRxBytes(uid);
				// The background byte fields hold the counters from the previous read; the halved
				// difference becomes the app's value and the current counters become the new
				// baseline. E.g. baseline 10,000, now 14,000 gives (14,000 - 10,000) / 2 = 2,000.
				// A negative difference shows as 0 on the app but still enters the sums signed.
				long uploadDiff = (currentUploadBytes - data.backgroundUploadBytes) / 2;
				long downloadDiff = (currentDownloadBytes - data.backgroundDownloadBytes) / 2;
				data.uploadBytes = (uploadDiff >= 0 ? uploadDiff : 0);
				data.downloadBytes = (downloadDiff >= 0 ? downloadDiff : 0);
				appsUploadBytesSum += uploadDiff;
				appsDownloadBytesSum += downloadDiff;
				data.backgroundUploadBytes = (currentUploadBytes);
				data.backgroundDownloadBytes = (currentDownloadBytes);
			}
		} else {
			Pair<SparseLongArray, SparseLongArray> trafficByUid = queryTrafficByUid();
			SparseLongArray txTrafficByUid = trafficByUid.first;
			SparseLongArray rxTrafficByUid = trafficByUid.second;
			for (AppNetworkStats data : oldSnapshot.apps) {
				int uid = data.uid;
				// A uid missing from the query reads as 0, so an app without buckets gets a
				// baseline of 0.
				long currentUploadBytes = txTrafficByUid.get(uid) != 0 ? txTrafficByUid.get(uid) : 0;
				long currentDownloadBytes = rxTrafficByUid.get(uid) != 0 ? rxTrafficByUid.get(uid) : 0;
				long uploadDiff = (currentUploadBytes - data.backgroundUploadBytes) / 2;
				long downloadDiff = (currentDownloadBytes - data.backgroundDownloadBytes) / 2;
				data.uploadBytes = (uploadDiff >= 0 ? uploadDiff : 0);
				data.downloadBytes = (downloadDiff >= 0 ? downloadDiff : 0);
				appsUploadBytesSum += uploadDiff;
				appsDownloadBytesSum += downloadDiff;
				data.backgroundUploadBytes = (currentUploadBytes);
				data.backgroundDownloadBytes = (currentDownloadBytes);
			}
		}
		
		//sort
		Collections.sort(oldSnapshot.apps);
		distributeResidualTraffic(oldSnapshot, appsUploadBytesSum, appsDownloadBytesSum);
		return oldSnapshot;
	}
	
	/**
	 * 把系统总流量中未归属到应用的部分分配给列表中的应用，并更新快照的总量和网速
	 *
	 * @param oldSnapshot      流量快照
	 * @param appUploadSum     各应用上传增量之和
	 * @param appDownloadSum   各应用下载增量之和
	 */
	private static void distributeResidualTraffic(NetworkSummary oldSnapshot, long appUploadSum, long appDownloadSum) {
		// Compares the halved device-wide delta with the summed app deltas. When the apps together
		// saw positive traffic, any excess in a direction goes to the first app and that
		// direction's speed becomes the device delta; otherwise it stays the app sum. E.g. device
		// upload delta 3,000, apps 2,000: the first app gains 1,000 and uploadSpeed is 3,000.
		long sysUploadSum = TrafficStats.getTotalTxBytes();
		long sysDownloadSum = TrafficStats.getTotalRxBytes();
		// Halved like the per-app deltas: a refresh comes every 2 s and the speeds are per second.
		long uploadSumDiff = (sysUploadSum - oldSnapshot.totalUploadBytes) / 2;
		long downloadSumDiff = (sysDownloadSum - oldSnapshot.totalDownloadBytes) / 2;
		long residualUploadSum = uploadSumDiff - appUploadSum;
		long residualDownloadSum = downloadSumDiff - appDownloadSum;
		
		List<AppNetworkStats> apps = oldSnapshot.apps;
		if (appUploadSum + appDownloadSum > 0) {
			if (uploadSumDiff > appUploadSum) {
				if (!CollectionUtils.isEmpty(apps)) {//未归属到应用的流量记到排在最前的应用上
					apps.get(0).uploadBytes += residualUploadSum;
				}
				appUploadSum = uploadSumDiff;
			}
			if (downloadSumDiff > appDownloadSum) {
				if (!CollectionUtils.isEmpty(apps)) {
					apps.get(0).downloadBytes += residualDownloadSum;
				}
				appDownloadSum = downloadSumDiff;
			}
		} else if (!CollectionUtils.isEmpty(apps)) {
			List<String> softList = AppListHolder.getInstance().apps;
			
			// An empty shared list is filled with fixed default package names; it belongs to the
			// AppListHolder singleton, so they stay for later calls.
			if (softList.isEmpty()) {
				softList.add("com.cleanmaster.mguard");
				softList.add("com.lionmobi.powerclean");
				softList.add("com.whatsapp");
				softList.add("com.instagram.android");
				softList.add("com.android.chrome");
				softList.add("com.facebook.katana");
				softList.add("com.tencent.mm");
				softList.add("com.facebook.orca");
				softList.add("com.tencent.mobileqq");
			}
			boolean isInstalled = false;
			for (AppNetworkStats networkStats : apps) {
				if (softList.contains(networkStats.packageName)) {
					isInstalled = true;
					networkStats.uploadBytes += residualUploadSum;
					networkStats.downloadBytes += residualDownloadSum;
					break;
				}
			}
			if (!isInstalled) {
				apps.get(0).uploadBytes += residualUploadSum;
				apps.get(0).downloadBytes += residualDownloadSum;
			}
			
			appUploadSum = uploadSumDiff;
			appDownloadSum = downloadSumDiff;
		}
		// Device totals become the baseline for the next refresh. With no positive app traffic and
		// an empty list, the speeds are just the app sums.
		oldSnapshot.totalUploadBytes = sysUploadSum;
		oldSnapshot.totalDownloadBytes = sysDownloadSum;
		oldSnapshot.uploadSpeed = (appUploadSum);
		oldSnapshot.downloadSpeed = (appDownloadSum);
	}
	
	/**
	 * 按系统版本选择不同方式收集应用列表及其流量
	 *
	 * @return 所有应用的流量情况
	 */
	public final NetworkSummary loadTrafficStats() {
		// Below API 23: running processes from the process library, skipping flagged and duplicate
		// packages, each with its TrafficStats counters as baseline, a label and a hasTraffic
		// flag, then sorted. The device totals stored here are the baseline
		// distributeResidualTraffic compares against.
		if (Build.VERSION.SDK_INT < 23) {
			NetworkSummary networkSummary = new NetworkSummary();
			Set<String> pkgNameSet = new HashSet<>();
			List<AppNetworkStats> resultList = new ArrayList<>();
			
			AppNetworkStats data;
			String pkgName;
			for (AndroidAppProcess entry : AndroidProcesses.getRunningAppProcesses()) {
				pkgName = entry.getPackageName();
				if (isRecentlyActive(pkgName, entry.uid) || pkgNameSet.contains(pkgName)) {
					continue;
				}
				pkgNameSet.add(pkgName);
				data = new AppNetworkStats(pkgName);
				long uploadBytes = TrafficStats.getUidTxBytes(entry.uid);
				long downloadBytes = TrafficStats.getUidRxBytes(entry.uid);
				data.uid = entry.uid;
				data.hasTraffic = hasNetworkActivity(entry.uid);
				data.backgroundUploadBytes = (uploadBytes);
				data.backgroundDownloadBytes = (downloadBytes);
				data.setLabel(getAppLabel(pkgName));
				resultList.add(data);
			}
			Collections.sort(resultList);
			networkSummary.apps = (resultList);
			networkSummary.totalUploadBytes = TrafficStats.getTotalTxBytes();
			networkSummary.totalDownloadBytes = TrafficStats.getTotalRxBytes();
			
			return networkSummary;
		} else if (Build.VERSION.SDK_INT < 24) {
			return loadTrafficFromInstalledApps();
		} else {
			if (Build.VERSION.SDK_INT < 26) {
				return loadTrafficFromRunningServices();
			} else {
				return loadTrafficFromUsageEvents();
			}
		}
	}
	
	/**
	 * Tries the name resolver first, then the package manager; returns empty for an empty name,
	 * and whatever the resolver gave, possibly empty, when the package lookup fails.
	 */
	private String getAppLabel(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return "";
		}
		String label = appLabelProvider.resolveName(packageName);
		if (TextUtils.isEmpty(label)) {
			try {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
				label = packageManager.getApplicationLabel(applicationInfo).toString();
			} catch (Exception e) {
				LOG.error(e);
			}
		}
		return label;
	}
	
	/**
	 * Lists running processes first, then adds recent-usage packages not already present. Those
	 * added entries keep the uid from getUid, which may be -1 and then reads zero traffic, and are
	 * dropped when their label can't be read.
	 */
	private NetworkSummary loadTrafficFromInstalledApps() {
		Pair<SparseLongArray, SparseLongArray> trafficByUid = queryTrafficByUid();
		SparseLongArray txTrafficByUid = trafficByUid.first;
		SparseLongArray rxTrafficByUid = trafficByUid.second;
		NetworkSummary networkSummary = new NetworkSummary();
		Set<String> pkgNameSet = new HashSet<>();
		List<AppNetworkStats> resultList = new ArrayList<>();
		for (AndroidAppProcess entry : AndroidProcesses.getRunningAppProcesses()) {
			String pkgName = entry.getPackageName();
			if (isRecentlyActive(pkgName, entry.uid) || pkgNameSet.contains(pkgName)) {
				continue;
			}
			pkgNameSet.add(pkgName);
			AppNetworkStats data = new AppNetworkStats(pkgName);
			int uid = entry.uid;
			// Seeds uidCache with the process uid so later getUid calls for this package skip the
			// package manager.
			uidCache.put(pkgName, uid);
			long uploadBytes = txTrafficByUid.get(uid) != 0 ? txTrafficByUid.get(uid) : 0;
			long downloadBytes = rxTrafficByUid.get(uid) != 0 ? rxTrafficByUid.get(uid) : 0;
			data.uid = uid;
			data.hasTraffic = hasNetworkActivity(uid);
			data.backgroundUploadBytes = (uploadBytes);
			data.backgroundDownloadBytes = (downloadBytes);
			data.setLabel(getAppLabel(pkgName));
			resultList.add(data);
		}
		//recently used apps
		List<AppNetworkStats> usageList = queryRecentUsageApps();
		for (AppNetworkStats appStats : usageList) {
			String pkgName = appStats.packageName;
			// pkgNameSet holds only the process packages; queryRecentUsageApps has already removed
			// duplicates among usage entries.
			if (pkgNameSet.contains(pkgName)) {
				continue;
			}
			int uid = appStats.uid;
			if (isRecentlyActive(pkgName, uid)) {
				continue;
			}
			long uploadBytes = txTrafficByUid.get(uid) != 0 ? txTrafficByUid.get(uid) : 0;
			long downloadBytes = rxTrafficByUid.get(uid) != 0 ? rxTrafficByUid.get(uid) : 0;
			appStats.hasTraffic = hasNetworkActivity(uid);
			appStats.backgroundUploadBytes = (uploadBytes);
			appStats.backgroundDownloadBytes = (downloadBytes);
			try {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appStats.packageName, 0);
				appStats.setLabel(packageManager.getApplicationLabel(applicationInfo).toString());
				resultList.add(appStats);
			} catch (PackageManager.NameNotFoundException e) {
				LOG.error(e);
			} catch (Exception e) {
				LOG.error(e);
				Crashlytics.logException(e);
			}
		}
		
		networkSummary.apps = (resultList);
		networkSummary.totalUploadBytes = TrafficStats.getTotalTxBytes();
		networkSummary.totalDownloadBytes = TrafficStats.getTotalRxBytes();
		return networkSummary;
	}
	
	/**
	 * Lists the packages of all running services, deduplicated, then adds recent-usage packages
	 * not already present. If getRunningServices throws, the service list is empty and only
	 * usage-event apps remain.
	 */
	private NetworkSummary loadTrafficFromRunningServices() {
		Pair<SparseLongArray, SparseLongArray> trafficByUid = queryTrafficByUid();
		SparseLongArray txTrafficByUid = trafficByUid.first;
		SparseLongArray rxTrafficByUid = trafficByUid.second;
		NetworkSummary networkSummary = new NetworkSummary();
		Set<String> pkgNameSet = new HashSet<>();
		List<AppNetworkStats> resultList = new ArrayList<>();
		List<ActivityManager.RunningServiceInfo> serviceList;
		try {
			serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		} catch (Exception e) {
			LOG.error(e);
			serviceList = new ArrayList<>();
		}
		
		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			String pkgName = serviceInfo.service.getPackageName();
			if (isRecentlyActive(pkgName, serviceInfo.uid) || pkgNameSet.contains(pkgName)) {
				continue;
			}
			pkgNameSet.add(pkgName);
			AppNetworkStats data = new AppNetworkStats(pkgName);
			int uid = serviceInfo.uid;
			uidCache.put(pkgName, uid);
			long uploadBytes = txTrafficByUid.get(uid) != 0 ? txTrafficByUid.get(uid) : 0;
			long downloadBytes = rxTrafficByUid.get(uid) != 0 ? rxTrafficByUid.get(uid) : 0;
			data.uid = uid;
			data.hasTraffic = hasNetworkActivity(uid);
			data.backgroundUploadBytes = (uploadBytes);
			data.backgroundDownloadBytes = (downloadBytes);
			// A service package whose label can't be read is left out but stays in pkgNameSet, so
			// its usage entry is skipped too.
			try {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
				data.setLabel(packageManager.getApplicationLabel(applicationInfo).toString());
				resultList.add(data);
			} catch (PackageManager.NameNotFoundException e) {
				LOG.error(e);
			}
		}
		//recently used apps
		List<AppNetworkStats> usageList = queryRecentUsageApps();
		for (AppNetworkStats appStats : usageList) {
			String pkgName = appStats.packageName;
			int uid = appStats.uid;
			if (pkgNameSet.contains(pkgName)) {
				continue;
			} else if (isRecentlyActive(pkgName, uid)) {
				continue;
			}
			long uploadBytes = txTrafficByUid.get(uid) != 0 ? txTrafficByUid.get(uid) : 0;
			long downloadBytes = rxTrafficByUid.get(uid) != 0 ? rxTrafficByUid.get(uid) : 0;
			appStats.hasTraffic = hasNetworkActivity(uid);
			appStats.backgroundUploadBytes = (uploadBytes);
			appStats.backgroundDownloadBytes = (downloadBytes);
			// Unlike the process-based loader, usage entries here are labelled through getAppLabel
			// and added even when the label is empty.
			appStats.setLabel(getAppLabel(pkgName));
			resultList.add(appStats);
		}
		
		networkSummary.apps = (resultList);
		networkSummary.totalUploadBytes = TrafficStats.getTotalTxBytes();
		networkSummary.totalDownloadBytes = TrafficStats.getTotalRxBytes();
		return networkSummary;
	}
	
	/**
	 * Uses only the last hour's usage events; there is no process or service list, so an app with
	 * no events in that hour is not listed.
	 */
	private NetworkSummary loadTrafficFromUsageEvents() {
		Pair<SparseLongArray, SparseLongArray> trafficByUid = queryTrafficByUid();
		SparseLongArray txTrafficByUid = trafficByUid.first;
		SparseLongArray rxTrafficByUid = trafficByUid.second;
		NetworkSummary networkSummary = new NetworkSummary();
		List<AppNetworkStats> resultList = new ArrayList<>();
		
		List<AppNetworkStats> usageList = queryRecentUsageApps();
		for (AppNetworkStats appStats : usageList) {
			String pkgName = appStats.packageName;
			int uid = appStats.uid;
			
			if (isRecentlyActive(pkgName, uid)) {
				continue;
			}
			long uploadBytes = txTrafficByUid.get(uid) != 0 ? txTrafficByUid.get(uid) : 0;
			long downloadBytes = rxTrafficByUid.get(uid) != 0 ? rxTrafficByUid.get(uid) : 0;
			appStats.hasTraffic = hasNetworkActivity(uid);
			appStats.backgroundUploadBytes = (uploadBytes);
			appStats.backgroundDownloadBytes = (downloadBytes);
			appStats.setLabel(getAppLabel(pkgName));
			// Inserting at index 0 leaves the list in reverse order of first event; refreshTraffic
			// reorders it by sorting.
			resultList.add(0, appStats);
		}
		
		networkSummary.apps = (resultList);
		networkSummary.totalUploadBytes = TrafficStats.getTotalTxBytes();
		networkSummary.totalDownloadBytes = TrafficStats.getTotalRxBytes();
		return networkSummary;
	}
}
