// Stand-in for Google Tag Manager's ContainerHolder (not served by any registry here): holds the
// container loaded from the app's container file; a refresh loads the file again.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class ContainerHolder implements Result {

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final TagManager tagManager;
    private final int resourceId;
    private Container container;
    private ContainerAvailableListener listener;

    ContainerHolder(TagManager tagManager, int resourceId) {
        this.tagManager = tagManager;
        this.resourceId = resourceId;
        this.container = tagManager.load(resourceId);
    }

    @Override
    public Status getStatus() {
        return container != null ? Status.SUCCESS : Status.FAILURE;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        container = tagManager.load(resourceId);
        if (container != null && listener != null) {
            listener.onContainerAvailable(this, String.valueOf(container.getLong("GtmVersionId")));
        }
    }
}
