/* Stand-in for Minecraft's Entity (intermediary class_1297): position, look, box and the checks this mod calls. */
package net.minecraft;

public class class_1297 {
    private static int nextId = 1;

    private final int id = nextId++;
    private final class_1937 world;
    private final float width;
    private final float height;
    private final float eyeHeight;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public class_2561 customName;

    public class_1297(class_1937 world, float width, float height, float eyeHeight) {
        this.world = world;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public int method_5628() {
        return id;
    }

    public class_1937 method_73183() {
        return world;
    }

    public class_238 method_5829() {
        return new class_238(x - width / 2.0D, y, z - width / 2.0D, x + width / 2.0D, y + height, z + width / 2.0D);
    }

    public class_243 method_33571() {
        return new class_243(x, y + eyeHeight, z);
    }

    public class_243 method_5828(float tickDelta) {
        return class_243.method_1030(pitch, yaw);
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_5805() {
        return true;
    }

    public boolean method_5851() {
        return false;
    }

    public boolean method_5765() {
        return false;
    }

    public boolean method_5782() {
        return false;
    }

    public boolean method_16914() {
        return customName != null;
    }

    public float getHeight() {
        return height;
    }
}
