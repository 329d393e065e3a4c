/*
 * Holds a session id and an optional theme name, and converts them to and from an Android Bundle
 * and a string map. The Bundle and Map constructors both pass their values to the (id, theme)
 * constructor, which also sets up two lazily computed hashes derived from the id. Equality and
 * hashCode depend only on the id, so two sessions with the same id and different themes are equal.
 * The theme name selects a ThemeMode and a ThemeStyle constant.
 */
package app.session;

import android.os.Bundle;

import callkit.ThemeMode;
import callkit.ThemeStyle;

import java.util.Map;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class Session {
    /**
     * Computed on the first getIdHash call as sessionId.hashCode(), the same number hashCode()
     * returns.
     */
    private final Lazy<Integer> idHash;
    private String sessionId;
    private String theme;
    /**
     * Computed on the first getMissedHash call from the id with ".missed" appended; for id "abc"
     * that is "abc.missed".hashCode().
     */
    private final Lazy<Integer> missedHash;

    private static final class IdHashInitializer extends Lambda<Integer> implements Function0<Integer> {
        final Session session;

        IdHashInitializer(Session session) {
            super(0);
            this.session = session;
        }

        @Override
        public final Integer invoke() {
            return this.session.getSessionId().hashCode();
        }
    }

    private static final class MissedHashInitializer extends Lambda<Integer> implements Function0<Integer> {
        final Session session;

        MissedHashInitializer(Session session) {
            super(0);
            this.session = session;
        }

        @Override
        public final Integer invoke() {
            return (this.session.getSessionId() + ".missed").hashCode();
        }
    }

    /**
     * A missing id entry gets a fresh random UUID string and a missing theme stays null; the UUID
     * is generated on every call, even when the id is present, because it is evaluated as a call
     * argument.
     */
    public Session(Bundle bundle) {
        this(
                bundle.getString(ExtraKey.Id.getValue(), UUID.randomUUID().toString()),
                bundle.getString(ExtraKey.Theme.getValue())
        );
    }

    public Session(String id, String theme) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.sessionId = id;
        this.theme = theme;
        this.idHash =
                LazyKt.lazy(
                        new IdHashInitializer(this));
        this.missedHash =
                LazyKt.lazy(
                        new MissedHashInitializer(this));
    }

    /**
     * Absent or non-String values fall back the same way: id to a random UUID, theme to null; for
     * example {id=7} gets a random id because 7 is not a String.
     */
    public Session(Map<String, ? extends Object> encoding) {
        this(
                encoding.get("id") instanceof String
                        ? (String)
                                encoding.get("id")
                        : UUID.randomUUID().toString(),
                encoding.get("theme") instanceof String
                        ? (String)
                                encoding.get("theme")
                        : null);
    }

    /**
     * Uses the same keys the Bundle constructor reads, so new Session(s.toBundle()) equals s.
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(ExtraKey.Id.getValue(), this.sessionId);
        bundle.putString(ExtraKey.Theme.getValue(), this.theme);
        return bundle;
    }

    public final Map<String, String> toMap() {
        return MapsKt.mapOf(
                TuplesKt.to("id", this.sessionId), TuplesKt.to("theme", this.theme));
    }

    /**
     * "katherine" maps to secondary, "chuck" to tertiary, and any other value, null included, to
     * primary; getThemeStyle applies the same mapping.
     */
    public final int getThemeMode() {
        String currentTheme = this.theme;
        return (Intrinsics.areEqual(currentTheme, "katherine"))
                ? ThemeMode.secondary
                : Intrinsics.areEqual(currentTheme, "chuck")
                        ? ThemeMode.tertiary
                        : ThemeMode.primary;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final int getIdHash() {
        return this.idHash.getValue();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Session)) {
            return false;
        }
        return Intrinsics.areEqual(this.sessionId, ((Session) obj).sessionId);
    }

    public final int getMissedHash() {
        return this.missedHash.getValue();
    }

    public final int getThemeStyle() {
        String currentTheme = this.theme;
        return (Intrinsics.areEqual(currentTheme, "katherine"))
                ? ThemeStyle.secondary
                : Intrinsics.areEqual(currentTheme, "chuck")
                        ? ThemeStyle.tertiary
                        : ThemeStyle.primary;
    }

    @Override
    public int hashCode() {
        return this.sessionId.hashCode();
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}
