/*
 * A minimal subclass of the report inventory base exercises its file helpers in a temporary
 * folder. Adding or removing an extension renames the file on disk and returns the new File.
 * Removing an extension where the target name is already taken throws RenameFailedException and
 * logs an ERROR starting with the rename-failed code and the inventory's name. ls lists plain
 * files oldest first by modification time and leaves folders out.
 */
package com.pelvemex.tps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvemex.util.Log;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportInventoryBaseTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** The smallest report inventory: a name and the base's file operations. */
	private static class Inventory extends ReportInventoryBase {
		@Override
		protected String getName() {
			return "test-inventory";
		}
	}

	private final Inventory inventory = new Inventory();

	@Test
	public void renamesBackAndForthAndRefusesToOverwrite() throws Exception {
		File a = dir.newFile("a");
		File tmp = inventory.addFileExtension(a, ".tmp");
		assertEquals(new File(dir.getRoot(), "a.tmp"), tmp);
		assertTrue(tmp.exists() && !a.exists());
		assertEquals(a, inventory.removeFileExtension(tmp, ".tmp"));
		assertTrue(a.exists() && !tmp.exists());

		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		// The appender is attached only around the failing rename and removed in finally, so it
		// does not stay on the logger for other tests.
		Logger.getLogger("pelvemex").addAppender(appender);
		try {
			File other = dir.newFile("a.tmp");
			inventory.removeFileExtension(other, ".tmp");
			fail("overwrote " + a);
		} catch (ReportInventoryBase.RenameFailedException e) {
			assertTrue(log.toString(), log.toString().startsWith("ERROR - " + Log.Message.TPS_RENAME_FAILED.getCode() + " test-inventory"));
		} finally {
			Logger.getLogger("pelvemex").removeAppender(appender);
		}
	}

	@Test
	public void listsFilesOldestFirst() throws Exception {
		File b = dir.newFile("b");
		File c = dir.newFile("c");
		File a = dir.newFile("a");
		dir.newFolder("sub");
		// The times run in an order unlike both creation order and name order, so only sorting by
		// modification time can give b, c, a.
		b.setLastModified(1000000000000L);
		c.setLastModified(2000000000000L);
		a.setLastModified(3000000000000L);
		assertEquals(Arrays.asList(b, c, a), inventory.ls(dir.getRoot()));
	}
}
