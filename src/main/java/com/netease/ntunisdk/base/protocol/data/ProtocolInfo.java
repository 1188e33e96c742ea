/*
 * Holds one loaded agreement: the version read from its HTML comment (or "") and the whole HTML
 * text, both fixed once built.
 */
package com.netease.ntunisdk.base.protocol.data;

/**
 * The agreement as it ships with the app: its version and its HTML text.
 */
public final class ProtocolInfo {

	public final String version;

	public final String text;

	ProtocolInfo(String version, String text) {
		this.version = version;
		this.text = text;
	}
}
