// Stand-in for Architectury: builds events whose invoker calls every listener in order and stops at the first interrupting result.
package dev.architectury.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {

    /** The empty varargs array only carries the listener interface type, as in Architectury. */
    @SafeVarargs
    public static <T> Event<T> createEventResult(T... typeGetter) {
        if (typeGetter.length != 0) throw new IllegalStateException("Array must be empty!");
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        return new ResultEvent<>(type);
    }

    private static final class ResultEvent<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        @SuppressWarnings("unchecked")
        private ResultEvent(Class<T> type) {
            if (!type.isInterface()) throw new IllegalArgumentException(type + " is not an interface");
            InvocationHandler handler = (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "equals" -> proxy == args[0];
                        default -> "EventInvoker[" + type.getName() + "]";
                    };
                }
                if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
                return invokeAll(method, args);
            };
            this.invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
        }

        private Object invokeAll(Method method, Object[] args) throws Throwable {
            for (T listener : listeners) {
                Object result;
                try {
                    result = method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // A listener that returns null just passes here, while Architectury's result
                // invoker requires every listener to return a non-null EventResult.
                if (result instanceof EventResult eventResult && eventResult.interruptsFurtherEvaluation()) {
                    return eventResult;
                }
            }
            return method.getReturnType() == EventResult.class ? EventResult.pass() : null;
        }

        @Override
        public T invoker() {
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(listener);
        }
    }
}
