/*
 * Builds the agreement dialog on the UI thread the first time it is shown, and fills it from
 * values stored through the setters. bind() sets the layout, text and buttons again on every show
 * and every configuration change, so each time the screen gets new views. The buttons read uid
 * when clicked, so the latest setUid decides which uid is logged and saved.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.yokaikoya.R;

/**
 * The agreement screen: a full-window dialog with the text and its links, accept and reject.
 * Accepting saves the uid, so the same version is not asked again; rejecting closes the screen.
 */
public final class ProtocolView {

	private final Activity activity;

	private final ProtocolManager manager;

	/**
	 * Volatile, like the text and spans that the loader thread writes and the UI thread reads.
	 */
	private volatile String uid;

	private volatile Spanned protocolText;

	private volatile URLSpan[] urlSpans;

	/**
	 * Created on the first show and reused after that; only used on the UI thread.
	 */
	private Dialog dialog;

	public ProtocolView(Activity activity, ProtocolManager manager) {
		this.activity = activity;
		this.manager = manager;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	// The setters below run on the loader thread: they only store, show() puts the values on screen.
	public void setProtocolText(Spanned protocolText) {
		this.protocolText = protocolText;
	}

	public void setUrlSpans(URLSpan[] urlSpans) {
		this.urlSpans = urlSpans;
	}

	/** Shows the screen; on the UI thread. */
	public void show() {
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.unisdk_protocol_dialog);
			// Back and touches outside the dialog do not close it, so only the two buttons end the
			// screen.
			dialog.setCancelable(false);
		}
		bind();
		dialog.show();
	}

	/** Closes the screen if it is open; on the UI thread. */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** Lays the open screen out again for the new orientation or size. */
	public void onConfigurationChanged() {
		if (dialog != null && dialog.isShowing()) {
			bind();
		}
	}

	private void bind() {
		// Setting the content view again replaces the old views, which is why the text and both
		// listeners must be bound again each time.
		dialog.setContentView(R.layout.unisdk_protocol_view);
		TextView text = dialog.findViewById(R.id.unisdk_protocol_tv);
		text.setText(protocolText);
		// Links become clickable only when there are spans; otherwise the TextView keeps its
		// default movement method.
		if (urlSpans != null && urlSpans.length > 0) {
			text.setMovementMethod(LinkMovementMethod.getInstance());
		}
		dialog.findViewById(R.id.unisdk_protocol_accept_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UniSdkUtils.i("UniSDK-protocol-view", "accepted by " + uid);
				// Saving happens through the manager before the dialog closes, with the uid read
				// at click time.
				manager.saveUid(uid);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.unisdk_protocol_reject_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UniSdkUtils.i("UniSDK-protocol-view", "rejected by " + uid);
				// Rejecting saves nothing for the uid.
				dialog.dismiss();
			}
		});
	}
}
