/*
 * Keeps tracing state for each RN bundle: a bundle name maps to an RNInfo (bundle version plus
 * config VersionInfo) and to the cached text of its config file. Version changes come in through
 * updateRNInfos, updateRnVersion and putRnVersion, which call ConfigUploader.requestRnConfigs.
 * updateConfigVersion and loadConfigFiles start per-bundle ConfigUploader tasks for the config
 * file. VersionInfo records persist in the SharedPreferences file rn_trace_config.cfg, and config
 * text lives in files named bundle plus _rn_config.cfg. Two atomic flags record that the files
 * have been read and that markReady was called.
 */
package com.ximalaya.ting.android.xmtrace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo.OsInfo;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo.VersionInfo;
import com.ximalaya.ting.android.xmtrace.model.RNInfo;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class RNConfigManager {
   /**
    * Same text as the literal suffix used when naming bundle config files below; a bundle named
    * home reads home_rn_config.cfg.
    */
   public static final String BUNDLE_CONFIG_SUFFIX = "_rn_config.cfg";
   /**
    * Same text as the SharedPreferences file name used by saveVersionInfo, removeConfig and
    * loadVersionInfo.
    */
   public static final String CONFIG_FILE_NAME = "rn_trace_config.cfg";
   private List<VersionInfo> versionInfos;
   /**
    * Maps bundle name to RNInfo; this class only adds or updates entries and never removes them.
    */
   private ConcurrentMap<String, RNInfo> rnInfos = new ConcurrentHashMap<>();
   /**
    * Maps bundle name to its config file text; a null value is stored when readConfigFile returns
    * null, and get cannot tell that apart from a missing key.
    */
   private Map<String, String> configContents = Collections.synchronizedMap(new HashMap<String, String>());
   // index 0: config files loaded, index 1: ready to upload
   private AtomicIntegerArray stateFlags = new AtomicIntegerArray(2);
   /**
    * Monitor held by loadConfigFiles for its whole file-reading pass, separate from the monitor
    * that guards the synchronized methods.
    */
   public Object lock = new Object();

   /**
    * Returns the single instance that is created when RNConfigHolder is first initialized.
    */
   public static RNConfigManager getInstance() {
      return RNConfigManager.RNConfigHolder.instance;
   }

   /**
    * Merges the given bundles into rnInfos. An unknown bundle gets its saved VersionInfo from
    * loadVersionInfo and is added; a known bundle with a different version has that version copied
    * in; an identical entry is skipped. A null or empty array does nothing.
    */
   public synchronized void updateRNInfos(RNInfo... infos) {
      if (infos != null) {
         if (infos.length != 0) {
            // Checked before the loop, so the first batch, which fills an empty map, takes the
            // delayed path below even though every item was also recorded as changed.
            boolean firstAdd = this.rnInfos == null || this.rnInfos.size() == 0;
            Map<String, RNInfo> changedItems = new HashMap<>();

            for (RNInfo node : infos) {
               RNInfo existing = this.rnInfos.get(node.getRnBundleName());
               if (existing == null) {
                  node.setConfigVersion(this.loadVersionInfo(node.getRnBundleName()));
                  this.rnInfos.put(node.getRnBundleName(), node);
                  changedItems.put(node.getRnBundleName(), node);
               } else if (!node.getRnVersion().equals(existing.getRnVersion())) {
                  existing.setRnVersion(node.getRnVersion());
                  changedItems.put(node.getRnBundleName(), node);
               }
            }

            // First batch: after 3000 ms a one-shot Timer requests configs for every known bundle,
            // reads their cached files, then cancels itself so its thread ends. Later batches
            // request only the changed bundles, right away.
            if (firstAdd) {
               final Timer configUpload = new Timer();
               TimerTask uploadTask = new TimerTask() {
                  @Override
                  public void run() {
                     RNConfigManager.this.uploadConfigs(RNConfigManager.this.rnInfos);
                     RNConfigManager.this.loadConfigFiles();
                     configUpload.cancel();
                  }
               };
               configUpload.schedule(uploadTask, 3000L);
            } else if (changedItems.size() > 0) {
               this.uploadConfigs(changedItems);
            }
            return;
         }
      }
   }

   /**
    * Reads the config files cached for the bundles already known.
    */
   public void init(Context context) {
      // The read runs on an AsyncTask, so this returns before the files are read; stateFlags index
      // 0 becomes 1 when the read finishes.
      this.loadConfigFiles();
   }

   /**
    * Sets the ready flag; once it is 1, loadConfigFiles starts a ConfigUploader task for each
    * bundle whose file comes back null.
    */
   public void markReady() {
      this.stateFlags.set(1, 1);
   }

   /**
    * Starts a ConfigUploader task for a known bundle when its config version changes. It also
    * starts one when the version is unchanged but the files have been read and no text is cached
    * for the bundle. Unknown bundles and a null versionInfo are ignored.
    */
   public void updateConfigVersion(String bundleName, VersionInfo versionInfo) {
      if (this.rnInfos != null) {
         if (versionInfo != null) {
            RNInfo rnInfo = this.rnInfos.get(bundleName);
            if (rnInfo != null) {
               if (!versionInfo.equals(rnInfo.getConfigVersion())) {
                  rnInfo.setConfigVersion(versionInfo);
                  this.uploadConfig(rnInfo);
               } else if (this.stateFlags.get(0) == 1 && this.configContents.get(bundleName) == null) {
                  rnInfo.setConfigVersion(versionInfo);
                  this.uploadConfig(rnInfo);
               }
            }
         }
      }
   }

   /**
    * Returns the cid of the bundle's config version, or 0 when the bundle or its config version is
    * unknown.
    */
   public int getConfigVersionId(String bundleName) {
      int result = 0;
      RNInfo rnInfo = this.rnInfos.get(bundleName);
      if (rnInfo != null && rnInfo.getConfigVersion() != null) {
         result = rnInfo.getConfigVersion().cid;
      }

      return result;
   }

   /**
    * Creates or updates the bundle's RNInfo, always writes it back to the map and always requests
    * its config, even when the version is unchanged.
    */
   public synchronized void updateRnVersion(String key, String version) {
      if (this.rnInfos == null) {
         this.rnInfos = new ConcurrentHashMap<>();
      }

      RNInfo rnInfo = this.rnInfos.get(key);
      if (rnInfo == null) {
         rnInfo = new RNInfo(version, key);
      } else {
         rnInfo.setRnVersion(version);
      }

      this.rnInfos.put(key, rnInfo);
      this.uploadConfigInfo(rnInfo);
   }

   /**
    * Like updateRnVersion, but it puts into the map only for a new bundle and sets the version
    * only when it differs; the config request is still sent on every call.
    */
   public synchronized void putRnVersion(String key, String value) {
      if (this.rnInfos == null) {
         this.rnInfos = new ConcurrentHashMap<>();
      }

      RNInfo rnInfo = this.rnInfos.get(key);
      if (rnInfo == null) {
         rnInfo = new RNInfo(value, key);
         this.rnInfos.put(key, rnInfo);
      } else if (!rnInfo.getRnVersion().equals(value)) {
         rnInfo.setRnVersion(value);
      }

      this.uploadConfigInfo(rnInfo);
   }

   /**
    * Starts a ConfigUploader task for the bundle's file only while the network is connected and
    * the config version has a non-empty versionValue; otherwise nothing happens here.
    */
   private void uploadConfig(RNInfo rnInfo) {
      if (ViewTraceUtils.isNetworkConnected(TraceApi.getInstance().getContext())) {
         if (!TextUtils.isEmpty(rnInfo.getConfigVersion().versionValue)) {
            ConfigUploader.startTask(
               new ConfigUploader.UploadTask(
                  rnInfo.getConfigVersion(),
                  this.getVersionValue(rnInfo.getConfigVersion()),
                  rnInfo.getRnBundleName() + "_rn_config.cfg",
                  true
               )
            );
         }
      }
   }

   /**
    * Sends one requestRnConfigs call covering every entry, using the device id, SDK name and track
    * CDN URL from the current TraceApi config.
    */
   private void uploadConfigs(Map<String, RNInfo> changedItems) {
      List<OsInfo> data = new ArrayList<>();

      for (Entry<String, RNInfo> item : changedItems.entrySet()) {
         data.add(new OsInfo(item.getValue()));
      }

      ConfigUploader.requestRnConfigs(
         TraceApi.getInstance().getConfig().getDeviceId(),
         TraceApi.getInstance().getConfig().getSdkName(),
         TraceApi.getInstance().getConfig().getTrackCdnUrl(),
         data
      );
   }

   /**
    * Single-bundle form of uploadConfigs.
    */
   private void uploadConfigInfo(RNInfo rnInfo) {
      List<OsInfo> data = new ArrayList<>();
      data.add(new OsInfo(rnInfo));
      ConfigUploader.requestRnConfigs(
         TraceApi.getInstance().getConfig().getDeviceId(),
         TraceApi.getInstance().getConfig().getSdkName(),
         TraceApi.getInstance().getConfig().getTrackCdnUrl(),
         data
      );
   }

   /**
    * Sets the config version on the bundle if it is known, and persists it under the bundle name
    * either way, so a bundle added later by updateRNInfos picks it up through loadVersionInfo.
    */
   public void updateVersionInfo(VersionInfo versionInfo) {
      if (versionInfo != null) {
         if (versionInfo.getBundle() != null) {
            RNInfo rnInfo = this.rnInfos.get(versionInfo.getBundle());
            if (rnInfo != null) {
               rnInfo.setConfigVersion(versionInfo);
            }

            this.saveVersionInfo(versionInfo.getBundle(), versionInfo);
         }
      }
   }

   /**
    * Reads each known bundle's config file on an AsyncTask background thread while holding lock,
    * caches the text, and sets stateFlags index 0 when done.
    */
   @SuppressLint({"StaticFieldLeak"})
   private void loadConfigFiles() {
      new AsyncTask<Void, Void, Void>() {
         @Override
         protected Void doInBackground(Void... params) {
            if (RNConfigManager.this.rnInfos == null) {
               return null;
            } else {
               synchronized (RNConfigManager.this.lock) {
                  for (Entry<String, RNInfo> rnInfo : RNConfigManager.this.rnInfos.entrySet()) {
                     String fileContent = ConfigUploader.readConfigFile(rnInfo.getValue().getRnBundleName() + "_rn_config.cfg");
                     RNConfigManager.this.configContents.put(rnInfo.getKey(), fileContent);
                     // A missing file is requested right away only after markReady; before that,
                     // updateConfigVersion covers it later through the loaded flag and the null
                     // cache entry.
                     if (fileContent == null && RNConfigManager.this.stateFlags.get(1) == 1) {
                        RNConfigManager.this.uploadConfig(rnInfo.getValue());
                     }
                  }

                  // Set only after every entry of the pass has been cached.
                  RNConfigManager.this.stateFlags.set(0, 1);
               }

               return null;
            }
         }
      }
      .execute(new Void[0]);
   }

   /**
    * Returns {config text, cid as text} when the bundle is known and its stored version equals
    * rnVersion, and null otherwise; the text element can itself be null. Example: stored version
    * 1.2 with cid 7 and a call with 1.2 gives {text, "7"}, while a call with 1.3 gives null.
    */
   public String[] getConfigIfVersionMatches(String rnVersion, String bundle) {
      RNInfo rnInfo = this.rnInfos.get(bundle);
      if (rnInfo != null && rnInfo.getRnVersion() != null) {
         if (!rnInfo.getRnVersion().equals(rnVersion)) {
            return null;
         } else {
            int vid = rnInfo.getConfigVersion().cid;
            String configContent = this.configContents.get(bundle);
            return new String[]{configContent, vid + ""};
         }
      } else {
         return null;
      }
   }

   /**
    * Stores content as the bundle's cached config text, which getConfigIfVersionMatches later
    * returns.
    */
   public synchronized void cacheConfigContent(String bundle, String rnVersion, String content) {
      this.configContents.put(bundle, content);
   }

   /**
    * For each known bundle, removes its saved VersionInfo and deletes its cached config file from
    * TraceConfig.cacheDir; rnInfos and configContents keep their entries.
    */
   public void clearConfigs(Context context) {
      if (this.rnInfos != null) {
         for (Entry<String, RNInfo> item : this.rnInfos.entrySet()) {
            this.removeConfig(context, item.getKey());
            String fileName = item.getKey() + "_rn_config.cfg";
            File file = new File(TraceConfig.cacheDir, fileName);
            if (file.exists()) {
               file.delete();
            }
         }
      }
   }

   private String getVersionValue(VersionInfo version) {
      return version.versionValue;
   }

   /**
    * Stores the VersionInfo as Gson JSON under key; apply writes to disk asynchronously, and any
    * exception is dropped, leaving the old value in place.
    */
   public void saveVersionInfo(String key, VersionInfo versionInfo) {
      try {
         SharedPreferences configFile = TraceApi.getInstance().getContext().getSharedPreferences("rn_trace_config.cfg", Context.MODE_PRIVATE);
         Editor configEditor = configFile.edit();
         Gson gson = new Gson();
         String config = gson.toJson(versionInfo);
         configEditor.putString(key, config);
         configEditor.apply();
      } catch (Exception e) {
      }
   }

   /**
    * Deletes the key from the same preferences file; failures are dropped.
    */
   public void removeConfig(Context context, String key) {
      try {
         SharedPreferences configFile = context.getSharedPreferences("rn_trace_config.cfg", Context.MODE_PRIVATE);
         Editor configEditor = configFile.edit();
         configEditor.remove(key);
         configEditor.apply();
      } catch (Exception e) {
      }
   }

   /**
    * Always returns a VersionInfo: a default with only the bundle set when nothing is stored, when
    * the text cannot be parsed, or when an exception occurs.
    */
   public VersionInfo loadVersionInfo(String key) {
      VersionInfo versionInfo = new VersionInfo();
      versionInfo.setBundle(key);

      try {
         SharedPreferences configFile = TraceApi.getInstance().getContext().getSharedPreferences("rn_trace_config.cfg", Context.MODE_PRIVATE);
         String configStr = configFile.getString(key, null);
         if (configStr != null) {
            // stored either as two colon-separated values or as JSON
            if (configStr.contains(":") && !configStr.trim().startsWith("{")) {
               // Example: "5:abc" splits into "5" and "abc" and builds VersionInfo("5", key,
               // "abc", 0); "5:a:b" has three parts and leaves the default.
               String[] values = configStr.split(":");
               if (values.length == 2) {
                  versionInfo = new VersionInfo(values[0], key, values[1], 0);
               }
            } else {
               Gson gson = new Gson();
               // Malformed JSON throws and is caught below, keeping the default.
               versionInfo = gson.fromJson(configStr, VersionInfo.class);
            }
         }
      } catch (Exception e) {
      }

      return versionInfo;
   }

   /**
    * Holder class; its class initialization creates the instance on the first getInstance call.
    */
   public static class RNConfigHolder {
      public static RNConfigManager instance = new RNConfigManager();
   }
}
