/*
 * A public pair of a short element ID and a user ID; the private accessors touch only userID.
 */
package com.qualerex.cloudroomvideosdk.model;

public class ElementID
{
  public short elementID;
  public String userID;
  
  private void ElementID_setUserID(String userID)
  {
    this.userID = userID;
  }
  
  private String ElementID_getUserID()
  {
    return this.userID;
  }
}
