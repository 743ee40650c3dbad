/*
 * Runs on the caller's thread or a posted queue and calls a JavaScript function on MainActivity
 * with two fixed quoted arguments. It falls back to checkVersion when funcName is null or empty.
 */
package com.beldavia.app.sjkh;

final class JsCallTask
  implements Runnable
{
  final MainActivity activity;
  private final String funcName;
  
  JsCallTask(MainActivity activity, String funcName)
  {
    this.activity = activity;
    this.funcName = funcName;
  }
  
  @Override
  public final void run()
  {
    if ((this.funcName != null) && (!"".equals(this.funcName)))
    {
      this.activity.callJSFunc(this.funcName + "('3','20171201')");
      return;
    }
    this.activity.callJSFunc("checkVersion('3','20171201')");
  }
}
