/*
 * Client entrypoint whose only work is loading GeneralOptimisationConfig when the client starts.
 */
package go.general_optimisation.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class General_optimisationClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		GeneralOptimisationConfig.load();
	}
}
