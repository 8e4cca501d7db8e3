/* Stand-in for Minecraft's MatrixStack (intermediary class_4587). */
package net.minecraft;

public class class_4587 {
}
