// Stand-in for Fabric Loader's ModContainer, written from this mod's calls only; not Fabric's code.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
	ModMetadata getMetadata();
}
