/*
 * Empty event object carrying no data; its type alone is the signal.
 */
package com.bravenia.xiaobai.event;

public class HiddenChangedEvent {
    public HiddenChangedEvent() {
    }
}
