package xcnf;

/**
 * marks the configuration (main) class of an xcnf program
 */
public interface Configuration {
}
