/*
 * Holds a string-to-string map fetched from RemoteConfig's blacklist URL. getCachedMap returns the
 * map in memory, or else parses the copy that BookListTable holds under that URL. requestBlacklist
 * fetches the map again, and onResult replaces it.
 */
package com.ixvilio.kuaikan.config;

import com.ixvilio.kuaikan.data.BookListTable;
import com.ixvilio.kuaikan.entity.parser.JsonHelper;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;

import java.util.HashMap;

public class ChannelMapCache implements TaskEntity.OnResultListener
{
  private static final String TAG = ChannelMapCache.class.getName();
  private static ChannelMapCache instance = null;
  private HashMap<String, String> cachedMap = null;

  public static ChannelMapCache getInstance()
  {
    if (instance == null)
      instance = new ChannelMapCache();
    return instance;
  }

  public final void requestBlacklist()
  {
    String url = RemoteConfig.getInstance().getBlacklistUrl();
    TaskEntity task = TaskExecutor.getTaskEntity(url, this, new JsonHelper(BookListTable.getInstance()));
    TaskExecutor.put(task);
  }

  /**
   * Returns null when nothing is in memory or cached, and RemoteConfig.loadLocalConfig then
   * requests the map. Once parsed, the map is kept, so later calls skip the table.
   */
  public final HashMap<String, String> getCachedMap()
  {
    if (this.cachedMap != null)
      return this.cachedMap;
    String url = RemoteConfig.getInstance().getBlacklistUrl();
    String json = BookListTable.getInstance().getCachedData(url);
    if (json != null)
      this.cachedMap = ((HashMap)JsonHelper.getInstance().parseData(json));
    return this.cachedMap;
  }

  public void onError(TaskEntity task)
  {
  }

  public void onResult(TaskEntity task)
  {
    if ((task == null) || (task.outObject == null))
      return;
    // A failed or empty result keeps the previous map.
    this.cachedMap = ((HashMap<String, String>) task.outObject);
  }
}
