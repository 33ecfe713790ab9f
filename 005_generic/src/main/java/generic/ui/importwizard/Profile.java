package generic.ui.importwizard;

import java.util.Properties;

/**
 * Ein Profil ist eine konfigurierbare AIX-Liste.
 * Die Attribut-Namen und deren Datentypen werden durch den Wizard festgelegt.
 * Attribut-Abbildungen, Transformationen etc. können im Profil konfiguriert oder vom Benutzer im Wizard gewählt werden.
 * 
 */
public interface Profile {
  /**
   * The wizard copies these properties into its own set when the profile is chosen, so they carry
   * the stored settings.
   */
  void setProperties(Properties properties);

  Properties getProperties();

  void setTitle(String title);

  String getTitle();

  void setComment(String comment);

  String getComment();

}
