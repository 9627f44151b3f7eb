// Stand-in for Fabric Loader's ModMetadata, written from this mod's calls only; not Fabric's code.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
	String getName();
}
