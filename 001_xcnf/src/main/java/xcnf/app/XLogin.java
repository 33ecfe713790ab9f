package xcnf.app;

import xcnf.authentication.Credentials;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.ViewContext;

/**
 * login of the desktop programs
 */
public final class XLogin {
    private XLogin() {
    }

    /**
     * @return the context of the application's database, null if the login failed (the user has
     *         been told why)
     */
    public static ViewContext doLogin(int application, String user, String password) {
        // The number goes in as decimal text. Catches the IllegalStateException of a missing
        // configuration or a failed login and reports it through Global.err.
        try {
            return XCNFDataSourceViewContextSupplier.on(new Credentials(user, password),
                    XCNFUserPropertyBuilder.builder().application(Integer.toString(application)).build()).get();
        } catch (RuntimeException e) {
            Global.err("Anmeldung fehlgeschlagen", e);
            return null;
        }
    }
}
