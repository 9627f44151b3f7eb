// Stand-in for the Simple Voice Chat API's ClientVoicechatConnectionEvent, written from this mod's calls only; not the voice chat's code.
package de.maxhenkel.voicechat.api.events;

public class ClientVoicechatConnectionEvent {
	private final boolean connected;

	public ClientVoicechatConnectionEvent(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}
}
