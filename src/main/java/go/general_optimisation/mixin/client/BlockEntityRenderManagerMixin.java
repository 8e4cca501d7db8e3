/*
 * Runs at the start of each block entity render call and cancels drawing when CullingHooks says
 * the block entity should be culled. The check uses the camera entity, the manager's shadowed
 * field_63069 vector, two fields of the render state and the client world. Each skipped block
 * entity is recorded in the debug overlay.
 */
package go.general_optimisation.mixin.client;

import go.general_optimisation.client.CullingHooks;
import go.general_optimisation.client.GeneralOptimisationDebugOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_824;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_824.class)
public abstract class BlockEntityRenderManagerMixin {
    @Shadow
    private class_243 field_63069;

    @Inject(method = "method_3555", at = @At("HEAD"), cancellable = true)
    private <S extends class_11954> void general_optimisation$skipOccludedBlockEntities(
            S state,
            class_4587 matrices,
            class_11659 submitQueue,
            class_12075 cameraState,
            CallbackInfo ci
    ) {
        // Both state fields go to the culling check, so a state missing either one is always
        // rendered normally.
        if (state == null || state.field_62673 == null || state.field_62675 == null) return;

        class_310 client = class_310.method_1551();
        // Without a client world there is nothing to test against, and rendering goes ahead.
        if (client == null || client.field_1687 == null) return;

        class_1297 camera = client.method_1560();
        // The camera falls back to field_1724, which may also be null and is passed on as it is.
        if (camera == null) camera = client.field_1724;

        if (CullingHooks.shouldCullBlockEntity(camera, this.field_63069, state.field_62673, state.field_62675, client.field_1687)) {
            GeneralOptimisationDebugOverlay.recordBlockEntityCull(state.field_62673);
            // Cancelling at HEAD skips this block entity's whole render call and leaves the others
            // untouched.
            ci.cancel();
        }
    }
}
