package generic.io;

/**
 * 
 * Defines input and out data format
 * 
 */
public interface DataFormat extends InputDataFormat, OutputDataFormat {

}
