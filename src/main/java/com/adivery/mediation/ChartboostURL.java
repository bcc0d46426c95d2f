/*
 * Holds one process-wide static flag that stays false until something sets it.
 */
package com.adivery.mediation;

/**
 * Set by the adapter from its "local" param: whether the network's requests go through the
 * mediation proxy.
 */
public class ChartboostURL {
  public static boolean useProxy = false;
}
