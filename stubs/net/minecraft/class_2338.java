/* Stand-in for Minecraft's BlockPos (intermediary class_2338) and its Mutable (class_2339). */
package net.minecraft;

public class class_2338 {
    protected int x;
    protected int y;
    protected int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_243 pos) {
        return method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    /** asLong: 26 bits of x, 26 bits of z, 12 bits of y. */
    public long method_10063() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public class_243 method_46558() {
        return class_243.method_24953(this);
    }

    /** Squared distance from this block's corner to a point. */
    public double method_19770(class_243 pos) {
        double dx = x - pos.field_1352;
        double dy = y - pos.field_1351;
        double dz = z - pos.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
