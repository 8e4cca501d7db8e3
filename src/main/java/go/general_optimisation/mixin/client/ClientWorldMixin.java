/*
 * Hooks two client-world spawn paths and drops the spawn when CullingHooks says so: one adds a
 * particle at a point, the other shows an ambient effect for a chosen block near a centre. Each
 * hook takes the camera entity of the running client, asks CullingHooks about the world and the
 * point or block, counts the cull on the debug overlay and cancels the target method.
 */
package go.general_optimisation.mixin.client;

import go.general_optimisation.client.CullingHooks;
import go.general_optimisation.client.GeneralOptimisationDebugOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public abstract class ClientWorldMixin {
    /**
     * Runs at HEAD, before the particle reaches the particle manager and its own culling.
     */
    @Inject(method = "method_8406", at = @At("HEAD"), cancellable = true)
    private void general_optimisation$cullWeatherParticles(class_2394 parameters, double x, double y, double z,
                                                           double velocityX, double velocityY, double velocityZ, CallbackInfo ci) {
        // The mixin class is never built on its own; at run time this is the client world, and the
        // cast through Object is how a mixin reaches its target type.
        class_638 world = (class_638) (Object) this;
        // Every particle spawn passes through here, not just weather; shouldCullWeatherParticle
        // decides from the parameters, and the effect tests expect a flame behind the wall to be
        // drawn while a field_11242 particle there is dropped.
        if (CullingHooks.shouldCullWeatherParticle(CullingHooks.getCameraEntity(class_310.method_1551()), world, parameters, x, y, z)) {
            GeneralOptimisationDebugOverlay.recordWeatherParticleCull();
            ci.cancel();
        }
    }

    /**
     * Runs once pos holds the chosen block, before its state is read, so a culled block shows no effect.
     */
    @Inject(method = "method_2943", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_638;method_8320(Lnet/minecraft/class_2338;)Lnet/minecraft/class_2680;"), cancellable = true)
    private void general_optimisation$cullAmbientEffects(int centerX, int centerY, int centerZ, int radius, class_5819 random,
                                                         class_2248 block, class_2338.class_2339 pos, CallbackInfo ci) {
        class_638 world = (class_638) (Object) this;
        // Cancelling returns from the target method at this point, so nothing after the injection
        // point runs in that call.
        if (CullingHooks.shouldCullAmbientEffect(CullingHooks.getCameraEntity(class_310.method_1551()), world, pos)) {
            GeneralOptimisationDebugOverlay.recordAmbientEffectCull();
            ci.cancel();
        }
    }
}
