// Part of the stand-in of the app's server (see StandInServer): the endpoints of account (password reset and change, language, profile, push, badges, landing pages, terms, error log).
package standin;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
