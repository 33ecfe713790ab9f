/*
 * An exception of an updater hook that carries a numeric code alongside either a message or a
 * cause, readable through getCode.
 */
package xcnf.basicPackage;

/**
 * failure of an updater, with a numeric code
 */
public class UpdaterException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public UpdaterException(int code, String message) {
        super(message);
        this.code = code;
    }

    public UpdaterException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
