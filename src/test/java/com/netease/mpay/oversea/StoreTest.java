/*
 * Checks that the login, role, upload-item and settings stores keep what they are given, by
 * writing through one store object and reading through a new one built for the same key "g1".
 * Values that only lived in the first object's fields would fail the read-back. The login test
 * also covers how a new login merges with the previous one, and what survives a clear.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.model.UploadItem;
import com.netease.mpay.oversea.data.store.ItemStore;
import com.netease.mpay.oversea.storage.model.MpaySettings;
import com.netease.mpay.oversea.storage.stores.SettingsStore;
import com.netease.mpay.oversea.task.LoginScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The stores' round trips through SharedPreferences.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Every store here is built on this application with the key "g1", so objects created later in
     * a test see what earlier ones wrote.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void loginRoundTripAndMerge() {
        LoginAccountStore store = new LoginAccountStore(context, "g1");
        // The builder takes uid, token, email, account, login type, extra info and bound platforms
        // in that order, matching the read-back list below.
        ChannelLoginInfo guest = new ChannelLoginInfo.Builder("u1", "t1", "a@b.c", "guest-1", LoginType.GUEST, "{}",
                new ArrayList<LoginType>(Arrays.asList(LoginType.GUEST, LoginType.GOOGLE))).setAction(LoginScene.LOGIN).build();
        guest.nickname = "Ann";
        store.getData().setLastLogin(guest);

        // A second store object, so the values must come from storage and not from the first
        // object's memory.
        ChannelLoginInfo read = new LoginAccountStore(context, "g1").getData().getLastLogin();
        // guestToken is never set here, yet it reads back as "guest-1", so a GUEST login carries
        // its account into guestToken. The nickname set after build also survives the round trip.
        assertEquals(Arrays.asList("u1", "t1", "a@b.c", "guest-1", "{}", "Ann", "guest-1"),
                Arrays.asList(read.uid, read.token, read.email, read.account, read.extraInfo, read.nickname, read.guestToken));
        assertEquals(LoginType.GUEST, read.loginType);
        assertEquals(LoginScene.LOGIN, read.action);
        assertEquals(guest.platforms, read.platforms);
        assertTrue(read.isValid() && !read.isExpired());
        // The last login type and account name are asked of the store itself, not of the info
        // object.
        assertEquals(LoginType.GUEST, store.getLastLoginType());
        assertEquals("guest-1", store.load().getAccountName());

        // A new login keeps what it leaves empty from the previous one.
        ChannelLoginInfo google = new ChannelLoginInfo.Builder("u1", "t2", null, null, LoginType.GOOGLE, null, null).copyFrom(read).build();
        store.getData().setLastLogin(google);
        assertEquals(Arrays.asList("t2", "a@b.c", "Ann", "guest-1"), Arrays.asList(google.token, google.email, google.nickname, google.guestToken));
        assertEquals(LoginType.GOOGLE, store.getLastLoginType());
        // The account name stays "guest-1" although the Google login passed a null account.
        assertEquals("guest-1", store.getAccountName());

        store.getData().clearLoginInfo();
        assertNull(store.getData().getLastLogin());
        assertNull(store.inheritAccounts().getCurrent().uid);
        // Clearing removes the login info but keeps the last login type.
        assertEquals(LoginType.GOOGLE, store.getLastLoginType());
    }

    @Test
    public void rolesItemsAndSettings() {
        LoginAccountStore store = new LoginAccountStore(context, "g1");
        HashMap<String, String> role = new HashMap<String, String>();
        role.put("role_id", "r1");
        store.roles().put("u1", role);
        // contains needs both the uid and the role map to match; the same role under "u2" is not
        // found.
        assertTrue(store.roles().contains("u1", role));
        assertFalse(store.roles().contains("u2", role));
        store.roles().remove("u1");
        assertFalse(store.roles().contains("u1", role));

        ItemStore items = store.items();
        HashMap<String, String> order = new HashMap<String, String>();
        order.put("order_id", "o1");
        // The snapshot taken next holds only o1, because o2 is put into the same map only after
        // it.
        assertTrue(items.add(order));
        ArrayList<UploadItem> sent = items.loadAll();
        order.put("order_id", "o2");
        items.add(order);
        // Only the snapshot's item is removed, so the re-added o2 survives, as a fresh store
        // object confirms.
        items.removeAll(sent);
        ArrayList<UploadItem> left = new LoginAccountStore(context, "g1").items().loadAll();
        assertEquals(1, left.size());
        assertEquals("{\"order_id\":\"o2\"}", left.get(0).toJson().toString());

        MpaySettings settings = new SettingsStore(context, "g1").load();
        settings.debugLogs = true;
        settings.autoLogin = false;
        // Three separate SettingsStore objects load, save and reload, so both flags must pass
        // through storage.
        new SettingsStore(context, "g1").save(settings);
        MpaySettings loaded = new SettingsStore(context, "g1").load();
        assertTrue(loaded.debugLogs && !loaded.autoLogin);
    }
}
