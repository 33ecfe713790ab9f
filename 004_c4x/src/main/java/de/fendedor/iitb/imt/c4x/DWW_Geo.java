/*
 * Runs spatial relation queries against one data source through the WFG geometry relation service.
 * init must be called first: it fetches the service and stores the schema that every query uses,
 * so a query made before init fails with a NullPointerException. The three queries differ only in
 * the operator they pass (CONTAINS, TOUCH or ANYINTERACT). Each one tests the given geometry
 * column against the point (RW, HW) in the given srid and returns an iterator over the requested
 * result columns.
 */
package de.fendedor.iitb.imt.c4x;

import wfg.api.WFGeometryRelationService;

public class DWW_Geo {
	private String schema;
	private WFGeometryRelationService service;

    public void init(String dataSourceName, String schemaName) throws Exception{
        // A null argument is passed for the owner window.
        service = WFGClient.getWFGSystem(null).getGeometryRelationService(dataSourceName);
        this.schema = schemaName;
    }

    public WFGeometryRelationService.EntityIterator contains(String table, String geomCol, String[] resultColumnIds,
                                    int srid, double RW, double HW) throws Exception {
        return service.execute(schema, table, geomCol, resultColumnIds,
                    srid, RW, HW, WFGeometryRelationService.Operator.CONTAINS);
    }

    public WFGeometryRelationService.EntityIterator touch(String table, String geomCol, String[] resultColumnIds,
                                    int srid, double RW, double HW) throws Exception {
        return service.execute(schema, table, geomCol, resultColumnIds,
                    srid, RW, HW, WFGeometryRelationService.Operator.TOUCH);
    }

	public WFGeometryRelationService.EntityIterator anyinteract(String table, String geomCol, String[] resultColumnIds,
			int srid, double RW, double HW) throws Exception {
		return service.execute(schema, table, geomCol, resultColumnIds, srid, RW, HW,
				WFGeometryRelationService.Operator.ANYINTERACT);
	}
}
