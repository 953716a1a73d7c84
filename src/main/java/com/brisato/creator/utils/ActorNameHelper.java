/*
 * Holds the shared name string for the event actor.
 */
package com.brisato.creator.utils;

public class ActorNameHelper {
  public static final String EVENT_ACTOR_NAME = "event_actor";
}
