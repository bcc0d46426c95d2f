/*
 * Holds the proxy base address as one mutable, process-wide static string.
 */
package com.adivery.mediation;

public class URL {
  /**
   * The mediation proxy that rewritten requests go to. Public and non-final, so it can be repointed.
   */
  public static String MEDIATION_URL = "https://mediation.example";
}
