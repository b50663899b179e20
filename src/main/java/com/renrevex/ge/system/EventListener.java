/*
 * Single-method callback contract: implementers receive one Event per onEvent call.
 */
package com.renrevex.ge.system;

public interface EventListener {
    public void onEvent(Event event);
}
