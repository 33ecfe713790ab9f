package wfg.api;

import java.awt.Component;

/**
 * A SPI provider for a WFG backend.
 */
public interface WFGProvider {
	
	/**
	 * Sets the base directory of the plugin (i.e. the directory of the plugin JAR-file).
	 * This may be used to access the plugin resources, e.g. with
	 * <code>getResource()</code>, or for an auto-installed WFG binary.
	 * @param workDir the WFG working directory
	 */
	public void setWorkDir(String workDir);
	
	/**
	 * Creates a WFG system.
	 * @param parent parent for window modality
	 */
	public WFGSystem create(Component parent) throws WFGException;

}
