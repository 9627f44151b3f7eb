// Stand-in for the Simple Voice Chat API's VoicechatPlugin, written from this mod's calls only; not the voice chat's code.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
	String getPluginId();

	void registerEvents(EventRegistration registration);
}
