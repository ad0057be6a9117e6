/*
 * Turns message codes from ConfigListener into refetches: 1 requests the app config, 2 queues the
 * classify request for ApiUrls type 3, and 3 requests the channel map.
 */
package com.ixvilio.kuaikan.config;

import android.os.Handler;
import android.os.Message;

import com.ixvilio.kuaikan.data.BookListTable;
import com.ixvilio.kuaikan.entity.parser.ClassifyRequest;
import com.ixvilio.libs.http.TaskExecutor;

final class ConfigHandler extends Handler
{
  final RemoteConfig owner;

  ConfigHandler(RemoteConfig owner)
  {
    this.owner = owner;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
      BlacklistManager.getInstance().requestConfig();
      break;
    case 2:
      // No result listener is attached to this task.
      TaskExecutor.put(TaskExecutor.getTaskEntity(ApiUrls.buildUrl(3), null, ClassifyRequest.getInstance(BookListTable.getInstance())));
      break;
    case 3:
      ChannelMapCache.getInstance().requestBlacklist();
    }
    super.handleMessage(msg);
  }
}
