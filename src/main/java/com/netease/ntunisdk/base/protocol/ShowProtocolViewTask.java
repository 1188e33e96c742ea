/*
 * Gives the loader's uid to the manager's screen before showing it, so the accept and reject
 * buttons log and save that uid.
 */
package com.netease.ntunisdk.base.protocol;

/**
 * Shows the agreement screen for the loader's uid; posted to the UI thread.
 */
final class ShowProtocolViewTask implements Runnable {

	private final ProtocolLoadTask loadTask;

	ShowProtocolViewTask(ProtocolLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	@Override
	public final void run() {
		loadTask.manager.protocolView.setUid(loadTask.uid);
		loadTask.manager.protocolView.show();
	}
}
