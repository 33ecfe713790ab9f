package de.fendedor.iitb.imt.c4x;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import wfg.api.WFGException;
import wfg.api.WFGFeatureTableModel;
import wfg.api.WFGis;
import wfg.api.WFGisGeometryEditor;
import wfg.api.WFGisLayer;
import wfg.api.WFGisView;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.CopyBuffer;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IColumnDescModifier;
import xcnf.basicPackage.IViewCreator;
import xcnf.basicPackage.IViewDescModifier;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.TableModelWrapper;
import xcnf.basicPackage.ViewParameter;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.datatransfer.BasicTransferable;
import xcnf.datatransfer.ViewTransferable;
import xcnf.util.SqlTools;
import xcnf.utilsPackage.Utilities;
import xcnf.xfilterPackage.AbstractFilter;
import xcnf.xfilterPackage.FilterPanel;

/**
 * Base for GIS clients: wraps the WFGis instance and stores business-object context on layers as
 * tags, so that selections can later be mapped back to views and keys.
 */
public abstract class AbstractGisClient implements GisClient {

	private WFGis gis;
	/**
	 * Rounding precision for edited coordinates; -1 turns rounding off (see handleConfirm), the
	 * default 0 rounds to whole numbers.
	 */
	private int decPlaces = 0;
	private final ContextMapping contextMapping = new ContextMapping();

	/**
	 * @return Anzahl der zu verwendenden Dezimalstellen
	 */
	public final int getDecPlaces() {
		return decPlaces;
	}

	/**
	 * @param decPlaces Anzahl der zu verwendenden Dezimalstellen
	 */
	public final void setDecPlaces(int decPlaces) {
		this.decPlaces = decPlaces;
	}

	@Override
	public void init() throws Exception {
		// Must run before any other method, since every GIS access goes through this field.
		gis = WFGClient.getWFGSystem(null).getGis();
		JMenuBar gisMenuBarExtensions = getMenuBarExtensions();
		// Extensions are optional; null just skips registration.
		if (gisMenuBarExtensions == null) return;
		gis.addMenuBarExtensions(gisMenuBarExtensions);
	}

	@Override
	public final WFGis getGis() {
		return gis;
	}

	@Override
	public final void show(Window owner) {
		gis.show(owner);
	}
	
	/**
	 * <p><b><i>Deprecated!</i></b></p>
	 * <p>Menüleisten-Erweiterungen, die beim Initialisieren dem GIS hinzugefügt werden.</p>
	 * @return Menüleisten-Erweiterungen, oder null
	 */
	@Deprecated
	public abstract JMenuBar getMenuBarExtensions();
	
	/**
	 * @param copyBufferList Zwischenablage in der gewünschten Form
	 */
	protected void exportToClipboard(List<CopyBuffer> copyBufferList) {
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		if(null!=clip){
			StringBuilder plainBuf = new StringBuilder();
			StringBuilder htmlBuf = new StringBuilder();
			htmlBuf.append("<html>\n<body>\n");
			// Entries whose runtime type is not CopyBuffer are skipped, but the full list is still
			// handed to the transferable.
			for (Object next : copyBufferList) {
				if (next instanceof CopyBuffer) {
					CopyBuffer cb = (CopyBuffer)next;
					BasicTransferable.tableToBuffer(cb.getModel(),plainBuf,htmlBuf,true);
				}
			}
			htmlBuf.append("\n</body>\n</html>");
			Transferable t = new ViewTransferable(plainBuf.toString(), htmlBuf.toString(), copyBufferList);
			// Plain text and HTML carry the same tables, so targets can pick either flavour.
			clip.setContents(t, null);
		}
    }
	
	@Override
	public WFGisLayer addBusinessObjectLayer(BusinessObjectContext context, String name, TableModel businessObjects, int geomColumnIndex, WFGis.WFGeometryType geomType, int labelColumnIndex, int[] keyIndices, boolean zoomToExtent) throws WFGException {
		WFGisView gisView = gis.getSelectedGisView();
		// Without a selected view no layer is created and no context is recorded; callers get
		// null.
		if (gisView == null) return null;
		WFGisLayer businessObjectLayer = gis.createLayer(name, businessObjects, geomColumnIndex, geomType, new int[] { labelColumnIndex }); 
		// The context must be stored as tags before the layer is shown, so selection-based lookups
		// find it.
		contextMapping.addContext(businessObjectLayer, context, keyIndices);
		gisView.addLayer(businessObjectLayer, zoomToExtent);
		return businessObjectLayer;
	}	

	@Override
	public WFGisLayer addBusinessObjectLayer(BusinessObjectContext context, String name, TableModel businessObjects, int rwColumnIndex, int hwColumnIndex, int labelColumnIndex, int[] keyIndices, boolean zoomToExtent) throws WFGException {
		WFGisView gisView = gis.getSelectedGisView();
		if (gisView == null) return null;
		// Same as the geometry variant, but points are built from two numeric columns (rw, hw).
		WFGisLayer businessObjectLayer = gis.createPointLayer(name, businessObjects, rwColumnIndex, hwColumnIndex, new int[] { labelColumnIndex }); 
		contextMapping.addContext(businessObjectLayer, context, keyIndices);
		gisView.addLayer(businessObjectLayer, zoomToExtent);
		return businessObjectLayer;
	}

	@Override
	public void removeBusinessObjectLayer(WFGisLayer layer) {
		WFGisView gisView = gis.getSelectedGisView();
		if (gisView != null) {
			gisView.removeLayer(layer);
		}
	}
	
	private WFGisGeometryEditor editor;
	
	@Override
	public void editBusinessObjectLayer(final BusinessObjectContext context, final String name, final TableModel businessObjects, final int rwColumnIndex, final int hwColumnIndex, final int labelColumnIndex, final int[] keyIndices, boolean zoomToExtent, final Action[] postEditActions) throws WFGException {
		
		// Only one editor runs at a time; a running one is cancelled before the new layer is
		// added.
		if (editor != null) editor.cancel();

		// This layer is the snapping target, so the edited point can snap onto existing objects
		// within a radius of 10.
		final WFGisLayer businessObjectLayer = addBusinessObjectLayer(context, name, businessObjects, rwColumnIndex, hwColumnIndex, labelColumnIndex, keyIndices, zoomToExtent);
		editor = gis.createGeometryEditor();
		editor.setGeometryType(WFGis.WFGeometryType.POINT);
		editor.setSnappingLayer(businessObjectLayer);
		editor.setSnappingRadius(10, true);
		editor.setSnappingActivated(true);

		WFGisGeometryEditor.Handler handler = new WFGisGeometryEditor.DefaultHandler() {
			
			public boolean handleConfirm(final Geometry geometry) {
				// Only point geometries are accepted; returning false rejects the confirm.
				if (!(geometry instanceof Point)) return false; 
				final Point pt = (Point) geometry;
				Runnable r = new Runnable() {
					@Override
					public void run() {
						try {
							double x = pt.getX();
							double y = pt.getY();
							// With decPlaces 2, 3456.789 becomes 3456.79 before it is written
							// back.
							if (getDecPlaces() != -1) {
								x = Utilities.roundDouble(x, getDecPlaces());
								y = Utilities.roundDouble(y, getDecPlaces());
							}
							// Every row gets the same coordinate, so the model is expected to hold
							// the object or objects being placed.
							for (int row=0; row<businessObjects.getRowCount(); ++row) {
								businessObjects.setValueAt(x, row, rwColumnIndex);
								businessObjects.setValueAt(y, row, hwColumnIndex);
							}
							// The temporary edit layer is removed before any follow-up actions run
							// and before the GIS is hidden.
							removeBusinessObjectLayer(businessObjectLayer);
							
							// Optionale Folgeaktionen, dafür wird das Thema vorübergehend wieder eingeblendet
							if (postEditActions != null && postEditActions.length > 0) {
								WFGisLayer layer = addBusinessObjectLayer(context, name, businessObjects, rwColumnIndex, hwColumnIndex, labelColumnIndex, keyIndices, false);
								for (final Action act : postEditActions) {
									// The actions get a null event, so they must not depend on it.
									act.actionPerformed(null);
								}
								removeBusinessObjectLayer(layer);
							}
							getGis().hide();
							Window owner = Global.getMainFrame();
							owner.toFront();
						} catch (WFGException ex) {
							Global.err(ex);
						}
					}
				};
				// Table updates and GIS hiding are deferred to the event thread; the confirm
				// callback returns at once.
				SwingUtilities.invokeLater(r);
				return true;
			}

			public boolean handleCancel(final boolean interactive) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						removeBusinessObjectLayer(businessObjectLayer);
						// A programmatic cancel, such as the one in editBusinessObjectLayer, only
						// removes the layer and leaves the window as it is.
						if (interactive) {
							getGis().hide();
							Window owner = Global.getMainFrame();
							owner.toFront();
						}
					}
				};
				SwingUtilities.invokeLater(r);
				return true;
			}
		};

		editor.start(handler);
	}

	/**
	 * Erstellt Zwischenablage für das Einfügen in Tabellen von Top2S.
	 * @param context Ausführende Komponente (Aktionsempfänger)
	 * @param selectedLayersOnly Themen: Nur alle Selektierten oder alle Sichtbaren?
	 * @return Zwischenablageliste (wenn eine Zwischenablage leer bleibt, wird sie nicht in die Liste aufgenommen)
	 */
	public List<CopyBuffer> getCopyBufferListFor(Object context, boolean selectedLayersOnly) {
		List<CopyBuffer> list = createCopyBufferListFor(context, selectedLayersOnly);
		// Null means there is no view or no layers, and an empty list means no selected objects;
		// each case shows its own warning.
		if (null == list) {
			JOptionPane.showMessageDialog(getWindow(), "Bitte wählen Sie zuerst ein Thema aus.\nSelektieren Sie darin Fachobjekte.", null, JOptionPane.WARNING_MESSAGE);
			return null;
		}
		if (list.size() == 0) {
			JOptionPane.showMessageDialog(getWindow(), "Die Themen enthalten keine selektierten Fachobjekte.", null, JOptionPane.WARNING_MESSAGE);
			return null;
		}
		return list;
	}

	/**
	 * Erstellt Zwischenablage für das Einfügen in Tabellen von Top2S.
	 * @param context Ausführende Komponente (muss nicht direkter Aktionsempfänger sein)
	 * @param selectedLayersOnly Themen: Nur alle Selektierten oder alle Sichtbaren?
	 * @return Zwischenablageliste (wenn eine Zwischenablage leer bleibt, wird sie nicht in die Liste aufgenommen)
	 */
	public List<CopyBuffer> createCopyBufferListFor(Object context, boolean selectedLayersOnly) {
		WFGisView gisView = gis.getSelectedGisView();
		if (gisView == null) return null;
		List<WFGisLayer> layers = (selectedLayersOnly) ? gisView.getSelectedLayers() : gisView.getAllLayers();
		// Null tells the caller that no layer was available, which is different from an empty
		// result.
		if (layers == null || layers.isEmpty()) return null;
		List<CopyBuffer> result = new ArrayList<CopyBuffer>();
		for (WFGisLayer layer : layers) {
			CopyBuffer cb = createCopyBufferForSelection(context, layer);
			if (cb != null) result.add(cb);
		}
		return result;
	}

	private CopyBuffer createCopyBufferForSelection(Object context, WFGisLayer layer) {
		WFGFeatureTableModel features = layer.getSelectionTableModel();
		if ((features == null) || (features.getRowCount() == 0)) return null;
		
		BusinessObjectContext boc = contextMapping.retrieveContext(layer);
		// Layers without a stored context fall back to the overridable createCopyBuffer.
		if (boc == null) return createCopyBuffer(context, features);
		
		TableModel tm = getTableModelFor(layer, features);
		if (tm == null) return null;
		
		CopyBuffer cb = new CopyBuffer();
		cb.setTag(boc.getTag());
		cb.setModel(new TableModelWrapper(tm));
		return cb;
	}

	/**
	 * Wird in getCopyBufferListFor(...) für Themen ohne Fachobjekt-Kontext aufgerufen,
	 * um für deren Selektion eine Top2S-View-Zwischenablage zu erzeugen.
	 * Bei der Implementation muss nicht unbedingt erzeugt werden, man kann auch einfach null liefern.
	 * @param context Ausführende Komponente (Aktionsempfänger)
	 * @param fl Selektion des Themas
	 * @return Top2S-View-Zwischenablage, oder null
	 */
	protected CopyBuffer createCopyBuffer(Object context, WFGFeatureTableModel fl) {
		return null;
	}
	
	/**
	 * <p><b><i>Deprecated!</i></b></p>
	 * <p>Öffnen von einer oder mehrerer Top2S-View für die Themen, ohne Mapping<p>
	 * @param context Methodenname, Title (getSelectionTitle) oder andere Information (aus Bezeichnung des SelectorFactory)
	 * @param selectedLayersOnly true=Nur selektierte Themen, false=Alle Themen bei denen bei denen die Checkbox angekreuzt ist
	 * @param keyIds Zu verwendende Schlüsselliste (alle Schlüssel, die es für die zu öffnende Sicht gibt, unabhängig davon was im Browser ausgewählt ist)
	 * @param viewName Name der Sicht
	 * @param viewModifier Optionaler ViewModifier für die Sicht
	 */
	@Deprecated
	public void openBusinessObjectFor(IViewCreator viewCreator, final String context, boolean selectedLayersOnly, String[] keyIds, String viewName, IViewDescModifier viewModifier) {
		openBusinessObjectFor(viewCreator, context, selectedLayersOnly, keyIds, viewName, viewModifier, null);
	}
	
	/**
	 * <p>Öffnen von einer oder mehreren Top2S-View für das aktuelle Thema, ohne Mapping<p>
	 * @param viewCreator Erzeuger der Zielsicht (z.B. das ViewCreator-Objekt des ausführenden Modules)
	 * @param context Methodenname, Title (getSelectionTitle) oder andere Information (aus Bezeichnung des SelectorFactory)
	 * @param selectedLayersOnly true=Nur selektierte Themen, false=Alle Themen bei denen bei denen die Checkbox angekreuzt ist
	 * @param keyIds Zu verwendende Schlüsselliste (alle Schlüssel, die es für die zu öffnende Sicht gibt, unabhängig davon was im Browser ausgewählt ist)
	 * @param viewName Name der Sicht
	 * @param viewModifier Optionaler ViewModifier für die Sicht
	 * @param columnModifier Optionaler ColumnModifier für die Sicht
	 */
	public void openBusinessObjectFor(IViewCreator viewCreator, final String context, boolean selectedLayersOnly, String[] keyIds, String viewName, IViewDescModifier viewModifier, IColumnDescModifier columnModifier) {
		WFGisView gisView = gis.getSelectedGisView();
		if (gisView == null) return;
		// Same layer choice as in createCopyBufferListFor.
		List<WFGisLayer> layers = (selectedLayersOnly) ? gisView.getSelectedLayers() : gisView.getAllLayers();
		if (layers == null || layers.isEmpty()) return;
		String clause = buildBusinessObjectQueryFor(context, layers, keyIds);
		if (null != clause) {
			ViewFrame frame = viewCreator.createViewFrame(new ViewParameter(viewName, viewModifier, columnModifier, clause));
			// Quick filters are cleared so the view shows exactly the rows of the key clause.
			disableAllQuickSelectors(frame.getViewPanel());
			frame.setVisible(true);
		}
	}
	
	private static void disableAllQuickSelectors(IViewPanel viewPanel) {
		if (viewPanel == null) return;
		AbstractCmdPanel fp = viewPanel.getFilterPanel();
		if (fp instanceof FilterPanel) {
			List<AbstractFilter> filter = ((FilterPanel) fp).saveStatus();
			if (filter == null) return;
			((FilterPanel) fp).clearStatus(filter);
		}
	}

	private String buildBusinessObjectQueryFor(String context, List<WFGisLayer> layers, String[] keyIds) {

		// Schlüssel der Selektionen aller Themen sammeln
		ArrayList<List<?>> list = new ArrayList<List<?>>();
		for (WFGisLayer layer : layers) {
			List<List<?>> keyValues = getKeyValuesForSelection(context, layer);
			if (keyValues != null) list.addAll(keyValues);
		}
		// No selected keys means no clause, and the caller then opens no view.
		if (list.isEmpty()) return null;
		
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		for (String keyId : keyIds) {
			sb.append(keyId);
			sb.append(',');
		}
		// Replaces the trailing comma; keyIds must not be empty, or the opening '(' itself would
		// be overwritten.
		sb.setCharAt(sb.length()-1, ')');
		String expression = sb.toString();
		
		List<String> keys = new ArrayList<String>(list.size());
		for (List<?> item : list) {
			sb.setLength(0);
			sb.append('(');
			for (Object id : item) {
				// Key values are inserted through toString() without quoting; a null value would
				// throw here.
				sb.append(id.toString());
				sb.append(',');
			}
			// With key values 12 and 7 this gives "(12,7)", matching an expression such as
			// "(A,B)".
			sb.setCharAt(sb.length()-1, ')');
			keys.add(sb.toString());
		}

		sb = new StringBuilder();
		SqlTools.appendInCondition(sb, expression, keys);
		return sb.toString();
	}
	
	/**
	 * Bestimmt eindeutige SQL-Schlüssel des Themas über die aktuelle Selektion.
	 * @param context Name dieser Mappingquelle
	 * @param layer Thema im Geoinfosystem
	 * @return SQL-Schlüssel zur Markierung in Top2S
	 */
	private List<List<?>> getKeyValuesForSelection(String context, WFGisLayer layer) {
		WFGFeatureTableModel selection = layer.getSelectionTableModel();
		if (selection == null || selection.getRowCount() == 0) return null;
		int[] keyIndices = contextMapping.retrieveKeyIndices(layer);
		// Layers without stored key indices fall back to the overridable getKeyValues.
		if (keyIndices == null) return getKeyValues(context, selection);
		int rows = selection.getRowCount();
		ArrayList<List<?>> list = new ArrayList<List<?>>(rows);
		for (int i=0; i<rows; ++i) {
			List<Object> keys = new ArrayList<Object>(keyIndices.length);
			for (int keyIndex : keyIndices) {
				keys.add(selection.getValueAt(i, keyIndex));
			}
			list.add(keys);
		}
		return list;
	}
	
	/**
	 * Default returns null, which makes such layers contribute no keys.
	 */
	protected List<List<?>> getKeyValues(String context, WFGFeatureTableModel tableModel) {
		return null;
	}
	
	/**
	 * Erstellt TableModel mit Spalten und Werten des Themas
	 * @param featureLayer Thema im Geoinfosystem
	 * @return Modell mit den selektierten Attributen, oder null bei Fehler
	 */
	private TableModel getTableModelFor(WFGisLayer featureLayer, WFGFeatureTableModel features) {
		if (features == null || features.getRowCount() == 0) return null;
		BusinessObjectContext boc = contextMapping.retrieveContext(featureLayer);
		String[] columnNames = (boc == null) ? null : boc.getColumnNames();  
		if (columnNames == null) return null;
		int rows = features.getRowCount();
		Object[][] tableData = new Object[rows][columnNames.length];
		for (int i=0; i<rows; ++i) {
			for (int j=0; j<columnNames.length; ++j) {
				// Columns are copied by position 0..n-1, so the feature columns must come in the
				// same order as the stored column names.
				Object val = features.getValueAt(i, j);
				tableData[i][j] = val;
			}
		}
		return new javax.swing.table.DefaultTableModel(tableData, columnNames);
	}

	private Window getWindow() {
		Component comp = gis.getComponent();
		// Uses the component itself if it is a window, otherwise its window ancestor; falls back
		// to the main frame.
		Window result = ((comp != null) && !(comp instanceof Window)) ? SwingUtilities.getWindowAncestor(comp) : (Window) comp;
		if (result == null) {
			result = Global.getMainFrame();
		}
		return result;
	}

	/**
	 * Stores a context and key indices as string tags on a layer; lists are space-separated, so
	 * column names must not contain whitespace.
	 */
	private static class ContextMapping {

		private static final String XCNF_TAG  = "XCNF_VIEW_TAG";
		private static final String XCNF_NAME = "XCNF_VIEW_NAME";
		private static final String XCNF_KEY  = "XCNF_VIEW_KEY";
		private static final String XCNF_COLS = "XCNF_VIEW_COLS";

		ContextMapping() {
		}

		public void addContext(WFGisLayer layer, BusinessObjectContext context, int[] keyIndices) {
			if (context != null) {
				// Tags are written only for the parts given; a null context or null keyIndices
				// leaves that tag unset.
				layer.addTag(XCNF_TAG, context.getTag());
				layer.addTag(XCNF_NAME, context.getName());
				StringBuilder sb = new StringBuilder();
				for (String colname : context.getColumnNames()) {
					sb.append(colname).append(' ');
				}
				layer.addTag(XCNF_COLS, sb.toString());
			}
			if (keyIndices != null) {
				StringBuilder sb = new StringBuilder();
				for (int index : keyIndices) {
					// Indices 0 and 3 are stored as "0 3 ".
					sb.append(index).append(' ');
				}
				layer.addTag(XCNF_KEY, sb.toString());
			}
		}

		public BusinessObjectContext retrieveContext(final WFGisLayer layer) {
			String tagName;
			final String viewName;
			try {
				tagName = layer.getTag(XCNF_TAG);
				viewName = layer.getTag(XCNF_NAME);
			} catch (Exception ex) {
				// When the tags cannot be read, the layer is treated as having no context.
				return null;
			}
			return new BusinessObjectContext() {
				private String[] columnNames;

				public String getName() {
					return viewName;
				}

				public String getTag() {
					return tagName;
				}

				public String[] getColumnNames() {
					// Column names are parsed on the first call and cached; a failed parse returns
					// null and is retried on the next call.
					if (columnNames == null) {
						ArrayList<String> list = new ArrayList<String>();
						try {
							String cols = layer.getTag(XCNF_COLS);
							StringTokenizer st = new StringTokenizer(cols);
							while (st.hasMoreTokens()) {
								list.add(st.nextToken());
							}
							columnNames =  new String[list.size()];
							list.toArray(columnNames);
						} catch (Exception ex) {
							return null;
						}
					}
					return columnNames;
				}
			};
		}

		public int[] retrieveKeyIndices(final WFGisLayer layer) {
			try {
				String keys = layer.getTag(XCNF_KEY);
				StringTokenizer st = new StringTokenizer(keys);
				int[] keyIndices = new int[st.countTokens()];
				for (int i=0; i<keyIndices.length; ++i) {
					// Any missing tag or bad number makes the whole result null, not a partial
					// array.
					keyIndices[i] = Integer.parseInt(st.nextToken());
				}
				return keyIndices;
			} catch (Exception ex) {
				return null;
			}
		}
	}
}
