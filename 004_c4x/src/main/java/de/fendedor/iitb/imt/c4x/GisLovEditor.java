package de.fendedor.iitb.imt.c4x;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import wfg.api.WFGFeatureTableModel;
import wfg.api.WFGisLayer;
import wfg.api.WFGisView;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.editorPackage.LovEditor;

/**
 * Ein GIS-Editor.
 * Beim Öffnen des Dialogs wird das Framework WFG gestartet.
 */
public final class GisLovEditor extends LovEditor {
    private static final long serialVersionUID = 1L;
    
    private SelectDialog gisSelectDialog;
    private GisClient gisClient;               
    private String viewTitle;
    String layerName; 
    private boolean checkAllSelectedLayers;

    public boolean isCheckAllSelectedLayers() { return checkAllSelectedLayers; }
    
    public void setCheckAllSelectedLayers( boolean checkAllSelectedLayers) { this.checkAllSelectedLayers = checkAllSelectedLayers; }
    
    @Override
    protected void showLovEditorDialog(final JDialog dialog) {
        Window owner = dialog.getOwner();
        
        //== initialisiere und starte WFG
        try {
            // Initializing the framework can throw; the editing is then cancelled on the LOV and
            // the dialog is never shown, so the user does not sit in front of an empty selection
            // window.
            gisClient = WFGClient.getGisClient(owner); 
        } 
        catch (Exception ex) {
            //FEHLERMELDUNG PRO: Fehlermeldung zum Start des WFG
            doCancelEditing(); 
            Global.err(ex);     
            return; 
        }
        configureLovDialog(dialog);
        
        //== Start auf dem EventDispatching-Thread
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                try { doStartEditing(dialog); }
                catch (Exception ex) { 
                    GisLovEditor.this.doCancelEditing();
                    Global.err(ex); // Fehler beim Start der GIS-Selektionsfenster
                }                
            }
        });
        
        //== stelle LovDialog links unten da
        if (owner != null) {         
            Rectangle b = owner.getBounds();
            // This puts the bottom edge of the LOV dialog on the owner's bottom edge, at the
            // owner's left edge. Example: owner at y=100 with height 600 and dialog height 80
            // gives y=620.
            dialog.setLocation(b.x, (int)(b.getMaxY() - dialog.getHeight()));
        }
        else dialog.setLocation(0, 0);
        
        //== Bearbeitung
        dialog.setVisible(true);  
        dialog.dispose();
        
        //== bei Bedarf das Fenster wieder nach vorn holen
        if (owner != null) owner.toFront();
    }

    /**
     * Starte die GIS-Selektion
     */
    void doStartEditing(JDialog lovDialog) {      
        //== ermittle anzuzeigenden Layer-Name
        viewTitle = getLovPanel().getViewDesc().viewTitle;
        String shortTitle = getLovPanel().getViewDesc().shortTitle;
        // An empty or null short title falls back to the view title. That name is used both to
        // select the layer and as the heading in the select dialog.
        layerName = (shortTitle != null && !shortTitle.isEmpty()) ? shortTitle : viewTitle;
        
        //== starte GIS
        gisClient.show(lovDialog);
        selectLayerByName(layerName);
        
        //== zeige unser Fenster für die GIS-Selektion        
        Window gisWindow = getWindow(gisClient.getGis().getComponent());
        // When the GIS component has no window yet, the LOV dialog becomes the owner, so the
        // modeless select dialog still has a parent.
        Window owner = (gisWindow == null) ? (Window)lovDialog : gisWindow;
        gisSelectDialog = new SelectDialog(owner, viewTitle);
        if (gisWindow != null) gisSelectDialog.locateToGis(gisWindow);
        else gisSelectDialog.setLocationRelativeTo(lovDialog.getOwner());
        gisSelectDialog.setVisible(true);        
    }

    /**
     * Schließe die Karte und nimm Daten auf.  
     */
    void doSaveEditing() {       
        //=== Lies die selektierten Layer der aktuellen Karte
        WFGisView gisView = gisClient.getGis().getSelectedGisView();
        List<WFGisLayer> layers = (gisView == null) ? null : gisView.getSelectedLayers();
        if (layers == null || layers.isEmpty()) {
            //FEHLERMELDUNG PRO: kein Thema selektiert
             String msg = "Bitte wählen Sie zuerst das Kartenthema für die Übernahme aus.";
            JOptionPane.showMessageDialog(gisSelectDialog, msg, viewTitle, JOptionPane.WARNING_MESSAGE);   
            return;
        }
        
        //== Suche gutes Ergebnis nur im ausgewählten Layer, oder in allen  
        boolean checkAllLayers = checkAllSelectedLayers && layers.size() > 1;
        // layer may be null here if no selected layer matches the name. Then the first search is
        // skipped and only the all-layer search can give a result.
        WFGisLayer layer = getLayerByName(layers, layerName);
        boolean haveResult = false;
        try {
            //== Suche zunächst im selektierten Layer
            try {
                haveResult = layer != null && getFromLayer(layer);
            }
            catch (InvalidLayerException ex) {
                // With the all-layer search enabled, an unusable named layer is not fatal. The
                // loop below gets another chance.
                if (! checkAllLayers) throw ex;
            }
       
            //== Suche in allen Layern
            if (! haveResult && checkAllLayers) {
                layer = getFromAllLayers(layers);
                haveResult = layer != null;
            }
        }        
        //=== umsetzen auf benutzerfreundliche Hinweise
        catch (InvalidLayerException ex) {
            //FEHLERMELDUNG PRO: kein passendes Thema "GisLayer"
            // kein Thema bzw. keine gemappten Columns im Thema
            String msg = "Im selektierten Kartenthema wurde kein geeignetes Objekt für die Übernahme selektiert.";
            JOptionPane.showMessageDialog(gisSelectDialog, msg, viewTitle, JOptionPane.WARNING_MESSAGE);
            return;
        }
        catch (InvalidEntryException ex) {
            //FEHLERMELDUNG PRO: kein geeigneter selektiertes Objekt "no entity in layer"
            String msg = "Für das selektierte Objekt ist eine Übernahme nicht möglich.";
            JOptionPane.showMessageDialog(gisSelectDialog, msg, viewTitle, JOptionPane.WARNING_MESSAGE);
            return;
        }

        //=== Fehlt nur noch die Auswertung
        if (layer == null) {
             //FEHLERMELDUNG PRO:"thema nicht passend"
            String msg = "Das selektierte Kartenthema ist für die Übernahme nicht geeignet.";
            JOptionPane.showMessageDialog(gisSelectDialog, msg, viewTitle, JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (! haveResult) {
            //FEHLERMELDUNG PRO:"objekt nicht gefunden"
            String msg = "Im selektierten Kartenthema wurde kein Objekt für die Übernahme selektiert.";
            JOptionPane.showMessageDialog(gisSelectDialog, msg, viewTitle, JOptionPane.WARNING_MESSAGE);
            return;
        }

        //=== auf der LOV simulieren, dass jemand anders auf OK gedrückt hat
        boolean editingStopped = getLovCmdPanel().doOK();
        if (editingStopped) doClose();
    }

  
    /**
     * Schließe die Karte ohne Daten aufzunehmen.  
     */
    void doCancelEditing() {
        //== auf der LOV simulieren, dass jemand anders auf Cancel gedrückt hat.
        boolean editingStopped = getLovCmdPanel().doCancel();
        if (editingStopped) doClose();
    }

   /** Schließt das Fenster für die GIS-Selektion.
     */
    private void doClose() {
        // gisSelectDialog is cleared before hiding. hide() checks isClosed(), so this order stops
        // doCancelEditing from being called again through hide.
        SelectDialog selectDialog = gisSelectDialog;
        gisSelectDialog = null;
        if (selectDialog != null) {
            selectDialog.setVisible(false);
            selectDialog.dispose();
        }
    }


    /**
     * Closed means doClose has run, or the select dialog was never created.
     */
    boolean isClosed() { return gisSelectDialog==null; }
    
    /**
     * Stellt das Kartenthema mit dem übergebenen Namen ein.
     * Sucht dieses Thema unter allen Themen der gewählten Karte, und stellt es als selektiert ein.
     */
    private void selectLayerByName(String layerName) {
        //== Lese über WFG alle Themen der gewählten Karte
        WFGisView gisView = gisClient.getGis().getSelectedGisView();
        if (gisView == null) return;
        List<WFGisLayer> layers = gisView.getAllLayers();
        WFGisLayer layer = getLayerByName(layers, layerName);
        if (layer != null) gisView.selectLayer(layer);
    }
    
   
    /**
     * Suche den gewünschten Layer.
     * Es ist nicht in jedem Fall der Layername dem gewünschten lesbaren Themennamen
     * identisch. Daher wird zuerst exakt und dann über den Namensanfang gesucht.
     */
    private static WFGisLayer getLayerByName(List<WFGisLayer> layers, String layerName) {
        //== 1. pass: exakter Name
        for(WFGisLayer layer : layers) {
            String name = layer.getName();
            if (name != null && name.equalsIgnoreCase(layerName) ) return layer;
        }        
        //== 2. pass: Relax
        String prefix = layerName.toLowerCase();
        for(WFGisLayer layer : layers) {
            String name = layer.getName();
            if (name != null && name.toLowerCase().startsWith(prefix)) return layer;
        }            
        return null; //no layer      
    }
    
    /** Lies Inhalt eines Themas */
    private boolean getFromLayer(WFGisLayer layer) throws InvalidLayerException, InvalidEntryException {
        //== Was mit den selektierten Objekten des Layers tun?
        WFGFeatureTableModel selection = layer.getSelectionTableModel();
        if (selection == null || selection.getRowCount() == 0) return false;

       
        //== processing
        // Suche alle zur Zielmaske passenden Spalten
        IViewPanel panel = getLovPanel();
        IViewModel targetModel = panel.getViewModel();
        int targetColNo = targetModel.getColumnCount();
        
        int srcCol;
        int srcRow = 0; // add genau 1 Zeile in der Zielmaske
        int targetRow = -1;
        for(int i=0; i<targetColNo; i++) {
            String targetColName = targetModel.getColumnName(i);            
            AbstractColumnDesc cdesc = targetModel.getColumnDesc(i);
            String targetColLabel = cdesc.getColumnLabel();
            // The source column is looked up by the label, falling back to the column name when
            // the label is empty.
            if (targetColLabel == null || targetColLabel.length() == 0) targetColLabel = targetColName;
            
            //== finde lesende Spalte zur schreibenden Spalte in der Zielmaske
            srcCol = selection.findColumn(targetColLabel, false);
            if (srcCol >= 0) {
                // The target row is only inserted on the first matching column. A layer with no
                // matching column therefore leaves the target unchanged.
                if (targetRow == -1) targetRow = panel.doInsert();
                Object value = cdesc.transform(selection.getValueAt(srcRow, srcCol));
                targetModel.setValue(value, targetRow, i);  
                
                //== Kannst du mit den Daten arbeiten?
                if (targetModel instanceof GisBasedViewModel) {
                   GisBasedViewModel geoModel = (GisBasedViewModel)targetModel;
                   // This is checked after every column is set, so a row that cannot be mapped
                   // stops the transfer at the first column where it fails.
                   if (! geoModel.canMapRow(targetRow)) throw new InvalidEntryException();                   
                }
            }
        }  
        if (targetRow < 0) throw new InvalidLayerException(); // keine gematchten Spalten der CNF erkannt
        return true; // mindestens einen Datensatz erfolgreich eingefügt  
    }
    
    /**
     * Returns the first layer whose data was taken over, or null. If no layer gave data but at
     * least one was unusable, the last InvalidLayerException is thrown. InvalidEntryException is
     * passed on at once.
     */
    private WFGisLayer getFromAllLayers(List<WFGisLayer> layers) throws InvalidEntryException, InvalidLayerException {        
        //== Lese nun wirklich alles selektierte, egal aus welchem Thema ein Objekt selektiert wurde.
        //  Das erste Thema mit übernommenen Daten wird geliefert.
        InvalidLayerException invalidLayerEx = null;
        for(WFGisLayer layer : layers) {
            try { if (getFromLayer(layer)) return layer;  }// 1st layer with selected entity
            catch (InvalidLayerException ex) { invalidLayerEx = ex; }
        }
        if (invalidLayerEx != null) throw invalidLayerEx;
        return null; // no selection at all in all layers
    }

    private static class InvalidLayerException extends Exception {
        private static final long serialVersionUID = 0L;
    }
    
    private static class InvalidEntryException extends Exception {
        private static final long serialVersionUID = 0L;
    }
    
    
    
    
                           

    /**
     * Verpasse dem geöffneten LovDialog die notwenigen Eigenschaften.
     */
    private void configureLovDialog(JDialog dialog) { 
        int noComps = dialog.getContentPane().getComponentCount();
        // The LOV content is only hidden, not removed, and the status label is added on top of it.
        for(int i=0; i<noComps; i++) dialog.getContentPane().getComponent(i).setVisible(false);
        JLabel text = new JLabel("Kartenauswahl aktiv");
      
        JPanel messagePanel = new JPanel();
        messagePanel.add(text);
        messagePanel.setBorder(BorderFactory.createEmptyBorder(7,7,7,7));       

        dialog.add(messagePanel);
       
        //== Abbruch über das Close-Symbol soll alles bereinigen
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) { doCancelEditing(); }
        });
        dialog.pack();
    }
    
    
    /** Liefert die für die Positionierung nutzbare Schirmgrenzen.
     * Dies sind entweder die vollständigen Grenzen oder die der Anwendung zugänglichen Grenzen (ohne Windows-Taskbar).
     * Diese Methode sollte verwendet werden, um dem Benutzer eine vom Umgebungsrechner abhängige Positionierung
     * von Fenstern zu ermöglichen. 
     * @param comp   liefert die Schirmgrenzen des Schirms, auf dem die Komponente (im Besonderen: deren Top-Level-Ancestor)
     *        dargestellt wird bzw. null für den "Default"-Schirm
     * @param considerInsets wenn true, werden die Abstände des "Windows-Startmenüs" (also die Maße der System-Taskbar)
     *        berücksichtigt
     * @return die für die Positionierung nutzbaren Schirmgrenzen */
    public static Rectangle screenBounds(Component comp, boolean considerInsets) {
        final GraphicsConfiguration gc = (comp == null) ? null : comp.getGraphicsConfiguration();
        return (gc != null) ? screenBounds(gc, considerInsets) : screenBounds(considerInsets);
    }
    
    /** Liefert die für die Positionierung nutzbaren Bildschirmgrenzen des "Default"-Bildschirms.
     * Dies sind entweder die vollständigen Grenzen oder die der Anwendung zugänglichen Grenzen (ohne Windows-Taskbar).
     * Diese Methode sollte verwendet werden, um dem Benutzer eine vom Umgebungsrechner abhängige Positionierung
     * von Fenstern zu ermöglichen. 
     * @param considerInsets wenn true, werden die Abstände des "Windows-Startmenüs" (also die Maße der System-Taskbar)
     *        berücksichtigt
     * @return die für die Positionierung nutzbaren Bildschirmgrenzen */
    public static Rectangle screenBounds(boolean considerInsets) {
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        return screenBounds(gc, considerInsets);
    }
    
    /** Liefert die für die Positionierung nutzbaren Bildschirmgrenzen des übergebenen GraphicsConfiguration-Objekts.
     * Dies sind entweder die vollständigen Grenzen oder die der Anwendung zugänglichen Grenzen (ohne Windows-Taskbar).
     * Diese Methode sollte verwendet werden, um dem Benutzer eine vom Umgebungsrechner abhängige Positionierung
     * von Fenstern zu ermöglichen. 
     * @param gc das zu verwendende GraphicsConfiguration-Objekt
     * @param considerInsets wenn true, werden die Abstände des "Windows-Startmenüs" (also die Maße der System-Taskbar)
     *        berücksichtigt
     * @return die für die Positionierung nutzbaren Bildschirmgrenzen */
    private static Rectangle screenBounds(GraphicsConfiguration gc, boolean considerInsets) {
        Rectangle wr = gc.getBounds();
        if (considerInsets) {
            final Insets i = Toolkit.getDefaultToolkit().getScreenInsets(gc); //Insets verwenden
            // The taskbar and similar insets are taken off every side. Example: 1920x1080 with a
            // bottom inset of 40 gives 1920x1040 at (0,0).
            wr = new Rectangle(wr.x + i.left, wr.y + i.top, wr.width - i.left - i.right, wr.height - i.bottom - i.top);
        }
        return wr;
    }
    
    private static Window getWindow(Component comp) {
        // A null component gives null, and a window is returned as it is.
        if ((comp == null) || comp instanceof Window) return (Window)comp;
        else return SwingUtilities.getWindowAncestor(comp);
    }
    
    private final class SelectDialog extends JDialog {
        private static final long serialVersionUID = 7463867664318638546L;

        SelectDialog(Window owner, String title) {
            // Modeless, so the GIS window stays usable while this dialog is open.
            super(owner, title, Dialog.ModalityType.MODELESS);
            init();
        }

        /** Anordnung des LOV so wenig wie möglich über der bestehenden Karte. */
        public void locateToGis(Window gisWindow) {
            // HGAP is the gap kept to the right and bottom screen edges.
            int HGAP = 20;
            Rectangle screenBounds = screenBounds(this, false);
            Rectangle r = getBounds();
            Rectangle ownerBounds = gisWindow.getBounds();
            int x = (int)ownerBounds.getMaxX(); // rechts neben dem GIS-Fenster
            // Example: a GIS window at x=0, y=0, 900x600 gives the start point (900, 400). It is
            // then pushed left or up so the whole dialog fits on the screen, and finally clamped
            // to the top-left edge.
            int y = ownerBounds.y + 2*ownerBounds.height/3; // im unteren Drittel des GIS-Fensters
            if ((y + r.height + HGAP) > (screenBounds.y + screenBounds.height)) // LovDialog etwas nach oben, damit vollständig sichtbar
                y = screenBounds.y + screenBounds.height - r.height - HGAP;
            if ((x + r.width + HGAP) > (screenBounds.x + screenBounds.width)) //  etwas nach links, damit vollständig sichtbar
                x = screenBounds.x + screenBounds.width - r.width - HGAP;
            if (x < screenBounds.x) x = screenBounds.x;
            if (y < screenBounds.y) y = screenBounds.y;
            setLocation(x, y);
        }
        
        
        private void init() {
            // layerName is read here, so it must be set before the dialog is constructed, as
            // doStartEditing does.
            String message = "<html><b>" + layerName + "</b>"
                + "<br><br>Bitte wählen Sie ein Objekt in der Karte für die Übernahme aus.";
            message += "<br>Drücken Sie dann OK für die Übernahme.</html>";
            JLabel text = new JLabel(message);

            JPanel messagePanel = new JPanel();
            messagePanel.add(text);
            messagePanel.setBorder(BorderFactory.createEmptyBorder(7,7,7,7));       

            JButton ok = new JButton("OK");
            ok.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) { 
                   try { doSaveEditing(); } catch (Exception ex) { Global.err(ex); } 
               }
            });  

            JButton cancel = new JButton("Abbrechen");
            cancel.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {doCancelEditing();}
               });
            
            JPanel buttonPanel = new JPanel();
           
            buttonPanel.add(ok);
            buttonPanel.add(cancel);

            add(messagePanel, BorderLayout.NORTH);
            add(buttonPanel, BorderLayout.SOUTH);


            //== Ich bin mein eigener Cleaner                  
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            this.addWindowListener(new WindowAdapter() {
               @Override public void windowClosing(java.awt.event.WindowEvent e) {
                  doCancelEditing();
               }
            });
            pack();
        }

       
        //== Zeige niemals, wenn das GIS bereits beendet war.
        @Override public void show() {
             // Blocks any show after doClose, for example a late setVisible(true) after the GIS
             // window has been closed.
             if (! isClosed()) super.show(); 
        }
         @Override public void hide() {
           // Hiding from outside counts as a cancel. After doClose, isClosed() is true, so no
           // second cancel is triggered.
           if (! isClosed()) doCancelEditing();
           super.hide();
         }
    } // inner class SelectDialog
    
}
