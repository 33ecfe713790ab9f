package generic.ui.importwizard;

import generic.ui.swing.Separator;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import jwizardcomponent.RetraceableJWizardPanel;

/**
 * The panels of the data import wizard have abstract a common banner part and
 * one body part maintaining the panels specific behavior.
 */
abstract class AbstractImportWizardPanel extends RetraceableJWizardPanel {

	private static final long serialVersionUID = -4623134057960052172L;

	protected final static int BORDER_TOP  = 7;
	protected final static int BORDER_LEFT = 5; 
	
	protected JPanel headerPane;
	protected JLabel bannerTitle;
	protected JLabel bannerText;

	protected JPanel wizardPane;

	/**
	 * Standard constructor with the <code>ImportWizardComponents</code>
	 * passed as initialization parameter.
	 * @param wizardComponents the wizard components.
	 */
	public AbstractImportWizardPanel(ImportWizardComponents wizardComponents) {
		this(wizardComponents, (String)null);
	}

	/**
	 * Constructor with an additional title for states managed by the wizard
	 * model passed as second parameter.
	 * @param wizardComponents the wizard components.
	 * @param title the title for states managed by the wizard model.
	 */
	public AbstractImportWizardPanel(
		ImportWizardComponents wizardComponents,
		String                 title
	) {
		super(wizardComponents, title);
		init();
	} // constructor
	
	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	} // writeObject

	/**
	 * Initializes this panel by building the user interface of this panel.
	 */
	private void init() {

		bannerTitle = new JLabel("Your banner title goes here.");
		Font defaultFont = bannerTitle.getFont();
		// The title is shown bold only when the default font is plain; a different default style
		// is kept as it is.
		if (defaultFont.isPlain())
			bannerTitle.setFont(defaultFont.deriveFont(Font.BOLD));
		
		bannerText = new JLabel("Your banner text goes here.");
		// The banner text is forced plain only when the default font is already bold, keeping it
		// distinct from the title.
		if (defaultFont.isBold())
			bannerText.setFont(defaultFont.deriveFont(Font.PLAIN));

		// Column sizes come first, then row sizes; the BORDER_TOP column indents the text and the
		// BORDER_LEFT row separates title and text.
		double bannersizes[][] = {{BORDER_TOP,TableLayout.FILL},
			                      {TableLayout.PREFERRED,BORDER_LEFT,TableLayout.PREFERRED,TableLayout.FILL}}; 
		headerPane = new JPanel(new TableLayout(bannersizes));
		headerPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		headerPane.setBackground(Color.WHITE);
		// The title spans both columns of row 0, while the text sits in column 1 of row 2,
		// indented below it.
		headerPane.add(bannerTitle, "0,0,1,0");
		headerPane.add(bannerText, "1,2");

		wizardPane = new JPanel();
		wizardPane.setBorder(BorderFactory.createEmptyBorder(12,12,7,5));

		// One column; a 50 pixel banner row, a separator row and a body row that takes the rest.
		double bodysizes[][] = {{TableLayout.FILL},
				                {50,TableLayout.PREFERRED,TableLayout.FILL}};
		setLayout(new TableLayout(bodysizes));
		add(headerPane, "0,0");
		add(new JSeparator(), "0,1");
		add(wizardPane, "0,2");
		
	} // init

	/**
	 * Sets the title in bold. It is recommended to write the title text without
	 * the use of HTML tags.
	 * @param title the title in bold.
	 */
	void setBannerTitle(String title) {
		bannerTitle.setText(title);
	} // setBannerTitle

	/**
	 * Sets the description text. It is recommended to write the title text
	 * without the use of HTML tags.
	 * @param text the description text.
	 */
	void setBannerText(String text) {
		bannerText.setText(text);
	} // setBannerText
	
	/**
	 * Returns the wizard panel of this data import wizard panel.
	 * @return the wizard panel of this data import wizard panel.
	 * It is returned to make it accessible in derived classes and
	 * especially in inner classes.
	 */
	JPanel getWizardPane() {
		return wizardPane;
	} // getWizardPane
	
	public void cancelling() {
		// nothing to do by default, derived panels may override
	} // cancelling
	
	ImportWizardComponents getImportWizardComponents() {
		// The cast holds only because every panel of this wizard is built with an
		// ImportWizardComponents.
		return (ImportWizardComponents)getWizardComponents();
	} // getImportWizardComponents
	
	/**
	 * Returns a default <code>Separator</code> instance. This <code>Separator</code>
	 * is for optically separating a menu from a menu bar, a panel from the other,
	 * and panel nodes from each other.
	 * @return a default <code>Separator</code> instance.
	 */
	static Separator createDefaultSeparator() {
		return new Separator(BorderFactory.createEmptyBorder(7, 0, 7, 0));
	}
	
	/**
	 * Returns a panel with a labeled separator line right to the label. This
	 * container of the separator line is for optically organizing panels
	 * and panel nodes.
	 * @param text the label of the separator line. Be sure that the separator
	 *        line is long enough to present the whole text of the label with
	 *        no line breaks.
	 * @return a panel with a labeled separator line.
	 */
	static JPanel createLabeledSeparator(String text) {

		// The trailing space keeps a gap between the label text and the line.
		JLabel headerLabel = new JLabel(text + " ");
		headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		headerLabel.setFont(headerLabel.getFont().deriveFont(Font.PLAIN));
		headerLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		
		JSeparator separator = new JSeparator();
		
		// The 14 pixel first row puts the separator line level with the bottom of the label, which
		// spans both rows.
		double sizes[][] = {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{14, TableLayout.PREFERRED}
		};
		JPanel panel = new JPanel(new TableLayout(sizes));
		panel.add(headerLabel, "0,0,0,1");
		// The separator fills its cell horizontally and sits at the bottom of the first row.
		panel.add(separator, "1,0,f,b");
		
		return panel;
		
	} // createLabeledSeparator
	
} // AbstractImportWizardPanel
