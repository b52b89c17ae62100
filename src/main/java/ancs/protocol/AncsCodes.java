/*
 * Turns the raw event, flag and category bytes of a notification record into readable names. Each
 * method is a pure lookup with no shared state.
 */
package ancs.protocol;

public class AncsCodes {

    /**
     * Values outside 0 to 2, including any negative byte, fall through to "Unknown".
     */
    public static String eventIdToString(byte eventId) {
        switch (eventId) {
            case 0:
                return "Added";
            case 1:
                return "Modified";
            case 2:
                return "Removed";
            default:
                return "Unknown";
        }
    }

    /**
     * Each set bit appends its name and a '|'. For example, 0x06 gives "Important|PreExisting|"
     * with a trailing bar, and no flags gives an empty string; bits above 16 are ignored.
     */
    public static String eventFlagsToString(byte eventFlags) {
        String str = "";
        if ((eventFlags & 1) != 0) str += "Silent|";
        if ((eventFlags & 2) != 0) str += "Important|";
        if ((eventFlags & 4) != 0) str += "PreExisting|";
        if ((eventFlags & 8) != 0) str += "PositiveAction|";
        if ((eventFlags & 16) != 0) str += "NegativeAction|";
        return str;
    }

    /**
     * Values 12 and above, and negative bytes, return "Unknown".
     */
    public static String categoryIdToString(byte categoryId) {
        switch (categoryId) {
            case 0:
                return "Other";
            case 1:
                return "IncomingCall";
            case 2:
                return "MissedCall";
            case 3:
                return "Voicemail";
            case 4:
                return "Social";
            case 5:
                return "Schedule";
            case 6:
                return "Email";
            case 7:
                return "News";
            case 8:
                return "HealthAndFitness";
            case 9:
                return "BusinessAndFinance";
            case 10:
                return "Location";
            case 11:
                return "Entertainment";
            default:
                return "Unknown";
        }
    }
}
