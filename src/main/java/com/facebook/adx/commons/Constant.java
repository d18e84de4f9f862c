package com.facebook.adx.commons;

public class Constant {
    /** The SDK API's domain, from the adx.api_domain setting; the hosts are api. and track. under it. */
    public static final String API_DOMAIN = System.getProperty("adx.api_domain", "");
}
