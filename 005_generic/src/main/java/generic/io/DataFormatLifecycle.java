package generic.io;

/**
 * DataFormatLifecycle to start, or finish rendering
 * 
 */
public interface DataFormatLifecycle {

  /**
   * Initialize data format
   * 
   * @param ctx
   * @throws Exception
   */
  void init(final DataFormatContext ctx) throws Exception;

  /**
   * destroy
   * 
   * @throws Exception
   */
  void destroy() throws Exception;

}
