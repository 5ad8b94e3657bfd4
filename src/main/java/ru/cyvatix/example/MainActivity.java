/*
 * Each creation obtains the analytics tracker, records a "Main" screen and lets RateApp decide
 * whether to show its prompt; each stop dispatches the analytics queued so far.
 */
package ru.cyvatix.example;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: runs the analytics and the rating prompt.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gaTracker.getDefaultTracker(this);
        gaTracker.trackScreen("Main");
        new RateApp().try_show(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        gaTracker.dispatch(this);
    }
}
