package com.pridalio.android.gamebase.base.job;

/**
 * An asynchronous operation that reports its outcome to a {@link Callback}.
 */
public interface AsyncJob {
    String getId();

    String getName();

    void execute(Callback callback);

    void cancel(String id);

    void stop();

    boolean isRunning();

    void schedule(String id, long delayMillis);

    /**
     * Each callback method receives the job itself, so one callback instance can serve several
     * jobs.
     */
    interface Callback {
        void onSuccess(AsyncJob job);

        void onError(AsyncJob job, int errorCode, String errorMessage);

        void onException(AsyncJob job, Exception e);

        void onResult(AsyncJob job, String jsonData);
    }
}
