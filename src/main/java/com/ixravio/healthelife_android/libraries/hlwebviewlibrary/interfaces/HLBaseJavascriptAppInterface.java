package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.interfaces;

/**
 * What the page may ask of the app through the "Android" JavaScript interface.
 */
public interface HLBaseJavascriptAppInterface {
    void displayToast(String text);
}
