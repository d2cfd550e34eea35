/*
 * Serves as a base for classes that manage report files by renaming them to add, remove or swap a
 * filename suffix, and by listing a directory's files oldest first. Every rename and listing runs
 * while holding one static lock shared by all subclasses and instances, so these operations do not
 * interleave within the JVM. All renames go through renameFile, which refuses to replace an
 * existing target unless overwrite is allowed. On failure it logs with the subclass's getName()
 * and throws RenameFailedException. Each method returns the file's new File, or the original when
 * no rename was needed.
 */
package com.pelvemex.tps;

import com.pelvemex.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class ReportInventoryBase
{
	//use a common filesystem lock across all TPS instances
	protected static final Object filesystemLock = new Object();

	/**
	 * Passed as the first argument of every failure log entry.
	 */
	protected abstract String getName();

	protected File addFileExtension(File file, String extension) throws RenameFailedException
	{
		synchronized (ReportInventoryBase.filesystemLock)
		{
			// The suffix test is case-sensitive and uses the name only: "r1.xml" with ".xml" is
			// returned unchanged, while "r1" becomes "<absolute dir>/r1.xml".
			if (file.getName().endsWith(extension))
			{
				return file;
			}

			File newName = new File(file.getAbsolutePath() + extension);
			return renameFile(file, newName, false);
		}
	}

	protected File removeFileExtension(File file, String extension) throws RenameFailedException {
		return removeFileExtension(file, extension, false);
	}

	protected File removeFileExtension(File file, String extension, boolean allowOverwrite) throws RenameFailedException
	{
		synchronized (ReportInventoryBase.filesystemLock)
		{
			if (file.getName().endsWith(extension))
			{
				// Cuts the suffix's length from the absolute path, e.g. "/q/r1.xml" with ".xml"
				// becomes "/q/r1".
				File newName = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - extension.length()));
				return renameFile(file, newName, allowOverwrite);
			}
			return file;
		}
	}

	protected File changeFileExtension(File file, String oldExtension, String newExtension) throws RenameFailedException {
		return changeFileExtension(file, oldExtension, newExtension, false);
	}

	protected File changeFileExtension(File file, String oldExtension, String newExtension, boolean allowOverwrite)
			throws RenameFailedException
	{
		synchronized (ReportInventoryBase.filesystemLock)
		{
			// A null or empty new extension reduces to removing the old one.
			if (newExtension == null || newExtension.equals(""))
			{
				return removeFileExtension(file, oldExtension, allowOverwrite);
			}

			if (file.getName().endsWith(oldExtension))
			{
				File newName = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - oldExtension.length()));
				// Stripping the old suffix may already expose the new one: "r1.xml.tmp" with
				// ".tmp" to ".xml" becomes "r1.xml", not "r1.xml.xml".
				if (newName.getName().endsWith(newExtension))
				{
					return renameFile(file, newName, allowOverwrite);
				}
				else
				{
					// Otherwise the suffix is swapped, e.g. "r1.tmp" with ".tmp" to ".done"
					// becomes "r1.done".
					newName = new File(newName.getAbsolutePath() + newExtension);
					return renameFile(file, newName, allowOverwrite);
				}
			}
			else if (file.getName().endsWith(newExtension))
			{
				return file;
			}
			// The old suffix is absent, so the name is kept whole and extended: "r1" becomes
			// "r1.done".
			File newName = new File(file.getAbsolutePath() + newExtension);
			return renameFile(file, newName, allowOverwrite);
		}
	}

	protected static class RenameFailedException extends Exception
	{
		public RenameFailedException(final String message) {
			super(message);
		}

		public RenameFailedException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	private File renameFile(File file, File newName, boolean allowOverwrite) throws RenameFailedException
	{
		synchronized (ReportInventoryBase.filesystemLock)
		{
			// The existence check and the rename are atomic only with respect to other code that
			// holds filesystemLock.
			if (newName.exists() && !allowOverwrite)
			{
				RenameFailedException e = new RenameFailedException("Destination file already exists: " + newName.getAbsolutePath());
				Log.log(Log.Message.TPS_RENAME_FAILED, new Object[] {getName(), file.getAbsolutePath(), newName.getAbsolutePath(), e.getMessage()});
				throw e;
			}

			try
			{
				// renameTo reports most failures by returning false rather than throwing.
				if (!file.renameTo(newName))
				{
					RenameFailedException e = new RenameFailedException("Rename failed");
					Log.log(Log.Message.TPS_RENAME_FAILED, new Object[] {getName(), file.getAbsolutePath(), newName.getAbsolutePath(), e.getMessage()});
					throw e;
				}
			}
			catch (SecurityException se)
			{
				RenameFailedException e = new RenameFailedException("Rename failed due to permission problem: " + se.getMessage(), se);
				Log.log(Log.Message.TPS_RENAME_FAILED, new Object[] {getName(), file.getAbsolutePath(), newName.getAbsolutePath(), e.getMessage()});
				throw e;
			}

			return newName;
		}

	}

	/**
	 * Computes the name only; it takes no lock and renames nothing.
	 */
	protected File fileWithoutExtension(File file, String extension) {
		if (file.getName().endsWith(extension))
		{
			return new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - extension.length()));
		}
		return file;
	}

	// similar to ls
	// never returns null but quite possibly an empty list
	protected List<File> ls(File dir)
	{
		synchronized (ReportInventoryBase.filesystemLock)
		{
			try
			{
				// The IllegalArgumentExceptions below are not caught by the SecurityException
				// handler and reach the caller.
				if (!dir.isAbsolute())
				{
					throw new IllegalArgumentException("Please use absolute pathnames for QueueServicer.ls(File); passed in: "
							+ dir.getAbsolutePath());
				}

				if (!dir.isDirectory())
				{
					throw new IllegalArgumentException("Please pass a directory to QueueServicer.ls(File); passed in: "
							+ dir.getAbsolutePath());
				}

				File[] files = dir.listFiles(new FileFilter()
				{
					@Override
					public boolean accept(File path)
					{
						return !path.isDirectory();
					}
				});

				// listFiles returns null when the directory cannot be read.
				if (files == null)
				{
					Log.log(Log.Message.TPS_LS_FAILED,
							new Object[] {getName(), dir.getAbsolutePath(), "File.listFiles() had an IOException"});
					return new ArrayList<File>();
				}

				//this should sort the files by modification time ascending
				Arrays.sort(files, new Comparator<File>()
				{
					@Override
					public int compare(File f1, File f2)
					{
						// Files with equal modification times keep their listFiles order, because
						// sorting object arrays is stable.
						long difference = f1.lastModified() - f2.lastModified();
						if (difference < 0)
						{
							return -1;
						}
						else if (difference > 0)
						{
							return 1;
						}
						return 0;
					}
				});

				// This list is fixed-size and backed by the array, so add and remove throw; the
				// error paths return a growable ArrayList instead.
				return Arrays.asList(files);
			}
			catch (SecurityException e)
			{
				Log.log(Log.Message.TPS_LS_FAILED, new Object[] {getName(), dir.getAbsolutePath(), e.getMessage()});
				return new ArrayList<File>();
			}
		}
	}
}
