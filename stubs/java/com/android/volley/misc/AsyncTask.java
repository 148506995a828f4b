// Replacement for VolleyPlus' com.android.volley.misc.AsyncTask: runs doInBackground on a
// background thread, one task after another, with onPreExecute and onPostExecute on the main thread.
package com.android.volley.misc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class AsyncTask<Params, Progress, Result> {

    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread _thread = new Thread(r, "AsyncTask");
                    _thread.setDaemon(true);
                    return _thread;
                }
            });

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    /** Called on the main thread; onPreExecute runs at once, before the background work. */
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        final Handler _mainHandler = new Handler(Looper.getMainLooper());
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result _result = doInBackground(params);
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(_result);
                    }
                });
            }
        });
        return this;
    }
}
