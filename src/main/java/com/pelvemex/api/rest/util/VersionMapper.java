/*
 * Picks an API version from substrings of the request URI and builds that version's error reply.
 * The error is always looked up among the v310 codes first. For a v110 or v300 URI it is then
 * copied, code and message, into a v110 error bean inside a v110 Response; otherwise the v310 bean
 * goes into a v310 Response.
 */
package com.pelvemex.api.rest.util;

import com.pelvemex.api.rest.v310.ErrorCodes;
import com.pelvemex.api.rest.v310.dto.domain.beans.PelvemexError;

import javax.ws.rs.core.Response;

/**
 * Maps a request to the REST API version whose DTOs answer it.
 */
public class VersionMapper {

	/**
	 * @return true for a URI under an API version this server has DTOs for
	 */
	public static boolean isStandardApiVersion(String uri) {
		// The version segment must be enclosed in slashes, so /api/v300/x matches through isV110,
		// while /api/v3100/x matches nothing.
		return uri.contains("/v310/") || isV110(uri);
	}

	private static boolean isV110(String url) {
		// v300 requests are answered with the v110 DTOs as well.
		return url.contains("/v110/") || url.contains("/v300/");
	}

	/**
	 * Builds the error reply of the request's version: v110's Response for /v110/ and /v300/,
	 * v310's for /v310/ and for any other URL (the filter also answers the public /session/auth
	 * request and the custom enforcement at start this way, whatever the version). The error is
	 * the v310 ErrorCodes constant of that name formatted with the args; a name that is no
	 * constant gives the unknown error with that text as its message. The status goes into the
	 * body as it is, so Flex clients, answered with HTTP 200, read it there; the entity is not
	 * used in an error reply.
	 */
	public static Object getVersionedResponse(String requestUrl, Response.Status status, Object entity,
			String errorCodeConstant, boolean isFlex, Object... args) {
		PelvemexError error = null;
		// Enum names are unique, so at most one constant matches; the loop runs over all of them
		// without stopping early.
		for (ErrorCodes code : ErrorCodes.values()) {
			if (code.name().equals(errorCodeConstant)) {
				error = PelvemexError.getError(code, args);
			}
		}
		// A null or unknown name gives the unknown error, with that name as its message; a null
		// name therefore gives a null message.
		if (error == null) {
			error = ErrorCodes.getUnknownError();
			error.setMessage(errorCodeConstant);
		}
		if (isV110(requestUrl)) {
			com.pelvemex.api.rest.v110.dto.Response response = new com.pelvemex.api.rest.v110.dto.Response(status);
			// The text is already formatted, so it is passed as the message with no runtime
			// template and no args, and is used as it is. Example: for /api/v300/vms with
			// REQ_NOT_SUPPORTED and arg x, the v110 bean gets code PMX-2011 and message The
			// request is not supported: x.
			response.setError(com.pelvemex.api.rest.v110.dto.domain.beans.PelvemexError.createError(
					error.getCode(), error.getMessage(), null));
			return response;
		}
		com.pelvemex.api.rest.v310.dto.Response response = new com.pelvemex.api.rest.v310.dto.Response(status);
		response.setError(error);
		return response;
	}
}
