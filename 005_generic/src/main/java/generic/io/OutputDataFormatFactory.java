/*
 * Creates output formats and takes over their init and destroy steps.
 */
package generic.io;

public interface OutputDataFormatFactory {
	
	public OutputDataFormat makeOutputDataFormat();
	
	public void initOutputDataFormat(OutputDataFormat idf) throws Exception;
	
	public void destroyOutputDataFormat(OutputDataFormat idf) throws Exception;

}
