package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.contacts.ContactsStandIn;
import com.marsdialer.R;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SplashScreen;
import com.selsafen.ui2.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Harness;

/**
 * The start runner (not part of the test suite): starts the app under Robolectric against the
 * operator server stand-in and goes on as a user would, from the splash to the dial pad, printing
 * each screen and the status line. -Dopcode=... logs in with that opcode (the stand-in knows it);
 * -Dnumber=... also places a call to that number and ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private Harness h;

    /**
     * Waits for a started intent naming the screen, dropping any intents for other screens found
     * first. It builds the screen from that intent so the screen gets the extras its caller put
     * in.
     */
    private <T extends Activity> T open(Class<T> screen) {
        Intent[] next = new Intent[1];
        Harness.await(screen.getSimpleName(), () -> (next[0] = shadowOf(h.app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        T activity = Robolectric.buildActivity(screen, next[0]).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());
        return activity;
    }

    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        String opcode = System.getProperty("opcode", Harness.OPCODE);
        String number = System.getProperty("number", "");
        h = new Harness();
        // Added so the server accepts whatever opcode was given on the command line.
        h.server.opcodes.add(opcode);
        ContactsStandIn.clear();
        ContactsStandIn.addContact("Ann Lee", null, "5551234");
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        System.out.println("Operator server stand-in at " + h.server.address());

        Robolectric.buildActivity(SplashScreen.class).setup();
        System.out.println("Screen: SplashScreen");
        StartActivity start = open(StartActivity.class);
        // Permissions are granted only after the start screen has opened, just before login.
        h.grantPermissions();
        ((EditText) start.findViewById(R.id.opcode)).setText(opcode);
        System.out.println("Login with opcode " + opcode);
        start.findViewById(R.id.login).performClick();

        MainActivity main = open(MainActivity.class);
        Harness.await("Registered", () -> "Registered".equals(status(main)));
        // Waits for any balance text, whatever the amount.
        Harness.await("balance", () -> ((TextView) main.findViewById(R.id.balance)).length() > 0);
        System.out.println("Status: " + status(main) + ", balance: " + ((TextView) main.findViewById(R.id.balance)).getText());

        if (!number.isEmpty()) {
            main.numberInput.setText(number);
            main.findViewById(R.id.call).performClick();
            System.out.println("Calling " + number);
            Harness.await("call connected", () -> "call connected".equals(status(main)));
            System.out.println("Status: " + status(main));
            // Lets the connected call run for a second before ending it.
            Thread.sleep(1000);
            main.findViewById(R.id.end_call).performClick();
            Harness.idle();
            System.out.println("Call ended, status: " + status(main));
        }
        h.close();
    }
}
