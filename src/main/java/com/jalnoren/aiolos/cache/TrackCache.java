/*
 * Collects user action tracks in memory, writes them to a file in batches, and sends a one-time
 * startup report to a server. addTrack and addTrackWithParams put each TrackInfo into two lists.
 * saveTracks, reached through flush or flushOnStop, serializes pendingTracks into cacheFile and
 * then clears it, while pollTrack searches trackList by target package. loadTracks and clearCache
 * read back and empty the file. uploadToServer, reached through upload or uploadIfConnected, first
 * sends a GET to read a server timestamp header. It then posts an encrypted, encoded payload and
 * stores a preference flag on success, so later calls return at once. init must run first, since
 * context and cacheFile are set there.
 */
package com.jalnoren.aiolos.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.AiolosLogConfig;
import com.jalnoren.aiolos.crypto.CipherUtil;
import com.jalnoren.aiolos.crypto.StringCipher;
import com.jalnoren.aiolos.model.TrackInfo;
import com.jalnoren.aiolos.network.HttpManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import com.jalnoren.aiolos.util.FileUtil;
import com.jalnoren.aiolos.util.GzipBase64;
import com.jalnoren.aiolos.util.KeyHolder;
import com.jalnoren.aiolos.util.NetworkUtil;
import com.jalnoren.aiolos.util.PrefsHelper;
import com.jalnoren.aiolos.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类用于进行行为日志的采集及缓存保存、上传
 */

public class TrackCache {
  private static final TrackCache instance = new TrackCache();
  private Context context;

  private String appId;
  private String appKey;

  /**
   * 搜集的行为日志列表
   */
  private CopyOnWriteArrayList<TrackInfo> pendingTracks;
  /**
   * saveTracks never clears this list, so entries stay until pollTrack removes them one at a time.
   */
  private ArrayList<TrackInfo> trackList;
  /**
   * 缓存行为日志的文件
   */
  private String cacheFileName;
  private File cacheFile;
  private String firstStartupKey;
  private String postedKey;
  /**
   * Set by the GET callback from the "timestamp" header. If the header is absent it is null, and
   * JSONObject.put with a null value leaves ntp out of the payload.
   */
  private String serverTime;

  private TrackCache() {
    pendingTracks = new CopyOnWriteArrayList<>();
    trackList = new ArrayList<>();
    cacheFileName = "track.cache";
    // Preference key for the first startup time in seconds. markFirstStartup writes it and
    // uploadToServer reads it as dac.
    firstStartupKey = "tracklogic_firststartup";//第一次启动时间
    // Preference flag that becomes true only after the server answers with status "1".
    postedKey = "tracklogic_postActed";//是否已上报ac数据
  }

  public static synchronized TrackCache getInstance() {
    return instance;
  }

  /**
   * ensureCacheFile builds the file only while cacheFile is null, so a second init keeps the first
   * file.
   */
  public void init(Context context, String appId, String appKey) {
    this.context = context;
    this.appId = appId;
    this.appKey = appKey;
    try {
      ensureCacheFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void release() {

  }

  /**
   * 当网络连接上时进行上传
   */
  public void uploadIfConnected() {
    try {
      boolean netAvailable = NetworkUtil.isNetworkAvailable(context);
      if (netAvailable) {
        upload();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * If saving throws before the list is cleared, the pending tracks stay in memory and are written
   * again by the next flush.
   */
  public void flush() {
    try {
      saveTracks();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void flushOnStop() {
    try {
      saveTracks();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void upload() {
    uploadToServer();
  }

  /**
   * 添加行为日志
   *
   * @param trackId
   * @param subPosition
   * @param targetPackage
   * @see #addTrackWithParams(String, String, Map)
   */
  public synchronized void addTrack(String trackId, String subPosition, String targetPackage) {
    try {
      // The click time is the current second as a decimal string.
      String currTimestamp = TimeUtil.currentTimeSeconds() + "";

      TrackInfo track = new TrackInfo();
      track.setTrackId(trackId);
      track.setSubPosition(subPosition);
      track.setClickTime(currTimestamp);
      track.setAppVersion(AiolosConfig.appVersion);
      track.setTargetPackage(targetPackage);

      // Each track goes into both lists: one feeds the next file write, the other serves pollTrack
      // lookups.
      pendingTracks.add(track);
      trackList.add(track);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 添加行为日志
   *
   * @param trackId
   * @param subPosition
   * @param params   附加参数
   */
  public synchronized void addTrackWithParams(String trackId, String subPosition, Map<String, String> params) {
    try {
      String currTimestamp = TimeUtil.currentTimeSeconds() + "";

      TrackInfo track = new TrackInfo();
      track.setTrackId(trackId);
      track.setSubPosition(subPosition);
      track.setClickTime(currTimestamp);
      track.setAppVersion(AiolosConfig.appVersion);

      // Key "tcs" goes to creativeId. Every other entry overwrites targetPackage and actType, so
      // with several such entries only the one the map yields last is kept.
      if (null != params && params.size() > 0) {
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<String, String> entry = it.next();
          if ("tcs".equals(entry.getKey())) {
            track.setCreativeId(entry.getValue());
          } else {
            track.setTargetPackage(entry.getKey());
            track.setActType(entry.getValue());
          }
        }
      }

      pendingTracks.add(track);
      trackList.add(track);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Searches from the newest track for one whose targetPackage matches, then removes and returns
   * it. targetVersion is not used. Returns null when nothing matches. targetPackage must not be
   * null.
   */
  public synchronized TrackInfo pollTrack(String targetPackage, String targetVersion) {
    if (null != trackList && trackList.size() > 0) {
      TrackInfo found = null;
      int foundIndex = -1;
      // Scanning from the end returns the newest match. With two tracks for the same package, the
      // later one is removed first.
      for (int i = trackList.size() - 1; i >= 0; i--) {
        TrackInfo track = trackList.get(i);
        if (targetPackage.equals(track.getTargetPackage())) {
          found = track;
          foundIndex = i;
          break;
        }
      }

      if (foundIndex >= 0) {
        trackList.remove(foundIndex);
      }

      return found;
    }

    return null;
  }

  /**
   * 标记第一次开机的时间
   */
  public void markFirstStartup(Context context) {
    // Each call overwrites the stored time, so it holds the latest call rather than the earliest.
    PrefsHelper.putLong(context, firstStartupKey, TimeUtil.currentTimeSeconds());
  }

  /**
   * 检测是否已经上报过一次ac数据
   *
   * @param context
   * @return
   */
  public boolean hasPostedStartup(Context context) {
    return PrefsHelper.getBoolean2(context, postedKey, false);
  }

  /**
   * 缓存行为日志
   */
  private synchronized void saveTracks() throws Exception {
    // The whole pending batch is written as one line holding a JSON array. Keys: tr1 trackId, tr2
    // subPosition, stc clickTime, aim targetPackage, aic actType, spv appVersion, and tcs
    // (creativeId) only when non-empty.
    if (null != pendingTracks && pendingTracks.size() > 0) {
      JSONArray jarr = new JSONArray();

      Iterator<TrackInfo> it = pendingTracks.iterator();
      while (it.hasNext()) {
        TrackInfo track = it.next();
        JSONObject object = new JSONObject();
        object.put("tr1", track.getTrackId());
        object.put("tr2", track.getSubPosition());
        object.put("stc", track.getClickTime());
        object.put("aim", track.getTargetPackage());
        object.put("aic", track.getActType());

        String tcs = track.getCreativeId();
        if (null != tcs && !"".equals(tcs)) {
          object.put("tcs", tcs);
        }

        object.put("spv", track.getAppVersion());

        jarr.put(object);
      }
      if (null != cacheFile && null != jarr) {
        // Each save appends one line, so the file grows by one JSON array per flush.
        FileUtil.appendLine(cacheFile, jarr.toString(), true);
      }

      // The clear comes after the append, so an exception during serializing or writing leaves the
      // tracks queued for the next save.
      pendingTracks.clear();
    }
  }

  /**
   * 读取缓存的行为日志
   *
   * @return
   */
  public JSONArray loadTracks() throws IOException, JSONException {
    JSONArray tracks = new JSONArray();
    if (null != cacheFile) {
      // Each line holds one JSON array; the tracks of every line are returned together. Returns
      // null when cacheFile is null or the file is empty.
      BufferedReader reader = new BufferedReader(new FileReader(cacheFile));
      String tempString = null;

      while ((tempString = reader.readLine()) != null) {
        // Every line must parse as a JSON array, otherwise JSONException propagates to the caller.
        JSONArray line = new JSONArray(tempString);
        for (int i = 0; i < line.length(); i++) {
          tracks.put(line.get(i));
        }
      }

      reader.close();
    }

    if (tracks.length() > 0) {
      return tracks;
    } else {
      return null;
    }
  }

  /**
   * 清空缓存日志
   */
  public void clearCache() throws IOException {
    if (null != cacheFile) {
      // FileWriter opened without append truncates the file, so writing "" leaves it empty.
      FileWriter writer = new FileWriter(cacheFile);
      writer.write("");
      writer.flush();
      writer.close();
    }
  }

  private void ensureCacheFile() throws IOException {
    if (null == cacheFile) {
      // getFilesDir is the app's internal storage directory, which Android creates if needed.
      File cacheFileDir = context.getFilesDir();
      cacheFile = new File(cacheFileDir, cacheFileName);

      if (!cacheFile.exists()) {
        cacheFile.createNewFile();
      }
    }
  }

  /**
   * 上传ac数据
   */
  private void uploadToServer() {
    // Once a report has succeeded, the flag persists across launches and no request is made.
    boolean posted = PrefsHelper.getBoolean2(context, postedKey, false);
    if (posted) {
      return;
    }

    // The base URL from AiolosConfig is combined with a decrypted segment, and a fixed API path is
    // appended. The same address serves both the GET and the POST.
    final String acUrl = StringCipher.combine(AiolosConfig.baseUrl, StringCipher.decrypt("PtRYi3sp7TOR69UrKEIicA==")) + "/index.php/Api/Log/revice";

    HttpManager.getInstance().get(acUrl, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
      }

      @Override
      public void onResponse(Call call, Response response) {
        try {
          Headers headers = response.headers();
          // The header is read before close, because the response is released after that and only
          // its headers are used.
          serverTime = headers.get("timestamp");
          response.close();

          String aim = context.getPackageName();
          String aiv = context.getPackageManager().getPackageInfo(aim, 0).versionName;
          // This is 0 when markFirstStartup has never run.
          String dac = "" + PrefsHelper.getLong2(context, firstStartupKey, 0L);
          String sve = "8.3";
          String type = "2";

          JSONObject jobj = new JSONObject();
          jobj.put("aim", aim);
          jobj.put("aiv", aiv);
          jobj.put("dac", dac);
          jobj.put("did", AiolosConfig.deviceKey);
          jobj.put("sve", sve);
          jobj.put("dvt", AiolosConfig.platformType);
          jobj.put("ntp", serverTime);
          jobj.put("type", type);

          final String acData = jobj.toString();

          if (AiolosLogConfig.getInstance().isDebugEnabled()) {
            Log.e("com.jalnoren.aiolos", "【jalnoren-aiolos】acting data：" + acData);
          }

          if (!TextUtils.isEmpty(acData)) {
            // Encryption happens before compression and encoding, so the receiver has to reverse
            // both steps in the opposite order.
            String encrypted = CipherUtil.encrypt(acData, KeyHolder.getKey());
            String compressed = GzipBase64.compressToBase64(encrypted);

            Map<String, String> params = new HashMap<>();
            params.put("data", compressed);

            // A failed request is ignored, so the flag stays false and the next upload tries
            // again.
            HttpManager.getInstance().postWithTag(acUrl, params, new Callback() {
              @Override
              public void onFailure(Call call, IOException e) {
              }

              @Override
              public void onResponse(Call call, Response response) {
                if (null != response && response.isSuccessful()) {
                  try {
                    String retStr = response.body().string();
                    JSONObject jobj = new JSONObject(retStr);
                    String status = jobj.getString("status");
                    // Only a JSON body with status "1" sets the flag. Any other status, a parse
                    // error or an unsuccessful response leaves it unset so the report is sent
                    // again later.
                    if ("1".equals(status)) {
                      PrefsHelper.putBoolean(context, postedKey, true);

                      if (AiolosLogConfig.getInstance().isDebugEnabled()) {
                        Log.e("com.jalnoren.aiolos", "【jalnoren-aiolos】ac upload success!");
                      }
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }
            }, "8.3");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }
}
