/*
 * Keeps a list of observers and hands each event to all of them, in the order they registered.
 */
package com.velvonex.sdk.observer;

import java.util.ArrayList;
import java.util.List;

public class ObserverManager {

    private static ObserverManager instance;

    private final List<Observer> observers = new ArrayList<>();

    public interface Observer {
        void update(EventMessage msg);
    }

    public static ObserverManager getInstance() {
        if (instance == null) instance = new ObserverManager();
        return instance;
    }

    public void addObserver(Observer observer) {
        // An observer equal to one already registered is skipped, so it receives each event once.
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void notifyObservers(EventMessage msg) {
        // Iterates over a copy, so an observer can register another one during update; the new one
        // receives events from the next one on.
        for (Observer observer : new ArrayList<>(observers)) {
            observer.update(msg);
        }
    }
}
