/*
 * Keeps the process-wide AppConfig and derives a blacklisted flag from it. The config comes from
 * the local cache or from a network request. After each load the flag is recomputed and
 * RemoteConfig's online configuration is started. A network result also starts NovelCache loading
 * when the app version code is 7 or higher. Other classes read URLs and the force-update switch
 * through getters, which return empty strings when no config is loaded.
 */
package com.ixvilio.kuaikan.config;

import com.ixvilio.kuaikan.R;
import com.ixvilio.kuaikan.data.BookListTable;
import com.ixvilio.kuaikan.data.oldversion.NovelCache;
import com.ixvilio.kuaikan.entity.parser.ConfigSerializer;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.util.ContextUtil;
import com.ixvilio.libs.util.Utils;

import java.util.HashMap;

public class BlacklistManager implements TaskEntity.OnResultListener
{
  private static final String TAG = BlacklistManager.class.getName();
  private static BlacklistManager instance = null;
  private AppConfig config = null;
  private boolean blacklisted = false;
  
  private BlacklistManager() {}
  
  public final boolean isBlacklisted()
  {
    return this.blacklisted;
  }
  
  public static BlacklistManager getInstance()
  {
    if (instance == null)
      instance = new BlacklistManager();
    return instance;
  }
  
  public final AppConfig loadCachedConfig()
  {
    // The cache key is the same config URL that requestConfig fetches, so a response stored by an
    // earlier fetch is found here.
    String url = RemoteConfig.getInstance().getConfigUrl();
    String json = BookListTable.getInstance().getCachedData(url);
    if (json != null)
    {
      // Returns null when nothing is cached or parsing fails, and RemoteConfig.loadLocalConfig
      // treats that as the signal to request the config. A parsed result is copied into a new
      // instance before use.
      AppConfig capp = (AppConfig)ConfigSerializer.getInstance().parseData(json);
      if (capp != null)
      {
        this.config = new AppConfig(capp);
        updateBlacklistFlag();
        return this.config;
      }
    }
    return null;
  }
  
  public final void requestConfig()
  {
    String url = RemoteConfig.getInstance().getConfigUrl();
    // The parsed AppConfig comes back in task.outObject through onResult.
    TaskEntity task = TaskExecutor.getTaskEntity(url, this, new ConfigSerializer(BookListTable.getInstance(), false));
    TaskExecutor.put(task);
  }
  
  // Flags the app when one of the configured channel ids is in the local blacklist channel names
  private void updateBlacklistFlag()
  {
    boolean bFlag = false;
    if (this.config != null)
    {
      AppConfig config = this.config;
      if (config.blackListEnabled == 1 && config.blackListChannelIds != null && config.blackListChannelIds.length > 0)
      {
        // Local names come from an app resource array, and the map serves only as a set for the
        // containment check below.
        String[] ids = ContextUtil.getAppContext().getResources().getStringArray(R.array.blacklist_channel_name);
        HashMap<String, Object> id_map = new HashMap<String, Object>();
        for (int i = 0; i < ids.length; i++)
          id_map.put(ids[i], null);
        for (int i = 0; i < config.blackListChannelIds.length; i++)
          if (config.blackListChannelIds[i] != null && id_map.containsKey(config.blackListChannelIds[i]))
          {
            bFlag = true;
            break;
          }
      }
      // Written only when a config exists; otherwise the flag keeps its previous value.
      this.blacklisted = bFlag;
    }
    // Runs whether or not a config exists, so each load registers a new online-config listener.
    RemoteConfig.getInstance().startOnlineConfig();
  }
  
  public void onError(TaskEntity task)
  {
  }
  
  public void onResult(TaskEntity task)
  {
    if (task == null || task.outObject == null)
      return;
    // The first network result creates an empty config to copy into; later results overwrite the
    // existing instance in place.
    if (this.config == null)
      this.config = new AppConfig();
    this.config.copyFrom((AppConfig) task.outObject);
    updateBlacklistFlag();
    if (Utils.getVersionCode(ContextUtil.getAppContext()) >= 7)
      new NovelCache(ContextUtil.getAppContext()).loadTasks();
  }
  
  public final String getRootUrl()
  {
    if (this.config != null)
      return this.config.rootUrl;
    return "";
  }
  
  public final String getDownloadUrl()
  {
    if (this.config != null)
      return this.config.downloadUrl;
    return "";
  }
  
  public final String getQrCodeUrl()
  {
    if (this.config != null)
      return this.config.qrCodeUrl;
    return "";
  }
  
  public final boolean isForceUpdate()
  {
    // With no config loaded, a forced update is reported.
    return this.config == null || this.config.forceUpdate == 1;
  }
}
