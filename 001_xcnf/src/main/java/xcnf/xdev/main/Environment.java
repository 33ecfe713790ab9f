package xcnf.xdev.main;

/**
 * static holder for global settings
 */
public final class Environment
{
    public static String appXmlDir;
    public static String xcnfXmlDir;
}
