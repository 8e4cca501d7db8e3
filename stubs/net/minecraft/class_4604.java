/* Stand-in for Minecraft's Frustum (intermediary class_4604): the half-space in front of the camera. */
package net.minecraft;

public class class_4604 {
    private final class_243 pos;
    private final class_243 forward;

    public class_4604(class_4184 camera) {
        this.pos = camera.method_71156();
        this.forward = class_243.method_1030(camera.method_19329(), camera.method_19330());
    }

    /** isVisible: the box holds the camera or has a corner in front of it. */
    public boolean method_23093(class_238 box) {
        if (box.method_1006(pos)) {
            return true;
        }
        for (int corner = 0; corner < 8; corner++) {
            class_243 point = new class_243((corner & 1) == 0 ? box.field_1323 : box.field_1320,
                    (corner & 2) == 0 ? box.field_1322 : box.field_1325, (corner & 4) == 0 ? box.field_1321 : box.field_1324);
            if (point.method_1020(pos).method_1026(forward) > 0.0D) {
                return true;
            }
        }
        return false;
    }
}
