package xcnf.basicPackage;

import xcnf.app.XCNFDataSource;
import xcnf.app.XCNFUserPropertyBuilder;
import xcnf.swing.SwingWorkers;

/**
 * the login properties of a context and work done in one transaction of it
 */
public final class ViewContexts {
    private ViewContexts() {
    }

    /**
     * function whose work {@link #applyInTransaction(Object)} runs in one transaction of the
     * context's data source: committed when it returns, rolled back when it throws
     */
    public abstract static class TransactionalFunction<I, O> implements SwingWorkers.Function<I, O> {
        private final ViewContext context;

        protected TransactionalFunction(ViewContext context) {
            this.context = context;
        }

        public abstract O applyInTransaction(I input) throws InterruptedException, Exception;

        @Override
        public final O apply(I input) throws Exception {
            XCNFDataSource dataSource = context.getDataSource();
            // While this transaction is open, DbConnDesc.commit and rollback do nothing, so code
            // inside cannot end it early.
            dataSource.beginTransaction();
            O result;
            try {
                result = applyInTransaction(input);
            } catch (Exception | java.lang.Error e) {
                dataSource.rollback();
                throw e;
            }
            // The commit is outside the try block, so a commit that fails is not followed by a
            // rollback here.
            dataSource.commit();
            return result;
        }
    }

    /** @return number of the access profile (XCNF_VIEW_CAP / XCNF_COLUMN_CAP PROFILE_NR) */
    public static String getAccessProfileFor(ViewContext context) {
        return get(context, XCNFUserPropertyBuilder.ACCESS_PROFILE);
    }

    public static void setAccessProfileFor(ViewContext context, String profileNr) {
        // Changes the context's own map, which every later lookup through this context sees.
        context.getUserProperties().put(XCNFUserPropertyBuilder.ACCESS_PROFILE, profileNr);
    }

    /** @return number of the layout profile (XCNF_VIEW_LAYOUT PROFILE_NR) */
    public static String getLayoutProfileFor(ViewContext context) {
        return get(context, XCNFUserPropertyBuilder.LAYOUT_PROFILE);
    }

    public static void setLayoutProfileFor(ViewContext context, String profileNr) {
        context.getUserProperties().put(XCNFUserPropertyBuilder.LAYOUT_PROFILE, profileNr);
    }

    /** @return id of the application the context logged in to */
    public static String getAppIdFor(ViewContext context) {
        return get(context, XCNFUserPropertyBuilder.APPLICATION);
    }

    private static String get(ViewContext context, String key) {
        Object value = context.getUserProperties().get(key);
        // A missing property reads as "0"; for example, with no ACCESS_PROFILE the profile number
        // is "0".
        return value == null ? "0" : value.toString();
    }
}
