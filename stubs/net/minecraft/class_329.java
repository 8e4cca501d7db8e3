/* Stand-in for Minecraft's InGameHud (intermediary class_329): the HUD drawn at the end of a frame. */
package net.minecraft;

public class class_329 {
    /** render: the stand-in has no hotbar or other HUD of its own. */
    public void method_1753(class_332 context, class_9779 tickCounter) {
    }
}
