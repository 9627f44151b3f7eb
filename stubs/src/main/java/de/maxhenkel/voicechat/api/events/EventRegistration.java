// Stand-in for the Simple Voice Chat API's EventRegistration, written from this mod's calls only; not the voice chat's code.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
	<T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
