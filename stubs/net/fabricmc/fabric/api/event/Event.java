// Stand-in for Fabric API's Event: a list of listeners and an invoker that calls them in turn.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> combiner) {
        this.invoker = combiner.apply(listeners);
    }

    public void register(T listener) { listeners.add(listener); }

    /** Calls every registered listener, the way the host fires the event. */
    public T invoker() { return invoker; }
}
