/*
 * Measures how long named events last, in whole seconds, and passes each finished event to
 * EventCache as an EventInfo. startEvent and startEventWithParams store a record under its event
 * id. release stamps a moment, and the next update adds the seconds since that stamp to every open
 * record's accumulated total. endEvent subtracts that total from the elapsed time, builds the
 * EventInfo and drops the record. init must run first, because records is created there.
 */
package com.jalnoren.aiolos.cache;

import android.content.Context;
import android.util.Log;

import com.jalnoren.aiolos.AiolosConfig;
import com.jalnoren.aiolos.AiolosLogConfig;
import com.jalnoren.aiolos.model.EventInfo;
import com.jalnoren.aiolos.util.TimeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 住文件作用：记录及缓存事件时长
 */

public class EventTimer {
  /**
   * Created eagerly, and getInstance always returns it, so every caller shares the same records
   * and timestamps.
   */
  private static final EventTimer instance = new EventTimer();
  private Context context;
  /**
   * 时间计时器是否需要更新
   */
  private boolean needsUpdate;
  /**
   * 上一次执行计时的时间
   */
  private long lastTimestamp;

  /**
   * 当前计时的时间
   */
  private long currentTimestamp;
  /**
   * Open events keyed by event id. It is null until init, so startEvent before init throws
   * NullPointerException. Starting an id that is already open replaces its record, which loses the
   * earlier start time and accumulated total.
   */
  private Map<String, EventRecord> records;

  private EventTimer() {
  }

  public synchronized static EventTimer getInstance() {
    return instance;
  }

  public void init(Context context) {
    this.context = context;
    records = new HashMap<>();
  }

  /**
   * A second release before update moves the stamp forward, so only the time after the latest
   * release is counted.
   */
  public void release() {
    lastTimestamp = TimeUtil.currentTimeSeconds();
    needsUpdate = true;
  }

  /**
   * Only the first update after a release does any work, and later calls do nothing until the next
   * release. Example: release at second 100 and update at 130 adds 30 to each open record.
   */
  public void update() {
    if (needsUpdate) {
      currentTimestamp = TimeUtil.currentTimeSeconds();
      accumulate();
      needsUpdate = false;
    }
  }

  private void accumulate() {
    // lastTimestamp stays 0 until release has run, so no gap is added before then.
    if (lastTimestamp > 0) {
      long accumulation = currentTimestamp - lastTimestamp;
      if (records != null && records.size() > 0) {
        Iterator<Map.Entry<String, EventRecord>> it = records.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<String, EventRecord> entry = it.next();
          EventRecord er = entry.getValue();
          er.setAccumulated(er.getAccumulated() + accumulation);
        }
      }
    }
  }

  /**
   * 开始记录一个事件
   *
   * @param eventId
   */
  public void startEvent(String eventId) {
    long currTimestamp = TimeUtil.currentTimeSeconds();
    EventRecord er = new EventRecord();
    er.setEventId(eventId);
    er.setStartTime(currTimestamp);
    records.put(eventId, er);
  }

  public void startEventWithParams(String eventId, String label, String extra) {
    long currTimestamp = TimeUtil.currentTimeSeconds();
    EventRecord er = new EventRecord();
    er.setEventId(eventId);
    er.setStartTime(currTimestamp);
    er.setLabel(label);
    er.setExtra(extra);
    records.put(eventId, er);
  }

  /**
   * 结束一个事件
   *
   * @param eventId
   */
  public void endEvent(String eventId) {
    if (records != null && records.size() > 0) {
      EventRecord er = records.get(eventId);
      if (er == null) {
        return;
      }
      long endTime = TimeUtil.currentTimeSeconds();
      // Example: start at 100, 30 accumulated, end at 200 gives 200 - 100 - 30 = 70 seconds.
      long duration = endTime - er.getStartTime() - er.getAccumulated();
      er.setDuration(duration);
      //写入信息
      EventInfo info = new EventInfo();
      info.setEventId(er.getEventId());
      info.setSessionId(AiolosConfig.sessionId);
      info.setEventType("10");
      // The numeric fields are turned into strings by concatenating them with "".
      info.setStartTime(er.getStartTime() + "");
      info.setDuration(er.getDuration() + "");
      if (AiolosLogConfig.getInstance().isDebugEnabled()) {
        Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】endEvent:[eventid:" + eventId + "][duration: + " + er.getDuration() + " +]");
      }
      info.setLabel(er.getLabel());
      info.setExtra(er.getExtra());
      info.setAppVersion(AiolosConfig.appVersion);
      EventCache.getInstance().addEvent(info);

      // Once the record is removed, a second endEvent with the same id returns early at the null
      // check and sends nothing.
      records.remove(eventId);
    }
  }

  /**
   * Holds the state of one event until endEvent. accumulated starts at 0 and only grows through
   * accumulate.
   */
  class EventRecord {
    private String eventId;
    private long startTime;
    private long duration;
    private long accumulated;
    private String label;
    private String extra;

    public String getEventId() {
      return eventId;
    }

    public void setEventId(String eventId) {
      this.eventId = eventId;
    }

    public long getStartTime() {
      return startTime;
    }

    public void setStartTime(long startTime) {
      this.startTime = startTime;
    }

    public long getDuration() {
      return duration;
    }

    public void setDuration(long duration) {
      this.duration = duration;
    }

    public long getAccumulated() {
      return accumulated;
    }

    public void setAccumulated(long accumulated) {
      this.accumulated = accumulated;
    }

    public String getLabel() {
      return label;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public String getExtra() {
      return extra;
    }

    public void setExtra(String extra) {
      this.extra = extra;
    }
  }
}
