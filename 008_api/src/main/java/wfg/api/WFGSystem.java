package wfg.api;

/**
 * One WFG system.
 */
public interface WFGSystem {
	
	/**
	 * Gets the GIS module.
	 */
	WFGis getGis();

	/**
	 * Gets the selector module.
	 */
	WFGSelectorSystem getSelectorSystem();
	
	/**
	 * Gets a geometry relation service named <em>name</em>.
	 * @throws WFGException
	 */
	WFGeometryRelationService getGeometryRelationService(String name) throws WFGException;
	
	/**
	 * Gets the implementation object (WFG Java object).
	 */
	Object getImplementation();

}
