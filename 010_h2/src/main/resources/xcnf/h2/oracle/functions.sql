-- Oracle functions for H2 (xcnf.h2.oracle.Functions); TO_DATE and TO_TIMESTAMP replace H2's own.
SET BUILTIN_ALIAS_OVERRIDE TRUE;
CREATE ALIAS IF NOT EXISTS TO_DATE FOR "xcnf.h2.oracle.Functions.toDate";
CREATE ALIAS IF NOT EXISTS TO_TIMESTAMP FOR "xcnf.h2.oracle.Functions.toTimestamp";
CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR "xcnf.h2.oracle.Functions.toNumber";
CREATE ALIAS IF NOT EXISTS TO_CLOB FOR "xcnf.h2.oracle.Functions.toClob";
