/*
 * Stores an endpoint host, its API version and a revision number, and converts to and from a JSON
 * array of url, version and revision in that order.
 */
package com.ixvilio.kuaikan.config;

import org.json.JSONArray;
import org.json.JSONException;

public final class VersionedUrl
{
  public int revision = 0;
  public String url = "";
  public int version = 0;

  /**
   * Gives version 220 and revision 0, the revision ConfigListener reads as a default entry.
   */
  public VersionedUrl(String url)
  {
    this.url = url;
    this.version = 220;
    this.revision = 0;
  }

  public VersionedUrl(JSONArray array)
  {
    // A null array, or one not exactly three long, leaves an empty url, version 0 and revision 0.
    if ((array != null) && (array.length() == 3))
    {
      this.url = array.optString(0);
      this.version = array.optInt(1);
      this.revision = array.optInt(2);
    }
  }

  public final String toJsonString()
  {
    JSONArray array = new JSONArray();
    try
    {
      array.put(0, this.url);
      array.put(1, this.version);
      array.put(2, this.revision);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      array = null;
    }
    return array.toString();
  }
}
