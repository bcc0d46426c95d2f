// A plain stand-in for the ironSource mediation SDK.
package com.ironsource.mediationsdk.model;

public class Placement {
}
