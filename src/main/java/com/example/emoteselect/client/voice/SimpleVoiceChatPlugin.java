/*
 * Connects the voice chat API to VoiceChatIntegration. On client initialization it passes method
 * references for mute and push-to-talk status, and each connection event forwards the connected
 * flag.
 */
package com.example.emoteselect.client.voice;

import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatInitializationEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

public final class SimpleVoiceChatPlugin implements VoicechatPlugin {
    @Override
    public String getPluginId() {
        // Identifier under which the voice chat API registers this plugin.
        return "emoteselect";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(ClientVoicechatInitializationEvent.class, event ->
                VoiceChatIntegration.attach(event.getVoicechat()::isMuted, event.getVoicechat()::isPushToTalkKeyPressed));
        registration.registerEvent(ClientVoicechatConnectionEvent.class, event ->
                VoiceChatIntegration.setConnected(event.isConnected()));
    }
}
