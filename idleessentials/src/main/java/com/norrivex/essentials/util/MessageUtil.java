/*
 * Rewrites each legacy ampersand code in a string as the matching MiniMessage tag and leaves all
 * other text as it was.
 */
package com.norrivex.essentials.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the legacy "&" colour codes used in config.yml into MiniMessage tags.
 */
public final class MessageUtil {

    /**
     * Matches either a hex colour or one code letter in either case. Every letter this accepts has
     * a TAGS entry once lower-cased, so the lookup below always finds a tag. An ampersand followed
     * by anything else, such as "&z", stays as plain text.
     */
    private static final Pattern CODE = Pattern.compile("&(#[0-9a-fA-F]{6}|[0-9a-fk-orA-FK-OR])");
    private static final Map<Character, String> TAGS = Map.ofEntries(
            Map.entry('0', "black"), Map.entry('1', "dark_blue"), Map.entry('2', "dark_green"),
            Map.entry('3', "dark_aqua"), Map.entry('4', "dark_red"), Map.entry('5', "dark_purple"),
            Map.entry('6', "gold"), Map.entry('7', "gray"), Map.entry('8', "dark_gray"), Map.entry('9', "blue"),
            Map.entry('a', "green"), Map.entry('b', "aqua"), Map.entry('c', "red"), Map.entry('d', "light_purple"),
            Map.entry('e', "yellow"), Map.entry('f', "white"), Map.entry('k', "obfuscated"), Map.entry('l', "bold"),
            Map.entry('m', "strikethrough"), Map.entry('n', "underlined"), Map.entry('o', "italic"),
            Map.entry('r', "reset"));

    private MessageUtil() {
    }

    public static String translateColorsToMiniMessage(String text) {
        Matcher matcher = CODE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String code = matcher.group(1);
            // A hex code becomes the tag as written, so "&#ff8800" turns into "<#ff8800>", while
            // "&aHi" turns into "<green>Hi".
            String tag = code.startsWith("#") ? code : TAGS.get(Character.toLowerCase(code.charAt(0)));
            // The replacement is quoted so that appendReplacement does not read a $ or a backslash
            // in it as a group reference or an escape.
            matcher.appendReplacement(result, Matcher.quoteReplacement("<" + tag + ">"));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
