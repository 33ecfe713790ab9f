package xcnf.basicPackage;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.app.XCNFDataSource;

/**
 * context of a logged in session: the pooled, transactional data source, its connection
 * descriptor, the user properties of the login and the per-context services
 */
public class ViewContext {
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewContext.class);

    private final XCNFDataSource dataSource;

    private final DbConnDesc dbConnDesc;

    private final Map<String, Object> userProperties;

    /**
     * Holds one service per class, created lazily by getInstance and cleared by destroy.
     */
    private final Map<Class<?>, Object> instances = new HashMap<>();

    public ViewContext(XCNFDataSource dataSource, Map<String, Object> userProperties) {
        this.dataSource = dataSource;
        this.dbConnDesc = new DbConnDesc(dataSource);
        // The map is copied, so the caller's later changes do not reach the context; puts through
        // getUserProperties stay inside it.
        this.userProperties = new HashMap<>(userProperties);
    }

    public XCNFDataSource getDataSource() {
        return dataSource;
    }

    public DbConnDesc getDbConnDesc() {
        return dbConnDesc;
    }

    /** @return the login properties (application, access and layout profile, dienststelle) */
    public Map<String, Object> getUserProperties() {
        return userProperties;
    }

    /**
     * service of this context, created on first use through a public constructor taking the
     * context or, failing that, a public no-arg constructor
     */
    public synchronized <T> T getInstance(Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            try {
                try {
                    // The constructor that takes the context is preferred; the no-arg constructor
                    // is used only when that one is absent.
                    Constructor<T> constructor = type.getConstructor(ViewContext.class);
                    instance = constructor.newInstance(this);
                } catch (NoSuchMethodException e) {
                    instance = type.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                // A missing no-arg constructor, or an exception thrown by either constructor, is
                // wrapped here with its cause kept.
                throw new IllegalArgumentException("no context service " + type.getName(), e);
            }
            instances.put(type, instance);
        }
        return type.cast(instance);
    }

    /** rolls back an open transaction and closes the pool */
    public void destroy() {
        LOGGER.debug("destroy context {}", dataSource.getUrl());
        // Services are dropped first, so a later getInstance creates fresh ones.
        instances.clear();
        dataSource.close();
    }
}
