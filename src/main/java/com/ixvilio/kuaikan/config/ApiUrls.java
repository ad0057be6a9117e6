/*
 * Maps a numeric request type to an endpoint path and puts the root URL of the current app config
 * in front of it, so every result except type 3 depends on BlacklistManager having a config
 * loaded.
 */
package com.ixvilio.kuaikan.config;

public final class ApiUrls
{
  public static String buildUrl(int type)
  {
    String url = "";
    switch (type)
    {
    case 0:
      url = "/ajax?m=list_book&groupid=9";
      break;
    case 1:
      url = "/ajax?m=list_book&groupid=3";
      break;
    case 2:
      url = "/ajax?m=list_book&groupid=6";
      break;
    case 3:
      // Type 3 is returned as is, without the root prefix, because RemoteConfig builds it from its
      // own classify host.
      return RemoteConfig.getInstance().getClassifyUrl();
    case 4:
      url = "/ajax?m=list_book&groupid=3&resourcename=";
      break;
    case 5:
      url = "/ajax?m=list_hotword";
      break;
    case 7:
      url = "/ajax?m=list_book&groupid=";
      break;
    case 10:
      url = "/ajax?m=show_bookcatalog&resourceid=";
      break;
    case 15:
      url = "/ajax?m=show_bookdetail&encrypt=0&readSerialid=1";
      break;
    case 20:
      url = "/ajax?m=list_charpter";
      break;
    case 21:
      url = "/ajax?m=list_detail_source";
      break;
    }
    // Types not listed leave url empty, so type 6, for example, yields only the root URL, and with
    // no config loaded the root is "".
    return BlacklistManager.getInstance().getRootUrl() + url;
  }
}
