/* Stand-in for Minecraft's ParticleManager (intermediary class_702): keeps the particles added this frame. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
    public final List<class_703> particles = new ArrayList<>();

    /** addParticle: creates the particle and keeps it. */
    public class_703 method_3056(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        class_703 particle = new class_703();
        particles.add(particle);
        return particle;
    }

    /** addBlockBreakParticles. */
    public void method_3046(class_2338 pos, class_2680 state) {
        System.out.println("break " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " shown");
    }
}
