/* Stand-in for Minecraft's SimpleParticleType (intermediary class_2400): a type that is its own effect. */
package net.minecraft;

public class class_2400 extends class_2396 implements class_2394 {
    public class_2400(String name) {
        super(name);
    }

    @Override
    public class_2396 method_10295() {
        return this;
    }
}
