package xcnf.basicPackage;

/**
 * reports an error of a component to the user
 */
public interface IErrorHandler {
    /**
     * The message may be any object, not only text; t is the cause being reported.
     */
    void handle(Object message, Throwable t);
}
