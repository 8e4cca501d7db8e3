/*
 * Adds an occlusion and view check after the renderer's own visibility test for entities. The hook
 * passes the renderer's camera field and the entity to CullingHooks.shouldCullEntity and counts
 * each veto on the debug overlay.
 */
package go.general_optimisation.mixin.client;

import go.general_optimisation.client.CullingHooks;
import go.general_optimisation.client.GeneralOptimisationDebugOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
public abstract class EntityRenderManagerMixin {
    @Shadow
    public class_4184 field_4686;

    /**
     * Injected at RETURN, so it can only turn a drawn entity into a skipped one.
     */
    @Inject(method = "method_3950", at = @At("RETURN"), cancellable = true)
    private void general_optimisation$cullHiddenEntities(class_1297 entity, class_4604 frustum, double x, double y, double z,
                                                         CallbackInfoReturnable<Boolean> cir) {
        // Testing the original result first skips the extra work for entities already rejected,
        // and keeps those out of the overlay's entity count.
        if (cir.getReturnValueZ() && CullingHooks.shouldCullEntity(this.field_4686, entity)) {
            GeneralOptimisationDebugOverlay.recordEntityCull();
            cir.setReturnValue(false);
        }
    }
}
