/*
 * Carries the outcome of one sharing request: whether it succeeded, which Operation it answers, an
 * optional error type and, on success, the server's data string as the message.
 */
package share.user.event;

import share.user.ShareUserManager.ErrorType;
import share.user.ShareUserManager.Operation;

public class ShareResultEvent {

    public boolean success;
    public ErrorType errorType;
    public Operation operation;
    public String message;

    public ErrorType getErrorType() {
        return errorType;
    }

    public Operation getOperation() {
        return operation;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Leaves errorType null.
     */
    public ShareResultEvent(boolean success, String message, Operation operation) {
        this.success = success;
        this.operation = operation;
        this.message = message;
    }

    /**
     * Always marks the event as failed, whatever the error type.
     */
    public ShareResultEvent(ErrorType errorType, String message, Operation operation) {
        this.success = false;
        this.errorType = errorType;
        this.operation = operation;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}
