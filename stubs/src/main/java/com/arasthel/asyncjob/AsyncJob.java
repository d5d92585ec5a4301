/*
 * Stands in for the AsyncJob library (a small replacement written from its callers): runs a job on
 * a given executor and posts a job to the main thread.
 */
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public class AsyncJob {

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public interface OnMainThreadJob {
        void doInUIThread();
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void doOnMainThread(final OnMainThreadJob job) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                job.doInUIThread();
            }
        });
    }

    public static void doInBackground(final OnBackgroundJob job, ExecutorService executor) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        });
    }
}
