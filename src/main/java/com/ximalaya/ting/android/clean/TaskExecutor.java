/*
 * Defines how use cases are dispatched: execute runs the work, and each result or error has two
 * delivery paths, one for the main thread and one for the thread that delivers it.
 */
package com.ximalaya.ting.android.clean;

/**
 * 管理useCase的线程
 */
public interface TaskExecutor {

  void execute(Runnable runnable);

  <V extends UseCase.ResponseValues> void notifySuccessOnMain(V response,
		  UseCase.UseCaseCallback<V> callback);

  <V extends UseCase.ResponseValues> void notifySuccess(V response,
		  UseCase.UseCaseCallback<V> callback);

  <V extends UseCase.ResponseValues> void notifyErrorOnMain(UseCase.UseCaseCallback<V> callback,
                                                            Exception e);

  <V extends UseCase.ResponseValues> void notifyError(UseCase.UseCaseCallback<V> callback, Exception e);
}
