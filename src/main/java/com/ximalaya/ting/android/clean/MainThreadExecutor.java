/*
 * Implements TaskExecutor so that use case work runs synchronously on the calling thread. The
 * OnMain notifications are posted through a Handler bound to the main Looper. The plain
 * notifications call the callback straight away on whatever thread delivers them.
 */
package com.ximalaya.ting.android.clean;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor implements TaskExecutor {
  /**
   * The Handler is built with the main Looper, so posted runnables always run on the main thread,
   * whichever thread creates this executor or posts to it.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  public MainThreadExecutor() {

  }

  @Override
  public void execute(Runnable runnable) {
    //在调用线程直接执行
    runnable.run();
  }

  @Override public <V extends UseCase.ResponseValues> void notifySuccessOnMain(
          final V response,
          final UseCase.UseCaseCallback<V> callback) {
    //在UI线程传给UseCaseCallback
    handler.post(new Runnable() {
      @Override public void run() {
        callback.onMainThreadSuccess(response);
      }
    });
  }

  @Override public <V extends UseCase.ResponseValues> void notifyErrorOnMain(
          final UseCase.UseCaseCallback<V> callback,
          final Exception exception) {
    handler.post(new Runnable() {
      @Override public void run() {
        callback.onMainThreadError(exception);
      }
    });
  }

  @Override
  public <V extends UseCase.ResponseValues> void notifySuccess(
          V response,
          UseCase.UseCaseCallback<V> callback) {
    //这步不会返回到UI线程
    callback.onSuccess(response);
  }

  @Override
  public <V extends UseCase.ResponseValues> void notifyError(
          UseCase.UseCaseCallback<V> callback,
          Exception exception) {
    //这步不会返回到UI线程
    callback.onError(exception);
  }
}
