/*
 * Reads the since and until query parameters of a 3.0.0 list request as ISO-8601 date-times. Each
 * is parsed separately, and a malformed one is reported through a paging exception that carries
 * the 3.0.0 invalid-parameter error. The setters let callers set the window directly.
 */
package com.pelvemex.api.rest.v300.dto;

import com.pelvemex.api.rest.v110.dto.Page;
import com.pelvemex.api.rest.v110.dto.domain.beans.PelvemexError;
import com.pelvemex.api.rest.v300.ErrorCodes;

import java.util.Date;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.joda.time.format.ISODateTimeFormat;

/**
 * The time window of a list request: the query parameters since and until (ISO-8601 date-times).
 * An absent one stays unset.
 */
public class PageFilterSpec {
	private Date since;
	private Date until;

	/**
	 * @throws Page.PaginationException naming the first malformed parameter and its value
	 */
	public void parseParams(UriInfo uriInfo) throws Page.PaginationException {
		MultivaluedMap<String, String> params = uriInfo.getQueryParameters();
		// since is parsed first, so when both are malformed the error names since; when only until
		// is malformed, since is already stored and until keeps its former value.
		since = parseDate(params, "since");
		until = parseDate(params, "until");
	}

	private static Date parseDate(MultivaluedMap<String, String> params, String name) throws Page.PaginationException {
		// Only the first value of a repeated parameter is used; an empty value is not null, so it
		// reaches the parser and fails there.
		String value = params.getFirst(name);
		if (value == null) {
			return null;
		}
		try {
			// The parser accepts a date alone or a date with time and zone offset; anything else
			// throws IllegalArgumentException.
			return ISODateTimeFormat.dateTimeParser().parseDateTime(value).toDate();
		} catch (IllegalArgumentException e) {
			// Example: until=abc gives the message Invalid value abc of the parameter until.
			throw new Page.PaginationException(PelvemexError.getError(ErrorCodes.INVALID_PAGE_PARAMETER, name, value));
		}
	}

	public Date getSince() {
		return since;
	}

	public void setSince(Date since) {
		this.since = since;
	}

	public Date getUntil() {
		return until;
	}

	public void setUntil(Date until) {
		this.until = until;
	}
}
