package com.zenrenia.mcare.view.launchers;

/**
 * Empty marker class for a launcher alias.
 */
public final class LauncherAliasKatherine {
}
