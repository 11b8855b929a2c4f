/*
 * A small message bus: consumers register under a token and a class, and send delivers a message
 * to every consumer registered under that token for the message's class.
 */
package com.velvonex.mvvm.bus;

import java.util.ArrayList;
import java.util.List;

public class Messenger {

    private static Messenger defaultInstance;

    private final List<Object[]> registrations = new ArrayList<>();

    public interface Consumer<T> {
        void call(T t);
    }

    public static Messenger getDefault() {
        if (defaultInstance == null) defaultInstance = new Messenger();
        return defaultInstance;
    }

    public <T> void register(Object recipient, String token, Class<T> tClass, Consumer<T> consumer) {
        registrations.add(new Object[]{recipient, token, tClass, consumer});
    }

    @SuppressWarnings("unchecked")
    public <T> void send(T t, String token) {
        for (Object[] r : new ArrayList<>(registrations)) {
            if (r[1].equals(token) && ((Class<?>) r[2]).isInstance(t)) {
                ((Consumer<T>) r[3]).call(t);
            }
        }
    }
}
