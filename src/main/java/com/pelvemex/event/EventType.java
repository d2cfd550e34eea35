/*
 * Only GENERATE_TOMCAT_THREADDUMP exists, and EventService compares against it to decide whether
 * to write a thread dump.
 */
package com.pelvemex.event;

/**
 * What an {@link Event} asks the {@link EventService} to do.
 */
public enum EventType {
	GENERATE_TOMCAT_THREADDUMP
}
