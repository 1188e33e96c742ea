/*
 * Runs on the UI thread and only logs before asking the manager's screen to dismiss. That call
 * does nothing unless the dialog already exists and is showing.
 */
package com.netease.ntunisdk.base.protocol;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * The UI task for a request that gets no agreement screen: the uid accepted this version, or there
 * is no text to show. A screen left open by an earlier request is closed.
 */
final class ShowProtocolDialogTask implements Runnable {

	private final ProtocolManager manager;

	ShowProtocolDialogTask(ProtocolManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		UniSdkUtils.i("UniSDK-protocol-manager", "no protocol view to show");
		manager.protocolView.dismiss();
	}
}
