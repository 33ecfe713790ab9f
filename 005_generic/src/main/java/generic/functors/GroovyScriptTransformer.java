/*
 * Evaluates caller-supplied Groovy text against one input value. The constructor builds a compiler
 * configuration whose SecureASTCustomizer limits the syntax tokens, imports, constant types and
 * receiver classes a script may use, then creates one GroovyShell with it. reset compiles script
 * text into the stored Script. transform binds its input as x, runs that Script and returns the
 * result. Until reset succeeds, and after a reset fails, transform returns null. Each transform
 * call replaces the binding of the one shared Script before running it.
 */
package generic.functors;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.Transformer;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transforms a value by evaluating a restricted {@link Script groovy script}
 * with the value bound to the variable <code>x</code>.
 */
public class GroovyScriptTransformer implements
        Transformer {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(GroovyScriptTransformer.class);

    /**
     * Name under which transform exposes its input, so scripts refer to the value as x.
     */
    private static final String X = "x";

  	/**
  	 * Groovy syntax token types (see org.codehaus.groovy.syntax.Types) permitted in scripts.
  	 */
  	private static final int[] TOKENS_WHITE_LIST = { 200, 201, 202, 203,
  		 205, 206, 250, 260, 123, 120, 124, 125, 126, 127, 160, 162, 164, 280,
  		 281, 282, 310, 330, 340, 341, 342, 400, 440, 450, 451 };

    /**
     * Supported types are:
     *  java.lang.Object
  	 *  java.lang.Integer
  	 *  java.lang.Float
  	 *  java.lang.Long
  	 *  java.lang.Double
  	 *  java.math.BigDecimal
  	 *  int
  	 *  long
  	 *  float
  	 *  double
  	 *  java.lang.String
  	 *  java.util.Date
  	 *  java.sql.Timestamp
  	 */
  	private static Class[] CONSTANT_TYPES_WHITE_LIST = { Object.class, Integer.class,
  		 Float.class, Long.class, Double.class, BigDecimal.class, int.class, long.class,
  		 float.class, double.class, String.class, java.util.Date.class, java.sql.Timestamp.class };

  	/**
  	 * Supported types are:
  	 *   java.lang.Integer
  	 *   java.lang.Float
  	 *   java.lang.Long
  	 *   java.lang.Double
  	 *   java.math.BigDecimal
  	 *   java.lang.String
  	 *   java.util.Date
  	 *   java.sql.Timestamp
  	 */
  	private static Class[] RECEIVERS_CLASSES_WHITE_LIST = { Integer.class,
  		 Float.class, Long.class, Double.class, BigDecimal.class, String.class, java.util.Date.class, java.sql.Timestamp.class };

    protected final GroovyShell groovyShell;
    protected final CompilerConfiguration config;

    /**
     * Written only by reset: set to the compiled script, or back to null when parsing fails.
     */
    protected Script script;

    /**
     * The shell is built while the thread context class loader is switched to this class's loader.
     * The finally block restores the caller's loader whether or not construction throws.
     */
    public GroovyScriptTransformer () {
        ClassLoader designatedClassLoader =
                this.getClass().getClassLoader();
        ClassLoader recentTcclClassLoader =
                Thread.currentThread().getContextClassLoader();
        try {
		    this.config = new CompilerConfiguration();

	        SecureASTCustomizer secureASTCustomizer = new SecureASTCustomizer();

	        // disallow closure creation
	        secureASTCustomizer.setClosuresAllowed(false);
	        // disallow method definitions
	        secureASTCustomizer.setMethodDefinitionAllowed(false);
	        // only Date and Timestamp may be imported
	        secureASTCustomizer
	                .setImportsWhitelist(ImmutableList.of(Date.class.getName(), Timestamp.class.getName()));

	        // An empty list permits no single static imports. The star list below permits static
	        // star imports of java.lang.Math only.
	        List<String> disallowStaticImports = ImmutableList.of();
	        secureASTCustomizer.setStaticImportsWhitelist(disallowStaticImports);

	        disallowStaticImports = ImmutableList.of(Math.class.getName());
	        secureASTCustomizer.setStaticStarImportsWhitelist(disallowStaticImports);

	        // Only the listed syntax token types may appear, so any other operator or construct
	        // makes reset fail.
	        secureASTCustomizer.setTokensWhitelist(Ints.asList(TOKENS_WHITE_LIST));

	        secureASTCustomizer.setConstantTypesClassesWhiteList(Arrays.asList(CONSTANT_TYPES_WHITE_LIST));
	        // Method calls are allowed only on receivers of the listed classes, and constants only
	        // of the listed constant types.
	        secureASTCustomizer.setReceiversClassesWhiteList(Arrays.asList(RECEIVERS_CLASSES_WHITE_LIST));

	        final CompilationCustomizer condition = secureASTCustomizer;
	        config.addCompilationCustomizers(condition);


	        Thread.currentThread().setContextClassLoader(designatedClassLoader);
	        // The shell starts with an empty Binding, and transform gives each run a fresh one, so
	        // variables assigned in one run are not seen by the next.
	        this.groovyShell = new GroovyShell (designatedClassLoader,
	                new Binding (), config);
		} finally {
		    Thread.currentThread().setContextClassLoader(recentTcclClassLoader);
		}
	}


    /**
     * Parses the given script text and makes it the script used by {@link #transform(Object)}.
     */
	public void reset(final String predicate) throws Exception {
        // parse
        String scriptText = predicate;
        try {
            // The customizer's restrictions are applied during this compilation, so a script that
            // breaks them is rejected here rather than when it runs.
            this.script = this.groovyShell.parse (scriptText);
        }  catch (CompilationFailedException | SecurityException ex) {
            // Clearing the field makes later transform calls return null instead of running a
            // previously accepted script. The exception is logged at trace level and rethrown.
            this.script = null;
            LOGGER.trace ("Failed to parse GroovyScript!", ex);
            throw ex;
        }
    }

    /**
     * @see org.apache.commons.collections.Transformer#transform(Object)
     */
    @Override
    public Object transform (final Object x) {
        if (this.script != null) {
            try {
                Binding binding = new Binding ();
                binding.setVariable(X, x);
                this.script.setBinding (binding);
                // Any Exception raised while the script runs turns into a null result; Errors are
                // not caught.
                return this.script.run ();
            } catch (Exception ex) {
                // script failures yield null
                return null;
            }
        }
        return null;
    }

}
