/*
 * Listeners name the event types they want as strings and receive each matching event through a
 * single callback.
 */
package com.brisato.event;

/**
 * Receiver of the events BrisatoEventManager dispatches. receivedEventTypes names the event types
 * wanted; BrisatoEventManager.EVENT_ALL among them accepts every event.
 */
public interface BrisatoEventListener {
    void handleEvent(BrisatoEvent event);

    String[] receivedEventTypes();
}
