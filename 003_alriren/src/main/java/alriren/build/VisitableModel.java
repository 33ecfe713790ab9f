/*
 * Hands this model node to the visitor, passing along its result and exceptions.
 */
package alriren.build;

public class VisitableModel extends ModelType implements Visitable {

    @Override
	public Object accept(Visitor visitor, Object obj) throws Exception {
		return visitor.visit(this, obj);
	}
}
