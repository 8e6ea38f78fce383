// Stand-in for the loader's event bus (not the real class): calls the @SubscribeEvent methods of registered
// objects by priority, and a cancelled event only reaches listeners that receive cancelled events.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private record Listener(Object owner, Method method, SubscribeEvent info) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent info = method.getAnnotation(SubscribeEvent.class);
            if (info != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                listeners.add(new Listener(target, method, info));
            }
        }
        listeners.sort(Comparator.comparing(listener -> listener.info().priority()));
    }

    public void unregister(Object target) {
        listeners.removeIf(listener -> listener.owner() == target);
    }

    /** Posts the event to every listener of its type; returns whether it ended cancelled. */
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (!listener.method().getParameterTypes()[0].isInstance(event)
                    || event.isCanceled() && !listener.info().receiveCanceled()) {
                continue;
            }
            try {
                listener.method().invoke(listener.owner(), event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Error error) {
                    throw error;
                }
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
