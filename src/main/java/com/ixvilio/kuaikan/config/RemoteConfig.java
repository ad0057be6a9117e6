/*
 * Holds the three VersionedUrl entries that locate the config, classify and blacklist endpoints.
 * They are restored from shared preferences, with built-in defaults as a fallback. loadLocalConfig
 * must run before the URL getters, which dereference these entries. It also starts the first
 * loads: the app config through BlacklistManager and the channel map through ChannelMapCache, each
 * from cache or network. ConfigListener later replaces the entries and asks the handler to
 * refetch.
 */
package com.ixvilio.kuaikan.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ixvilio.libs.util.ContextUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

public class RemoteConfig 
{
  static final String TAG = RemoteConfig.class.getName();
  private static RemoteConfig instance = null;
  /**
   * ConfigListener writes the same three keys into this preference file.
   */
  private final String PREF_NAME = "umeng_param_config";
  private final String defaultConfigUrl = "http://203.0.113.10";
  private final int defaultConfigVersion = 220;
  private final String defaultClassifyUrl = "http://203.0.113.10";
  private final int defaultClassifyVersion = 220;
  private final String defaultBlacklistUrl = "http://203.0.113.10";
  private final int defaultBlacklistVersion = 220;
  private final int defaultRevision = 0;
  VersionedUrl configEntry = null;
  VersionedUrl classifyEntry = null;
  VersionedUrl blacklistEntry = null;
  /**
   * Created along with the instance, so the handler binds to the looper of the thread that first
   * calls getInstance.
   */
  Handler handler = new ConfigHandler(this);
  SharedPreferences prefs = null;

  private RemoteConfig()
  {
    this.prefs = ContextUtil.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  public static RemoteConfig getInstance()
  {
    if (instance == null)
      instance = new RemoteConfig();
    return instance;
  }

  public final void startOnlineConfig()
  {
    MobclickAgent.updateOnlineConfig(ContextUtil.getAppContext());
    MobclickAgent.setOnlineConfigureListener(new ConfigListener(this));
  }

  public final void loadLocalConfig()
  {
    String configJson = this.prefs.getString("config", null);
    if (configJson != null)
    {
      JSONArray jsonArray = null;
      try
      {
        jsonArray = new JSONArray(configJson);
        // A stored array that is not exactly three long yields an entry with an empty url and
        // version 0 rather than the default.
        this.configEntry = new VersionedUrl(jsonArray);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    if (this.configEntry == null)
      this.configEntry = new VersionedUrl("http://203.0.113.10");
    // Runs after configEntry is set, because both calls build their URL from it.
    if (BlacklistManager.getInstance().loadCachedConfig() == null)
      BlacklistManager.getInstance().requestConfig();

    String classifyJson = this.prefs.getString("classify", null);
    if (classifyJson != null)
    {
      JSONArray jsonArray = null;
      try
      {
        jsonArray = new JSONArray(classifyJson);
        this.classifyEntry = new VersionedUrl(jsonArray);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    if (this.classifyEntry == null)
      this.classifyEntry = new VersionedUrl("http://203.0.113.10");

    String blacklistJson = this.prefs.getString("blacklist", null);
    if (blacklistJson != null)
    {
      JSONArray jsonArray = null;
      try
      {
        jsonArray = new JSONArray(blacklistJson);
        this.blacklistEntry = new VersionedUrl(jsonArray);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    if (this.blacklistEntry == null)
      this.blacklistEntry = new VersionedUrl("http://203.0.113.10");
    // Runs after blacklistEntry is set, because getCachedMap and requestBlacklist build their URL
    // from it.
    if (ChannelMapCache.getInstance().getCachedMap() == null)
      ChannelMapCache.getInstance().requestBlacklist();
  }

  public final String getConfigUrl()
  {
    // Example: url U with version 220 gives U/get_config_api.php?version=220.
    return this.configEntry.url + "/get_config_api.php?version=" + this.configEntry.version;
  }

  public final String getClassifyUrl()
  {
    return this.classifyEntry.url + "/get_classify_api.php?version=" + this.classifyEntry.version;
  }

  public final String getBlacklistUrl()
  {
    return this.blacklistEntry.url + "/get_blacklist_api.php?version=" + this.blacklistEntry.version;
  }
}
