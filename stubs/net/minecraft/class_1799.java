/* Stand-in for Minecraft's ItemStack (intermediary class_1799): enchanted or plain. */
package net.minecraft;

public class class_1799 {
    private final boolean enchanted;

    public class_1799(boolean enchanted) {
        this.enchanted = enchanted;
    }

    /** hasGlint. */
    public boolean method_7958() {
        return enchanted;
    }
}
