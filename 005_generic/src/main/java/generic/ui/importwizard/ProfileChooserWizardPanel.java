/*
 * First panel of the import wizard: it shows the chosen profile's title in a read-only field and
 * lets the user pick a profile through the wizard's selection dialog. The browse action stores the
 * chosen profile on the shared wizard components and calls update, which copies the profile's
 * properties into the wizard's shared Properties, replacing their contents. next() then moves on
 * to the file chooser panel.
 */
package generic.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Eingangspunkt Import Wizard
 * 
 */
final class ProfileChooserWizardPanel extends AbstractImportWizardPanel {
  private static final long serialVersionUID = -904128746691683611L;

  /**
   * This placeholder stays in the field until a profile is set; update never puts it back.
   */
  public static final String PROFILE_NAME_DEFAULT = "(Keins)";

  protected JTextField profileTextField;

  public ProfileChooserWizardPanel(ImportWizardComponents wizardComponents) {
    super(wizardComponents);

    init();
  }

  private void init() {

    setBannerTitle("Importprofil");
    setBannerText("W\u00e4hlen Sie ein Importprofil aus.");
    profileTextField = new JTextField();
    String name = PROFILE_NAME_DEFAULT;

    profileTextField.setText(name);
    profileTextField.setEditable(false);

    // Whatever the dialog returns, null included, is stored as the profile; with null, update
    // leaves the properties and the shown title as they are.
    JButton browse = new JButton(new AbstractAction("Ausw\u00e4hlen...") {
      private static final long serialVersionUID = 6029793123020384106L;

      public void actionPerformed(ActionEvent e) {
        final ImportWizardComponents components = getImportWizardComponents();
        final Profile profile = components.getWizard().showSelectProfileDialog(ProfileChooserWizardPanel.this);
        components.setProfile(profile);
        update();
      }

    });

    // The columns are the label, the stretching field, a 7-pixel gap and the button; the rows are
    // the control row and the filler below it.
    double[][] sizes =
        {
         { 87, TableLayout.FILL, 7, TableLayout.PREFERRED },
         { TableLayout.PREFERRED, TableLayout.FILL } };
    getWizardPane().setLayout(new TableLayout(sizes));

    getWizardPane().add(new JLabel("Profil:"), "0,0");
    getWizardPane().add(profileTextField, "1,0");
    getWizardPane().add(browse, "3,0");
  }

  @Override
  public void update() {
    Properties properties = getImportWizardComponents().getProperties();
    // Creates the shared Properties even when no profile is chosen, so later panels find an object
    // to read and write.
    if (properties == null) {
      properties = new Properties();
      getImportWizardComponents().setProperties(properties);
    }
    Profile profile = getImportWizardComponents().getProfile();
    if (profile != null) {
      Properties props = profile.getProperties();
      if (props != null) {
        // Clearing before putAll drops keys left over from an earlier profile; a profile without
        // properties keeps the current ones.
        properties.clear();
        properties.putAll(props);
      }
      profileTextField.setText(profile.getTitle());
    }
  }

  public void next() {
    super.switchPanel(getImportWizardComponents().getFileChooserWizardPanel());
  }
}
