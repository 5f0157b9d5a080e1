package com.renrivan.smartclock;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows what the clock screen, office mode and the settings do.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_help);
    }
}
