/*
 * Wraps a native RTMP publishing session. start() splits the target URL into host, port and app
 * path, creates the native publisher, stores the listener and starts a watcher thread; the send
 * methods then push AAC and AVC configuration and frames, and close() ends the session. Native
 * code reports events through the private onNative* methods, each of which logs and, when a
 * listener is set, hands the event to a runnable on a new thread. A one-permit semaphore marks a
 * running session, and the object lock keeps setup, sending and closing from interleaving.
 */
package jp.solveren.android.sdk.domain.publisher;

import android.net.Uri;

import java.util.concurrent.Semaphore;

import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.infrastructure.NativeUtil;

public class RtmpPublisher {
    static final String TAG = RtmpPublisher.class.getSimpleName();
    /**
     * start() takes the only permit, so a second start() blocks until it is given back; close()
     * reads the free count to learn whether a session is running.
     */
    final Semaphore semaphore = new Semaphore(1);
    /**
     * Written by start() under the object lock; null means events are only logged.
     */
    RtmpSession.RtmpListener listener;
    
    //ネイティブメソッド
    private native void native_rtmppublisher(String rtmp_ip, int rtmp_port, String video_url, String tcUrl, String ticket, int minBufferSize);
    final native void native_start();
    private native void native_close();
    private native void native_sendAvcFrame(byte[] frame, boolean is_keyframe, double timestamp_sec);
    private native void native_sendAvcDecoderConfig(byte[] avc_decoder_config, double timestamp_sec);
    private native void native_sendAacFrame(byte[] frame, double timestamp_sec);
    private native void native_sendAacSpecificConfig(byte[] aac_specific_config, double timestamp_sec);

    /**
     * ネイティブコードから呼ばれるコールバック。
     * リスナが設定されていれば別スレッドで通知する。
     */
    private void onNativeStopped() {
        if(listener != null) {
            // A new thread keeps the native caller from waiting on listener code.
            new Thread(new StoppedRunnable(this)).start();
        }
        Logger.d(TAG, "RTMP was stopped");
    }

    private void onNativeErrorRejected() {
        if(listener != null) {
            new Thread(new RejectedRunnable(this)).start();
        }
        Logger.d(TAG, "RTMP was stopped with error:REJECTED");
    }

    private void onNativeErrorUnknown() {
        if(listener != null) {
            new Thread(new UnknownErrorRunnable(this)).start();
        }
        Logger.d(TAG, "RTMP was stopped with error:UNKNOWN");
    }

    private void onNativeErrorInvalidTicket() {
        if(listener != null) {
            new Thread(new InvalidTicketRunnable(this)).start();
        }
        Logger.d(TAG, "RTMP was stopped with error:INVALID_TICKET");
    }

    private void onNativeConnect() {
        if(listener != null) {
            new Thread(new ConnectRunnable(this)).start();
        }
        Logger.d(TAG, "RTMP was connected");
    }

    private void onNativeStatusChangedBusy() {
        if(listener != null) {
            new Thread(new BusyRunnable(this)).start();
        }
        Logger.d(TAG, "RTMP status changed:BUSY");
    }

    private void onNativeStatusChangedNeedRetry() {
        if(listener != null) {
            new Thread(new NeedRetryRunnable(this)).start();
        }
        Logger.d(TAG, "RTMP status changed:NEED_RETRY");
    }

    private void onNativeStatusChangedOk() {
        if(listener != null) {
            new Thread(new OkRunnable(this)).start();
        }
        Logger.d(TAG, "RTMP status changed:OK");
    }

    /**
     * 配信を終了する。
     * 開始されていない場合は停止のコールバックだけを行う。
     */
    public synchronized final void close() {
        Logger.d(TAG, "called close()");
        // A free permit means no session was started, so there is nothing native to close; a set
        // listener still receives a stopped event.
        if(semaphore.availablePermits() > 0) {
            onNativeStopped();
            Logger.d(TAG, "executed onNativeStopped()");
        }
        else {
            NativeUtil.ensureLoaded();
            native_close();
            Logger.d(TAG, "executed native_close()");
        }
    }

    /**
     * 配信を開始する。
     * @param url 配信先のRTMP URL
     * @param ticket 配信チケット
     * @param minBufferSize 最小バッファサイズ
     * @param listener リスナ(コールバック)
     */
    public final void start(String url, String ticket, int minBufferSize,
                        RtmpSession.RtmpListener listener) {

        Logger.d(TAG, "try semaphore.acquire()");
        try {
            // Done before taking this object's lock, so close() can still end the running session
            // while a second start() waits here.
            semaphore.acquire();
        }
        catch(InterruptedException e) {
            Logger.postReleaseError("failed semaphore.acquire()", e);
            return;
        }
        Logger.d(TAG, "executed semaphore.acquire()");

        Uri u = Uri.parse(url);
        // path：ホストの後に始まり、クエリの前に終わる文字列
        String tcUrl = u.getPath();
        // クエリがあればパスの後ろに付ける
        if(u.getQuery() != null && u.getQuery().length() > 0) {
            tcUrl += "?" + u.getQuery();
        }
        // 先頭のスラッシュを取り除く
        if(tcUrl.substring(0,1).equals("/")) {
            tcUrl = tcUrl.trim().substring("/".length());
        }

        // Integer division, so 1000 becomes 125 and 7 becomes 0.
        int nativeMinBufferSize = minBufferSize / 8;

        // The permit is already held here; the lock keeps close() and the send methods out until
        // the native publisher exists and the listener is set.
        synchronized (this) {
            NativeUtil.ensureLoaded();
            native_rtmppublisher(
                    u.getHost(), u.getPort(), url,
                    tcUrl,
                    ticket, nativeMinBufferSize);
            this.listener = listener;

            new Thread(new WatcherRunnable(this)).start();
            Logger.d(TAG, "watcher thread was started");
        }
    }

    /**
     * メディアデータを送信します。
     */
    public synchronized final void sendAacSpecificConfig(byte[] data) {
        NativeUtil.ensureLoaded();
        // Decoder configuration is always sent with timestamp 0, independent of frame times.
        native_sendAacSpecificConfig(data, 0);
    }

    public synchronized final void sendAacFrame(byte[] data, long time_ms) {
        NativeUtil.ensureLoaded();
        // Milliseconds become seconds as a double, e.g. 1500 ms is 1.5.
        native_sendAacFrame(data, time_ms / 1000.0);
    }

    public synchronized final void sendAvcFrame(byte[] data, boolean isIFrame, long time_ms) {
        NativeUtil.ensureLoaded();
        native_sendAvcFrame(data, isIFrame, time_ms / 1000.0);
    }

    public synchronized final void sendAvcDecoderConfig(byte[] data) {
        NativeUtil.ensureLoaded();
        native_sendAvcDecoderConfig(data, 0);
    }
}
