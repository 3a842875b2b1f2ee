// Part of the stand-in of the app's server (see StandInServer): the endpoints of home, news, tasks, absences, advance payments, payslips, time account, contacts, links, offers.
package standin;

final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
