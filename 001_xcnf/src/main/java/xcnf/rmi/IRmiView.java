package xcnf.rmi;

import java.rmi.Remote;

import xcnf.basicPackage.IViewModel;

/**
 * The views of another xcnf instance, published over RMI as "RmiView".
 */
public interface IRmiView extends Remote {

    /**
     * The view with its rows restricted by the where term (null = all), as a copy.
     */
    IViewModel getViewModel(String viewName, String whereTerm) throws Exception;
}
