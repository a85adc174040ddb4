/*
 * Declares a callback that reports a boolean start-show result for a Camera.
 */
package com.tutk.IOTC;

public abstract interface IRegisterStartShowLinstener
{
  public abstract void receiveStartShowResult(Camera camera, boolean result);
}
