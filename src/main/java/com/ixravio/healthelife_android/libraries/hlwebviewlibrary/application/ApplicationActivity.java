package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.application;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens.
 */
public class ApplicationActivity extends AppCompatActivity {
}
