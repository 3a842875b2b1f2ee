// Part of the stand-in of the app's server (see StandInServer): the endpoints of chat, chatbot, trainings, downloads, lists, surveys and the other screens.
package standin;

final class OtherEndpoints {
    private OtherEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
