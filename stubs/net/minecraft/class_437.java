/* Stand-in for Minecraft's Screen (intermediary class_437), such as the title screen. */
package net.minecraft;

public class class_437 {
}
