/*
 * Forces method_7958 on item stacks to answer false while disableItemGlint is set, and leaves the
 * game's answer alone otherwise.
 */
package go.general_optimisation.mixin.client;

import go.general_optimisation.client.GeneralOptimisationConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1799.class)
public abstract class ItemStackMixin {
    @Inject(method = "method_7958", at = @At("RETURN"), cancellable = true)
    private void general_optimisation$disableItemGlint(CallbackInfoReturnable<Boolean> cir) {
        // The flag is read per call, so a preset change takes effect on the next query.
        if (GeneralOptimisationConfig.get().disableItemGlint) {
            cir.setReturnValue(false);
        }
    }
}
