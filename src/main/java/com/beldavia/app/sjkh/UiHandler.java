/*
 * Handles MainActivity's UI messages. -100 calls updateAlpha and then applies shadeAlpha to
 * shadeView and redraws it. 102 polls every 200 ms until both isConfigReady and isPageReady are
 * set, then shows contentView.
 */
package com.beldavia.app.sjkh;

import android.os.Handler;
import android.os.Message;

final class UiHandler
  extends Handler
{
  final MainActivity activity;
  
  UiHandler(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case -100: 
      this.activity.updateAlpha();
      this.activity.shadeView.setAlpha(this.activity.shadeAlpha);
      this.activity.shadeView.invalidate();
      return;
    case 102: 
      // Show the content once both flags are set, otherwise check again in 200 ms
      if ((this.activity.isConfigReady) && (this.activity.isPageReady))
      {
        // Clearing first leaves contentView as the container's only child.
        this.activity.container.removeAllViews();
        this.activity.container.addView(this.activity.contentView);
        return;
      }
      this.activity.handler.sendEmptyMessageDelayed(102, 200L);
      return;
    // Any other message code is ignored.
    default: 
      return;
    }
  }
}
