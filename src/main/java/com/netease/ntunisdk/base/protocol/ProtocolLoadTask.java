/*
 * Runs on a worker thread to prepare the protocol screen, then posts one task to the UI thread. It
 * loads data through the manager's provider and checks whether the compact view is needed for this
 * uid. If it is, the HTML text is parsed into spans and set on the view here, then
 * ShowProtocolViewTask is posted. Empty text, a parse error, or no need for the view posts
 * ShowProtocolDialogTask instead.
 */
package com.netease.ntunisdk.base.protocol;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.netease.ntunisdk.base.UniSdkUtils;

final class ProtocolLoadTask implements Runnable {

	final String uid;

	final boolean showCompact;

	final ProtocolManager manager;

	ProtocolLoadTask(ProtocolManager manager, boolean showCompact, String uid) {
		super();
		this.manager = manager;
		this.showCompact = showCompact;
		this.uid = uid;
	}

	@Override
	public final void run() {
		manager.provider.loadProtocol();
		// a forced request always shows the view; otherwise the provider decides for this uid
		boolean showCompactView = true;
		if (!showCompact) {
			showCompactView = manager.provider.needShowProtocol(uid);
		}
		if (!showCompactView) {
			UniSdkUtils.i("UniSDK-protocol-manager", "no need showCompactView ");
			manager.activity.runOnUiThread(new ShowProtocolDialogTask(manager));
		} else {
			Spanned protocolText = null;
			URLSpan[] urlSpans = null;
			try {	
				String text = manager.provider.getProtocolText();
				// Null or empty text skips parsing and falls back to the dialog task.
				if (TextUtils.isEmpty(text)) {
					UniSdkUtils.i("UniSDK-protocol-manager", "empty  ProtocolText");
					manager.activity.runOnUiThread(new ShowProtocolDialogTask(
							manager));
					return;
				}
				protocolText = Html.fromHtml(text.trim());
				// The span range covers the whole parsed text, so every link in it is collected.
				urlSpans = protocolText.getSpans(0, protocolText.length(),
						URLSpan.class);
				// The view is filled on this worker thread before the show task is posted.
				manager.protocolView.setProtocolText(protocolText);
				manager.protocolView.setUrlSpans(urlSpans);
			} catch (Exception e) {
				UniSdkUtils.e("UniSDK-protocol-manager",
						"text fromHtml Exception : " + e.getMessage());
				manager.activity
						.runOnUiThread(new ShowProtocolDialogTask(manager));
				return;
			}
			manager.activity.runOnUiThread(new ShowProtocolViewTask(this));
		}

	}

}
