/*
 * A video-type recording item whose "camid" entry joins the user ID and camera ID with a dot: user
 * "u1" and camId 2 give "u1.2".
 */
package com.qualerex.cloudroomvideosdk.model;

import android.graphics.Rect;

public class RecVideoContentItem
  extends RecContentItem
{
  public RecVideoContentItem(String userId, short camId, Rect rect)
  {
    super(REC_VCONTENT_TYPE.RECVTP_VIDEO, rect);
    this.itemDat.put("camid", String.format("%s.%d", new Object[] { userId, Short.valueOf(camId) }));
  }
}
