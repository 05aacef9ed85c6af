package mt.protect;

/** An error of the protection layer, reported through MTProtectLog. */
public class MtProtectException extends Exception {
    public MtProtectException(String message) {
        super(message);
    }

    public MtProtectException(Throwable cause) {
        super(cause);
    }
}
