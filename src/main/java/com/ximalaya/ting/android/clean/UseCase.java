package com.ximalaya.ting.android.clean;

import java.io.IOException;

/**
 * Storage for a request asynchronous use case.
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValues> {

  /**
   * Request and callback live in fields, so an instance serves one call at a time. A second
   * execute overwrites both.
   */
  private Q request;
  private UseCaseCallback<P> callback;

  /**
   * Set the {@link RequestValues} for this request.
   * @param request {@link RequestValues} for this request.
   */
  public void setRequest(Q request) {
    this.request = request;
  }

  public Q getRequest() {
    return request;
  }

  public UseCaseCallback<P> getCallback() {
    return callback;
  }

  public void setCallback(UseCaseCallback<P> callback) {
    this.callback = callback;
  }

  /**
   * Package-private: UseCaseHandler sets the request and callback before starting it.
   */
  void run() {
    executeAsync(request);
  }

  /**
   * Runs on the caller's thread with the request already set. The callback is not used.
   */
  P executeSync() throws IOException {
    return executeBlocking(request);
  }

  /**
   * <p>The implementation must call {@link UseCaseCallback#onMainThreadSuccess(Object)}
   *  or {@link UseCaseCallback#onMainThreadError(Exception)}.</p>
   *
   * @param requestValues Data to be used for the request.
   */
  protected abstract void executeAsync(Q requestValues);

  /**
   * Returns the response directly, and an IOException goes to the caller instead of a callback.
   */
  protected abstract P executeBlocking(Q requestValues) throws IOException;

  public interface RequestValues {
  }

  public interface ResponseValues {
  }

  /**
   * Callback to be invoked when an asynchronous request is complete or failed.
   */
  public interface UseCaseCallback<R> {
    /**
     * Called on main thread
     * @param response the result to map to a view
     */
    public void onMainThreadSuccess(R response);

    /**
     * Called on main thread
     * @param exception the exception that was raised during the async call
     */
    public void onMainThreadError(Exception exception);

    /**
     * Called directly on the delivering thread, not posted to the main thread
     * @param response the result to map to a view
     */
    void onSuccess(R response);

    /**
     * Called directly on the delivering thread, not posted to the main thread
     * @param exception the exception that was raised during the async call
     */
    void onError(Exception exception);
  }

}
