/*
 * Holds app-wide settings read from a config JSON object: several URLs, integer switches and an
 * optional list of blacklisted channel ids. An instance is built from JSON or copied from another
 * instance. BlacklistManager keeps one live instance and copies each freshly parsed config into
 * it.
 */
package com.ixvilio.kuaikan.config;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppConfig
{
  /**
   * Stays null unless blackListEnabled is 1 and the JSON array has at least one element.
   */
  public String[] blackListChannelIds;
  public int blackListEnabled;
  public String discoveryUrl;
  public String downloadUrl;
  public int forceUpdate;
  public int prereadOn;
  public String qrCodeUrl;
  public String rootUrl;
  public String smartboxUrl;

  public AppConfig()
  {
  }

  /**
   * A null obj leaves every field at its Java default.
   */
  public AppConfig(JSONObject obj)
  {
    load(obj);
  }

  public AppConfig(AppConfig other)
  {
    copyFrom(other);
  }

  private void load(JSONObject obj)
  {
    if (obj != null)
    {
      this.rootUrl = obj.optString("HTTP_URL_ROOT");
      this.smartboxUrl = obj.optString("HTTP_URL_SMARTBOX");
      this.downloadUrl = obj.optString("APP_DOWNLOAD_URL");
      this.qrCodeUrl = obj.optString("QR_CODE_URL");
      this.discoveryUrl = obj.optString("DISCOVERY_URL");
      this.forceUpdate = obj.optInt("IS_FORCE_UPDATE");
      this.prereadOn = obj.optInt("BOOK_PREREAD_ON");
      this.blackListEnabled = obj.optInt("ENABLE_BLACK_LIST");
      // Ids are read only when the switch is exactly 1. A missing key reads as 0 and leaves the
      // array null.
      if (this.blackListEnabled == 1)
      {
        JSONArray channelIDsArray = obj.optJSONArray("BLACK_LIST_CHANNEL_ID");
        if ((channelIDsArray != null) && (channelIDsArray.length() > 0))
        {
          int count = channelIDsArray.length();
          this.blackListChannelIds = new String[count];
          for (int i = 0; i < count; i++)
            this.blackListChannelIds[i] = channelIDsArray.optString(i, null);
        }
      }
    }
  }

  public final void copyFrom(AppConfig other)
  {
    this.rootUrl = other.rootUrl;
    this.smartboxUrl = other.smartboxUrl;
    this.downloadUrl = other.downloadUrl;
    this.qrCodeUrl = other.qrCodeUrl;
    this.discoveryUrl = other.discoveryUrl;
    this.forceUpdate = other.forceUpdate;
    this.prereadOn = other.prereadOn;
    this.blackListEnabled = other.blackListEnabled;
    // Cleared first so that copying from a source whose switch is off, or which has no ids, drops
    // ids held from an earlier copy.
    this.blackListChannelIds = null;
    if ((other.blackListEnabled == 1) && (other.blackListChannelIds != null) && (other.blackListChannelIds.length > 0))
    {
      int len = other.blackListChannelIds.length;
      this.blackListChannelIds = new String[len];
      // A fresh array is used, so later replacement of elements in the source array does not reach
      // this instance.
      System.arraycopy(other.blackListChannelIds, 0, this.blackListChannelIds, 0, len);
    }
  }
}
