package com.dallero.sdk.ad;

/**
 * The ad types that the request call names. Any type but reward passes the local frequency gate.
 */
public class AdType {
    public static final String REWARD = "reward";
}
