/* Stand-in for Minecraft's PlayerEntity (intermediary class_1657). */
package net.minecraft;

public class class_1657 extends class_1297 {
    public class_1657(class_1937 world) {
        super(world, 0.6F, 1.8F, 1.62F);
    }
}
