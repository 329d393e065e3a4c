/*
 * Pairs each constant with a string key; Session reads and writes its id and theme Bundle entries
 * under the Id and Theme keys.
 */
package app.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ExtraKey {
    Key("EXTRA_KEY"),
    Id("EXTRA_DATA_ID"),
    Theme("EXTRA_DATA_THEME");

    private static final EnumEntries<ExtraKey> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    ExtraKey(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
