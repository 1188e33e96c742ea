/*
 * Tests the user agreement MainActivity shows at start, through activity.protocol and
 * ProtocolProvider. start() builds the activity and waits with Start.shownDialog for the agreement
 * dialog the start opens; the tests then keep that one Dialog and ask for it again through
 * showProtocol. A uid that accepts is stored in the unisdk_protocol shared preferences under its
 * uid, with the agreement version as the value, so a later provider on the same context skips it
 * unless the stored version differs.
 */
package com.netease.yokaikoya;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user-agreement screen as the start shows it. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * showProtocol shows this same instance again, so the tests watch it instead of looking up the
     * latest dialog.
     */
    private Dialog agreement;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        agreement = Start.shownDialog();
    }

    /** Lets a show request run its course: the agreement is on screen, or it is not after a while. */
    private boolean shows(String uid, boolean showCompact) throws InterruptedException {
        activity.protocol.showProtocol(uid, showCompact);
        // At most 25 rounds of idling and a 20 ms sleep, about half a second; false means the
        // dialog did not show in that time.
        for (int i = 0; i < 25 && !agreement.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return agreement.isShowing();
    }

    @Test
    public void theAgreementWithItsLinksIsShownUntilTheUidAcceptsIt() throws Exception {
        CharSequence text = ((TextView) agreement.findViewById(R.id.unisdk_protocol_tv)).getText();
        assertTrue(text.toString().contains("Terms of Service"));
        // The text carries exactly two links, as URLSpans in its Spanned text.
        assertEquals(2, ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length);

        agreement.findViewById(R.id.unisdk_protocol_reject_btn).performClick();
        // After a reject, asking again for the same null uid shows the agreement again.
        assertTrue(shows(null, false));
        agreement.findViewById(R.id.unisdk_protocol_accept_btn).performClick();
        assertFalse(agreement.isShowing());
        // Accepting closes the dialog and stores the uid, so that uid is not asked again while
        // another uid still is.
        assertFalse(shows(null, false));
        assertTrue(shows("another", false));
        agreement.dismiss();
        // With showCompact true the agreement shows even for the uid that has accepted.
        assertTrue(shows(null, true));
    }

    @Test
    public void savedUidsAreNotAskedAndRotationKeepsTheScreen() throws Exception {
        assertEquals("1", activity.protocol.getProtocolInfo().version);
        agreement.dismiss();
        // A uid saved directly counts as accepted.
        activity.protocol.saveUid("saved");
        assertFalse(shows("saved", false));

        assertTrue(shows("new", false));
        TextView before = agreement.findViewById(R.id.unisdk_protocol_tv);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The rotation rebuilds the dialog's views: the text view is a new object with the same
        // text, and the dialog stays on screen.
        controller.configurationChange(landscape);
        TextView after = agreement.findViewById(R.id.unisdk_protocol_tv);
        assertNotSame(before, after);
        assertEquals(before.getText().toString(), after.getText().toString());
        assertTrue(agreement.isShowing());
    }

    @Test
    public void aUidIsAskedAgainOnlyForAnotherVersion() {
        ProtocolProvider provider = new ProtocolProvider(activity);
        provider.loadProtocol();
        provider.saveUid("player");
        // A second provider on the same activity reads what the first stored, so after
        // loadProtocol it skips the saved uid and asks an unknown one.
        ProtocolProvider nextRun = new ProtocolProvider(activity);
        nextRun.loadProtocol();
        assertFalse(nextRun.needShowProtocol("player"));
        assertTrue(nextRun.needShowProtocol("other"));
        // Overwriting the stored value with "0", which differs from the loaded version "1", makes
        // the saved uid count as not accepted.
        activity.getSharedPreferences("unisdk_protocol", Context.MODE_PRIVATE).edit().putString("uid_player", "0").commit();
        assertTrue(nextRun.needShowProtocol("player"));
    }
}
