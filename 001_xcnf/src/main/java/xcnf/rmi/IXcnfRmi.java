package xcnf.rmi;

/**
 * The connection to the RMI registry of another xcnf instance.
 */
public interface IXcnfRmi {

    /**
     * The object published under the name, e.g. "RmiView".
     */
    Object getRemoteObject(String name) throws Exception;
}
