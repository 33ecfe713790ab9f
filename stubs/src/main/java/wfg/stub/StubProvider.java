/*
 * Stand-in for the WFG GIS host program, not the real GIS: the provider a host hands to
 * WFGClient.initApp in place of the WFG plugin.
 */
package wfg.stub;

import java.awt.Component;

import wfg.api.WFGException;
import wfg.api.WFGProvider;
import wfg.api.WFGSystem;

/**
 * Creates stand-in systems that keep everything in memory.
 */
public class StubProvider implements WFGProvider {

	/** Nothing is installed in or loaded from the work directory, so it is not needed. */
	@Override
	public void setWorkDir(String workDir) {
	}

	@Override
	public WFGSystem create(Component parent) throws WFGException {
		return new StubSystem(parent);
	}
}
