/*
 * Drives an in-app update through the Play Core AppUpdateManager and finishes it once the download
 * is done. `requestUpdate` stores the application context, lazily creates the manager and
 * registers a fresh `InstallStateListener` before it starts the update flow. When the listener
 * sees the downloaded status, it calls `onUpdateDownloaded`. That method either completes the
 * update or opens `FlexibleUpdateByGpDialogActivity`, but only while the process is foreground or
 * visible. Otherwise it records a pending request, which the lifecycle `onStart` callback replays
 * later. The one shared instance comes from the companion `instance` getter.
 */
package com.welvelix.common.appupdate

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.welvelix.common.ThLogger
import dcmobile.welvelix.launcher.R
import java.lang.ref.WeakReference

class UpdateByGPController private constructor() : DefaultLifecycleObserver {

    /**
     * Created on the first `requestUpdate` call; every later `!!` use in the listener and in
     * `onUpdateDownloaded` depends on that call having happened first.
     */
    var appUpdateManager: AppUpdateManager? = null
    var activityRef: WeakReference<Activity>? = null
    /**
     * Set to the application context in `requestUpdate`; used for the download toast and as the
     * fallback context when a deferred update resumes.
     */
    var context: Context? = null
    /**
     * Holds only the most recently registered listener, so unregister calls here detach that one
     * and not an older instance.
     */
    var installStateListener: InstallStateListener? = null
    /**
     * Set when a downloaded update arrives while the app is in the background; `onStart` consumes
     * and resets it together with `foregroundUpdate`.
     */
    var pendingForegroundUpdate = false
    var foregroundUpdate = false

    /**
     * The constructor flag shadows the outer `foregroundUpdate` field inside this class, so each
     * listener keeps the mode it was registered with.
     */
    inner class InstallStateListener(val foregroundUpdate: Boolean) : InstallStateUpdatedListener {
        var lastInstallStatus = 0

        override fun onStateUpdate(state: InstallState) {
            LOG.debug("InstallStateUpdated state = $state")
            // The toast appears only for a non-foreground update, and only on the first non-zero
            // status, because `lastInstallStatus` is never reset to 0 after it is set here.
            if (!foregroundUpdate && lastInstallStatus == 0 && state.installStatus() != 0) {
                Toast.makeText(context, R.string.notification_message_downloading_new_version, Toast.LENGTH_LONG).show()
                lastInstallStatus = state.installStatus()
            }
            when (val status = state.installStatus()) {
                // Downloading
                2 -> LOG.debug("bytesDownloaded = " + state.bytesDownloaded() + ", totalBytesToDownload = " + state.totalBytesToDownload())
                // Downloaded
                11 -> {
                    LOG.debug("Downloaded")
                    onUpdateDownloaded(context, foregroundUpdate)
                    // Once the download is handed off, the listener detaches itself so later state
                    // updates no longer reach this instance.
                    installStateListener?.let { appUpdateManager!!.unregisterListener(it) }
                }
                // Failed (5) or cancelled (6)
                5, 6 -> {
                    if (status == 5) {
                        LOG.error("Install failed.", null)
                        if (installStateListener != null) {
                            appUpdateManager!!.unregisterListener(installStateListener!!)
                        }
                    }
                    LOG.debug("Install cancelled.")
                    if (installStateListener != null) {
                        appUpdateManager!!.unregisterListener(installStateListener!!)
                    }
                }
                else -> {
                }
            }
        }
    }

    // Called when the app moves to the foreground
    override fun onStart(owner: LifecycleOwner) {
        LOG.debug("==> onForeground")
        if (pendingForegroundUpdate) {
            // Prefers the lifecycle owner as the context when it is an Activity; otherwise it
            // falls back to the stored application context, which `onUpdateDownloaded` then starts
            // with `FLAG_ACTIVITY_NEW_TASK`.
            val context = if (owner is Activity) owner else this@UpdateByGPController.context
            onUpdateDownloaded(context, foregroundUpdate)
            pendingForegroundUpdate = false
            foregroundUpdate = false
        }
    }

    // Called when the app moves to the background
    override fun onStop(owner: LifecycleOwner) {
        LOG.debug("==> onBackground")
    }

    /**
     * Example: the download finishes while the process importance is cached. Both flags are stored
     * and the method returns. On the next `onStart`, this method runs again with the saved mode.
     * If the process is now foreground, it either calls `completeUpdate` or shows the dialog
     * activity.
     */
    fun onUpdateDownloaded(context: Context?, foregroundUpdate: Boolean) {
        LOG.debug("onUpdateDownloaded, foregroundUpdate:$foregroundUpdate")
        val processInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(processInfo)
        val importance = processInfo.importance
        if (importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
            importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
        ) {
            LOG.debug("Not foreground, wait for foreground")
            pendingForegroundUpdate = true
            this.foregroundUpdate = foregroundUpdate
            return
        }
        if (foregroundUpdate) {
            LOG.debug("Complete update")
            val task = appUpdateManager!!.completeUpdate()
            task.addOnSuccessListener { LOG.debug("Update completed") }
            task.addOnFailureListener { e -> LOG.error("Fail to complete update", e) }
        } else {
            val intent = Intent(context, FlexibleUpdateByGpDialogActivity::class.java)
            // Starting an activity from a non-Activity context, such as the application context,
            // requires a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context!!.startActivity(intent)
            LOG.debug("Show FlexibleUpdateByGpDialogActivity")
        }
    }

    /**
     * Returns the Boolean from `startUpdateFlowForResult`, or false when the intent cannot be
     * sent. The last argument selects the update type passed to the flow: 1 when
     * `foregroundUpdate` is true, otherwise 0.
     */
    fun requestUpdate(activity: Activity, appUpdateInfo: AppUpdateInfo, foregroundUpdate: Boolean): Boolean {
        LOG.debug("requestUpdate")
        context = activity.applicationContext
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(activity)
        }
        return try {
            // The listener is registered before the update flow starts; any earlier one is
            // unregistered and replaced in the field.
            installStateListener?.let { appUpdateManager!!.unregisterListener(it) }
            installStateListener = InstallStateListener(foregroundUpdate)
            appUpdateManager!!.registerListener(installStateListener!!)
            appUpdateManager!!.startUpdateFlowForResult(appUpdateInfo, if (foregroundUpdate) 1 else 0, activity, REQUEST_CODE_UPDATE)
        } catch (e: IntentSender.SendIntentException) {
            LOG.error(null, e)
            false
        }
    }

    companion object {
        /**
         * Double-checked locking: the volatile field lets the unsynchronized null check see a
         * fully built instance, and the second check inside the lock stops two threads from each
         * creating one.
         */
        @Volatile
        var instance: UpdateByGPController? = null
            get() {
                if (field == null) {
                    synchronized(UpdateByGPController::class.java) { if (field == null) field = UpdateByGPController() }
                }
                return field
            }
            private set
        val LOG = ThLogger.getLogger("UpdateByGPController")
        const val REQUEST_CODE_UPDATE = 2019
    }
}
