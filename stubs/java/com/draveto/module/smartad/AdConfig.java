package com.draveto.module.smartad;

/** Stand-in for the maker's ad module (not available here): what the app hands to AdManager.init. */
public class AdConfig {
    public String appKey;
    public Class<?> provider;
}
