package syncstub;

/**
 * Stand-in for the SMS gateway behind the sync server: instead of sending a text message it writes
 * the number and the text on the console.
 */
final class SmsStandIn {

    private SmsStandIn() {
    }

    static void send(String phoneNumber, String text) {
        System.out.println("SMS to " + (phoneNumber == null ? "(no number)" : phoneNumber) + ": " + text);
    }
}
