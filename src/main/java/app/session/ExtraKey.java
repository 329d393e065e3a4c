package app.session;

/**
 * Each constant carries its Bundle key string. Session uses Id and Theme.
 */
public enum ExtraKey {
    Key("EXTRA_KEY"),
    Id("EXTRA_DATA_ID"),
    Theme("EXTRA_DATA_THEME");

    private static final pf.a_2 ENTRIES = pf.b_2.a(values());
    private final String value;

    ExtraKey(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
