package xcnf.h2.view.model;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.List;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ValueGenerator;
import xcnf.basicPackage.ValueGeneratorFactory;
import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;

/**
 * Model which must get bound to a view column to use a sequence number
 * as default value.
 *
 */
public final class SequenceNumber implements ValueGeneratorFactory {

    /**
     * {@inheritDoc}
     *
     * @param params
     *            A String containing the sequence name and optionally whether a
     *            {@link Long} is requested. For example <em>mySequence</em> will
     *            call <em>NEXT VALUE FOR mySequence</em> and return a {@link Integer},
     *            while <em>mySequence Long</em> will call the same but return a
     *            {@link Long} instead of a {@link Integer}.
     */
    @Override
    public ValueGenerator newGenerator(final ViewContext ctx, final String params)
            throws Exception {

        // Parameters are split on breaking whitespace. Consecutive spaces yield empty entries,
        // which can move "Long" away from index 1.
        List<String> parsedParams = ImmutableList.copyOf(
                Splitter.on(CharMatcher.BREAKING_WHITESPACE)
                .split(params));

        // Splitter always returns at least one element, so this check cannot fire. An empty params
        // string yields an empty sequence name instead.
        if (parsedParams.isEmpty()) {
            throw new IllegalArgumentException("missing expected sequence name parameter");
        }

        return new ValueGenerator() {

            private static final int SEQUENCE_NAME_INDEX = 0;
            private static final int VALUE_TYPE_INDEX = 1;

            final String sequenceName = parsedParams.get(SEQUENCE_NAME_INDEX);

            // Only the exact, case-sensitive "Long" selects Long. Any other second word, or none
            // at all, gives Integer.
            final Class<?> requiredType =
                    (parsedParams.size() > VALUE_TYPE_INDEX
                                && "Long".equals(parsedParams.get(VALUE_TYPE_INDEX))
                    ) ? Long.class : Integer.class;

            // The sequence name is concatenated verbatim into the SQL text, and the statement is
            // built once per generator.
            final String sql = "select next value for "+sequenceName+" from dual";

            @Override
            public Object makeValue(IViewModel model, int row, int column, Object value)
                    throws Exception {
                // Each call fetches a fresh sequence value. The row, column and incoming value are
                // ignored.
                Object nextValue = SqlExecutor.selectSingleValue(ctx,
                        sql, requiredType, new Object[0]);
                return nextValue;
            }

        };
    }
}
