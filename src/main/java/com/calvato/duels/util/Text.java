package com.calvato.duels.util;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * User-facing text is written as MiniMessage ({@code <red>}, {@code <bold>}, {@code <#ff6600>}).
 * Components for items get {@code decoration(ITALIC, false)} so vanilla item
 * lore/names don't pick up the default italics.
 */
public final class Text {

    private static final MiniMessage MINI = MiniMessage.miniMessage();
    // Legacy color/format codes (&a, &l, §a, §r ...).
    private static final Pattern LEGACY_CODE = Pattern.compile("(?i)[&§][0-9A-FK-OR]");

    private Text() {}

    /** @return the MiniMessage string as a Component, or an empty Component for null. */
    public static Component parse(String miniMessage) {
        if (miniMessage == null) return Component.empty();
        return MINI.deserialize(miniMessage);
    }

    /** Removes legacy {@code &x} / {@code §x} codes from the text; null gives an empty string. */
    public static String stripLegacyCodes(String text) {
        return text == null ? "" : LEGACY_CODE.matcher(text).replaceAll("");
    }

    /** As {@link #parse}, for item display names / lore lines (no italics). */
    public static Component parseItem(String miniMessage) {
        return parse(miniMessage).decoration(TextDecoration.ITALIC, false);
    }

    /** Plain-text content of a Component. */
    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
