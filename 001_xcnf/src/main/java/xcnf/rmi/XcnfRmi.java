package xcnf.rmi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.ViewContext;

/**
 * Exchange of views between xcnf instances on this computer over RMI: publish offers the views of
 * this instance as "RmiView" in a registry on the port of the system property xcnf.rmi.port
 * (default 1099); reconnect connects to the registry of another instance.
 */
public final class XcnfRmi {
    private static final Logger LOGGER = LoggerFactory.getLogger(XcnfRmi.class);

    /** registry and objects listen on the loopback interface only */
    private static final RMIServerSocketFactory LOCAL_SOCKETS = new RMIServerSocketFactory() {
        @Override
        public ServerSocket createServerSocket(int port) throws IOException {
            // Backlog 0 means the default backlog. Only connections from this computer are
            // accepted.
            return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        }
    };

    private static Registry registry;
    private static IRmiView published;
    /**
     * This starts at the same port that publish uses, so without a change reconnect reaches this
     * instance's own registry.
     */
    private static int connectedPort = Integer.getInteger("xcnf.rmi.port", Registry.REGISTRY_PORT);

    private XcnfRmi() {
    }

    /**
     * Publishes the views of the context given to Global as "RmiView".
     */
    public static synchronized void publish() {
        try {
            // the stubs name this host by its loopback address, where the objects listen
            if (System.getProperty("java.rmi.server.hostname") == null) {
                System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
            }
            // The registry is created once per JVM. If the port is taken, createRegistry throws,
            // the registry stays null and the next publish tries again.
            if (registry == null) {
                registry = LocateRegistry.createRegistry(Integer.getInteger("xcnf.rmi.port", Registry.REGISTRY_PORT), null, LOCAL_SOCKETS);
            }
            if (published == null) {
                published = new RmiView(Global.getViewContext());
                // Port 0 exports on an anonymous port; a null client factory means default client
                // sockets.
                UnicastRemoteObject.exportObject(published, 0, null, LOCAL_SOCKETS);
            }
            // rebind replaces an earlier binding, so publish may be called again.
            registry.rebind("RmiView", published);
            LOGGER.info("views published over rmi");
        } catch (RemoteException exc) {
            Global.err("Die Views können nicht über RMI angeboten werden.", exc);
        }
    }

    /**
     * The connection to the registry of another instance; interactive asks for its port.
     */
    public static synchronized IXcnfRmi reconnect(ViewContext ctx, boolean interactive) {
        if (interactive) {
            // The current port is offered as the default. Cancel gives null and keeps the port.
            final Object port = JOptionPane.showInputDialog(Global.getMainFrame(), "Port der anderen XCNF-Instanz:", "RMI-Verbindung",
                JOptionPane.QUESTION_MESSAGE, null, null, connectedPort);
            if (port != null) {
                try {
                    connectedPort = Integer.parseInt(port.toString().trim());
                } catch (NumberFormatException exc) {
                    // Invalid input keeps the previous port, and the connection is still made.
                    Global.err("Ungültiger Port: " + port, exc);
                }
            }
        }
        // The connection keeps this port even if connectedPort changes later.
        final int port = connectedPort;
        if (interactive) {
            try {
                // list() only checks that the registry can be reached. A failure is reported, but
                // the connection is returned anyway.
                LocateRegistry.getRegistry(InetAddress.getLoopbackAddress().getHostName(), port).list();
            } catch (RemoteException exc) {
                Global.err("Keine XCNF-Instanz am Port " + port + " erreichbar.", exc);
            }
        }
        return new IXcnfRmi() {
            @Override
            public Object getRemoteObject(String name) throws Exception {
                // The registry is looked up on every call, so an instance restarted on the same
                // port is found again.
                return LocateRegistry.getRegistry(InetAddress.getLoopbackAddress().getHostName(), port).lookup(name);
            }
        };
    }
}
