// Stand-in for Google Play services' PendingResult (not served by any registry here): the
// result is made on the calling thread and handed to the callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class PendingResult<R extends Result> {

    private final Callable<R> producer;

    public PendingResult(Callable<R> producer) {
        this.producer = producer;
    }

    public void setResultCallback(final ResultCallback<? super R> callback, long time, TimeUnit unit) {
        final R result;
        try {
            result = producer.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
