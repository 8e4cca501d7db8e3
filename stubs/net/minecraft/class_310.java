/* Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client's parts this mod reads. */
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705 = new class_329();
    public final class_702 field_1713 = new class_702();
    public final class_757 field_1773 = new class_757();
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public int currentFps = 60;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public int method_47599() {
        return currentFps;
    }

    public class_1297 method_1560() {
        return field_1724;
    }
}
