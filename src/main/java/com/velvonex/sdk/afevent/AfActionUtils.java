/*
 * Builds the SDK's AppsFlyer events as EventMessages, and, as an observer of ObserverManager, sends
 * every message that carries one to AppsFlyer.
 */
package com.velvonex.sdk.afevent;

import com.appsflyer.AppsFlyerLib;
import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.entity.PayEntity;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds every event here with code AF_EVENT and a name, and as an observer sends on any message
 * that has an AppsFlyer event name.
 */
public class AfActionUtils implements ObserverManager.Observer {

    private static AfActionUtils instance;

    /**
     * Code of the messages that carry an AppsFlyer event.
     */
    private static final int AF_EVENT = 100;

    /**
     * The first call creates the instance and registers it with ObserverManager once; later calls
     * return the same object without registering again.
     */
    public static AfActionUtils getInstance() {
        if (instance == null) {
            instance = new AfActionUtils();
            ObserverManager.getInstance().addObserver(instance);
        }
        return instance;
    }

    @Override
    public void update(EventMessage msg) {
        // Filters on the event name rather than the code, so messages without an AppsFlyer name
        // are ignored and a name from elsewhere is still sent.
        if (msg.getAfEvent() != null) {
            AppsFlyerLib.getInstance().logEvent(AppManager.getIns().getContext(), msg.getAfEvent(), msg.getAfValues());
        }
    }

    /**
     * Arguments alternate key and value: even positions must be Strings, and an odd count fails at
     * keyValues[i + 1]. event("sdk_logout", "type", 2) gives the values {type=2}.
     */
    private EventMessage event(String name, Object... keyValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new EventMessage(AF_EVENT, name, values);
    }

    public EventMessage invokeLoginUI() {
        return event("sdk_login_ui");
    }

    public EventMessage onLoginCallback() {
        return event("af_login");
    }

    public EventMessage onLogoutCallback(int type) {
        return event("sdk_logout", "type", type);
    }

    public EventMessage onClientPayRequest(PayEntity payEntity) {
        // Reads the order id at call time; if it has not been set yet, the value stored under
        // "order_id" is null.
        return event("sdk_pay_request", "order_id", payEntity.getJhOrderId(), "product_id", payEntity.getProductId());
    }

    public EventMessage onClientPayFinish(int payType, String orderId, int status, String msg) {
        // Four values: pay type and status as Integers, order id and message as given, including
        // null.
        return event("sdk_pay_finish", "pay_type", payType, "order_id", orderId, "status", status, "msg", msg);
    }

    public EventMessage onPaySuccess(PayEntity payEntity) {
        return event("af_purchase", "order_id", payEntity.getJhOrderId(), "product_id", payEntity.getProductId());
    }

    /**
     * The game's own event name with no values.
     */
    public EventMessage trackEvent(String eventName) {
        return event(eventName);
    }
}
