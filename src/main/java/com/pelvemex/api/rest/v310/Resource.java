/*
 * Serves as the shared base for v310 REST resources, using the `uriInfo`, `httpHeaders` and
 * `restApiLogger` it inherits. It parses paging and filter query parameters into filter-spec
 * objects, turning a parse failure into a 400 response. It also builds `WebApplicationException`
 * instances whose response entity is a `PelvemexError` or `PelvemexWarning` bean. Most error
 * factories build their entity through `createErrorBean`, and the rest set a ready-made bean on
 * the response. It also maps `lowerCamel` action strings to `UPPER_UNDERSCORE` constants of an
 * enum class that a subclass supplies through `getActionEnumClass`.
 */
package com.pelvemex.api.rest.v310;

import com.google.common.base.CaseFormat;
import com.pelvemex.api.rest.ResourceContext;
import com.pelvemex.api.rest.v310.dto.ErrorCode;
import com.pelvemex.api.rest.v310.dto.MultiErrorPelvemexException;
import com.pelvemex.api.rest.v310.dto.Page;
import com.pelvemex.api.rest.v310.dto.PageFilterSpec;
import com.pelvemex.api.rest.v310.dto.PolicyErrorStatFilterSpec;
import com.pelvemex.api.rest.v310.dto.ServiceGroupDeletionPageFilterSpec;
import com.pelvemex.api.rest.v310.dto.ServiceGroupPageFilterSpec;
import com.pelvemex.api.rest.v310.dto.PelvemexException;
import com.pelvemex.api.rest.v310.dto.ValidationException;
import com.pelvemex.api.rest.v310.dto.VirtualDiskFilterSpec;
import com.pelvemex.api.rest.v310.dto.VirtualMachineFilterSpec;
import com.pelvemex.api.rest.v310.dto.domain.beans.PelvemexError;
import com.pelvemex.api.rest.vcommon.dto.PelvemexWarning;
import com.pelvemex.util.Log;

import java.util.Date;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.time.DateUtils;

public abstract class Resource extends ResourceContext {
    /**
     * Header name that `createWebAppExceptionFromThrowableWithContentTypeJson` sets so that the
     * error entity is sent as `application/json`.
     */
    protected static final String CONTENT_TYPE_HEADER_KEY = "Content-Type";

    @Override
    public void setApiSessionContext() {
        // The context is built from the current request's headers, and it is installed only when
        // creation returns non-null. That way a request without a usable context leaves the
        // current session context unchanged.
        ApiSessionContext context = ApiSessionContext.createSessionContext(httpHeaders);
        if (context != null) {
            context.setCtxResource(this);
            ApiSessionContext.setApiSessionContext(context);
        }
    }

    /**
     * Returns `null` when the parameter is absent, and every value when it repeats; for example
     * `?tag=a&tag=b` gives `["a", "b"]`.
     */
    protected List<String> getQueryParam(String paramName) {
        MultivaluedMap<String, String> paramMap = uriInfo.getQueryParameters();
        return paramMap.get(paramName);
    }

    /**
     * Each parse helper turns a PaginationException into a 400 that carries the exception's own
     * PelvemexError.
     */
    protected PageFilterSpec getPageRequestParams310() {
        PageFilterSpec params = new PageFilterSpec();

        try {
            // `parseParams` reads the query string straight from `uriInfo`, so it must run inside
            // a request. Any `PaginationException` it throws already carries a `PelvemexError`
            // that is reused as the 400 body.
            params.parseParams(uriInfo);
        } catch (Page.PaginationException e) {
            restApiLogger.error("Pagination request error: ", e);
            throw createWebAppExceptionFromPelvemexError(Status.BAD_REQUEST.getStatusCode(), e.pelvemexError);
        }

        return params;
    }

    protected ServiceGroupPageFilterSpec getServiceGroupPageRequestParams310() {
        ServiceGroupPageFilterSpec params = new ServiceGroupPageFilterSpec();

        try {
            params.parseParams(uriInfo);
        } catch (Page.PaginationException e) {
            restApiLogger.error("Pagination request error: ", e);
            throw createWebAppExceptionFromPelvemexError(Status.BAD_REQUEST.getStatusCode(), e.pelvemexError);
        }

        return params;
    }

    protected ServiceGroupDeletionPageFilterSpec getServiceGroupDeletionPageRequestParams310() {
        ServiceGroupDeletionPageFilterSpec params = new ServiceGroupDeletionPageFilterSpec();

        try {
            params.parseParams(uriInfo);
        } catch (Page.PaginationException e) {
            restApiLogger.error("Pagination request error: ", e);
            throw createWebAppExceptionFromPelvemexError(Status.BAD_REQUEST.getStatusCode(), e.pelvemexError);
        }

        return params;
    }

    protected PolicyErrorStatFilterSpec getPolicyErrorStatPageRequestParams310() {
        PolicyErrorStatFilterSpec params = new PolicyErrorStatFilterSpec();

        try {
            params.parseParams(uriInfo);
        } catch (Page.PaginationException e) {
            restApiLogger.error("PolicyErrorStatFilterSpec request error: ", e);
            throw createWebAppExceptionFromPelvemexError(Status.BAD_REQUEST.getStatusCode(), e.pelvemexError);
        }

        return params;
    }

    protected VirtualMachineFilterSpec getVmPageRequestParams310() {
        VirtualMachineFilterSpec params = new VirtualMachineFilterSpec();

        try {
            params.parseParams(uriInfo);
        } catch (Page.PaginationException e) {
            restApiLogger.error("Pagination request error: ", e);
            throw createWebAppExceptionFromPelvemexError(Status.BAD_REQUEST.getStatusCode(), e.pelvemexError);
        }

        return params;
    }

    protected VirtualDiskFilterSpec getVDiskPageRequestParams310() {
        VirtualDiskFilterSpec params = new VirtualDiskFilterSpec();

        try {
            params.parseParams(uriInfo);
        } catch (Page.PaginationException e) {
            restApiLogger.error("Pagination request error: ", e);
            throw createWebAppExceptionFromPelvemexError(Status.BAD_REQUEST.getStatusCode(), e.pelvemexError);
        }

        return params;
    }

    protected PageFilterSpec getPageRequestParamsForPerfSlices310() {
        PageFilterSpec params = new PageFilterSpec();
        try {
            params.parseParams(uriInfo);
        } catch (Page.PaginationException e) {
            restApiLogger.error("Pagination request error: ", e);
            throw createWebAppExceptionFromPelvemexError(Status.BAD_REQUEST.getStatusCode(), e.pelvemexError);
        }
        // A single `now` feeds both defaults, so when both are missing the window is exactly seven
        // days. For example, a request with neither `since` nor `until` ends at `now` and starts
        // seven days earlier.
        Date now = new Date();
        // Each bound is defaulted on its own, so a caller who gives only `until` still gets
        // `since` set to seven days before the current time, not seven days before `until`.
        if (params.getSince() == null) {
            params.setSince(DateUtils.addDays(now, -7));
        }
        if (params.getUntil() == null) {
            params.setUntil(now);
        }
        return params;
    }

    protected PelvemexError getErrorBeanFromException310(WebApplicationException wae, String targetId) {
        // The unknown error is returned when the entity is missing, or is not a PelvemexError and
        // the cast fails.
        PelvemexError e = ErrorCodes.getUnknownError();
        try {
            if (wae.getResponse().getEntity() != null) {
                // The cast returns the same object held by the exception's response, so setting
                // the target id below also changes the entity inside `wae`. If the entity is not a
                // `PelvemexError`, the cast throws before the target id is set, and the unknown
                // error comes back without one.
                e = (PelvemexError) wae.getResponse().getEntity();
            }
            if (targetId != null) {
                e.setTargetId(targetId);
            }
        } catch (ClassCastException cce) {
            restApiLogger.warn("Attempt to extract ErrorBean from the exception did not succeed. Exception is: " + wae.toString());
        }

        return e;
    }

    protected PelvemexWarning getWarningBeanFromException(WebApplicationException wae, String targetId) {
        // Stays null when the entity is missing or is not a PelvemexWarning, so callers must handle
        // a null result.
        PelvemexWarning warningBean = null;
        try {
            // A null entity casts to `null` without an exception, which is why the null check
            // guards `setTargetId`.
            warningBean = (PelvemexWarning) wae.getResponse().getEntity();
            if (targetId != null && warningBean != null) {
                warningBean.setTargetId(targetId);
            }
        } catch (ClassCastException cce) {
            restApiLogger.warn("Attempt to extract WarningBean from the exception did not succeed. Exception is: " + wae.toString());
        }

        return warningBean;
    }

    /**
     * Carries no cause; `args` go unchanged to `createErrorBean`, which hands them to
     * `PelvemexError.getError` with the code.
     */
    public static WebApplicationException createWebAppException(int status, ErrorCode er, Object... args) {
        return createWebAppExceptionFromThrowableWith(null, status, er, args);
    }

    public static WebApplicationException createWebAppExceptionFromStatus(Response.Status status, ErrorCode er) {
        return createWebAppException(status.getStatusCode(), er);
    }

    /**
     * The HTTP status comes from the `ErrorCodes` constant itself, so the caller cannot choose a
     * different one.
     */
    public static WebApplicationException createWebAppExceptionFromErrorCode(ErrorCodes er) {
        return createWebAppExceptionFromThrowableWith(null, er.getHttpResponseCode(), er);
    }

    public static WebApplicationException createWebAppExceptionFromErrorCode(ErrorCodes er, Throwable t) {
        return createWebAppExceptionFromThrowableWith(t, er.getHttpResponseCode(), er);
    }

    /**
     * This overload skips `createErrorBean`: the bean is built from the code and the given message
     * only, with no cause and no argument substitution.
     */
    public static WebApplicationException createWebAppExceptionFromErrorCode(ErrorCodes er, String message) {
        ResponseBuilder rb = Response.status(er.getHttpResponseCode());
        rb.entity(new PelvemexError(er.getCode(), message));

        return new WebApplicationException(rb.build());
    }

    /**
     * Puts the `Throwable` first, which separates it from the `(ErrorCodes, Throwable)` overload
     * and lets it also take format arguments.
     */
    public static WebApplicationException createWebAppExceptionFromErrorCode(Throwable t, ErrorCodes er, Object... args) {
        return createWebAppExceptionFromThrowableWith(t, er.getHttpResponseCode(), er, args);

    }

    public static WebApplicationException createWebAppExceptionFromThrowableWith(Throwable t, int status, ErrorCode er, Object... args) {
        ResponseBuilder rb = Response.status(status);
        rb.entity(createErrorBean(t, er, args));
        return new WebApplicationException(rb.build());
    }

    /**
     * Returns normally only when the list is null or empty, after logging, so callers continue as
     * if nothing failed. One error is thrown as-is with `singleErrorStatusCode`. Two or more are
     * wrapped: for example, three errors give one `MULTIPLE_ERRORS` bean with `e`'s message and
     * cause, holding all three in its `errors` list, sent with `multiErrorStatusCode`.
     */
    public static void createWebAppExceptionFromMultiPelvemexError(MultiErrorPelvemexException e, int multiErrorStatusCode, int singleErrorStatusCode) {

        List<PelvemexError> errorList = e.getErrors();

        if (CollectionUtils.isEmpty(errorList)) {
            restApiLogger.warn("MultiErrorPelvemexException is created without error inside " + e.getMessage());
            return;
        } else if (errorList.size() == 1) {
            throw createWebAppExceptionFromPelvemexError(singleErrorStatusCode, errorList.get(0));
        } else {
            throw createWebAppExceptionFromThrowableWithMsgFilledList(e.getCause(), multiErrorStatusCode, ErrorCodes.MULTIPLE_ERRORS, e.getMessage(), errorList);
        }
    }

    /**
     * Matches `createWebAppExceptionFromThrowableWith` except for the explicit `Content-Type`
     * header.
     */
    protected static WebApplicationException createWebAppExceptionFromThrowableWithContentTypeJson(Throwable t, int status, ErrorCode er, Object... args) {
        ResponseBuilder rb = Response.status(status);
        rb.header(CONTENT_TYPE_HEADER_KEY, MediaType.APPLICATION_JSON);
        rb.entity(createErrorBean(t, er, args));
        return new WebApplicationException(rb.build());
    }

    public static WebApplicationException createWebAppExceptionFromThrowableWithMsgFilled(Throwable t, int status, ErrorCode er, String msg) {
        ResponseBuilder rb = Response.status(status);
        // Uses only the code from `er`; `msg` replaces its message, and the runtime message is
        // left `null`.
        rb.entity(createErrorBean(t, er.getCode(), msg, null));
        return new WebApplicationException(rb.build());
    }

    public static WebApplicationException createWebAppExceptionFromThrowableWithMsgFilledList(Throwable t, int status, ErrorCode er,
            String msg, List<PelvemexError> errors) {
        ResponseBuilder rb = Response.status(status);
        PelvemexError pelvemexError = createErrorBean(t, er.getCode(), msg, null);
        // The caller's list is attached to the umbrella bean unchanged, so each nested error keeps
        // its own code and target id.
        pelvemexError.setErrors(errors);
        rb.entity(pelvemexError);
        return new WebApplicationException(rb.build());
    }

    public static PelvemexError createErrorBean(Throwable t, ErrorCode er, Object... args) {
        // The cause is attached only when one is given, so callers may pass `null` for errors that
        // have no underlying exception.
        PelvemexError e = PelvemexError.getError(er, args);
        if (t != null) {
            e.setCause(t);
        }

        return e;
    }

    public static PelvemexWarning createWarningBean(String warningMessage) {
        return new PelvemexWarning(warningMessage);
    }

    /*
     * This can be considered one of the warning messages that can be displayed to user as part of the
     * REST API call
     */
    public static WebApplicationException createWebAppExceptionFromWarningMessage(String warningMessage, int status) {

        ResponseBuilder rb = Response.status(status);
        rb.entity(createWarningBean(warningMessage));
        return new WebApplicationException(rb.build());
    }

    public static PelvemexError createErrorBean(Throwable t, String errCode, String errMsg, String rtMsg, Object... args) {
        // Unlike the `ErrorCode` overload, this takes the code, message and runtime message as
        // separate strings, and `args` go to `createError` with them.
        PelvemexError e = PelvemexError.createError(errCode, errMsg, rtMsg, args);
        if (t != null) {
            e.setCause(t);
        }

        return e;
    }

    public static PelvemexError createv310ErrorBean(Throwable t, Log.Message logMsgEnum, Object... args) {
        // Code, message and runtime message template all come from the one log-message constant,
        // so a log entry and its REST error share the same text.
        PelvemexError e = PelvemexError.createError(logMsgEnum.getCode(), logMsgEnum.getMessage(), logMsgEnum.getRuntimeMessageTemplate(), args);
        if (t != null) {
            e.setCause(t);
        }

        return e;
    }

    public static PelvemexError createv310ErrorBeanFromPelvemexException(PelvemexException exception, String targetId, String causeDetails) {
        // Starts from the unknown error and replaces its message, cause and target id. The cause
        // is the exception's own cause, not the `PelvemexException` itself, and `causeDetails` is
        // set only when non-null.
        PelvemexError e = ErrorCodes.getUnknownError();
        e.setMessage(exception.getMessage());
        e.setCause(exception.getCause());
        e.setTargetId(targetId);
        if (causeDetails != null)
            e.setCauseDetails(causeDetails);
        return e;
    }

    public static PelvemexError createv310ErrorBeanFromErrorMessage(String errorMessage, String targetId) {
        // The same string fills both the message and the cause details.
        PelvemexError e = ErrorCodes.getUnknownError();
        e.setMessage(errorMessage);
        e.setTargetId(targetId);
        e.setCauseDetails(errorMessage);
        return e;
    }

    public static WebApplicationException createWebAppExceptionFromPelvemexError(int status, PelvemexError pelvemexError) {
        ResponseBuilder rb = Response.status(status);
        rb.entity(pelvemexError);
        return new WebApplicationException(rb.build());
    }

    public static WebApplicationException createWebAppExceptionFromValidationException(ValidationException e, ErrorCodes errorCode,
            Object... args) {

        // The status is always 400, even when `errorCode` has a different HTTP code of its own.
        ResponseBuilder rb = Response.status(Status.BAD_REQUEST);
        if (errorCode == null) {
            // With no code given, the bean becomes `INVALID_DATA` with the `ValidationException`
            // as its cause, and its message is then reset to the constant's plain message.
            PelvemexError error = createErrorBean(e, ErrorCodes.INVALID_DATA);
            error.setMessage(ErrorCodes.INVALID_DATA.getMessage());
            rb.entity(error);
        } else {
            rb.entity(createErrorBean(e, errorCode, args));
        }

        return new WebApplicationException(rb.build());

    }

    public static WebApplicationException createWebAppExceptionFromValidationException(ValidationException e) {
        // The `null` binds to `errorCode` and `args` is empty, which selects the `INVALID_DATA`
        // branch.
        return createWebAppExceptionFromValidationException(e, null);
    }

    /**
     * Returns a v310 DTO `Response` with status 400 and the error attached rather than throwing;
     * the caller decides whether to send it.
     */
    protected com.pelvemex.api.rest.v310.dto.Response throwBadRequest(ErrorCodes errorCode, String badRequestReason) {
        PelvemexError eb = PelvemexError.getError(errorCode, badRequestReason);
        com.pelvemex.api.rest.v310.dto.Response tbr = new com.pelvemex.api.rest.v310.dto.Response(Status.BAD_REQUEST);
        tbr.setError(eb);
        return tbr;
    }

    protected String getHeaderActionStr() {
        MultivaluedMap<String, String> headerParams = httpHeaders.getRequestHeaders();

        // Only the first `Action` header value is used; this gives `null` when the header is
        // missing.
        return headerParams.getFirst("Action");
    }

    /**
     * Fallback action enum with a single `UNDEFINED` constant, used while a subclass does not
     * override `getActionEnumClass`.
     */
    protected enum DefaultAction implements ActionEnumType {
        UNDEFINED;

        public Enum<?> getUndefinedAction() {
            return UNDEFINED;
        }
    }

    protected interface ActionEnumType {
        Enum<?> getUndefinedAction();
    }

    /**
     * Subclasses override this to return their own action enum. The cast is unchecked, so a
     * mismatch shows up only when the constant is used.
     */
    @SuppressWarnings("unchecked")
    protected <E extends Enum> Class<E> getActionEnumClass() {
        return (Class<E>) DefaultAction.class;
    }

    @SuppressWarnings("unchecked")
    public final <E extends Enum> ActionEnumType getEnum(String paramString) {
        return (ActionEnumType) Enum.valueOf(getActionEnumClass(), getEnumName(paramString));
    }

    /**
     * Converts `lowerCamel` to `UPPER_UNDERSCORE`; for example, `"createSnapshot"` gives
     * `"CREATE_SNAPSHOT"`, while `null` or `""` gives `null`.
     */
    public static String getEnumName(String paramString) {
        String result = null;
        if (paramString != null && !paramString.isEmpty()) {
            result = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, paramString);
        }
        return result;
    }

    /**
     * A static form for any enum type, with no need for `ActionEnumType`; it fails on unknown or
     * empty names in the same way as `getEnum`.
     */
    public static <E extends Enum> E getEnum(Class<E> enumType, String paramString) {
        return (E) Enum.valueOf(enumType, getEnumName(paramString));
    }

    /**
     * The inverse of `getEnumName`: `MOVE_TO.name()` gives `"moveTo"`.
     */
    public static <E extends Enum<?>> String getParamString(E e) {
        return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, e.name());
    }

    protected WebApplicationException notImplementedYet() {
        // Answers with 404 and `REQ_NOT_IMPLEMENTED`, so callers must throw the returned exception
        // themselves.
        return createWebAppExceptionFromStatus(Response.Status.NOT_FOUND, ErrorCodes.REQ_NOT_IMPLEMENTED);
    }

    public static WebApplicationException createWebAppExp(int status, ErrorCode er) {
        // The `(Object[])` cast makes `args` itself `null` rather than an empty array wrapping one
        // `null` element.
        return createWebAppExceptionFromThrowableWith(null, status, er, (Object[])null);
    }
}
