/* Stand-in for Minecraft's ParticleTypes (intermediary class_2398): the constants this mod compares with. */
package net.minecraft;

public class class_2398 {
    public static final class_2400 field_11242 = new class_2400("field_11242");
    public static final class_2400 field_11202 = new class_2400("field_11202");
    public static final class_2400 field_28013 = new class_2400("field_28013");
    public static final class_2400 field_11251 = new class_2400("field_11251");
    public static final class_2400 field_46911 = new class_2400("field_46911");
}
