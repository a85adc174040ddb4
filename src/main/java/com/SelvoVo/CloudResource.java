/*
 * Turns gateway replies into typed items for its subclasses, which supply parse for one JSON
 * object and newArray for a typed array. items and item wrap a caller's two callbacks into a
 * RespCallback that parses the body when it arrives. Each subclass shares the one HttpHelper made
 * in the constructor.
 */
package com.SelvoVo;

import java.util.function.BiConsumer;

import org.json.JSONObject;

/**
 * Base of the clients for a collection of plain items (device types, event types, product types,
 * payments): a list reply holds them in a "result" array, a single reply in a "result" object.
 * Items come to the callbacks as parse makes them; a missing item (or a reply without "code") as
 * null, with the code read from the body.
 */
public abstract class CloudResource<T> {
    protected HttpHelper httpHelper = null;

    protected CloudResource() {
        httpHelper = new HttpHelper();
    }

    protected abstract T parse(JSONObject obj);

    protected abstract T[] newArray(int length);

    protected RespCallback items(BiConsumer<T[], Integer> onItems, BiConsumer<String, Integer> onFail) {
        // Java cannot create a generic T[] directly, so newArray is passed in. A reply with three
        // result elements gives a length-3 array, filled in order.
        return RespCallback.of(resp -> RespCallback.resultItems(resp, this::newArray, this::parseOrNull), onItems, onFail);
    }

    protected RespCallback item(BiConsumer<T, Integer> onItem, BiConsumer<String, Integer> onFail) {
        return RespCallback.of(resp -> parseOrNull(RespCallback.resultObject(resp)), onItem, onFail);
    }

    /**
     * Lets parse skip null checks: an absent object, or an element that is not an object, yields
     * null without calling parse.
     */
    private T parseOrNull(JSONObject obj) {
        return obj == null ? null : parse(obj);
    }
}
