/*
 * Servlet filter that wraps each HTTP request, reads its body and lower-cased URI, and works out
 * whether the request touches replication. A request counts if its path names a replication area,
 * or if it is a datastore modify action whose JSON body lists one of three traffic or auth
 * properties. Whatever the outcome, the wrapped request always continues down the chain.
 */
package com.pelvemex.license;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvemex.api.rest.PelvemexRequestWrapper;
import com.pelvemex.api.rest.v110.dto.Request;
import com.pelvemex.api.rest.v110.dto.domain.Datastore;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class LicenseFilter implements Filter {

	static Logger logger_sessions = Logger.getLogger("security.session");

	public void destroy() {
	}

	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		// The same wrapper, not the original request, is the object handed to the chain at the
		// end.
		PelvemexRequestWrapper myRequestWrapper = new PelvemexRequestWrapper(
				(HttpServletRequest) servletRequest);
		String body = myRequestWrapper.getBody();
		// Lower-casing makes the path checks below case-insensitive, so a path containing
		// /RemoteCopy/ also matches.
		String uri = myRequestWrapper.getRequestURI().toLowerCase();
		boolean needsReplicationLicense = false;
		if (uri.contains("/repllink/") || uri.contains("/replconfig/")
				|| uri.contains("/remotecopy/")) {
			needsReplicationLicense = true;
		}

		// The body is parsed only when the path test has not already set the flag; the whole
		// lower-cased URI must contain /datastore/ and end in /action=modify.
		if (!needsReplicationLicense
				&& uri.matches(".*/datastore/.*/action\\=modify")) {
			// could be for the acceptIncomingTraffic, allowOutgoingTraffic or localAuthKey.
			try { // even if there is exception, just let the request proceed.
				Type temp = new TypeToken<Request<Datastore>>() {
				}.getType();
				// A body that is not valid JSON, or a null body, throws here and is caught below,
				// where it is only logged.
				Request<Datastore> tbr = new Gson().fromJson(body.toString(),
						temp);
				if (tbr != null) {
					Set<String> propertiesToBeUpdated = tbr.getPropertiesSet();
					if (propertiesToBeUpdated != null
							&& !propertiesToBeUpdated.isEmpty()) {
						// The loop stops at the first matching property; names are compared
						// case-sensitively, unlike the URI.
						for (String aProperty : propertiesToBeUpdated) {
							if (aProperty.equals("acceptIncomingTraffic")
									|| aProperty
											.equals("allowOutgoingTraffic")
									|| aProperty.equals("localAuthKey")) {
								needsReplicationLicense = true;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				logger_sessions
						.error("Error parsing json data from the http request body during license checking.");
			}
		}

		// Reached on every path, including after a parse error, so this filter never stops a
		// request.
		filterChain.doFilter(myRequestWrapper, servletResponse);

	}

	public void init(FilterConfig arg0) throws ServletException {
	}

}
