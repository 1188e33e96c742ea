/*
 * Ties a protocol view and a protocol provider to one activity, both built in the constructor.
 * showProtocol sets the uid on the view, then starts a ProtocolLoadTask on a new thread. That task
 * reads the package-private activity, view and provider fields directly.
 */
package com.netease.ntunisdk.base.protocol;

import android.app.Activity;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.data.ProtocolInfo;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;
import com.netease.ntunisdk.base.protocol.view.ProtocolView;

public final class ProtocolManager {
	
	Activity activity;
	ProtocolView protocolView;
	ProtocolProvider provider;

	public ProtocolManager(Activity activity) {
		super();
		this.activity = activity;
		protocolView = new ProtocolView(activity, this);
		provider = new ProtocolProvider(activity);
	}
	
	public final ProtocolInfo getProtocolInfo() {
		return provider.getProtocolInfo();
	}

	public final void onConfigurationChanged() {
		UniSdkUtils.i("UniSDK-protocol-manager", "handleOnConfigurationChanged");
		if (protocolView != null) {
			protocolView.onConfigurationChanged();
		}
	}

	public final void showProtocol(String uid, boolean showCompact) {
		UniSdkUtils.i("UniSDK-protocol-manager", "showProtocol >> uid = " + uid);
		protocolView.setUid(uid);
		// Each call starts its own thread, so two quick calls run two load tasks at the same time
		// against the same view.
		new Thread(new ProtocolLoadTask(this, showCompact, uid)).start();
	}

	public final void saveUid(String uid) {
		 provider.saveUid(uid);
	}

}
