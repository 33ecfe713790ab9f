package de.fendedor.iitb.imt.c4x;

import java.awt.Window;

import wfg.api.WFGSelectorSystem;

/**
 * Einfaches Interface für den Aufruf von Datensystemen innerhalb von WFG.
 */
public interface SelectorClient {

    /**
     * Initialisiert die Selektion.
     * 
     * @throws Exception bei Fehlern
     */
    public void init() throws Exception;    

    /**
     * Gives the WFG selector system behind this client.
     */
    public WFGSelectorSystem getSelectorSystem();

    /**
     * Shows the selector with the given owner window.
     */
    public void show(Window owner);

}
