/*
 * Reads the bundled agreement HTML into a ProtocolInfo and keeps, in private SharedPreferences,
 * the version each uid accepted under the key "uid_" plus the uid. needShowProtocol compares the
 * two, and saveUid stores the loaded version, loading it first if needed.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The agreement that ships with the app (assets/unisdk_protocol.html, its version in a leading
 * "&lt;!-- version: N --&gt;" comment) and, kept across runs, the version each uid accepted.
 */
public final class ProtocolProvider {

	/**
	 * Captures the first run of non-space characters after "version:", so "<!-- version: 3 -->"
	 * gives "3".
	 */
	private static final Pattern VERSION = Pattern.compile("<!--\\s*version:\\s*(\\S+)\\s*-->");

	private final Activity activity;

	private final SharedPreferences accepted;

	/**
	 * Volatile because loadProtocol runs off the UI thread while other threads read the field; it
	 * stays null until a load succeeds.
	 */
	private volatile ProtocolInfo info;

	public ProtocolProvider(Activity activity) {
		this.activity = activity;
		accepted = activity.getSharedPreferences("unisdk_protocol", Context.MODE_PRIVATE);
	}

	/** Reads the agreement; called off the UI thread. */
	public void loadProtocol() {
		try (InputStream in = activity.getAssets().open("unisdk_protocol.html")) {
			// The \A delimiter makes the whole stream one token; an empty file gives no token, so
			// the text is "".
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String text = scanner.hasNext() ? scanner.next() : "";
			Matcher version = VERSION.matcher(text);
			// Without a version comment the version is "", and it is still compared against the
			// saved values.
			info = new ProtocolInfo(version.find() ? version.group(1) : "", text);
		} catch (Exception e) {
			// A failed read leaves info as it was, which is null the first time.
			UniSdkUtils.e("UniSDK-protocol-provider", "loadProtocol: " + e.getMessage());
		}
	}

	/** True unless the uid accepted the loaded version. */
	public boolean needShowProtocol(String uid) {
		// Before a successful load this returns false. A uid with nothing saved reads null, which
		// never equals a version, so it returns true. With version "3" loaded and "2" saved, it
		// also returns true.
		return info != null && !info.version.equals(accepted.getString("uid_" + uid, null));
	}

	public String getProtocolText() {
		return info == null ? null : info.text;
	}

	public ProtocolInfo getProtocolInfo() {
		if (info == null) {
			loadProtocol();
		}
		return info;
	}

	/** Remembers that the uid accepted this version. */
	public void saveUid(String uid) {
		if (getProtocolInfo() != null) {
			// If loading failed, nothing is saved; apply() writes in the background.
			accepted.edit().putString("uid_" + uid, info.version).apply();
		}
	}
}
