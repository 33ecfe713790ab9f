/*
 * Wraps a Commons Collections Transformer and forwards each transform call to it; the wrapped
 * transformer can be replaced later through a setter that rejects null.
 */
package generic.functors;

import org.apache.commons.collections.Transformer;

/**
 * @Remark Transfromer Decorator
 */
public class TransformerDecorator implements Transformer {

  Transformer transformer;

  public TransformerDecorator() {
    this(null);
  }

  public TransformerDecorator(Transformer transformer) {
    this.transformer = transformer;
  }

  public final void setTransformer(Transformer transformer) {
    if (null == transformer) {
      throw new IllegalArgumentException();
    }
    this.transformer = transformer;
  }

  public final Transformer getTransformer() {
    return this.transformer;
  }

  /**
   * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
   */
  @Override
  public Object transform(final Object input) {
    // Throws NullPointerException if no transformer was given at construction or set since.
    return this.transformer.transform(input);
  }

}
