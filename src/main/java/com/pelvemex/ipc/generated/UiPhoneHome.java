/*
 * Declares an empty Iface and a Processor built over an empty process map. The Processor can be
 * registered with a TMultiplexedProcessor under its service name before any method exists.
 */
package com.pelvemex.ipc.generated;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.ProcessFunction;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseProcessor;
import org.apache.thrift.TProcessor;

/**
 * The UiPhoneHome Thrift service. Written in the shape the Thrift compiler (0.12) gives for a service; it
 * declares no methods yet, so its processor answers any call with an unknown-method
 * TApplicationException.
 */
public class UiPhoneHome {

	public interface Iface {
	}

	public static class Processor<I extends Iface> extends TBaseProcessor<I> implements TProcessor {

		public Processor(I iface) {
			// TBaseProcessor finds the handler for a call by method name in this map.
			// getProcessMap adds nothing, so every incoming name is unknown until it gets an entry
			// here.
			super(iface, getProcessMap(new HashMap<String, ProcessFunction<I, ? extends TBase>>()));
		}

		private static <I extends Iface> Map<String, ProcessFunction<I, ? extends TBase>> getProcessMap(
				Map<String, ProcessFunction<I, ? extends TBase>> processMap) {
			return processMap;
		}
	}
}
