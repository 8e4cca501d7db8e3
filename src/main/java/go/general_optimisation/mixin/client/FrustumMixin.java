/*
 * Narrows the frustum's box visibility test. A box the frustum already accepts is reported as not
 * visible when CullingHooks decides its chunk section should be culled for the current camera
 * entity. Each such rejection is recorded in the debug overlay with the box.
 */
package go.general_optimisation.mixin.client;

import go.general_optimisation.client.CullingHooks;
import go.general_optimisation.client.GeneralOptimisationDebugOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_4604;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_4604.class)
public abstract class FrustumMixin {
    @Inject(method = "method_23093", at = @At("RETURN"), cancellable = true)
    private void general_optimisation$cullChunkSections(class_238 box, CallbackInfoReturnable<Boolean> cir) {
        // Only true results are narrowed. A box the frustum already rejected stays rejected
        // without further work.
        if (!cir.getReturnValueZ()) {
            return;
        }

        if (box == null) {
            return;
        }

        // This hook has no fallback to field_1724, so the camera entity goes to the check even
        // when it is null.
        class_1297 camera = class_310.method_1551().method_1560();
        if (CullingHooks.shouldCullChunkSection(camera, box)) {
            GeneralOptimisationDebugOverlay.recordChunkSectionCull(box);
            cir.setReturnValue(false);
        }
    }
}
