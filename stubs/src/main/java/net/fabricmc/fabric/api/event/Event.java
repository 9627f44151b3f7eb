// Stand-in for Fabric API's Event: keeps the registered listeners; invoker() calls them all, written from this mod's calls only; not Fabric's code.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
	/** Every event made, so a new game can start with none of an earlier game's listeners. */
	private static final List<Event<?>> ALL = new ArrayList<>();
	private final List<T> listeners = new ArrayList<>();
	private final T invoker;

	public Event(Function<List<T>, T> invokerFactory) {
		this.invoker = invokerFactory.apply(listeners);
		ALL.add(this);
	}

	public static void clearAll() {
		ALL.forEach(event -> event.listeners.clear());
	}

	/**
	 * Listeners run in registration order, with none of Fabric's phases.
	 */
	public void register(T listener) {
		listeners.add(listener);
	}

	public T invoker() {
		return invoker;
	}
}
