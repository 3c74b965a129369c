/*
 * Timer task that leaves the splash screen: it starts the start activity from the splash screen's
 * context, then has the splash screen finish itself.
 */
package app.dialer.ui;

import android.content.Intent;

import com.selsafen.ui2.SplashScreen;
import com.selsafen.ui2.StartActivity;

import java.util.TimerTask;

public class SplashTask extends TimerTask {

    public final SplashScreen screen;

    public SplashTask(SplashScreen screen) {

        this.screen = screen;

    }

    @Override
    public void run(){

        Intent intent = new Intent(screen, StartActivity.class);

        screen.startActivity(intent);

        SplashScreen.finishSplash(screen);

    }

}
