/*
 * Filters particles when they are created and suppresses block break effects. Each new particle
 * goes through a chain of checks that stops at the first cancel. The chain is a CullingHooks
 * per-type test, then a hard distance cutoff, then random thinning beyond the soft distance. The
 * thinning is stronger when the particle option is field_18199 or adaptive optimisation is active.
 * A cancelled creation returns null instead of a particle, and every cull is counted by the debug
 * overlay.
 */
package go.general_optimisation.mixin.client;

import go.general_optimisation.client.CullingHooks;
import go.general_optimisation.client.GeneralOptimisationConfig;
import go.general_optimisation.client.GeneralOptimisationDebugOverlay;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4066;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_702.class)
public abstract class ParticleManagerMixin {

    @Inject(method = "method_3056", at = @At("HEAD"), cancellable = true)
    private void general_optimisation$cullDistantParticles(class_2394 parameters, double x, double y, double z,
                                                           double velocityX, double velocityY, double velocityZ,
                                                           CallbackInfoReturnable<class_703> cir) {
        class_310 client = class_310.method_1551();
        if (client == null || !GeneralOptimisationConfig.get().particleDistanceCulling) {
            return;
        }

        class_1297 camera = client.method_1560();
        if (camera == null) {
            camera = client.field_1724;
        }
        // With no camera entity at all, every particle is created unchanged.
        if (camera == null) {
            return;
        }

        if (CullingHooks.shouldCullGenericParticle(camera, parameters, x, y, z)) {
            GeneralOptimisationDebugOverlay.recordParticleCull();
            cir.setReturnValue(null);
            return;
        }

        double distanceSq = camera.method_5649(x, y, z);
        // Distances are compared squared. With a hard distance of 64, a particle 64 or more blocks
        // from the camera (distanceSq of 4096 or more) is always dropped.
        double hard = GeneralOptimisationConfig.get().particleHardDistance * GeneralOptimisationConfig.get().particleHardDistance;
        if (distanceSq >= hard) {
            GeneralOptimisationDebugOverlay.recordParticleCull();
            cir.setReturnValue(null);
            return;
        }

        class_4066 particleMode = client.field_1690.method_42475().method_41753();
        double distThresh = GeneralOptimisationConfig.get().particleSoftDistance * GeneralOptimisationConfig.get().particleSoftDistance;
        boolean lowFpsMode = CullingHooks.isAdaptiveOptimisationActive();

        // In field_18199 particle mode, nextInt(3) is nonzero two times in three. So about two
        // thirds of particles past the soft distance are dropped here, before the other chances
        // apply.
        if (particleMode == class_4066.field_18199 && distanceSq >= distThresh) {
            if (ThreadLocalRandom.current().nextInt(3) != 0) {
                GeneralOptimisationDebugOverlay.recordParticleCull();
                cir.setReturnValue(null);
                return;
            }
        }

        // Soft distance culling (random chance)
        double extraChance = GeneralOptimisationConfig.get().extraParticleCullChance;
        if (lowFpsMode) {
            // A configured chance of 0.9 becomes 1.1 and is capped at 1.0. Because nextDouble() is
            // below 1.0, every remaining particle past the soft distance is then dropped.
            extraChance = Math.min(1.0, extraChance + 0.20); // Raise the cull chance by 0.2 in low FPS mode
        }

        // Each random test draws a fresh value, so the chances compound. In low FPS mode with a
        // configured chance of 0.3, 0.5 applies here and the next step drops half the survivors,
        // leaving about one in four.
        if (distanceSq >= distThresh && ThreadLocalRandom.current().nextDouble() < extraChance) {
            GeneralOptimisationDebugOverlay.recordParticleCull();
            cir.setReturnValue(null);
            return;
        }

        // Extra culling for far particles when in low FPS mode
        if (lowFpsMode && distanceSq >= distThresh) {
            if (ThreadLocalRandom.current().nextBoolean()) {
                GeneralOptimisationDebugOverlay.recordParticleCull();
                cir.setReturnValue(null);
            }
        }
    }

    /**
     * Cancelling at HEAD adds none of the broken block's particles.
     */
    @Inject(method = "method_3046", at = @At("HEAD"), cancellable = true)
    private void general_optimisation$cullBlockBreakEffects(class_2338 pos, class_2680 state, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // getCameraEntity supplies the camera and field_1687 the world. This hook checks neither
        // for null before handing them to the culling test.
        if (client != null && CullingHooks.shouldCullBlockBreakEffect(CullingHooks.getCameraEntity(client), client.field_1687, pos)) {
            GeneralOptimisationDebugOverlay.recordBlockBreakEffectCull();
            ci.cancel();
        }
    }
}
