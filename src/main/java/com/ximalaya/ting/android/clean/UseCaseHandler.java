/*
 * Runs a UseCase either through a TaskExecutor or blocking on the caller, and fans each
 * asynchronous result out to the caller's callback. execute stores the request and a wrapper
 * callback on the use case before running it. When the use case reports onMainThreadSuccess or
 * onMainThreadError to that wrapper, the handler forwards the value through both delivery paths of
 * the executor.
 */
package com.ximalaya.ting.android.clean;

import java.io.IOException;

/**
 * Runs {@link UseCase}s using a {@link TaskExecutor}.
 */
public class UseCaseHandler {

  private final TaskExecutor executor;

  private static UseCaseHandler instance;

  public UseCaseHandler(TaskExecutor executor) {
    this.executor = executor;
  }

  /**
   * 默认主线程调用UseCase，并通过TaskExecutor传给UI线程
   */
  public <T extends UseCase.RequestValues, R extends UseCase.ResponseValues> void execute(
      final UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
    useCase.setRequest(values);
    // The use case only sees the wrapper, so its reports pass through notifySuccess or notifyError
    // here rather than reaching the caller's callback directly.
    useCase.setCallback(new CallbackWrapper<>(callback, this));

    executor.execute(new Runnable() {
      @Override public void run() {
        useCase.run();
      }
    });
  }
  
  /**
   * 同步调用UseCase，也就是阻塞调用
   * @return 返回UseCase的返回值
   */
  public <T extends UseCase.RequestValues, R extends UseCase.ResponseValues> R executeSync(final UseCase<T, R> useCase,
      T requestValues) throws IOException {
	    useCase.setRequest(requestValues);
	    // Bypasses the executor and any callback; the result or the IOException comes back on the
	    // calling thread.
	    return useCase.executeSync();
  }

  public <V extends UseCase.ResponseValues> void notifySuccess(final V response,
      final UseCase.UseCaseCallback<V> callback) {

    // Both steps run for every result: onMainThreadSuccess is posted, then onSuccess is called at
    // once, so with MainThreadExecutor onSuccess can run before the posted onMainThreadSuccess.
    executor.notifySuccessOnMain(response, callback);
    executor.notifySuccess(response, callback);
  }

  private <V extends UseCase.ResponseValues> void notifyError(final UseCase.UseCaseCallback<V> callback,
      final Exception exception) {
    executor.notifyErrorOnMain(callback, exception);
    executor.notifyError(callback, exception);
  }

  /**
   * Creates the shared instance on first call, backed by a MainThreadExecutor, and returns that
   * same object afterwards.
   */
  public static UseCaseHandler getInstance() {
    if (instance == null) {
      instance = new UseCaseHandler(new MainThreadExecutor());
    }
    return instance;
  }

  private static final class CallbackWrapper<V extends UseCase.ResponseValues> implements UseCase.UseCaseCallback<V> {

    private final UseCase.UseCaseCallback<V> callback;
    private final UseCaseHandler useCaseHandler;

    public CallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseHandler useCaseHandler) {
      this.callback = callback;
      this.useCaseHandler = useCaseHandler;
    }

    @Override public void onMainThreadSuccess(V response) {
      useCaseHandler.notifySuccess(response, callback);
    }

    @Override public void onMainThreadError(Exception exception) {
      useCaseHandler.notifyError(callback, exception);
    }

    @Override public void onSuccess(V response) {
      // Results are forwarded from onMainThreadSuccess, nothing to do here
    }

    @Override public void onError(Exception exception) {
      // Errors are forwarded from onMainThreadError, nothing to do here
    }
  }

}
