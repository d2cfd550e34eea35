/*
 * Guards REST API requests on their way through the servlet filter chain. It checks the session,
 * the authorization and the role before the request reaches its servlet, and turns each failure or
 * thrown exception into an HTTP error. A request is tagged and wrapped, and its session is looked
 * up. An optional pluggable handler runs next, then the public-request shortcut. After that come
 * session validity, age and idle-timeout handling, authorization lookup, client and role checks, a
 * second handler hook, expiry and access checks, and finally the chain call with exception
 * mapping. Errors go out either as a versioned JSON body or through plain sendError, chosen by
 * whether the URI carries a standard API version.
 */
package com.pelvemex.api.rest;

import com.google.gson.Gson;
import com.pelvemex.api.HttpSessionManagement;
import com.pelvemex.api.rest.exception.NotSupportedByApiServerException;
import com.pelvemex.api.rest.exception.NotSupportedByApplianceModelException;
import com.pelvemex.api.rest.exception.NotSupportedException;
import com.pelvemex.api.rest.util.Util;
import com.pelvemex.api.rest.util.VersionMapper;
import com.pelvemex.api.rest.v.dto.domain.RestApi;
import com.pelvemex.api.rest.v310.ErrorCodes;
import com.pelvemex.api.rest.v310.dto.ServiceNotAvailableException;
import com.pelvemex.api.rest.v310.dto.domain.beans.rbac.role.RestApiRoleTypes;
import com.pelvemex.api.rest.vcommon.dto.rbac.RestApiAccess;
import com.pelvemex.api.rest.vcommon.dto.rbac.RestApiAuthorization;
import com.pelvemex.log.LogBase;
import com.pelvemex.rbac.model.Role;
import com.pelvemex.sm.common.management.PelvemexSession;
import com.pelvemex.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

import net.sourceforge.spnego.SpnegoHttpServletRequest;

import org.apache.catalina.connector.RequestFacade;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The suppression covers deprecated calls such as Class.newInstance in the static initializer
 * below.
 */
@SuppressWarnings("deprecation")
public class RestApiFilter implements Filter {
	/**
	 * Logs session and enforcement failures under the "security.session" category.
	 */
	static Logger logger_sessions = Logger.getLogger("security.session");
	/**
	 * Request attribute key that tags a request as having passed through this REST filter.
	 */
	static final String REST_API_REQUEST = "com.pelvemex.rest.api";
	/**
	 * Default idle timeout of 30 * 60 = 1800 seconds, handed to the idle-timeout lookup in
	 * checkAndUpdateIdleSessionTimeout.
	 */
	static final int USER_SESSION_IDLE_TIMEOUT_SEC = 30*60;

    /**
     * Resolved once at class load and shared by all filter instances. If it is null, the block
     * below only logs it, and every non-public request later fails validation with a 401, because
     * isValid stays false.
     */
    private static PelvemexSessionCache sessionValidatorInstance = HttpSessionManagement.getInstance().getSessionCacheInstance();
    static {
        if (sessionValidatorInstance == null) {
            LogBase.log(ErrorCodes.FAILED_TO_FIND_SESSION_VALIDATOR, "");
        }
    }
    /**
     * The handler class name comes from a system property read once at class load. The class is
     * built through its no-argument constructor and cast to CustomEnforcementHandler. On any
     * failure it is only logged, customEnforcement stays null and both enforcement hooks are
     * skipped.
     */
    private static String customizationEnforcementImplClassName = System.getProperty("api.customization.enforcement.impl");
    static {
        if (customizationEnforcementImplClassName != null) {
            try {
                Class<?> enforcementImplClass = Class.forName(customizationEnforcementImplClassName);
                customEnforcement = (CustomEnforcementHandler)enforcementImplClass.newInstance();
            } catch (Exception e) {
                logger_sessions.error("Custom Enforcement instantiation failed.");
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.servlet.Filter#destroy()
     */
    @Override
    public void destroy() {
    }

    /**
     * Builds a new RestApi on each call and reports true only when its product name is non-null
     * and contains "Pelvemex Global Center". On such an instance, doFilter skips both fallback
     * session lookups through HttpSessionManagement.
     */
    boolean isTgcInstance() {
		RestApi apiServer = new RestApi();
		if (apiServer.getProductName() != null && apiServer.getProductName().contains("Pelvemex Global Center")) {
			return true;
		}
		return false;
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    @Override
    public void doFilter(ServletRequest reqObj, ServletResponse respObj, FilterChain chain) throws IOException, ServletException {

    	// mark the request as a REST API request.
        if (reqObj instanceof RequestFacade) {
            // The tag is set only when the incoming object is Tomcat's RequestFacade, and before
            // wrapping, so it lands on the container's own request.
            reqObj.setAttribute(REST_API_REQUEST, "1");
        }

    	// Wrap the request in a cache wrapper, so that we can capture the
    	// in-use data without disturbing the servlet.
        reqObj = new PelvemexRequestWrapper((HttpServletRequest)reqObj);

    	// From here on, httpReq is the wrapper, so every later read of headers, URI and session
    	// goes through it.
    	HttpServletRequest httpReq = (HttpServletRequest) reqObj;
    	// getSession(false) never creates a session, so a null here means the container has none
    	// for this request.
    	HttpSession session = httpReq.getSession(false);
    	if (session == null && !isTgcInstance()) {
        	// Falls back to a session lookup that HttpSessionManagement does from the request
        	// itself.
        	session = HttpSessionManagement.getInstance().getSession(httpReq);
    	}

    	// Even public requests get a session created here, because this runs before the
    	// public-request check.
    	if (session == null) {
    		// this will trigger re-authentication
    		session = httpReq.getSession();
    	}

	   	// The test is case-insensitive. For example, a URI of "/api/Flex/x" counts as a Flex
	   	// client, whose error responses then carry status 200.
	   	boolean isAdobeFlexClient = (httpReq.getRequestURI().toLowerCase().indexOf("/flex/") != -1);
	   	// The full request URL is handed to every error response so VersionMapper can shape the
	   	// body for the requested API version.
	   	String requestUrl = httpReq.getRequestURL().toString();

		// The start hook runs before the public-request check, so it also covers login and auth
		// calls. Any Throwable from it ends the request with a JSON 403, whatever the API version.
		if (customEnforcement != null) {
			try {
				customEnforcement.enforceAtStart(httpReq, respObj);
			} catch (Throwable th) {
                logger_sessions.error(ErrorCodes.API_CUSTOM_ENFORCEMENT_FAILED.getFormattedMessageWithCode(Util.toString(th)));
            	sendJsonErrorBeanResponse(requestUrl, Response.Status.FORBIDDEN, respObj, ErrorCodes.API_CUSTOM_ENFORCEMENT_FAILED.name(), isAdobeFlexClient, th.getMessage());
				return;
			}
		}

        // Public APIs do not have authorization information in session...
        if (PublicApi.isPublicRequest(httpReq)) {
            // Only the login call records the client type, and only when the header name is set as
            // a system property.
            if (httpReq.getRequestURI().contains("/session/login")) {
                String headerName = System.getProperty("api.client.type.header.name");
                if (headerName != null) {
                    // Whatever the header values are, the attribute is set once, with the header
                    // name itself as its key, as soon as one header of that name is present.
                    boolean clientTypeValidSet = false;
                    List<String> clientTypes = new ArrayList<>();
                    Enumeration<String> headers = httpReq.getHeaders(headerName);
                    while (headers.hasMoreElements()) {
                        // Values are trimmed before logging. For example, headers "cli " and "ui"
                        // are logged as "cli,ui".
                        String clientType = headers.nextElement().trim();
                        clientTypes.add(clientType);
                        if (!clientTypeValidSet) {
                            clientTypeValidSet = true;
                            httpReq.setAttribute(headerName, "ClientTypeValid");
                        }
                    }
                    if (clientTypes.size() > 0) {
                        Log.log(Log.Message.RECOGNIZED_CLIENT_ACCESS, new Object[] { StringUtils.join(clientTypes, ',') });
                    }
                }
            } else if (httpReq.getRequestURI().endsWith("/session/auth")) {
                // SPNEGO auth passes only when the request as it came in, before the wrapping above,
                // is a SPNEGO request with a non-blank remote user. Every other case is a 401.
                SpnegoHttpServletRequest spnegoRequest = null;
                // getRequest() on the wrapper returns the request as it reached this filter.
                if (((PelvemexRequestWrapper) reqObj).getRequest() instanceof SpnegoHttpServletRequest) {
                    spnegoRequest = (SpnegoHttpServletRequest) ((PelvemexRequestWrapper) reqObj).getRequest();
                    if (StringUtils.isNotBlank(spnegoRequest.getRemoteUser())) {
                        // The unwrapped SPNEGO request is passed on, not the wrapper, so later
                        // filters see its remote user.
                        chain.doFilter(spnegoRequest, respObj);
                        return;
                    }
                    else {
                        sendJsonErrorBeanResponse(requestUrl, Response.Status.UNAUTHORIZED, respObj, ErrorCodes.INVALID_SESSION_ERROR.name(), isAdobeFlexClient);
                    }
                }
                else {
                    sendJsonErrorBeanResponse(requestUrl, Response.Status.UNAUTHORIZED, respObj, ErrorCodes.INVALID_SESSION_ERROR.name(), isAdobeFlexClient);
                }
                // Both failure branches above have already written the 401, so the chain is not
                // called.
                return;
            }
            // Any other public request skips session and authorization checks but still goes
            // through the wrapper.
            chain.doFilter(reqObj, respObj); // public  API
            return;
        }

        // Decides the error format from here on: true gives a versioned JSON body, false gives the
        // container's sendError page.
        boolean isStandardApiVersion = VersionMapper.isStandardApiVersion(httpReq.getRequestURI());

        // With no validator, isValid stays false and the request is rejected below.
        boolean isValid = false;
        if (sessionValidatorInstance != null) {
            isValid = sessionValidatorInstance.isSessionValid(session);
        }
        if (!isValid) {
            logger_sessions.error(ErrorCodes.INVALID_SESSION_ERROR.getMessage());
            if (isStandardApiVersion) {
                sendJsonErrorBeanResponse(requestUrl, Response.Status.UNAUTHORIZED, respObj, ErrorCodes.INVALID_SESSION_ERROR.name(), isAdobeFlexClient);
	        } else {
	            ((HttpServletResponse) respObj).sendError(Response.Status.UNAUTHORIZED.getStatusCode(), ErrorCodes.INVALID_SESSION_ERROR.getFormattedMessageWithCode());
	        }
            return;
        }

        PelvemexSession syncSession  = null;
        // Uses the session directly when it already is a PelvemexSession; otherwise asks
        // HttpSessionManagement to convert from the request, which may yield null. Later steps
        // guard against null.
        if (session instanceof PelvemexSession) {
        	syncSession = (PelvemexSession)session;
        }
        else {
        	syncSession = HttpSessionManagement.getInstance().convertToPelvemexSession(httpReq);
        }

        String sessionUser = null;
        if (syncSession != null) {
        	sessionUser = syncSession.getUsername();
        }

        // The idle timeout is applied before the age check, so even a session that is about to be
        // purged gets it.
        checkAndUpdateIdleSessionTimeout(syncSession);

        // A session outside its allowed age window is purged. The forced logout is logged with the
        // default expiration period converted from ms to seconds, for example 3600000 ms logged as
        // 3600.
        boolean sessionTooOldOrTooNew = HttpSessionManagement.getInstance().isSessionTooOldOrTooNew(syncSession);
        if (sessionTooOldOrTooNew) {
            HttpSessionManagement.getInstance().purge(session, sessionUser);
            logger_sessions.error(ErrorCodes.INVALID_SESSION_ERROR.getMessage());
            Log.log(Log.Message.SERVER_FORCED_LOGOUT, new Object[]{sessionUser, RestApiAuthorization.getDefaultExpirationPeriodMs()/1000});
            if (isStandardApiVersion) {
                sendJsonErrorBeanResponse(requestUrl, Response.Status.UNAUTHORIZED, respObj, ErrorCodes.INVALID_SESSION_ERROR.name(), isAdobeFlexClient);
	        } else {
	            ((HttpServletResponse) respObj).sendError(Response.Status.UNAUTHORIZED.getStatusCode(), ErrorCodes.INVALID_SESSION_ERROR.getFormattedMessageWithCode());
	        }
            return;
        }

        // If this is not a periodic fetch request, then
        // reset the idle timer.
        if (null != syncSession && ! HttpSessionManagement.isPeriodicFetchApiRequest(httpReq)) {
            // Periodic fetch calls are excluded so that background polling does not keep an idle
            // session alive.
            syncSession.updateAccessedTime();
        }

        // Authorization is stored on the session under the "pelvemexAuthorization" key.
        RestApiAuthorization auth = (RestApiAuthorization)session.getAttribute("pelvemexAuthorization");
        if (auth == null) {
        	// Try to find any session with authorization in it.
        	if (!isTgcInstance()) {
        		// session is reassigned here, so the purge on expiry below acts on this session.
        		// If the lookup returns null, auth stays null and the request ends with
        		// AUTHORIZATION_NOT_AVAILABLE.
        		session = HttpSessionManagement.getInstance().getSession(httpReq);
        		if (session != null) {
        			auth = (RestApiAuthorization)session.getAttribute("pelvemexAuthorization");
        		}
        	}
        }

        if (auth != null) {
            // Role checks run only when the role has a non-blank name; otherwise the flow goes
            // straight to the enforcement hook.
            Role role = auth.getRole();
            if (role != null && StringUtils.isNotBlank(role.getRoleName())) {
                // A missing or blank client header, or a role with no forbidden clients, lets the
                // request through this check. Only a named client that Util.isClientAllowed
                // rejects is refused.
                String header = httpReq.getHeader("Pelvemex-Api-Client");
                // Reject API clients that the role forbids.
                if (StringUtils.isNotBlank(header) && CollectionUtils.isNotEmpty(role.getForbiddenAPIClients()) && !Util.isClientAllowed(header, role)) {
                    if (isStandardApiVersion) {
                        sendJsonErrorBeanResponse(requestUrl, Response.Status.UNAUTHORIZED, respObj, ErrorCodes.AUTHORIZATION_NOT_AVAILABLE.name(), isAdobeFlexClient);
                    } else {
                        ((HttpServletResponse) respObj).sendError(Response.Status.UNAUTHORIZED.getStatusCode(), ErrorCodes.AUTHORIZATION_NOT_AVAILABLE.getFormattedMessageWithCode());
                    }
                    return;
                }
                // READ_ONLY sessions always refresh the last accessed time.
                if (syncSession != null && RestApiRoleTypes.READ_ONLY.name().equals(role.getRoleName())) {
                    syncSession.updateAccessedTime();
                }
            }
			// The after-authorization hook receives the resolved authorization.
			if (customEnforcement != null) {
				// The ServiceNotAvailableException catch comes first, because the Throwable catch
				// after it would take every exception. It maps to 503 SYSTEM_UPGRADING; anything
				// else maps to 403.
				try {
					customEnforcement.enforceAfterAuthorization(httpReq, respObj, auth);
				} catch (ServiceNotAvailableException e) {
					Log.log(Log.Message.HA_UPGRADE_REJECTING_API, new Object[]{ requestUrl});
					if (isStandardApiVersion) {
						sendJsonErrorBeanResponse(requestUrl, Response.Status.SERVICE_UNAVAILABLE, respObj, ErrorCodes.SYSTEM_UPGRADING.name(), isAdobeFlexClient, ErrorCodes.SYSTEM_UPGRADING.getMessage());
					} else {
						((HttpServletResponse) respObj).sendError(Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), ErrorCodes.SYSTEM_UPGRADING.getMessage());
					}
					return;
				} catch (Throwable t) {
					logger_sessions.error(ErrorCodes.API_CUSTOM_ENFORCEMENT_FAILED.getFormattedMessageWithCode(Util.toString(t)));
					if (isStandardApiVersion) {
						sendJsonErrorBeanResponse(requestUrl, Response.Status.FORBIDDEN, respObj, ErrorCodes.API_CUSTOM_ENFORCEMENT_FAILED.name(), isAdobeFlexClient, t.getMessage());
					} else {
						((HttpServletResponse) respObj).sendError(Response.Status.FORBIDDEN.getStatusCode(), ErrorCodes.API_CUSTOM_ENFORCEMENT_FAILED.getFormattedMessageWithCode(t.getMessage()));
					}
					return;
				}
			}
			// An expired authorization leads to purging the session and a 401
			// AUTHORIZATION_EXPIRED, in the else branch below.
			if (!auth.hasExpired()) {
				// The access descriptor is built from the request and judged by the authorization.
				// A refusal logs the user, the HTTP method and the resource class, then returns a
				// 401.
				RestApiAccess access = new RestApiAccess(httpReq);
				if (auth.isAllowed(access)) {
					if (isAdobeFlexClient) {
						try {
							// The session is synchronized before the servlet runs, in both the
							// Flex and non-Flex branches.
							HttpSessionManagement.getInstance().synch(syncSession);
							chain.doFilter(reqObj, respObj); // UI requests have "/flex/" in the request URL
						} catch (Throwable t) {
							Log.log(Log.Message.FLEX_API_INTERNAL_SERVER_ERROR, new Object[] { Log.backtrace(t) });
			                sendJsonErrorBeanResponse(requestUrl, Response.Status.INTERNAL_SERVER_ERROR, respObj, ErrorCodes.REST_API_INTERNAL_SERVER_ERROR.name(), isAdobeFlexClient, t.getMessage());
			                return;
						}
					} else {
	    				// Only Exception is caught here, so Errors thrown by the servlet leave the
	    				// filter unhandled.
	    				try {
							HttpSessionManagement.getInstance().synch(syncSession);
							chain.doFilter(reqObj, respObj);
	    				} catch (Exception e) {
	    					// Used only when the exception has no message of its own; otherwise
	    					// that message is sent back to the client.
	    					String message = "An unexpected exception was thrown in server. Please check the log file for detail.";
	    					if (e.getMessage() != null)
	    						message = e.getMessage();
	    						
		    			// Map the exception type to an error response.
		    			if (e instanceof IllegalArgumentException) {
			    			Log.log(Log.Message.API_BAD_REQUEST, new Object[] { Log.backtrace(e) });
	
		    				if (isStandardApiVersion) {
		    					sendJsonErrorBeanResponse(requestUrl, Response.Status.BAD_REQUEST, respObj, ErrorCodes.REQ_IMPROPERLY_FORMATTED.name(), isAdobeFlexClient, message);
		    				} else {
	                            ((HttpServletResponse) respObj).sendError(Response.Status.BAD_REQUEST.getStatusCode(), "REST API request is improperly formed: " + message);
		    				}
	    					return;
		    			} else if (e instanceof NotSupportedException) {
			    			// NotSupportedException gives a 400 with REQ_NOT_SUPPORTED in JSON.
			    			// The sendError text reads "Internal Server Error" even though the
			    			// status is 400.
			    			Log.log(Log.Message.OPERATION_NOT_SUPPORTED, new Object[] { Log.backtrace(e) });
	
		    				if (isStandardApiVersion) {
		    					sendJsonErrorBeanResponse(requestUrl, Response.Status.BAD_REQUEST, respObj, ErrorCodes.REQ_NOT_SUPPORTED.name(), isAdobeFlexClient, message);
	
		    				} else {
		    					((HttpServletResponse) respObj).sendError(Response.Status.BAD_REQUEST.getStatusCode(), "Internal Server Error: " + message);
		    				}
 	    					return;
		    			} else if (e instanceof NotSupportedByApiServerException) {
			    			// Same pattern as above, but with the API-server-specific error code.
			    			Log.log(Log.Message.OPERATION_NOT_SUPPORTED, new Object[] { Log.backtrace(e) });
		    				if (isStandardApiVersion) {
		    					sendJsonErrorBeanResponse(requestUrl, Response.Status.BAD_REQUEST, respObj, ErrorCodes.REQ_NOT_SUPPORTED_BY_API_SERVER.name(), isAdobeFlexClient, message);
		    				} else {
		    					((HttpServletResponse) respObj).sendError(Response.Status.BAD_REQUEST.getStatusCode(), "Internal Server Error: " + message);
		    				}
 	    					return;
		    			} else if (e instanceof NotSupportedByApplianceModelException) {
			    			// Same pattern as above, but with the appliance-model-specific error
			    			// code.
			    			Log.log(Log.Message.OPERATION_NOT_SUPPORTED, new Object[] { Log.backtrace(e) });
		    				if (isStandardApiVersion) {
		    					sendJsonErrorBeanResponse(requestUrl, Response.Status.BAD_REQUEST, respObj, ErrorCodes.REQ_NOT_SUPPORTED_BY_APPLIANCE_MODEL.name(), isAdobeFlexClient, message);
		    				} else {
		    					((HttpServletResponse) respObj).sendError(Response.Status.BAD_REQUEST.getStatusCode(), "Internal Server Error: " + message);
		    				}
	    					return;
		    			} else if (e instanceof RuntimeException) {
			    			// Any other unchecked exception is the only case in this block that
			    			// yields a 500.
			    			Log.log(Log.Message.API_INTERNAL_SERVER_ERROR, new Object[] { Log.backtrace(e) });
	
		    				if (isStandardApiVersion) {
		    					sendJsonErrorBeanResponse(requestUrl, Response.Status.INTERNAL_SERVER_ERROR, respObj, ErrorCodes.REST_API_INTERNAL_SERVER_ERROR.name(), isAdobeFlexClient, message);
		    				} else {
	                            ((HttpServletResponse) respObj).sendError(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), "Internal Server Error: " + message);
		    				}
		    				return;
		    			} else {
			    			Log.log(Log.Message.API_BAD_REQUEST, new Object[] { Log.backtrace(e) });
		    				if (isStandardApiVersion) {
		    					sendJsonErrorBeanResponse(requestUrl, Response.Status.BAD_REQUEST, respObj, ErrorCodes.REQ_IMPROPERLY_FORMATTED.name(), isAdobeFlexClient, message);
		    				} else {
		    					((HttpServletResponse) respObj).sendError(Response.Status.BAD_REQUEST.getStatusCode(), "REST API request is improperly formed: " + message);
		    				}
	    					return;
		    			}
	    				}
					}
				} else {
					// A null session user is logged as an empty string, so the message arguments
					// are never null.
					Log.log(Log.Message.USER_ACTION_INSUFFICIENT_PRIVILEGE, new Object[]{sessionUser!=null?sessionUser:"", httpReq.getMethod(), access.getResourceClassName()});
					if (isStandardApiVersion) {
		                sendJsonErrorBeanResponse(requestUrl, Response.Status.UNAUTHORIZED, respObj, ErrorCodes.UNAUTHORIZED_API_ACCESS.name(), isAdobeFlexClient);
			        } else {
			            ((HttpServletResponse) respObj).sendError(Response.Status.UNAUTHORIZED.getStatusCode(), ErrorCodes.UNAUTHORIZED_API_ACCESS.getFormattedMessageWithCode());
			        }
			        return;
				}
			} else {
				// The session user may be null here, because syncSession can be null.
				Log.log(Log.Message.USER_ACTION_SESSION_EXPIRED, new Object[]{sessionUser, RestApiAuthorization.getDefaultExpirationPeriodMs()/1000});
				HttpSessionManagement.getInstance().purge(session, sessionUser);
				if (isStandardApiVersion) {
	                sendJsonErrorBeanResponse(requestUrl, Response.Status.UNAUTHORIZED, respObj, ErrorCodes.AUTHORIZATION_EXPIRED.name(), isAdobeFlexClient);
		        } else {
		            ((HttpServletResponse) respObj).sendError(Response.Status.UNAUTHORIZED.getStatusCode(), ErrorCodes.AUTHORIZATION_EXPIRED.getFormattedMessageWithCode());
		        }
				return;
			}
		} else {
			// Reached when no authorization was found on either session.
			if (isStandardApiVersion)
                sendJsonErrorBeanResponse(requestUrl, Response.Status.UNAUTHORIZED, respObj, ErrorCodes.AUTHORIZATION_NOT_AVAILABLE.name(), isAdobeFlexClient);
	        else
	            ((HttpServletResponse) respObj).sendError(Response.Status.UNAUTHORIZED.getStatusCode(), ErrorCodes.AUTHORIZATION_NOT_AVAILABLE.getFormattedMessageWithCode());
			return;
		}
	}

    /* (non-Javadoc)
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    @Override
    public void init(FilterConfig config) throws ServletException {
    }


    /**
     * Public entry point for JSON errors. It logs the throwable's backtrace when one is given,
     * then writes the same body as the private helper, with the extra args passed through for the
     * message.
     */
    public static void sendJsonErrorResponse(String requestUrl, Response.Status status, Throwable t, ServletResponse respObj, String errorCodeConstant, boolean isFlex, Object... args)
    		throws IOException {
        if (t != null) {
            LogBase.log(ErrorCodes.FLEX_API_INTERNAL_SERVER_ERROR, LogBase.backtrace(t));
        }
        sendJsonErrorBeanResponse(requestUrl, status, respObj, errorCodeConstant, isFlex, args);
	}

    /**
     * Casts to HttpServletResponse, so a caller must pass an HTTP response.
     */
    private static void sendJsonErrorBeanResponse(String requestUrl, Response.Status respStatus, ServletResponse respObj, String errorCodeConstant, boolean isFlex, Object... args)
    		throws IOException {
        HttpServletResponse httpResp = (HttpServletResponse)respObj;
        httpResp.setContentType("application/json");

    	// FLEX - Adobe client is expecting HTTP 200 OK always and have code to parse the error response from the payload
        if (isFlex) {
        	// The real status is still passed to the versioned response builder below, even when
        	// the HTTP status is forced to 200.
        	httpResp.setStatus(Response.Status.OK.getStatusCode());
        } else {
        	httpResp.setStatus(respStatus.getStatusCode());
        }

        OutputStream ostr = httpResp.getOutputStream();

        // getBytes() without an argument encodes with the platform default charset.
        ostr.write((new Gson()).toJson(VersionMapper.getVersionedResponse(requestUrl, respStatus, null, errorCodeConstant, isFlex, args)).getBytes());

        // Flushing the stream and then the buffer commits the response, so nothing written later
        // can change its status or headers.
        ostr.flush();
        httpResp.flushBuffer();
    }

    /**
     * Applies the configured idle timeout to the session.
     *
     * @param session the session to update, may be null
     * @return the session's idle timeout in seconds, or -1 if there is no session
     */
    protected int checkAndUpdateIdleSessionTimeout(HttpSession session) {
        if (session == null) {
            return -1;
        }

        // Passes 1800 seconds, from USER_SESSION_IDLE_TIMEOUT_SEC, to the configured-timeout
        // lookup.
        int userIdleTimeoutSec = Constants.getTomcatIdleSessionTimeoutSec(USER_SESSION_IDLE_TIMEOUT_SEC);
        // The session is changed only for a positive value that differs from its current one. For
        // example, with 900 configured and a session at 1800, it is set to 900 and 900 is
        // returned. With 0 configured, the session keeps 1800 and 1800 is returned.
        if (userIdleTimeoutSec > 0 && userIdleTimeoutSec != session.getMaxInactiveInterval()) {
            session.setMaxInactiveInterval(userIdleTimeoutSec);
            return userIdleTimeoutSec;
        }
        return session.getMaxInactiveInterval();
    }
    
    /**
     * Has no initializer, so the value set by the earlier static block stays in place. It stays
     * null when the property is unset or instantiation failed.
     */
    protected static CustomEnforcementHandler customEnforcement;
}
