/*
 * Lists the 3.1.0 errors, each with a PMX code, the HTTP status it is answered with, and a
 * MessageFormat template. The same text serves as the message and as the runtime template, so the
 * error bean's factory formats it with the caller's args. VersionMapper finds these constants by
 * name, and getUnknownError stands in when no name matches.
 */
package com.pelvemex.api.rest.v310;

import com.pelvemex.api.rest.v310.dto.ErrorCode;
import com.pelvemex.api.rest.v310.dto.domain.beans.PelvemexError;
import com.pelvemex.log.LogBase;

import javax.ws.rs.core.Response.Status;

/**
 * The errors of the 3.1.0 REST API, each with the HTTP status it is answered with. Each message
 * is a MessageFormat template.
 */
public enum ErrorCodes implements ErrorCode {
    FAILED_TO_FIND_SESSION_VALIDATOR(2001, Status.INTERNAL_SERVER_ERROR, "Failed to find the session validator"),
    /**
     * Templates holding {0} expect one argument; given no args, the bean keeps {0} literally in
     * its message.
     */
    API_CUSTOM_ENFORCEMENT_FAILED(2002, Status.FORBIDDEN, "Custom API enforcement failed: {0}"),
    INVALID_SESSION_ERROR(2003, Status.UNAUTHORIZED, "The session is not valid, please log in"),
    AUTHORIZATION_NOT_AVAILABLE(2004, Status.UNAUTHORIZED, "No authorization is available for this session"),
    AUTHORIZATION_EXPIRED(2005, Status.UNAUTHORIZED, "The authorization of this session has expired"),
    UNAUTHORIZED_API_ACCESS(2006, Status.UNAUTHORIZED, "The role of this session may not make this request"),
    SYSTEM_UPGRADING(2007, Status.SERVICE_UNAVAILABLE, "The system is being upgraded, please try again later"),
    REST_API_INTERNAL_SERVER_ERROR(2008, Status.INTERNAL_SERVER_ERROR, "Internal server error: {0}"),
    FLEX_API_INTERNAL_SERVER_ERROR(2009, Status.INTERNAL_SERVER_ERROR, "Internal server error in a Flex request: {0}"),
    REQ_IMPROPERLY_FORMATTED(2010, Status.BAD_REQUEST, "The request is improperly formatted: {0}"),
    REQ_NOT_SUPPORTED(2011, Status.BAD_REQUEST, "The request is not supported: {0}"),
    REQ_NOT_SUPPORTED_BY_API_SERVER(2012, Status.BAD_REQUEST, "The request is not supported by the API server: {0}"),
    REQ_NOT_SUPPORTED_BY_APPLIANCE_MODEL(2013, Status.BAD_REQUEST, "The request is not supported by the appliance model: {0}"),
    MULTIPLE_ERRORS(2014, Status.BAD_REQUEST, "Multiple errors occurred"),
    INVALID_DATA(2015, Status.BAD_REQUEST, "The request holds invalid data"),
    REQ_NOT_IMPLEMENTED(2016, Status.NOT_FOUND, "The request is valid but not implemented yet");

    private final String code;
    private final Status status;
    private final String message;

    ErrorCodes(int code, Status status, String message) {
        // The number becomes the code text, for example 2003 becomes PMX-2003.
        this.code = "PMX-" + code;
        this.status = status;
        this.message = message;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getRuntimeMessageTemplate() {
        return message;
    }

    public int getHttpResponseCode() {
        // Example: INVALID_SESSION_ERROR gives 401 and SYSTEM_UPGRADING gives 503.
        return status.getStatusCode();
    }

    /**
     * @return the code, then the message formatted with the args
     */
    public String getFormattedMessageWithCode(Object... args) {
        return LogBase.format(this, args);
    }

    /**
     * @return a new bean for an error of unknown kind
     */
    public static PelvemexError getUnknownError() {
        // The code PMX-2000 is none of the constants' codes, which run from 2001 to 2016. Every
        // call returns a new bean, so VersionMapper's setMessage changes only that reply.
        return new PelvemexError("PMX-2000", "Unknown error");
    }
}
