// Stand-in for the Simple Voice Chat mod's side of its plugin API: keeps the events plugins register and posts
// events to them, written from this mod's calls, not the voice chat's code.
package standin;

import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class VoiceChat implements EventRegistration {
	private final Map<Class<?>, List<Consumer<Object>>> handlers = new LinkedHashMap<>();
	private final VoicechatClientApi api = new VoicechatClientApi();

	@Override
	@SuppressWarnings("unchecked")
	public <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
		handlers.computeIfAbsent(eventClass, ignored -> new ArrayList<>()).add((Consumer<Object>) onEvent);
	}

	public void post(Object event) {
		// Handlers match only the event's exact runtime class, while Simple Voice Chat dispatches
		// by the event type a plugin registered.
		handlers.getOrDefault(event.getClass(), List.of()).forEach(handler -> handler.accept(event));
	}

	public VoicechatClientApi api() {
		return api;
	}
}
