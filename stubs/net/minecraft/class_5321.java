/* Stand-in for Minecraft's RegistryKey (intermediary class_5321): a named key. */
package net.minecraft;

public class class_5321 {
    private final String name;

    public class_5321(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
