package alriren.build;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import alriren.app.ApplicationModel;

public abstract class AbstractBuilder extends AbstractVisitor implements Builder {

    static Logger logger = LoggerFactory.getLogger(AbstractBuilder.class);

    /**
     * User properties are loaded first so that setSystemProperties, which goes through
     * setProperty, cannot overwrite them.
     */
    public AbstractBuilder(final ApplicationModel base) {
        this.base = base;

        setUserProperties();
        setSystemProperties();
    }

    protected final ApplicationModel getBase() {
        return base;
    }

    /**
     * Registers the property as a user property if both name and value are
     * non-blank; returns 'null'.
     */
    @Override
    public Object visit(VisitableProperty o, Object data) throws Exception {
        String name, value;

        // Both the name and the value are trimmed and expanded; an entry whose name or value is
        // blank after trimming is silently skipped.
        if (null != (name = ensure(o.getName())) && null != (value = ensure(o.getValue()))) {
            setUserProperty(name, value);
        }

        return null;
    }

    /**
     * Simply returns 'null'.
     */
    @Override
    public Object visit(VisitableModel o, Object data) throws Exception {
        return null;
    }

    @Override
    public Object visit(VisitableConstraints o, Object data) throws Exception {
        Object result = null;

        // Returns null when there are no constraints or no border; otherwise it returns whatever
        // the border visit yields.
        if (null != o) {
            BorderType border = o.getBorder();

            if (null != border) {
                result = visit((VisitableBorder) border, data);
            }
        }

        return result;
    }

    @Override
    public String getProperty(String name) {
        // A missing or null name yields null and a warning, never an exception.
        String property = null == name ? null : (String) properties.get(name);

        if (null == property) {
            logger.warn("Missing property '{}' - ignored.", name);
        }
        return property;
    }

    /**
     * Scans the text for delimited property expressions i.e. '${'<property>'}' and replaces
     * them by the associated value.
     *
     * @param val The string to expand.
     * @return The expanded string; 'null' for 'null' or blank input.
     */
    public String ensure(String val) throws BuildException {
        if (val == null) {
            return null;
        } else {
            String trimmedVal = val.trim();

            // A blank string counts as absent: "  " gives null, and "  a${x}  " is expanded after
            // trimming.
            if (trimmedVal.isEmpty()) {
                return null;
            } else {
                return expandProperty(trimmedVal);
            }
        }
    }

    /**
     * Sets the property unless a user property of the same name exists.
     */
    void setProperty(String name, String value) {
        // User properties take precedence, so a system property with the same key as a bundle
        // entry is ignored.
        if (null == userProperties.get(name)) {
            // System and default properties must not override user settings.
            properties.put(name, value);
        }
    }

    void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        // Each user property is written to both maps; the userProperties map only records which
        // keys must not be overridden.
        properties.put(name, value);
    }

    String expandProperty(String value) throws BuildException {
        try {
            return replaceProperties(value, properties);
        } catch (ParseException ex) {
            throw new BuildException(ex.getMessage());
        }
    }

    private void setSystemProperties() {
        Properties properties = System.getProperties();
        Enumeration<Object> e = properties.keys();

        while (e.hasMoreElements()) {
            Object name = e.nextElement();
            String value = properties.get(name).toString();

            setProperty(name.toString(), value);
        }
    }

    /**
     * Loads user properties from the resource bundle named after the model class, if any.
     */
    private void setUserProperties() {
        try {
            // The bundle is looked up by the model's fully qualified class name; a missing bundle
            // is ignored, so a model may have no user properties.
            ResourceBundle bundle = ResourceBundle.getBundle(base.getClass().getName());

            for (String key : bundle.keySet()) {
                setUserProperty(key, bundle.getString(key));
            }
        } catch (MissingResourceException e) {
        }
    }

    /**
     * Replaces ${a.b.c} tokens in the string s by the value of the key in
     * props; tokens without a value are kept as they are.
     */
    static String replaceProperties(String s, Map<Object, Object> props) throws ParseException {
        if (s == null) {
            return null;
        }

        List<Object> fragments = new ArrayList<Object>();
        List<Object> refs = new ArrayList<Object>();

        parsePropertyString(s, fragments, refs);

        StringBuffer buf = new StringBuffer();
        Iterator<Object> fragmentsIter = fragments.iterator();
        Iterator<Object> refsIter = refs.iterator();
        Object fragment;
        String propertyName;

        while (fragmentsIter.hasNext()) {
            fragment = fragmentsIter.next();
            if (fragment == null) {
                propertyName = refsIter.next().toString();
                // An unknown name is written back unchanged, e.g. "a${x}b" stays "a${x}b" when x
                // is not defined, so expansion never fails for undefined names.
                fragment = props.containsKey(propertyName) ? (String) props.get(propertyName)
                        : "${" + propertyName + "}";
            }
            buf.append(fragment);
        }
        return buf.toString();
    }

    /**
     * This method will parse a string containing ${value} style
     * placeholders and fill the given lists. Each non-null element
     * in the fragments is a literal string whereas each null element is a
     * placeholder for variable substitution.
     *
     * i.e. "abc${def}ghi${xyz}" will fill the fragments with the following
     * elements;
     *   fragments[0] = "abc"
     *   fragments[1] = null
     *   fragments[2] = "ghi"
     *   fragments[3] = null
     *
     * @param value The string to parse
     * @param fragments The fragments - non-null is literal - null is a reference.
     * @param propertyRefs The "referenced" property names.
     */
    static void parsePropertyString(String value, List<Object> fragments, List<Object> propertyRefs) throws ParseException {
        int prev = 0;
        int pos;

        while ((pos = value.indexOf("$", prev)) != -1) {
            // This test is against 0 rather than prev, so when a '$' directly follows the end of
            // an earlier token an empty fragment is added; it appends nothing.
            if (pos > 0) {
                fragments.add(value.substring(prev, pos));
            }

            // A trailing '$' is kept as a literal, e.g. "cost$" gives "cost" and "$".
            if (pos == (value.length() - 1)) {
                fragments.add("$");
                prev = pos + 1;
                break;
            } else if (value.charAt(pos + 1) != '{') {
                // "$$" yields a single "$"; any other "$X" is kept literally.
                fragments.add(value.charAt(pos + 1) == '$' ? "$" : value.substring(pos, pos + 2));
                // Two characters are consumed here, so "a$$b" gives "a", "$" and "b", while "a$xb"
                // keeps "$x".
                prev = pos + 2;
            } else {
                // Pull out the name up to the closing '}'.
                int endName = value.indexOf('}', pos);

                if (endName == -1) {
                    // An opening "${" without a closing '}' is a ParseException carrying the
                    // offset of the '$'.
                    throw new ParseException(value, pos);
                }

                // The name is trimmed, so "${ a.b }" refers to "a.b"; "${}" refers to the empty
                // name.
                String propertyName = value.substring(pos + 2, endName).trim();

                fragments.add(null);
                propertyRefs.add(propertyName);
                prev = endName + 1;
            }
        }

        if (prev < value.length()) {
            fragments.add(value.substring(prev));
        }
    }

    final private Properties properties = new Properties(),
        userProperties = new Properties();
    private final ApplicationModel base;
}
