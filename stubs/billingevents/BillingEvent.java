package billingevents;

/** Stand-in: one billing log event (operation, failure reason, response code, message). */
public final class BillingEvent {
    public final int operation;
    public final int reason;
    public final int responseCode;
    public final String debugMessage;

    BillingEvent(int operation, int reason, int responseCode, String debugMessage) {
        this.operation = operation;
        this.reason = reason;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "op=" + operation + " reason=" + reason + " code=" + responseCode + " " + debugMessage;
    }
}
