/* Stand-in for Minecraft's World (intermediary class_1937): the scene's solid and glass blocks, a tick counter and a block raycast. */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1937 {
    private static final double RAY_STEP = 0.05D;

    private final class_5321 key = new class_5321("minecraft:overworld");
    private final Set<Long> solidBlocks = new HashSet<>();
    private final Set<Long> glassBlocks = new HashSet<>();
    public long time;

    public void setSolid(class_2338 pos) {
        solidBlocks.add(pos.method_10063());
    }

    public void setGlass(class_2338 pos) {
        glassBlocks.add(pos.method_10063());
    }

    public class_5321 method_27983() {
        return key;
    }

    public long method_75260() {
        return time;
    }

    public class_2680 method_8320(class_2338 pos) {
        return solidBlocks.contains(pos.method_10063()) ? class_2680.SOLID : class_2680.AIR;
    }

    /** Walks from start to end in small steps and returns the first block it enters; glass has no visual shape (field_23142). */
    public class_3965 method_17742(class_3959 context) {
        class_243 ray = context.end.method_1020(context.start);
        int steps = (int) Math.ceil(Math.sqrt(ray.method_1027()) / RAY_STEP);
        for (int step = 0; step <= steps; step++) {
            double t = steps == 0 ? 0.0D : (double) step / steps;
            class_2338 pos = class_2338.method_49638(context.start.method_1031(ray.field_1352 * t, ray.field_1351 * t, ray.field_1350 * t));
            if (method_8320(pos) == class_2680.SOLID || glassBlocks.contains(pos.method_10063()) && context.shapeType != class_3959.class_3960.field_23142) {
                return new class_3965(class_239.class_240.field_1332, pos);
            }
        }
        return new class_3965(class_239.class_240.field_1333, class_2338.method_49638(context.end));
    }
}
