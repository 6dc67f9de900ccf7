/*
 * Tracks usage sessions of a module called "parent" and appends each finished session to a cache
 * file. startModule, or onFrontView after a background switch, puts a ParentCache with its
 * creation time into modules. updateParam writes allowed keys into the open entries and keeps
 * persist keys in savedParams. onBackground and endModule close entries: they copy savedParams in,
 * stamp the update time and elapsed seconds, append the entry to cacheFile and remove it.
 * onBackground also remembers the closed name in pendingModule so that onFrontView can reopen it.
 * init must run first because modules and cacheFile are set there.
 */
package com.jalnoren.aiolos.cache;

import android.content.Context;
import android.util.Log;

import com.jalnoren.aiolos.AiolosLogConfig;
import com.jalnoren.aiolos.model.BaseCache;
import com.jalnoren.aiolos.model.ParentCache;
import com.jalnoren.aiolos.util.FileUtil;
import com.jalnoren.aiolos.util.ReentryGuard;
import com.jalnoren.aiolos.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于监控模块使用情况
 */

public class ModuleTracker {
  private static final ModuleTracker instance = new ModuleTracker();
  private String cacheFileName = "module_parent.cache";
  private File cacheFile;

  /**
   * Open sessions keyed by module name. It is null before init, so the methods that use it return
   * without effect until then.
   */
  private HashMap<String, BaseCache> modules;

  /**
   * 用于缓存字段参数
   */
  private HashMap<String, String> savedParams = new HashMap<>();

  private Context context;
  private String appId;
  private String appKey;

  /**
   * 待初始化的模块名
   */
  private String pendingModule;

  private ModuleTracker() {
  }

  public static synchronized ModuleTracker getInstance() {
    return instance;
  }

  public void init(Context context, String appId, String appKey) {
    this.context = context;
    this.appId = appId;
    this.appKey = appKey;

    modules = new HashMap<>();

    // A failure while creating the file is printed and swallowed. cacheFile then keeps its earlier
    // value, which is null on the first init.
    try {
      ensureCacheFile();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 准备缓存各模块信息的文件
   */
  private void ensureCacheFile() {
    cacheFile = FileUtil.getOrCreateFile(context, cacheFileName);
  }

  /**
   * 监听应用程序切换到前台的动作,初始化模块
   */
  public void onFrontView() {
    // pendingModule is set only by onBackground. Until a background switch has closed a module,
    // this method does nothing.
    if (null == pendingModule || null == modules) {
      return;
    }

    if ("parent".equals(pendingModule)) {
      if (AiolosLogConfig.getInstance().isDebugEnabled()) {
        Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】ModuleLogic " + pendingModule + " onFrontView");
      }

      ParentCache pcache = new ParentCache();
      pcache.setCreateTime(TimeUtil.currentTimeSeconds());
      pcache.setEnabled(true);

      modules.put(pendingModule, pcache);
      // Clearing the name means a repeated foreground call does not start the session again.
      pendingModule = null;
    }
  }

  /**
   * 监听应用程序切换到后台的动作,写入缓存
   */
  public void onBackground() {
    // When ReentryGuard reports a lock for this context, no entry is closed or written.
    if (ReentryGuard.isLocked(context)) {
      return;
    }

    long currTimestamp = TimeUtil.currentTimeSeconds();
    if (null == modules || modules.size() <= 0) {
      return;
    }

    Iterator<Map.Entry<String, BaseCache>> it = modules.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry<String, BaseCache> entry = it.next();
      String k = entry.getKey();
      BaseCache v = entry.getValue();

      // Disabled entries are skipped and stay in the map.
      if (v.isEnabled()) {
        v.putAll(savedParams);
        v.setUpdateTime(currTimestamp);
        v.setEnabled(false);
        // Stores the session length in seconds. Example: created at 1000 and backgrounded at 1090
        // gives 90.
        v.setExpireTime(v.getUpdateTime() - v.getCreateTime());

        if (AiolosLogConfig.getInstance().isDebugEnabled()) {
          Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】ModuleLogic " + k + " onBackground");
        }

        v.writeCache(context, cacheFile);
        // Removing through the iterator keeps the loop over modules valid while the entry is
        // deleted.
        it.remove();

        // If several entries close in one call, only the last one iterated is remembered for
        // reopening.
        pendingModule = k;
      }
    }
  }

  /**
   * 更新模块信息中的参数
   */
  public void updateParam(String key, String value) {
    if (null != modules && modules.size() > 0) {
      Iterator<Map.Entry<String, BaseCache>> it = modules.entrySet().iterator();

      while (it.hasNext()) {
        Map.Entry<String, BaseCache> entry = it.next();
        String k = entry.getKey();
        BaseCache v = entry.getValue();

        if (null != v) {
          // A key the entry does not allow is skipped for that entry. Persist keys also go into
          // savedParams, so every later session receives them when it closes.
          if (v.isAllowedKey(key)) {
            v.put(key, value);

            if (v.isPersistKey(key)) {
              if (null == savedParams) {
                savedParams = new HashMap<>();
              }
              savedParams.put(key, value);
            }
          }
        }
      }
    }
  }

  /**
   * 开始记录某个模块
   *
   * @param moduleName
   */
  public void startModule(String moduleName) {
    if (null != modules && "parent".equals(moduleName)) {
      ParentCache pcache = new ParentCache();
      pcache.setCreateTime(TimeUtil.currentTimeSeconds());
      pcache.setEnabled(true);

      // Replaces any parent session already open, and that session's data is not written.
      modules.put(moduleName, pcache);
    }
  }

  /**
   * 结束记录某个模块
   *
   * @param moduleName
   */
  public void endModule(String moduleName) {
    long currTimestamp = TimeUtil.currentTimeSeconds();
    if (null != modules && modules.size() > 0) {
      Iterator<Map.Entry<String, BaseCache>> it = modules.entrySet().iterator();

      while (it.hasNext()) {
        Map.Entry<String, BaseCache> entry = it.next();
        String k = entry.getKey();
        BaseCache v = entry.getValue();

        // The test is on the argument, not on the entry key k. Ending "parent" therefore closes
        // and writes every entry, enabled or not, while any other name does nothing.
        if ("parent".equals(moduleName)) {
          v.putAll(savedParams);
          v.setUpdateTime(currTimestamp);
          v.setEnabled(false);
          v.setExpireTime(v.getUpdateTime() - v.getCreateTime());

          v.writeCache(context, cacheFile);
          it.remove();
        }
      }
    }
  }

  /**
   * 读取缓存的模块信息
   *
   * @return
   */
  public JSONArray loadSavedModules() throws Exception {
    // Each line must be one JSON object, and a line that fails to parse makes the whole load
    // throw. If there are no lines, the method returns null.
    ArrayList<String> lines = FileUtil.readLines(cacheFile);
    if (null != lines && lines.size() > 0) {
      JSONArray jarr = new JSONArray();
      for (int i = 0; i < lines.size(); i++) {
        JSONObject tjobj = new JSONObject(lines.get(i));
        jarr.put(tjobj);
      }
      return jarr;
    } else {
      return null;
    }
  }

  /**
   * 清空缓存的模块信息
   */
  public void clearSavedModules() {
    FileUtil.clearFile(cacheFile);
  }

  public void release() {

  }
}
