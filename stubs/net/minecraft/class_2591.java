/* Stand-in for Minecraft's BlockEntityType (intermediary class_2591): a named type and the constants this mod names. */
package net.minecraft;

public class class_2591<T> {
    public static final class_2591<Object> field_11890 = new class_2591<>("field_11890");
    public static final class_2591<Object> field_11906 = new class_2591<>("field_11906");
    public static final class_2591<Object> field_11898 = new class_2591<>("field_11898");

    private final String name;

    public class_2591(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
