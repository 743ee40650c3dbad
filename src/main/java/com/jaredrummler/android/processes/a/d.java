/*
 * A Parcelable pair of a process ID (d) and its command line text (c), resolved once in the public
 * constructor. A parcel rebuilds both from stored values without touching /proc, and b passes the
 * pid to f.a.
 */
package com.jaredrummler.android.processes.a;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;

public class d
  implements Parcelable
{
  public final int d;
  public final String c;
  
  static
  {
    new e();
  }
  
  public d(int pid)
    throws IOException
  {
    this.d = pid;
    this.c = a(pid);
  }
  
  protected d(Parcel parcel)
  {
    // Fields are read positionally, so this order, c then d, must match the write order in
    // writeToParcel.
    this.c = parcel.readString();
    this.d = parcel.readInt();
  }
  
  // Reads /proc/<pid>/cmdline and falls back to l when it is empty or unreadable
  private static String a(int pid)
    throws IOException
  {
    String cmdline = null;
    try
    {
      cmdline = j.b(String.format("/proc/%d/cmdline", new Object[] { Integer.valueOf(pid) })).trim();
    }
    catch (IOException ignored) {}
    // A swallowed IOException leaves cmdline null, so it also takes this fallback. The literal
    // text "null" counts as empty too. Any IOException thrown from this method therefore comes
    // only from the l.a call.
    if ((TextUtils.isEmpty(cmdline)) || ("null".equals(cmdline))) {
      return l.a(pid).a();
    }
    return cmdline;
  }
  
  public f b()
    throws IOException
  {
    return f.a(this.d);
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.c);
    parcel.writeInt(this.d);
  }
}
