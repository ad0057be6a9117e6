/*
 * Receives online parameters from the analytics library and parses ONLINE_PARAM_URL as a JSON
 * string with three optional arrays: config, classify and blacklist. For each array present, it
 * builds a VersionedUrl, saves its JSON form in the preferences under the same key, and makes it
 * RemoteConfig's current entry. A refetch message is sent only when the stored revision is
 * non-zero and lower than the new one.
 */
package com.ixvilio.kuaikan.config;

import com.ixvilio.libs.util.LogUtil;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigListener
  implements UmengOnlineConfigureListener
{
  final RemoteConfig owner;

  ConfigListener(RemoteConfig owner)
  {
    this.owner = owner;
  }

  public final void onDataReceived(JSONObject data)
  {
    if (data != null)
    {
      String paramUrl = data.optString("ONLINE_PARAM_URL");
      // optString gives an empty string, not null, for a missing key, so an absent parameter fails
      // to parse below and leaves paramUrlJSON null.
      if (paramUrl != null)
      {
        JSONObject paramUrlJSON = null;
        try
        {
          paramUrlJSON = new JSONObject(paramUrl);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        if (paramUrlJSON != null)
        {
          LogUtil.d(RemoteConfig.TAG, paramUrlJSON.toString());
          // A newer revision than a previously stored one triggers a refetch
          JSONArray configArray = paramUrlJSON.optJSONArray("config");
          if (configArray != null)
          {
            VersionedUrl newConfig = new VersionedUrl(configArray);
            // Example: stored revision 3 and new revision 5 send message 1. A stored revision of
            // 0, the default, sends nothing, so the first entry received is only saved.
            if ((this.owner.configEntry.revision < newConfig.revision) && (this.owner.configEntry.revision != 0))
              this.owner.handler.sendEmptyMessage(1);
            // Saved even when no refetch is sent, so the next loadLocalConfig starts from this
            // revision.
            this.owner.prefs.edit().putString("config", newConfig.toJsonString()).commit();
            this.owner.configEntry = newConfig;
          }
          JSONArray classifyArray = paramUrlJSON.optJSONArray("classify");
          if (classifyArray != null)
          {
            VersionedUrl newClassify = new VersionedUrl(classifyArray);
            if ((this.owner.classifyEntry.revision < newClassify.revision) && (this.owner.classifyEntry.revision != 0))
              this.owner.handler.sendEmptyMessage(2);
            this.owner.prefs.edit().putString("classify", newClassify.toJsonString()).commit();
            this.owner.classifyEntry = newClassify;
          }
          JSONArray blacklistArray = paramUrlJSON.optJSONArray("blacklist");
          if (blacklistArray != null)
          {
            VersionedUrl newBlacklist = new VersionedUrl(blacklistArray);
            if ((this.owner.blacklistEntry.revision < newBlacklist.revision) && (this.owner.blacklistEntry.revision != 0))
              if (BlacklistManager.getInstance().isBlacklisted())
                this.owner.handler.sendEmptyMessage(3);
            this.owner.prefs.edit().putString("blacklist", newBlacklist.toJsonString()).commit();
            this.owner.blacklistEntry = newBlacklist;
          }
        }
      }
    }
  }
}
