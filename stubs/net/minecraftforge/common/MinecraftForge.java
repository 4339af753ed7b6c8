// Stand-in for Forge's game event bus (and the mod bus, which is the same kind of bus here).
package net.minecraftforge.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MinecraftForge {
    /** Not final as in Forge: the stand-in host lays a new bus at each start. */
    public static Bus EVENT_BUS = new Bus();

    public static class Bus {
        private final List<Consumer<Event>> listeners = new ArrayList<>();

        /** Subscribes each public {@code @SubscribeEvent} method of the object to the events of its parameter type. */
        public void register(Object target) {
            for (Method method : target.getClass().getMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class) || method.getParameterCount() != 1) continue;
                Class<?> type = method.getParameterTypes()[0];
                listeners.add(event -> {
                    if (!type.isInstance(event)) return;
                    try {
                        method.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }

        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> listener) {
            listeners.add((Consumer<Event>) listener);
        }

        /** Calls every listener of the event and tells whether one canceled it. */
        public boolean post(Event event) {
            for (Consumer<Event> listener : new ArrayList<>(listeners)) listener.accept(event);
            return event.isCanceled();
        }
    }
}
