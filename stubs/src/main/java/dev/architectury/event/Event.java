// Stand-in for Architectury: an event with listeners called in registration order through invoker().
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);
}
