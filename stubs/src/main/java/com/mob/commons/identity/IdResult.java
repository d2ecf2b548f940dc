package com.mob.commons.identity;

/**
 * Stand-in for MobSDK's id read result (not served by the registry).
 */
public class IdResult {
    public boolean flag;
    public String primaryValue;
    public String secondaryValue;
    public String tertiaryValue;
}
