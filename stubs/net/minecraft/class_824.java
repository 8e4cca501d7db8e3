/* Stand-in for Minecraft's BlockEntityRenderDispatcher (intermediary class_824): draws block entities. */
package net.minecraft;

/**
 * Prints a line instead of drawing, unlike the game's dispatcher.
 */
public class class_824 {
    private class_243 field_63069;

    public void setCameraPos(class_243 cameraPos) {
        this.field_63069 = cameraPos;
    }

    /** render. */
    public <S extends class_11954> void method_3555(S state, class_4587 matrices, class_11659 submitQueue, class_12075 cameraState) {
        class_2338 pos = state.field_62673;
        System.out.println("blockentity " + state.field_62675 + " " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " drawn");
    }
}
