/* Stand-in for Minecraft's DrawContext (intermediary class_332): prints each text it draws. */
package net.minecraft;

public class class_332 {
    /** drawText: returns the width drawn, 6 pixels a character. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        System.out.println("hud " + text);
        return text.length() * 6;
    }
}
