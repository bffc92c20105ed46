package de.ixvimex.straightpoolsheet.data;

/**
 * Outcome of a CSV export: whether it worked and the message shown to the user.
 */
public class ExportResult {
    private final boolean success;
    private final String message;

    public ExportResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
