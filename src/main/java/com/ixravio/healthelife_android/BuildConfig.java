package com.ixravio.healthelife_android;

/**
 * Build flags of the wellness flavour.
 */
public final class BuildConfig {
    public static final boolean IS_WELLNESS_APP = true;
}
