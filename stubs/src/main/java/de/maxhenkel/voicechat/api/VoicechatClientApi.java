// Stand-in for the Simple Voice Chat client API: the mute and push-to-talk state of the local voice chat,
// written from this mod's calls only; not the voice chat's code.
package de.maxhenkel.voicechat.api;

public class VoicechatClientApi {
	private volatile boolean muted;
	private volatile boolean pushToTalkKeyPressed;

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isPushToTalkKeyPressed() {
		return pushToTalkKeyPressed;
	}

	public void setPushToTalkKeyPressed(boolean pressed) {
		this.pushToTalkKeyPressed = pressed;
	}
}
