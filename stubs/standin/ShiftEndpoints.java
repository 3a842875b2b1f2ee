// Part of the stand-in of the app's server (see StandInServer): the endpoints of shifts, availability, timesheets, bookings, assignments.
package standin;

final class ShiftEndpoints {
    private ShiftEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
