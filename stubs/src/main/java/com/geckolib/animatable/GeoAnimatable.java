// Stand-in for GeckoLib's GeoAnimatable (a type in the mod's signatures only), written from this mod's calls only; not GeckoLib's code.
package com.geckolib.animatable;

public interface GeoAnimatable {
}
