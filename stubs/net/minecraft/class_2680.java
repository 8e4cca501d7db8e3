/* Stand-in for Minecraft's BlockState (intermediary class_2680): solid full block or air. */
package net.minecraft;

public class class_2680 {
    public static final class_2680 AIR = new class_2680();
    public static final class_2680 SOLID = new class_2680();
}
