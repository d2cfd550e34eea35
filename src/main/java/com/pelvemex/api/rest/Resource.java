package com.pelvemex.api.rest;

import com.google.common.base.CaseFormat;
import com.pelvemex.api.rest.v110.ErrorCodes;
import com.pelvemex.api.rest.v110.dto.ErrorCode;
import com.pelvemex.api.rest.v110.dto.Page;
import com.pelvemex.api.rest.v110.dto.domain.beans.PelvemexError;
import com.pelvemex.api.rest.v300.dto.PageFilterSpec;
import com.pelvemex.api.rest.vcommon.dto.rbac.RestApiAuthorization;
import com.pelvemex.api.rest.vcommon.dto.rbac.RestApiCredentials;
import com.pelvemex.rbac.model.Credentials;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.reflections.Reflections;

/**
 * This class is the base class of the RESTful API service classes.
 *
 */
public abstract class Resource extends ResourceContext {

	/**
	 * Sets up the per-request session context from the request headers.
	 * This method is called in the context of a request processing.
	 */
	@Override
	public void setApiSessionContext() {
		// The thread's context is replaced only when one could be built from the headers.
		ApiSessionContext context = ApiSessionContext.createSessionContext(this.httpHeaders);
		if (context != null) {
			context.setCtxResource(this);
			ApiSessionContext.setApiSessionContext(context);
		}
	}

	protected List<String> getQueryParam(String paramName) {
		MultivaluedMap<String, String> paramMap = this.uriInfo.getQueryParameters();
		// This is null when the parameter is absent from the query.
		return paramMap.get(paramName);
	}

	protected PageFilterSpec getPageRequestParams() {
		PageFilterSpec params = new PageFilterSpec();
		try {
			params.parseParams(this.uriInfo);
		} catch (Page.PaginationException e) {
			restApiLogger.error("Pagination request error: ", e);
			throw createWebAppExceptionFromPelvemexError(
					Response.Status.BAD_REQUEST.getStatusCode(), e.pelvemexError);
		}
		return params;
	}

	/**
	 * Method to go from page params to page object so will have defaults set.
	 * Sets since default to 7 days ago and until default to now.
	 * 
	 * @return PageFilterSpec
	 */
	protected PageFilterSpec getPageRequestParamsForPerfSlices() {
		PageFilterSpec params = new PageFilterSpec();
		try {
			params.parseParams(this.uriInfo);
		} catch (Page.PaginationException e) {
			restApiLogger.error("Pagination request error: ", e);
			throw createWebAppExceptionFromPelvemexError(
					Response.Status.BAD_REQUEST.getStatusCode(), e.pelvemexError);
		}
		// Both defaults come from one instant, so with neither bound given the window is exactly 7
		// days. If only since is given, until is still set to now.
		Date now = new Date();
		if (params.getSince() == null) {
			params.setSince(DateUtils.addDays(now, -7));
		}
		if (params.getUntil() == null) {
			params.setUntil(now);
		}
		return params;
	}

	/**
	 * Returns a list of attributes separated from a comma-seperated
	 * list of attributes.
	 *
	 * @return
	 * 		A list of attributes extracted from the parameter value;
	 * this list represents the field name of the result Java object.
	 * A null value is returned if the parameter value provides no info on attributes.
	 */
	protected List<String> getAttribList() {
		List<String> result = null;
		List<String> paramValues = getQueryParam("attribs");
		if (paramValues != null && !paramValues.isEmpty()) {
			// Only the first attribs value is used and any repeated parameter is ignored.
			String attribsParamValue = paramValues.get(0);
			if (attribsParamValue != null && !attribsParamValue.isEmpty()) {
				// "name,size" gives ["name", "size"]. Items are not trimmed, and trailing empty
				// items are dropped by split. The list from Arrays.asList has a fixed size.
				String[] res = attribsParamValue.split(",");
				result = Arrays.asList(res);
			}
		}
		return result;
	}

	/**
	 * Unpack the error bean (if one exists) from the webApp exception that was thrown during request
	 * processing
	 *
	 * @param wae
	 * 		The web application exception that was thrown during request processing
	 * @param targetId
	 * 		If there is a need to fake the target id - we do so here. It is optional
	 *
	 * @return
	 * 		The error bean from the response
	 */
	protected PelvemexError getErrorBeanFromException(WebApplicationException wae, String targetId) {

		PelvemexError e = ErrorCodes.getUnknownError();

		try {
			// If the entity is missing, or is not a PelvemexError and the cast fails, the
			// unknown-error default is returned instead. A bean that is found is the response's own
			// object, so setting the target id changes it in place.
			if (wae.getResponse().getEntity() != null) {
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

	@Deprecated
	public static Set<Class<? extends Resource>> scanResource(String packageName) {
		Reflections reflections = new Reflections(packageName);
		return reflections.getSubTypesOf(Resource.class);
	}

	public static WebApplicationException createWebAppException(int status, ErrorCode er, Object... args) {
		return createWebAppExceptionFromThrowableWith(null, status, er, args);
	}

	public static WebApplicationException createWebAppExp(int status, ErrorCode er) {
		// The cast passes a null args array rather than an array holding one null.
		return createWebAppExceptionFromThrowableWith(null, status, er, (Object[]) null);
	}

	public static WebApplicationException createWebAppExceptionFromStatus(Response.Status status, ErrorCode er) {
		return createWebAppException(status.getStatusCode(), er);
	}

	protected WebApplicationException notImplementedYet() {
		// A request that is not implemented is reported with a 404 status, not 501.
		return createWebAppExceptionFromStatus(Response.Status.NOT_FOUND,
				ErrorCodes.VALID_REQ_BUT_NOT_IMPLEMENTED);
	}

	/**
	 * Wraps the not-implemented exception into a response carrying a 404 status.
	 * 
	 * @return
	 */
	protected com.pelvemex.api.rest.v110.dto.Response wrappedNotYetImplemented() {
		com.pelvemex.api.rest.v110.dto.Response result = null;

		try {
			// The throw always lands in the catch below, so result is never null.
			throw notImplementedYet();
		} catch (WebApplicationException wae) {
			result = new com.pelvemex.api.rest.v110.dto.Response(wae);
		}

		return result;
	}

	public static WebApplicationException createWebAppExceptionFromThrowableWith(
			Throwable t, int status, ErrorCode er, Object... args) {
		Response.ResponseBuilder rb = Response.status(status);
		rb.entity(createErrorBean(t, er, args));
		return new WebApplicationException(rb.build());
	}

	public static PelvemexError createErrorBean(Throwable t, ErrorCode er, Object... args) {
		PelvemexError e = PelvemexError.getError(er, args);
		if (t != null) {
			e.setCause(t);
		}
		return e;
	}

	public static PelvemexError createErrorBean(Throwable t, String errCode, String errMsg, String rtMsg,
			Object... args) {
		PelvemexError e = PelvemexError.createError(errCode, errMsg, rtMsg, args);
		if (t != null) {
			e.setCause(t);
		}
		return e;
	}

	public static WebApplicationException createWebAppExceptionFromPelvemexError(
			int status, PelvemexError pelvemexError) {
		Response.ResponseBuilder rb = Response.status(status);
		rb.entity(pelvemexError);
		return new WebApplicationException(rb.build());
	}

	protected String getHeaderActionStr() {
		MultivaluedMap<String, String> headerParams = httpHeaders.getRequestHeaders();
		// This is null when the Action header is absent. If the header is repeated, only the first
		// value counts.
		return headerParams.getFirst("Action");
	}

	protected enum DefaultAction implements ActionEnumType {
		UNDEFINED;

		@Override
		public Enum<?> getUndefinedAction() {
			return DefaultAction.UNDEFINED;
		}
	}

	protected interface ActionEnumType {
		Enum<?> getUndefinedAction();
	}

	protected <E extends Enum> Class<E> getActionEnumClass() {
		return (Class<E>) DefaultAction.class;
	}

	public final <E extends Enum> ActionEnumType getEnum(String paramString) {
		// getActionEnumClass picks the enum type, and that enum must implement ActionEnumType for
		// this cast. A null or empty string becomes a null name, which Enum.valueOf rejects with
		// NullPointerException. A name with no matching constant throws IllegalArgumentException.
		return (ActionEnumType) Enum.valueOf(getActionEnumClass(), getEnumName(paramString));
	}

	public static String getEnumName(String paramString) {
		String result = null;
		if (paramString != null && !paramString.isEmpty()) {
			// Turns a query-style name into a constant name, e.g. "resetPassword" becomes
			// "RESET_PASSWORD".
			result = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, paramString);
		}
		return result;
	}

	public static <E extends Enum> E getEnum(Class<E> enumType, String paramString) {
		return (E) Enum.valueOf(enumType, getEnumName(paramString));
	}

	public static <E extends Enum<?>> String getParamString(E e) {
		// The inverse of getEnumName, e.g. UNDEFINED becomes "undefined" and SOME_ACTION becomes
		// "someAction".
		return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, e.name());
	}

	/**
	 * Convenient method to wrap the error into a bad request response
	 *
	 * @param errorCode
	 * 		The Pelvemex specific error code
	 * @param badRequestReason
	 * 		The reason why the request was bad
	 *
	 * @return
	 * 		The bad request response carrying the error
	 */
	protected com.pelvemex.api.rest.v110.dto.Response throwBadRequest(ErrorCodes errorCode, String badRequestReason) {

		PelvemexError eb = PelvemexError.getError(errorCode, badRequestReason);

		// The error response is returned, not thrown, so the caller has to return it.
		com.pelvemex.api.rest.v110.dto.Response tbr = new com.pelvemex.api.rest.v110.dto.Response(Response.Status.BAD_REQUEST);
		tbr.setError(eb);
		return tbr;
	}

	protected com.pelvemex.api.rest.v110.dto.Response throwBadRequest(com.pelvemex.api.rest.v300.ErrorCodes errorCode, String badRequestReason) {

		PelvemexError eb = PelvemexError.getError(errorCode, badRequestReason);

		com.pelvemex.api.rest.v110.dto.Response tbr = new com.pelvemex.api.rest.v110.dto.Response(Response.Status.BAD_REQUEST);
		tbr.setError(eb);
		return tbr;
	}

	/**
	 * Extract username and role from session
	 *
	 * @param request
	 * @return Credentials.
	 */
	protected Credentials getCredential(HttpServletRequest request) throws WebApplicationException {

		String actorUserName = null;
		RestApiAuthorization auth = null;
		// Passing false keeps a session from being created. A request without a session fails the
		// check below with 400.
		HttpSession session = request.getSession(false);

		if (session != null) {
			actorUserName = (String) session.getAttribute("username");
			auth = (RestApiAuthorization) session.getAttribute("pelvemexAuthorization");
		}

		// Both the user name and the role name must be non-blank. Otherwise the request is refused
		// as a bad request.
		if ((StringUtils.isBlank(actorUserName)) || auth == null || auth.getRole() == null ||
				(StringUtils.isBlank(auth.getRole().getRoleName()))) {
			throw createWebAppException(Response.Status.BAD_REQUEST.getStatusCode(),
					ErrorCodes.INVALID_REST_API_CREDENTIALS);
		}

		// No password is carried, and the credential holds exactly the one role taken from the
		// session.
		RestApiCredentials credential = new RestApiCredentials(actorUserName, null);
		credential.setRoles(Collections.singletonList(auth.getRole().getRoleName()));
		return credential;
	}
}
