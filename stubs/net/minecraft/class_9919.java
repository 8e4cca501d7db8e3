/* Stand-in for Minecraft's InactivityFpsLimiter (intermediary class_9919). */
package net.minecraft;

public class class_9919 {
    /** update: the frame-rate limit, here the client's own limit. */
    public int method_61937() {
        return class_310.method_1551().field_1690.maxFps;
    }
}
