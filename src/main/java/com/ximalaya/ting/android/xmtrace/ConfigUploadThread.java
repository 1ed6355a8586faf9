/*
 * A named thread that carries one ConfigUploader.UploadTask; its run only reads that task's
 * resetError flag and then returns.
 */
package com.ximalaya.ting.android.xmtrace;

public class ConfigUploadThread extends Thread {
   ConfigUploader.UploadTask task;

   ConfigUploadThread(String name, ConfigUploader.UploadTask task) {
      super(name);
      this.task = task;
   }

   @Override
   public void run() {
      boolean resetError = this.task.resetError;
   }
}
