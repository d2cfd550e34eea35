/*
 * Serves plain-text debug dumps over HTTP GET. The request path is matched against a static table
 * of handlers keyed by path prefix, and whatever follows the matched prefix is passed to that
 * handler as its argument string. Each registered handler fetches a bucket map for one VM from the
 * histogram manager singleton and prints one tab-separated key/value line per bucket. Unknown or
 * empty paths get a sorted listing of the registered paths with each handler's argument hint. Any
 * exception is caught and its stack trace is written into the response body.
 */
package com.pelvemex.sm.common;

import com.pelvemex.histogram.HistogramManagerImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DebuggingOutputServlet extends HttpServlet
{
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		;
	}

	/**
	 * Keys are exact strings that start with '/' and have no trailing slash; doGet finds a handler
	 * only when some '/'-truncation of the request path equals a key exactly. The map is filled
	 * once in the static block and only read afterwards.
	 */
	private static HashMap<String, DebugHandler> handlers = new HashMap<String, DebugHandler>();
	static {
		handlers.put("/graph/text/workingSet", new WorkingSetText());
		handlers.put("/graph/text/ioActivity", new IoActivityText());
	}

	/**
	 * handle receives the path remainder without its leading '/', which may be empty; getArguments
	 * is the hint printError prints after the path, and doGet applies getResponseType before
	 * calling handle.
	 */
	abstract static class DebugHandler {
		public abstract void handle(String arguments, PrintWriter out, HttpServletResponse response) throws Exception;
		public abstract String getArguments();
		public String getResponseType()
		{
			return "text/plain";
		}
	}

	static class WorkingSetText extends DebugHandler {
		@Override
		public void handle(String vm, PrintWriter out, HttpServletResponse response) throws Exception
		{
			// An empty argument means the path ended at the prefix, e.g. "/graph/text/workingSet"
			// or "/graph/text/workingSet/".
			if (vm.equals(""))
			{
				out.println("ERROR: No VM name specified.\n\n");
			}
			else
			{
				Map<String, Long> buckets = HistogramManagerImpl.getInstance().getWorkingSet(vm);
				// A null map is reported as missing data; an empty map prints only the heading
				// line.
				if (buckets == null)
				{
					out.println("ERROR: No working set data for VM " + vm + ".\n\n");
					return;
				}
				out.println("Working set of VM " + vm + ":");
				for (Map.Entry<String, Long> b : buckets.entrySet())
				{
					out.println(b.getKey() + "\t" + b.getValue());
				}
			}
		}

		@Override
		public String getArguments()
		{
			return "<vm_name>";
		}

	}

	static class IoActivityText extends DebugHandler {
		@Override
		public void handle(String vm, PrintWriter out, HttpServletResponse response) throws Exception
		{
			if (vm.equals(""))
			{
				out.println("ERROR: No VM name specified.\n\n");
			}
			else
			{
				Map<String, Long> buckets = HistogramManagerImpl.getInstance().getIoActivity(vm);
				if (buckets == null)
				{
					out.println("ERROR: No IO activity data for VM " + vm + ".\n\n");
					return;
				}
				out.println("IO activity of VM " + vm + ":");
				for (Map.Entry<String, Long> b : buckets.entrySet())
				{
					out.println(b.getKey() + "\t" + b.getValue());
				}
			}
		}

		@Override
		public String getArguments()
		{
			return "<vm_name>";
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException
	{
		response.setContentType("text/plain");
		PrintWriter out = response.getWriter();
		try
		{
			String path = request.getPathInfo() ;

			if (path != null && !path.equals(""))
			{
				// find the longest registered prefix of the path; the rest is passed as arguments
				DebugHandler h = null;
				String remainingPath = path;
				// Example: "/graph/text/workingSet/vm1" misses, is cut at its last '/' to
				// "/graph/text/workingSet", which matches; args then becomes "/vm1" and finally
				// "vm1".
				do {
					h = handlers.get(remainingPath);
					if (h != null) {
						break;
					}
					int i = remainingPath.lastIndexOf('/');
					// Stops at the root: "/" itself, or a string with no '/', such as the empty
					// string left after cutting "/x" at index 0.
					if (i == -1 || remainingPath.equals("/")) {
						remainingPath = null;
					} else {
						remainingPath = remainingPath.substring(0, i);
					}
				} while (remainingPath != null);

				if (h == null) {
					printError(out);
					return;
				}

				response.setContentType(h.getResponseType());
				// remainingPath is non-null here because the loop ends with null only when no
				// handler matched.
				String args = path.substring(remainingPath.length());
				if (args.startsWith("/")) {
					args = args.substring(1);
				}
				h.handle(args, out, response);
			}
			else
			{
				printError(out);
			}
		}
		catch (Exception e)
		{
			// Resets the type in case a handler set another one before throwing.
			response.setContentType("text/plain");
			out.println("ERROR: There was an exception while processing your debug request.\n\n");
			e.printStackTrace(out);
		}
	}

	private static void printError(PrintWriter out)
	{
		out.println("ERROR: Debug request not understood. Paths currently supported are:\n");
		ArrayList<String> keys = new ArrayList<String>(handlers.keySet());
		// Sorting gives a stable listing order regardless of HashMap iteration order.
		Collections.sort(keys);
		for (String k: keys) {
			out.println("/debug" + k  + "/" + handlers.get(k).getArguments());
		}
	}


}
