/*
 * Keeps the framework, the GIS client and the selector client as shared static state and creates
 * the framework lazily on the first lookup. initApp must run before any lookup, because
 * initFramework uses the stored provider and initializes both stored clients. A failed start
 * resets the framework, so the next lookup tries again.
 */
package de.fendedor.iitb.imt.c4x;

import java.awt.Component;

import wfg.api.WFGProvider;
import wfg.api.WFGSystem;

import xcnf.basicPackage.Global;

/**
 *
 * Lookup für die Frameworks GIS und DataSelector.
 *
 */
public final class WFGClient {

    private WFGClient() {
     
    }

    private static GisClient gis;
    private static SelectorClient sds;
    private static WFGSystem wfg;
    private static WFGProvider provider;

    /**
     * Synchronized so concurrent lookups create the framework only once; once it is set, later
     * calls do nothing.
     */
    private static synchronized void initFramework(Component caller) throws Exception {
        if (wfg == null) {
            try {
                Component parentComponent = (caller != null) ? caller : Global.getMainFrame();
                wfg = provider.create(parentComponent);
                // If the provider yields null, neither client is initialized and the next lookup
                // retries creation.
                if (wfg == null) return;
                gis.init();
                sds.init();
            } catch (Exception e) {
                wfg = null;
                throw e;
            } finally {
                //== eigenen Default-Handler für ungefangene Exceptions (wieder) setzen
                Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                // Runs after success and failure alike, reinstalling the application's
                // uncaught-exception handler unless one of its kind is already set.
                if (!(defaultHandler instanceof Global.DefaultUncaughtExceptionHandler)) Thread.setDefaultUncaughtExceptionHandler(new Global.DefaultUncaughtExceptionHandler());
            }
        }
    }

    //== setup (von außen)

    public static void initApp(WFGProvider provider, SelectorClient sds, GisClient gis) throws Exception {
        WFGClient.provider = provider;
        WFGClient.sds = sds;
        WFGClient.gis = gis;
    }
    
    //== lookup (von innen)

    public static WFGSystem getWFGSystem(Component caller) throws Exception {
        initFramework(caller);
        return wfg;
    }
    
    public static SelectorClient getSelectorClient(Component caller) throws Exception {
        initFramework(caller);
        return sds;
    }
    
    public static GisClient getGisClient(Component caller) throws Exception {
        initFramework(caller);
        return gis;
    }
   
}
