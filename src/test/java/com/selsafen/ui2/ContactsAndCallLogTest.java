/*
 * Tests the call log and contacts screens against a contacts provider filled in setUp with three
 * contacts: one with a photo and two numbers, one with no numbers and one with a single number.
 * The call log test places three calls from MainActivity and checks grouping, names, the number
 * handed back to the dial pad and clearing; the contacts test checks listing, thumbnails, search
 * highlighting, the number picker dialog and the add-contact action. Picking a number starts an
 * activity whose intent dialPadFromHandOver turns into a MainActivity to read the number it
 * received.
 */
package com.selsafen.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import app.calllog.CallLogDao;
import app.calllog2.CallLogAdapter;
import com.android.providers.contacts.ContactsStandIn;
import com.marsdialer.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Harness;

/** J9 and J10 through the screens, with the phone's contacts from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndCallLogTest {
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        h.grantPermissions();
        ContactsStandIn.clear();
        // A blank 40x30 image encoded as PNG gives the first contact real photo bytes.
        BufferedImage photo = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", png);
        // Stored as "555 1234" with a space; the call log still names this contact for "5551234",
        // and the picker lists it without the space.
        ContactsStandIn.addContact("Ann Lee", png.toByteArray(), "555 1234", "5559876");
        ContactsStandIn.addContact("Bob Stone", null);
        ContactsStandIn.addContact("Carl Young", null, "5550000");
        // Registers the filled provider under the contacts authority so the screens query it.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        SettingsPreferenceActivity.mainActivityName = "MainActivity";
    }

    @After
    public void tearDown() {
        // Clears the static contact list again so it does not reach other tests.
        ContactsStandIn.clear();
        h.close();
    }

    private void call(MainActivity main, String number) throws Exception {
        main.numberInput.setText(number);
        main.findViewById(R.id.call).performClick();
        // Waits on the status text so each call is connected before it is ended.
        Harness.await("call connected", () -> "call connected".equals(((TextView) main.findViewById(R.id.status)).getText().toString()));
        main.findViewById(R.id.end_call).performClick();
        Thread.sleep(20);
    }

    private MainActivity dialPadFromHandOver() {
        // Builds MainActivity from the next activity the app started, so the test reads the number
        // handed over to it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(h.app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void callLogListsTheHostsCallsNewestFirst() throws Exception {
        // A stored login lets MainActivity register on start, awaited below.
        h.storeLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.await("Registered", () -> "Registered".equals(((TextView) main.findViewById(R.id.status)).getText().toString()));
        // Calls to 5551234, 5550001, 5551234 group by number, newest first: row 0 is 5551234 with
        // count 2, row 1 is 5550001.
        call(main, "5551234");
        call(main, "5550001");
        call(main, "5551234");

        ListCallLogs logs = Robolectric.buildActivity(ListCallLogs.class).setup().get();
        ListAdapter adapter = logs.lv.getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, logs.lv);
        // The harness is asked whether getView left a cursor open; it must not.
        assertFalse("the photo lookup's cursor is closed", Harness.leaked(CallLogAdapter.class, "getView"));
        assertEquals("Ann Lee(2)", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // Number, a tab, then a 12-hour time.
        assertTrue(((TextView) first.findViewById(R.id.number)).getText().toString().matches("5551234\t\\d\\d:\\d\\d [AP]M"));
        // 5550001 matches no contact, so the row is named "Unknown".
        assertEquals("Unknown", ((TextView) adapter.getView(1, null, logs.lv).findViewById(R.id.name)).getText().toString());

        logs.lv.performItemClick(first, 0, 0);
        assertEquals("5551234", dialPadFromHandOver().numberInput.getText().toString());

        // Clearing must empty both the list and the stored log for this server's address.
        logs.clear.performClick();
        assertEquals(0, adapter.getCount());
        CallLogDao dao = new CallLogDao(h.app);
        assertEquals(0, dao.getLogsForHost(h.server.address()).getCount());
        dao.close();
    }

    private static Bitmap icon(ContactsListFragment fragment, int row) {
        View view = fragment.getListAdapter().getView(row, null, fragment.getListView());
        return ((BitmapDrawable) ((ImageView) view.findViewById(android.R.id.icon)).getDrawable()).getBitmap();
    }

    private static int rows(ListFragment fragment) {
        // -1 means no adapter yet, so awaits can tell a list still loading from an empty one.
        return fragment.getListAdapter() == null ? -1 : fragment.getListAdapter().getCount();
    }

    @Test
    public void contactsAreListedSearchedAndPicked() {
        ContactsListActivity contacts = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ContactsListFragment fragment = (ContactsListFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.contact_list);
        // All three contacts are listed, including the one without numbers.
        Harness.await("contacts", () -> rows(fragment) == 3);
        ListView list = fragment.getListView();
        View ann = fragment.getListAdapter().getView(0, null, list);
        assertEquals("Ann Lee", ((TextView) ann.findViewById(android.R.id.text1)).getText().toString());
        // Waits until at least one thumbnail is in the memory cache; then the contact with a photo
        // shows a bitmap other than the loading one, while the one without keeps the loading
        // bitmap.
        Harness.await("thumbnail", () -> fragment.imageFetcher.imageCache.memCache.size() > 0);
        assertNotSame(fragment.imageFetcher.loadingBitmap, icon(fragment, 0));
        assertSame(fragment.imageFetcher.loadingBitmap, icon(fragment, 2));

        Menu menu = shadowOf(contacts).getOptionsMenu();
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("ar", false);
        // "ar" matches only "Carl Young", at indexes 1 and 2, so the highlight span runs from 1 to
        // an end of 3, exclusive.
        Harness.await("filtered", () -> rows(fragment) == 1);
        TextView carl = (TextView) fragment.getListAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Carl Young", carl.getText().toString());
        Spanned highlighted = (Spanned) carl.getText();
        TextAppearanceSpan span = highlighted.getSpans(0, highlighted.length(), TextAppearanceSpan.class)[0];
        assertEquals(1, highlighted.getSpanStart(span));
        assertEquals(3, highlighted.getSpanEnd(span));

        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("", false);
        // An empty query brings all three rows back.
        Harness.await("all again", () -> rows(fragment) == 3);
        ShadowAlertDialog.reset();
        // Row 1 has no numbers, so clicking it must open no dialog; the reset makes sure no
        // earlier dialog is found.
        fragment.onItemClick(list, null, 1, 0);
        assertNull("no numbers, no dialog", ShadowAlertDialog.getLatestAlertDialog());

        // Row 0 has two numbers, so a dialog lists both, and picking the second hands 5559876 to
        // the dial pad.
        fragment.onItemClick(list, null, 0, 0);
        AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(numbers).getItems().length);
        assertEquals("5551234", shadowOf(numbers).getItems()[0].toString());
        shadowOf(numbers).clickOnItem(1);
        assertEquals("5559876", dialPadFromHandOver().numberInput.getText().toString());

        // The add-contact menu item must start an ACTION_INSERT intent.
        menu.performIdentifierAction(R.id.menu_add_contact, 0);
        assertEquals(android.content.Intent.ACTION_INSERT, shadowOf(h.app).getNextStartedActivity().getAction());
    }
}
