/*
 * Post-processes the integer frame limit returned by method_61937, replacing it with menuFpsLimit
 * when the menu limiter is on and that value is lower.
 */
package go.general_optimisation.mixin.client;

import go.general_optimisation.client.GeneralOptimisationConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_9919;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_9919.class)
public abstract class InactivityFpsLimiterMixin {
    /**
     * Only lowers the game's limit, and only while a screen is shown with no world loaded.
     */
    @Inject(method = "method_61937", at = @At("RETURN"), cancellable = true)
    private void general_optimisation$limitMenuFps(CallbackInfoReturnable<Integer> cir) {
        class_310 client = class_310.method_1551();
        // The world field must be null, so inside a world the game's own limit stands; the hand
        // test expects 120 there, while the menu scene gets 25.
        if (GeneralOptimisationConfig.get().menuFpsLimiter && client != null && client.field_1755 != null && client.field_1687 == null) {
            // With Math.min, a menuFpsLimit above the game's value, for example 200 against 120,
            // changes nothing.
            cir.setReturnValue(Math.min(cir.getReturnValueI(), GeneralOptimisationConfig.get().menuFpsLimit));
        }
    }
}
