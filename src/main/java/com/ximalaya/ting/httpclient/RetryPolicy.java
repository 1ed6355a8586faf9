/*
 * Defines how a failed request is retried and supplies one policy that waits for connectivity. On
 * a failure while offline, NetworkRetryPolicy registers a connectivity broadcast receiver. When
 * the network is first back, it calls manager.retry once and unregisters. An optional delay posted
 * on a shared background thread calls cancel instead, ending the wait without a retry. Failures
 * while the device is online are not retried by this policy.
 */
package com.ximalaya.ting.httpclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public interface RetryPolicy {
    /**
     * 请求失败，根据重试策略做相应的处理。
     *
     * @param manager 可通过 {@link HttpManager#retry(HttpRequest)} 触发重试。
     */
    public void onFailure(HttpManager manager, HttpRequest request, Exception exception);

    //释放所有相关资源
    public void cancel();

    public static class NetworkRetryPolicy implements RetryPolicy {
        private static final long UNSET_DELAY = Long.MIN_VALUE;
        private Handler handler;
        private long retryDelay;
        private Context context;
        private BroadcastReceiver receiver;

        /*
        所有请求共享的单独线程，用于处理延迟取消的消息。
         */
        private volatile static HandlerThread retryThread = new HandlerThread("RetryOnNetworkConnect");

        static {
            retryThread.start();
        }

        public NetworkRetryPolicy() {
            this(UNSET_DELAY);
        }

        /**
         * retryDelay is in milliseconds, as sendEmptyMessageDelayed takes it; the handler runs on
         * the shared thread and answers any message by cancelling.
         */
        public NetworkRetryPolicy(long retryDelay) {
            this.retryDelay = retryDelay;
            handler = new Handler(retryThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    cancel();
                }
            };
        }

        @Override
        public void onFailure(final HttpManager manager, final HttpRequest request, Exception exception) {
            context = manager.getConfig().context;
            boolean isConnected = HttpUtils.isNetworkAvailable(context);
            // Checking receiver for null keeps at most one registration per policy; a failure
            // arriving while one is waiting is ignored.
            if (!isConnected && receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (!HttpUtils.isNetworkAvailable(context)) {
                            return;
                        }
                        synchronized (NetworkRetryPolicy.this) {
                            // A receiver that cancel has already cleared may still get a
                            // broadcast; this check makes it do nothing.
                            if (receiver != this) {
                                return;
                            }
                            handler.removeCallbacksAndMessages(null);
                            manager.retry(request);
                            context.unregisterReceiver(this);
                            receiver = null;
                        }
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                if (retryDelay != UNSET_DELAY) {
                    handler.sendEmptyMessageDelayed(0, retryDelay);
                }
            }
        }

        @Override
        public synchronized void cancel() {
            // Removing messages first stops a pending timeout; a second call finds receiver null
            // and unregisters nothing.
            handler.removeCallbacksAndMessages(null);
            if (context != null && receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }
}
