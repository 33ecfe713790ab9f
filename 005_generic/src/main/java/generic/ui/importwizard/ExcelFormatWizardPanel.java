/*
 * Previews an Excel workbook and lets the user choose whether its first row holds the field names.
 * The import starts at the row given by the start.line property. Each update() syncs the checkbox
 * with hasHeaderRow() and installs a new factory on the shared ImportWizardComponents. It then
 * loads the preview through that factory and falls back to the format chooser if any step fails.
 * The factory picks XLS or XLSX from the file name and skips the rows above the start line.
 */
package generic.ui.importwizard;

import generic.io.DataFormatContext;
import generic.io.ExcelDataFormat;
import generic.io.InputDataFormat;
import generic.io.InputDataFormatFactory;
import generic.io.XlsDataFormat;
import generic.io.XlsxDataFormat;

import info.clearthought.layout.TableLayout;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ExcelFormatWizardPanel extends AbstractFormatWizardPanel
{
    private static final long serialVersionUID = -5337083270119699078L;

    private static final Logger LOG =
        LoggerFactory.getLogger(ExcelFormatWizardPanel.class);

	protected InputDataFormatPreviewTableModel previewTableModel;


    /**
     * Erzeugt ein neues WizardPanel.
     */
    public ExcelFormatWizardPanel(ImportWizardComponents wizardComponents) {
        super(wizardComponents);
        init();
    }


    // ---------------------------------------------------------- private methods

    /**
     * Initialisiert das WizardPanel
     */
    private void init() {
        setBannerTitle("Excel Format");
        setBannerText("Legen Sie fest, ob die erste Zeile den ersten Datensatz oder die Feldnamen enthält.");

		// Ten columns: the checkbox sits in column 0, its label spans columns 1 to 3, and the
		// preview in row 1 spans all ten columns.
		double[][] sizes = {
			{ 22, 65 , 22, 65, 22, 65, 22, 125, 55, TableLayout.FILL },
			{ TableLayout.PREFERRED, TableLayout.FILL }
		};
        getWizardPane().setLayout(new TableLayout(sizes));
        getWizardPane().add(fieldCheckBox, "0,0");
        getWizardPane().add(fieldLabel, "1,0,3,0");
        getWizardPane().add(previewScrollPane, "0,1,9,1");
    }

    // ---------------------------------------------------------- AbstractFormatWizardPanel methods

    /*
     *  (non-Javadoc)
     * @see generic.ui.importwizard.AbstractFormatWizardPanel#update()
     */
    public void update()
    {
    	// The checkbox is set from the stored header-row choice before the preview reloads, so the
    	// box and the preview agree.
    	fieldCheckBox.setSelected(hasHeaderRow());
        updateInputDataFormatFactory();
    	try
		{
    		updatePreviewTableModel();
    	}
    	catch (Exception e)
		{
            LOG.warn("Excel preview failed. Try to fallback to standard format processing.", e);

    		switchPanel(getImportWizardComponents().getFormatChooserWizardPanel());
    	}
    }

    void updateInputDataFormatFactory()
    {
    	getImportWizardComponents().inputDataFormatFactory = new InputDataFormatFactory()
    	{
			@Override
			public InputDataFormat makeInputDataFormat()
			{
				ImportWizardComponents wizardComponents = getImportWizardComponents();
				
				final Properties props = wizardComponents.getProperties();
				final String filename = props.getProperty("file.name");
                // When start.line is unset, the default start line is used; a non-numeric value
                // throws NumberFormatException here, outside the try below, so it is not wrapped.
                final String startLine = props.getProperty("start.line");
                Number linepos = startLine == null ?
                    Parameters.START_LINE_DEFAULT : Integer.valueOf(startLine);
                int rowsToSkip = linepos.intValue() - 1;

                try
				{
				    File file = new File(filename);
                    // The case-insensitive ".xls" test sends "Data.XLS" to the XLS reader;
                    // "data.xlsx" and any other ending go to the XLSX reader.
                    ExcelDataFormat excelDataFormat =
                        filename.toLowerCase(Locale.ROOT).endsWith(".xls") ? new XlsDataFormat(file, rowsToSkip) : new XlsxDataFormat(file, rowsToSkip);
					return excelDataFormat;
				}
				catch (Exception e)
				{
					// Unlike the dBase panel, the cause is kept, and update() logs it.
					throw new IllegalStateException(e);
				}
			}
    		
			@Override
			public void initInputDataFormat(InputDataFormat format) throws Exception
			{
				format.init(new DataFormatContext()
				{
					@Override
					public Object getDataFormatProperty(String key)
					{
						// Only SIZE is answered; every other key gives null.
						if ("SIZE".equals(key))
							return getImportWizardComponents().getIn().length();
						
						return null;
					}
				});
			}
			
			@Override
			public void destroyInputDataFormat(InputDataFormat format)
					throws Exception
			{
				format.destroy();
			}
    	};
    }

    /*
     *  (non-Javadoc)
     * @see generic.ui.importwizard.AbstractFormatWizardPanel#updatePreviewTableModel()
     */
    void updatePreviewTableModel() throws Exception {

        InputDataFormatFactory factory;
        InputDataFormat format;

        final ImportWizardComponents wizardComponents = getImportWizardComponents();
        if (previewTableModel == null) {
            previewTableModel = new InputDataFormatPreviewTableModel(1000);
			wizardComponents.setPreviewTableModel(previewTableModel);
			previewTable.setModel(previewTableModel);
        } 

        // Reset just before the try, so the finally block can tell which steps were reached.
        factory = null;
        format = null;
        try
		{
            factory = wizardComponents.inputDataFormatFactory;
            format = factory.makeInputDataFormat();
            factory.initInputDataFormat(format);
            // The header-row choice is passed to the model before updateData reads the rows from
            // format.
            previewTableModel.setHeaderRow(hasHeaderRow());
            previewTableModel.updateData(format);
        }
        finally
		{
            // Destroy is skipped when makeInputDataFormat failed, because then no format exists.
            if (factory !=null && format != null) {
                try {
                    factory.destroyInputDataFormat(format);
                } catch (final Exception ignored) {
                    // Only logged at debug level, so a cleanup failure cannot replace an exception
                    // from the try block.
                    LOG.debug("Ignored failure while destroying input data format.", ignored);
                }
            }
        }
    }


    // ---------------------------------------------------------- AbstractWizardPanelBase methods

    /*
     *  (non-Javadoc)
     * @see generic.ui.importwizard.AbstractWizardPanelBase#next()
     */
    public void next() {
        // Unlike ExcelFormatStartWizardPanel, this panel continues to the expand step.
        switchPanel(getImportWizardComponents().getExpandWizardPanel());
    }
}
