// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Calls each registered @EventHandler method whose parameter type fits the event. */
public class PluginManager {
    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found here, whereas Bukkit also registers non-public
        // @EventHandler methods declared on the listener class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public void unregisterAll(JavaPlugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Throwable cause = e.getCause() == null ? e : e.getCause();
                    handler.plugin().getLogger().severe("Could not pass " + event.getClass().getSimpleName() + ": " + cause);
                }
            }
        }
        return event;
    }

    private record Handler(JavaPlugin plugin, Listener listener, Method method) {
    }
}
