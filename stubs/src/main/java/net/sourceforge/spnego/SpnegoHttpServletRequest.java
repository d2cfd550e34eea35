/*
 * Stand-in for the request wrapper of the SPNEGO library, which is not on Maven Central. Kerberos
 * sign-in is not rebuilt: this only carries the name of a principal authenticated elsewhere.
 */
package net.sourceforge.spnego;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SpnegoHttpServletRequest extends HttpServletRequestWrapper {
	private final String remoteUser;

	public SpnegoHttpServletRequest(HttpServletRequest request, String remoteUser) {
		super(request);
		this.remoteUser = remoteUser;
	}

	@Override
	public String getRemoteUser() {
		return remoteUser;
	}
}
