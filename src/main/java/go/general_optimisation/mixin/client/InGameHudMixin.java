/*
 * Hooks the end of the HUD render method to draw and reset the cull overlay with the client's text
 * renderer field.
 */
package go.general_optimisation.mixin.client;

import go.general_optimisation.client.GeneralOptimisationDebugOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class InGameHudMixin {
    /**
     * Drawn last, over the rest of the HUD. The overlay's counts start again after each frame.
     */
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void general_optimisation$renderDebugOverlay(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // This is called every frame even with the overlay off, because render also performs the
        // per-frame reset.
        GeneralOptimisationDebugOverlay.render(context, class_310.method_1551().field_1772);
    }
}
