package org.bukkit;

/**
 * Заглушка Bukkit API (stand-in): цвета чата, toString() - '§' и код цвета.
 */
public enum ChatColor {
    /**
     * Only five of Bukkit's color and format codes exist here.
     */
    GOLD('6'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /**
     * Заменяет altColorChar перед допустимым кодом цвета на '§'.
     */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
