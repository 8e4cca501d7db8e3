/* Stand-in for Minecraft's ParticleType (intermediary class_2396): a named particle type. */
package net.minecraft;

public class class_2396 {
    private final String name;

    public class_2396(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
