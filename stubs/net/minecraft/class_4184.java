/* Stand-in for Minecraft's Camera (intermediary class_4184): follows the camera entity's eyes and look, or in the
 * front-facing view stands 4 blocks in front of them and looks back. */
package net.minecraft;

public class class_4184 {
    private class_243 pos = new class_243(0.0D, 0.0D, 0.0D);
    private float yaw;
    private float pitch;
    private boolean ready;

    public void update(class_1297 focusedEntity, boolean inverseView) {
        pos = focusedEntity.method_33571();
        yaw = focusedEntity.yaw;
        pitch = focusedEntity.pitch;
        if (inverseView) {
            class_243 look = focusedEntity.method_5828(1.0F);
            pos = pos.method_1031(look.field_1352 * 4.0D, look.field_1351 * 4.0D, look.field_1350 * 4.0D);
            yaw += 180.0F;
            pitch = -pitch;
        }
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
