/* Stand-in for Minecraft's RaycastContext (intermediary class_3959): the two ends of a ray and the block shapes it meets. */
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;
    final class_3960 shapeType;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
    }

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_3726 shapeContext) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
    }

    public enum class_3960 {
        field_17558,
        field_23142
    }

    public enum class_242 {
        field_1348
    }
}
