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
          JSONArray p1 = paramUrlJSON.optJSONArray("config");
          if (p1 != null)
          {
            VersionedUrl vu1 = new VersionedUrl(p1);
            if ((this.owner.configEntry.revision < vu1.revision) && (this.owner.configEntry.revision != 0))
              this.owner.handler.sendEmptyMessage(1);
            this.owner.prefs.edit().putString("config", vu1.toJsonString()).commit();
            this.owner.configEntry = vu1;
          }
          JSONArray p2 = paramUrlJSON.optJSONArray("classify");
          if (p2 != null)
          {
            VersionedUrl vu2 = new VersionedUrl(p2);
            if ((this.owner.classifyEntry.revision < vu2.revision) && (this.owner.classifyEntry.revision != 0))
              this.owner.handler.sendEmptyMessage(2);
            this.owner.prefs.edit().putString("classify", vu2.toJsonString()).commit();
            this.owner.classifyEntry = vu2;
          }
          JSONArray p3 = paramUrlJSON.optJSONArray("blacklist");
          if (p3 != null)
          {
            VersionedUrl vu3 = new VersionedUrl(p3);
            if ((this.owner.blacklistEntry.revision < vu3.revision) && (this.owner.blacklistEntry.revision != 0))
              if (BlacklistManager.getInstance().isBlacklisted())
                this.owner.handler.sendEmptyMessage(3);
            this.owner.prefs.edit().putString("blacklist", vu3.toJsonString()).commit();
            this.owner.blacklistEntry = vu3;
          }
        }
      }
    }
  }
}
