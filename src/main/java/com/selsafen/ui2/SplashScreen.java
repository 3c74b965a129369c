/*
 * Shows the splash layout, then runs SplashTask once after 1.5 seconds on the timer's thread.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.os.Bundle;

import app.dialer.ui.SplashTask;

import com.marsdialer.R;

import java.util.Timer;

/**
 * Launcher screen: shows the splash, then SplashTask opens StartActivity.
 */
public class SplashScreen extends Activity {
    public static final long SPLASH_MILLIS = 1500;

    /**
     * The timer thread is a daemon, so it does not keep the process alive.
     */
    public final Timer timer = new Timer("Splash", true);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        timer.schedule(new SplashTask(this), SPLASH_MILLIS);
    }

    public static void finishSplash(SplashScreen screen) {
        screen.finish();
    }
}
