package alriren.build;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simply visits all elements.
 *
 */
public abstract class AbstractVisitor implements Visitor {

    /**
     * This logger is registered under the AbstractBuilder name, not this class's name.
     */
    static Logger logger = LoggerFactory.getLogger(AbstractBuilder.class);

    protected Object visit(List<?> content, Object data) throws Exception {
        for (Object element : content) {
            if (element instanceof Visitable) {
                ((Visitable) element).accept(this, data);
            } else {
                // Each element of the content list must be Visitable; anything else, including
                // null, stops the traversal with a BuildException.
                throw new BuildException("Unknown or unsupported entry element: " +
                    (element == null ? "null" : element));
            }
        }

        return null;
    }

    /**
     * Simply visits all content elements.
     *
     * @param entry The node to visit.
     * @param data A decorating model object.
     * @return 'null'.
     * @throws java.lang.Exception Something went wrong.
     */
    @Override
    public Object visit(VisitableUi entry, Object data) throws Exception {
        visit(entry.getContent(), data);
        return null;
    }

    /**
     * Simply visits all content elements.
     *
     * @param entry The node to visit.
     * @param data A decorating model object.
     * @return 'null'.
     * @throws java.lang.Exception Something went wrong.
     */
    @Override
    public Object visit(VisitableView entry, Object data) throws Exception {
        visit(entry.getContent(), data);
        return null;
    }

    @Override
    public Object visit(VisitableMenubar entry, Object data) throws Exception {
        // A menubar's children are taken from getMenu() rather than getContent().
        visit(entry.getMenu(), data);
        return null;
    }

    @Override
    public Object visit(VisitableMenu entry, Object data) throws Exception {
        visit(entry.getContent(), data);
        return null;
    }

    @Override
    public Object visit(VisitableToolbar entry, Object data) throws Exception {
        visit(entry.getContent(), data);
        return null;
    }
}
