/* Stand-in for Minecraft's ClientWorld (intermediary class_638): the targets this mod hooks, with plain bodies. */
package net.minecraft;

public class class_638 extends class_1937 {
    /** addParticle: hands the particle to the client's particle manager. */
    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        class_310.method_1551().field_1713.method_3056(parameters, x, y, z, velocityX, velocityY, velocityZ);
    }

    /** randomBlockDisplayTick: shows the display effect of the block at the given position. */
    public void method_2943(int centerX, int centerY, int centerZ, int radius, class_5819 random, class_2248 block, class_2338.class_2339 pos) {
        pos.method_10103(centerX, centerY, centerZ);
        this.method_8320(pos);
        System.out.println("ambient " + centerX + " " + centerY + " " + centerZ + " shown");
    }
}
