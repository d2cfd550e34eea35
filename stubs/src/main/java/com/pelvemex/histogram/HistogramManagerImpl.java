/*
 * Stand-in for the working-set manager. The working-set and IO-activity histograms are measured by
 * the appliance's file system, which this machine lacks, so this serves per-VM histograms read from
 * a data file instead: the file named by the setting pelvemex.histogram.data.path, or, when that is
 * unset, the histograms.properties shipped on the classpath. Each line of the file is
 * "<vm>.workingSet" or "<vm>.ioActivity" = comma-separated "<bucket>:<value>" pairs.
 */
package com.pelvemex.histogram;

import com.pelvemex.sm.common.management.ManagementService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Serves the per-VM working-set and IO-activity histograms, each bucket with its value in file
 * order.
 */
public class HistogramManagerImpl implements ManagementService {
	public static final String DATA_PATH = "pelvemex.histogram.data.path";

	private static final HistogramManagerImpl instance = new HistogramManagerImpl();

	private volatile Map<String, String> histograms = new HashMap<String, String>();

	public static HistogramManagerImpl getInstance() {
		return instance;
	}

	@Override
	public void onServerStart() {
		String path = System.getProperty(DATA_PATH, "");
		Properties p = new Properties();
		try (InputStream in = path.isEmpty()
				? HistogramManagerImpl.class.getResourceAsStream("/histograms.properties")
				: new FileInputStream(path)) {
			p.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Map<String, String> loaded = new HashMap<String, String>();
		for (String key : p.stringPropertyNames()) {
			loaded.put(key, p.getProperty(key));
		}
		histograms = loaded;
	}

	@Override
	public void onServerStop() {
		histograms = new HashMap<String, String>();
	}

	/**
	 * @return the VM's working-set buckets, or null for a VM with no figures
	 */
	public Map<String, Long> getWorkingSet(String vm) {
		return buckets(vm + ".workingSet");
	}

	/**
	 * @return the VM's IO-activity buckets, or null for a VM with no figures
	 */
	public Map<String, Long> getIoActivity(String vm) {
		return buckets(vm + ".ioActivity");
	}

	private Map<String, Long> buckets(String key) {
		String value = histograms.get(key);
		if (value == null) {
			return null;
		}
		Map<String, Long> buckets = new LinkedHashMap<String, Long>();
		for (String pair : value.split(",")) {
			int i = pair.lastIndexOf(':');
			buckets.put(pair.substring(0, i).trim(), Long.parseLong(pair.substring(i + 1).trim()));
		}
		return buckets;
	}
}
