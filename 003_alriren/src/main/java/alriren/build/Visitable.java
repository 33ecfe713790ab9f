package alriren.build;

/**
 * A node of the UI descriptor that hands itself to a {@link Visitor}.
 */
public interface Visitable {

    /**
     * Calls back the visit overload of this node's type.
     *
     * @param visitor The visitor.
     * @param obj A decorating model object, passed on to the visitor.
     * @return What the visitor returns.
     */
    Object accept(Visitor visitor, Object obj) throws Exception;
}
