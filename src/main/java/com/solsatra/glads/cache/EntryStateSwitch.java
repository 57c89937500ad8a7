package com.solsatra.glads.cache;

/**
 * What AdCache and RemoveEntryTask do with an entry, by state - 1: 1 polls the page download, 2
 * polls the asset downloads, 3 returns it to READY, 4 downloads its available version, 0 nothing.
 */
final class EntryStateSwitch {
    static final int[] cases = { 0, 1, 2, 0, 3, 4, 0 };
}
