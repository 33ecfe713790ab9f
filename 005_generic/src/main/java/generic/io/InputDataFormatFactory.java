/*
 * Creates input formats and takes over their init and destroy steps.
 */
package generic.io;

public interface InputDataFormatFactory {
	
	public InputDataFormat makeInputDataFormat();
	
	public void initInputDataFormat(InputDataFormat idf) throws Exception;
	
	public void destroyInputDataFormat(InputDataFormat idf) throws Exception;

}
