/*
 * Carries the body of a modify request: the objects, and the names of the properties to change.
 */
package com.pelvemex.api.rest.v110.dto;

import java.util.List;
import java.util.Set;

/**
 * The body of a modify request: the objects with their new values and the names of the
 * properties to change.
 */
public class Request<T> {
	private List<T> objects;
	/**
	 * Names the properties to apply from the objects; the other properties are left out of the
	 * change.
	 */
	private Set<String> propertiesSet;

	public Set<String> getPropertiesSet() {
		return propertiesSet;
	}
}
