/*
 * Closes its owning progress dialog when run; onCreateView posts it so the close comes later.
 */
package com.welvelix.common.ui.dialog;

final class DeferredNotifyRunnable implements Runnable {

    final ProgressDialogFragment owner;

    DeferredNotifyRunnable(ProgressDialogFragment progressDialogFragment) {
        this.owner = progressDialogFragment;
    }

    @Override
    public void run() {
        owner.closeDialog(owner.getActivity());

    }
}
