package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A first-in, first-out queue of objects, safe to share between threads.
 */
public class FIFO {

	private final LinkedList items = new LinkedList();

	/**
	 * Duplicates and null items are kept and come out in push order.
	 */
	public synchronized void push(Object item) {
		items.addLast(item);
	}

	/**
	 * @throws NoSuchElementException when the queue is empty
	 */
	public synchronized Object pop() throws NoSuchElementException {
		// An empty queue throws rather than answering null, so a popped null is a real item.
		return items.removeFirst();
	}

	/**
	 * The answer can be stale at once: another thread may push or pop before the caller acts on
	 * it.
	 */
	public synchronized boolean empty() {
		return items.isEmpty();
	}
}
