/*
 * Immutable value passed to EventService.publish. Only the type decides what the service does,
 * while source and priority appear only in toString, which the service uses in its log lines.
 */
package com.pelvemex.event;

/**
 * A request to the {@link EventService}, with the code that published it.
 */
public class Event {
	private final EventType type;
	private final String source;
	private final EventPriority priority;

	public Event(EventType type, String source, EventPriority priority) {
		this.type = type;
		this.source = source;
		this.priority = priority;
	}

	public EventType getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + " from " + source + " (" + priority + ")";
	}
}
