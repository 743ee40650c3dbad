/*
 * A picture-type recording content item. Its position comes from the given Rect, and the resource
 * ID is stored under "resourceid" in the inherited itemDat map.
 */
package com.qualerex.cloudroomvideosdk.model;

import android.graphics.Rect;

public class RecPicContentItem
  extends RecContentItem
{
  public RecPicContentItem(String resourceId, Rect rect)
  {
    super(REC_VCONTENT_TYPE.RECVTP_PIC, rect);
    setPicContent(resourceId);
  }
  
  private void setPicContent(String resourceId)
  {
    this.itemDat.put("resourceid", resourceId);
  }
}
