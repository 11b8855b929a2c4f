package com.velvonex.sdk.observer;

import java.util.Map;

/**
 * An SDK event for the observers: its code, and where it is one, the AppsFlyer event to send.
 */
public class EventMessage {

    private final int code;

    private String afEvent;

    private Map<String, Object> afValues;

    public EventMessage(int code) {
        this.code = code;
    }

    public EventMessage(int code, String afEvent, Map<String, Object> afValues) {
        this.code = code;
        this.afEvent = afEvent;
        this.afValues = afValues;
    }

    public int getCode() {
        return code;
    }

    public String getAfEvent() {
        return afEvent;
    }

    public Map<String, Object> getAfValues() {
        return afValues;
    }
}
