/* Stand-in for Minecraft's EntityRenderer (intermediary class_897): draws an entity's label. */
package net.minecraft;

public class class_897 {
    /** renderLabelIfPresent. */
    public void method_3926(class_10017 state, class_4587 matrices, class_11659 submitQueue, class_12075 cameraState) {
        System.out.println("label " + state.field_53337.getString() + " drawn");
    }
}
