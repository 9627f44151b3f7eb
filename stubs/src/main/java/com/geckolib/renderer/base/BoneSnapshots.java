// Stand-in for GeckoLib's BoneSnapshots: one snapshot per bone of the model drawn, written from this mod's calls only; not GeckoLib's code.
package com.geckolib.renderer.base;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class BoneSnapshots {
	private final Map<String, BoneSnapshot> bones = new LinkedHashMap<>();

	public BoneSnapshots(List<String> boneNames) {
		boneNames.forEach(name -> bones.put(name, new BoneSnapshot()));
	}

	public void ifPresent(String boneName, Consumer<BoneSnapshot> consumer) {
		BoneSnapshot bone = bones.get(boneName);
		if (bone != null) {
			consumer.accept(bone);
		}
	}

	public Map<String, BoneSnapshot> bones() {
		return bones;
	}
}
