/*
 * Holds two traffic flags and a local authentication key; the flags are boxed Booleans, so each
 * may also be null.
 */
package com.pelvemex.api.rest.v110.dto.domain;

/**
 * The datastore properties a modify request may change that need the replication licence.
 */
public class Datastore {
	private Boolean acceptIncomingTraffic;
	private Boolean allowOutgoingTraffic;
	private String localAuthKey;
}
