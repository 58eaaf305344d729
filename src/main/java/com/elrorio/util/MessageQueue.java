/*
 * Object FIFO on a Vector in which each method is synchronized on the queue. enqueue adds at the
 * tail and wakes one thread waiting on the queue's monitor, dequeue takes from the head without
 * blocking, and drainAll empties the queue in one step.
 */
package com.elrorio.util;

import java.util.Enumeration;
import java.util.Vector;

public class MessageQueue {

    private Vector items;

    public MessageQueue() {
        items = new Vector();
    }

    public synchronized void enqueue(Object object) {
        items.addElement(object);
        notify();
    }

    /**
     * Returns null when the queue is empty instead of waiting.
     */
    public synchronized Object dequeue() {
        if (items.size() == 0) {
            return null;
        } else {
            Object object = items.firstElement();
            items.removeElementAt(0);
            return object;
        }
    }

    /**
     * Clones before clearing, so the returned enumeration covers a snapshot that later enqueues
     * cannot change.
     */
    public synchronized Enumeration drainAll() {
        Vector clonedItems = (Vector) items.clone();
        items.removeAllElements();
        return clonedItems.elements();
    }
}
