// Stand-in for GeckoLib's DataTicket: the key of one value handed to a render pass, written from this mod's calls
// only; not GeckoLib's code.
package com.geckolib.constant.dataticket;

public record DataTicket<D>(String id) {
}
