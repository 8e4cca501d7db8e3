/* Stand-in for Minecraft's Vec3d (intermediary class_243): only the vector math this mod calls. */
package net.minecraft;

public class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** ofCenter: the middle of a block. */
    public static class_243 method_24953(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5D, pos.method_10264() + 0.5D, pos.method_10260() + 0.5D);
    }

    /** fromPolar: yaw 0 looks toward +Z, yaw 90 toward -X, pitch 90 straight down. */
    public static class_243 method_1030(float pitch, float yaw) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public class_243 method_1020(class_243 other) {
        return new class_243(field_1352 - other.field_1352, field_1351 - other.field_1351, field_1350 - other.field_1350);
    }

    public class_243 method_1031(double x, double y, double z) {
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    public double method_1026(class_243 other) {
        return field_1352 * other.field_1352 + field_1351 * other.field_1351 + field_1350 * other.field_1350;
    }

    public double method_1027() {
        return method_1026(this);
    }

    public class_243 method_1029() {
        double length = Math.sqrt(method_1027());
        return length < 1.0E-5D ? new class_243(0.0D, 0.0D, 0.0D) : new class_243(field_1352 / length, field_1351 / length, field_1350 / length);
    }
}
