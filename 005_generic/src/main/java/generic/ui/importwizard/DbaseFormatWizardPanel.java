/*
 * Shows a preview of a dBase file in the import wizard and then moves on to the expand step. Each
 * update() installs a new InputDataFormatFactory on the shared ImportWizardComponents.
 * updatePreviewTableModel then reads that factory back to create, initialise, load and destroy one
 * format. If any of these steps fails, the wizard returns to the format chooser panel.
 */
package generic.ui.importwizard;

import generic.io.DataFormatContext;
import generic.io.DbaseDataFormat;
import generic.io.InputDataFormat;
import generic.io.InputDataFormatFactory;

import info.clearthought.layout.TableLayout;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

final class DbaseFormatWizardPanel extends AbstractPreviewWizardPanel
{
	private static final long serialVersionUID = -5337083270119699078L;
	
	/**
	 * Created on the first preview, then reused by every later update; it is also handed to the
	 * wizard components and to the inherited previewTable.
	 */
	protected InputDataFormatPreviewTableModel previewTableModel;


    /**
     * Erzeugt ein neues WizardPanel.
     */
    public DbaseFormatWizardPanel(ImportWizardComponents wizardComponents) {
        super(wizardComponents);
        init();
    }


    // ---------------------------------------------------------- private methods

    /**
     * Initialisiert das WizardPanel
     */
    private void init() {
        setBannerTitle("DBase Format");
        setBannerText("Sie sehen eine Vorschau. Drücken Sie Weiter, um fortzufahren.");

		// One FILL column and one FILL row, so the preview scroll pane at cell "0,0" takes up the
		// whole wizard pane.
		double[][] sizes = {
			{ TableLayout.FILL },
			{ TableLayout.FILL }
		};
        getWizardPane().setLayout(new TableLayout(sizes));
        getWizardPane().add(previewScrollPane, "0,0");
        // This panel places no header-row checkbox, so the header-row setting is fixed to false
        // here.
        assumeHeaderRow(false);
    }

    // ---------------------------------------------------------- AbstractPreviewWizardPanel methods

    /*
     *  (non-Javadoc)
     * @see generic.ui.importwizard.AbstractPreviewWizardPanel#update()
     */
    public void update() {
        // The factory is rebuilt before every preview, so the preview always uses the current
        // wizard properties.
        updateInputDataFormatFactory();
    	try
		{
    		updatePreviewTableModel();
    	}
    	catch (Exception e)
		{
    		// Any exception from building or loading the preview sends the user back to the format
    		// chooser instead of showing an empty table.
    		switchPanel(getImportWizardComponents().getFormatChooserWizardPanel());
    	}
    }

    void updateInputDataFormatFactory()
    {
    	// Kept on the shared components; updatePreviewTableModel reads it from there rather than
    	// from a local variable.
    	getImportWizardComponents().inputDataFormatFactory = new InputDataFormatFactory()
    	{
			@Override
			public InputDataFormat makeInputDataFormat()
			{
				ImportWizardComponents wizardComponents = getImportWizardComponents();
				
				final Properties props = wizardComponents.getProperties();
				// The file name is read on each call, so a changed file.name property applies to
				// the next format without rebuilding the factory.
				final String filename = props.getProperty("file.name");
				
				// The stream stays open for reading; DbaseDataFormat.destroy() closes it.
				try {
					InputStream in = new FileInputStream(filename);
					return new DbaseDataFormat(in);
				}
				catch (Exception e)
				{
					// Any failure while opening the file or building the format is turned into an
					// unchecked exception with no cause attached.
					throw new IllegalStateException();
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
						// SIZE is the only key answered; every other key gives null.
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
     * @see generic.ui.importwizard.AbstractPreviewWizardPanel#updatePreviewTableModel()
     */
    void updatePreviewTableModel() throws Exception {

        InputDataFormatFactory factory = null;
        InputDataFormat format = null;

        final ImportWizardComponents wizardComponents = getImportWizardComponents();
        // On the first call the model is created and connected once, both to the wizard components
        // and to the table.
        if (previewTableModel == null) {
            previewTableModel = new InputDataFormatPreviewTableModel(1000);
			wizardComponents.setPreviewTableModel(previewTableModel);
			previewTable.setModel(previewTableModel);
        } 

        try
		{
            factory = wizardComponents.inputDataFormatFactory;
            // The order is make, init, then load into the model; updateData gets a format that is
            // already initialised.
            format = factory.makeInputDataFormat();
            factory.initInputDataFormat(format);
            previewTableModel.updateData(format);
        }
        finally
		{
            // If makeInputDataFormat threw, format is still null and there is nothing to destroy.
            if (factory !=null && format != null) {
                try {
                    // A failure here is swallowed, so it cannot hide an exception from the try
                    // block or fail a preview that loaded.
                    factory.destroyInputDataFormat(format);
                } catch (Exception e) {
                    // ignore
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
        switchPanel(getImportWizardComponents().getExpandWizardPanel());
    }
}
