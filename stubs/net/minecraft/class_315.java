/* Stand-in for Minecraft's GameOptions (intermediary class_315): the particle mode and the frame-rate limit. */
package net.minecraft;

public class class_315 {
    private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
    public int maxFps = 120;

    public class_7172<class_4066> method_42475() {
        return particles;
    }
}
