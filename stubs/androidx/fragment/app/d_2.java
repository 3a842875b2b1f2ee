// Stand-in for an androidx.fragment.app class under its obfuscated name d_2 (androidx can't be had here):
// app.chatbot.BaseFragment extends it and uses only its constructor; it is a DialogFragment.
package androidx.fragment.app;

public class d_2 extends DialogFragment {
}
