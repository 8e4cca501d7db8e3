/* Stand-in for Minecraft's Camera (intermediary class_4184): follows the camera entity's eyes and look. */
package net.minecraft;

public class class_4184 {
    private class_243 pos = new class_243(0.0D, 0.0D, 0.0D);
    private float yaw;
    private float pitch;
    private boolean ready;

    public void update(class_1297 focusedEntity) {
        pos = focusedEntity.method_33571();
        yaw = focusedEntity.yaw;
        pitch = focusedEntity.pitch;
        ready = true;
    }

    public class_243 method_71156() {
        return pos;
    }

    public boolean method_19332() {
        return ready;
    }

    public float method_19329() {
        return pitch;
    }

    public float method_19330() {
        return yaw;
    }
}
