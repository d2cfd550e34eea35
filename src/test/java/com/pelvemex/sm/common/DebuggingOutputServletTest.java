/*
 * Requests /debug paths from the embedded web server and compares whole response bodies. A
 * histogram answer is a title line naming the VM, then one line per bucket with the bucket, a tab
 * and the value, in the order of the data file. An unknown VM or a missing VM name gives one ERROR
 * line and two blank lines. An unknown path gives an error followed by the list of supported
 * paths. The figures come from the data file loaded at startup, so editing that file changes these
 * strings.
 */
package com.pelvemex.sm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvemex.WebAppServer;

import org.junit.Test;

/**
 * Runs /debug/* through Tomcat; the listener starts the histogram stand-in on its shipped data file.
 */
public class DebuggingOutputServletTest {
	/**
	 * Only the body is returned and the status is never checked, so error answers are told apart
	 * by their text alone.
	 */
	private static String get(String path) throws Exception {
		return WebAppServer.request("GET", path, null, null).body;
	}

	@Test
	public void printsEachVmsHistograms() throws Exception {
		assertEquals("Working set of VM vm1:\n1m\t120\n5m\t310\n15m\t540\n1h\t880\n24h\t1650\n",
				get("/debug/graph/text/workingSet/vm1"));
		assertEquals("IO activity of VM vm1:\n4K\t5230\n8K\t2110\n16K\t940\n32K\t410\n64K\t180\n128K\t75\n",
				get("/debug/graph/text/ioActivity/vm1"));
		assertEquals("Working set of VM vm2:\n1m\t40\n5m\t95\n15m\t160\n1h\t270\n24h\t420\n",
				get("/debug/graph/text/workingSet/vm2"));
		assertEquals("IO activity of VM vm2:\n4K\t830\n8K\t1290\n16K\t2250\n32K\t610\n64K\t95\n128K\t12\n",
				get("/debug/graph/text/ioActivity/vm2"));
	}

	@Test
	public void reportsUnknownVmMissingNameAndUnknownPath() throws Exception {
		assertEquals("ERROR: No working set data for VM vm9.\n\n\n", get("/debug/graph/text/workingSet/vm9"));
		assertEquals("ERROR: No IO activity data for VM vm9.\n\n\n", get("/debug/graph/text/ioActivity/vm9"));
		assertEquals("ERROR: No VM name specified.\n\n\n", get("/debug/graph/text/workingSet"));
		String usage = get("/debug/foo");
		assertTrue(usage, usage.startsWith("ERROR: Debug request not understood."));
		assertTrue(usage, usage.endsWith("/debug/graph/text/ioActivity/<vm_name>\n/debug/graph/text/workingSet/<vm_name>\n"));
	}
}
