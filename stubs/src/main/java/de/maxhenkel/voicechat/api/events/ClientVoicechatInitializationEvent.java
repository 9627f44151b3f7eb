// Stand-in for the Simple Voice Chat API's ClientVoicechatInitializationEvent, written from this mod's calls only; not the voice chat's code.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatClientApi;

public class ClientVoicechatInitializationEvent {
	private final VoicechatClientApi voicechat;

	public ClientVoicechatInitializationEvent(VoicechatClientApi voicechat) {
		this.voicechat = voicechat;
	}

	public VoicechatClientApi getVoicechat() {
		return voicechat;
	}
}
