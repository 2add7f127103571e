/*
 * Builds, once per process, a set of package names made of a fixed list plus the running app's own
 * package. getInstance creates it lazily with double-checked locking. The set is filled in the
 * constructor and kept in a package-visible field.
 */
package com.alsato.boost.notificationclean.filter;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Collections;
import java.util.HashSet;

public class ProtectedPackageFilter {

    /**
     * Matched as whole, exact strings once copied into the HashSet. A repeated entry would
     * collapse into one.
     */
    private static final String[] protectedPackageNames = new String[]{
            "com.android.providers.downloads.ui",
            "com.google.android.talk",
            "com.android.settings",
            "com.google.android.deskclock",
            "com.google.android.calendar",
            "com.google.android.contacts",
            "com.whatsapp",
            "com.google.android.dialer",
            "com.google.android.apps.mPhotos",
            "com.google.android.keep",
            "com.google.android.apps.messaging",
            //Calling
            "com.android.server.telecom",
            "com.google.android.gm",//email
            "com.android.systemui",
            "com.android.phone",
            "com.facebook.orca",
            "android",
            //com.android.providers
            "com.android.providers.telephony",
            "com.android.providers.downloads",
            //common app
            "com.snapchat.android",
            "com.mcdonald.app",
            "com.flipkart.android",
            //Keyboard
            "panda.keyboard.emoji.theme",
            "jp.naver.line.android",
            "com.alibaba.android.rimet",
            "com.tencent.mm",
            //sms
            "com.jb.gosms",
            "com.concentriclivers.mms.com.android.mms",
            "fr.slvn.mms",
            "com.android.mms",
            "com.sonyericsson.conversations",
    };


    /**
     * volatile is needed for the double-checked locking in getInstance. The static-field lint
     * warning is suppressed because only the application context is held.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ProtectedPackageFilter instance;
    private Context appContext;
    /**
     * HashSet gives constant-time contains checks by exact package name.
     */
    HashSet<String> protectedPackages;

    private ProtectedPackageFilter(Context context) {
        // Taking the application context avoids holding on to whichever activity or service called
        // first, because the instance lives as long as the process.
        appContext = context.getApplicationContext();
        protectedPackages = new HashSet<>();
        Collections.addAll(protectedPackages, protectedPackageNames);

        // Puts the app's own package into the same set as the listed ones.
        protectedPackages.add(appContext.getPackageName());
    }

    /**
     * Only the first caller's context is used. Every later call returns that same instance.
     */
    public static ProtectedPackageFilter getInstance(Context context) {
        if (instance == null) {
            synchronized (ProtectedPackageFilter.class) {
                if (instance == null) {
                    instance = new ProtectedPackageFilter(context);
                }
            }
        }
        return instance;
    }
}
