// Stand-in for Google Tag Manager (not served by any registry here): no server is asked; the
// container is the default container file that the app gives, read from its raw resources.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

public final class TagManager {

    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context);
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, final int defaultContainerResourceId) {
        return new PendingResult<>(new Callable<ContainerHolder>() {
            @Override
            public ContainerHolder call() {
                return new ContainerHolder(TagManager.this, defaultContainerResourceId);
            }
        });
    }

    /** The container in the raw resource, or null when it can't be read. */
    Container load(int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new Container(new JSONObject(out.toString("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }
}
