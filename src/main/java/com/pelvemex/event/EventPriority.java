/*
 * Only HIGH exists, and EventService does not order its queue by priority.
 */
package com.pelvemex.event;

/**
 * How urgent an {@link Event} is.
 */
public enum EventPriority {
	HIGH
}
