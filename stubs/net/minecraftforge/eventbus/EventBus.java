// Stand-in for Forge's EventBus (none is served); written from the mod's calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.IModBusEvent;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.EventPriority;

/** Forge's bus handed on to a real net.neoforged.bus bus: a mod bus takes only IModBusEvents, the game bus none. */
public final class EventBus implements IEventBus {
    private final net.neoforged.bus.api.IEventBus bus;

    public EventBus(boolean modBus) {
        BusBuilder builder = BusBuilder.builder();
        this.bus = (modBus ? builder.markerType(IModBusEvent.class) : builder.classChecker(type -> {
            if (IModBusEvent.class.isAssignableFrom(type)) throw new IllegalArgumentException(type.getSimpleName() + " is posted on the mod bus, not on MinecraftForge.EVENT_BUS");
        })).build();
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) { bus.addListener(listener); }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) != statics || params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must be " + (statics ? "static" : "non-static") + " and take one Forge event");
            }
            method.setAccessible(true);
            // Each listener gets NORMAL priority and never receives cancelled events, unlike
            // Forge's bus, which takes both from the priority and receiveCanceled elements of
            // @SubscribeEvent; this stub's annotation has neither element.
            bus.addListener(EventPriority.NORMAL, false, (Class) params[0], event -> invoke(method, statics ? null : target, event));
            found++;
        }
        if (found == 0) throw new IllegalArgumentException(type.getName() + " has no @SubscribeEvent methods");
    }

    private static void invoke(Method method, Object target, Object event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> T post(T event) { return bus.post(event); }
}
