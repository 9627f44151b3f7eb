// Stand-in for GeckoLib's DataTickets, written from this mod's calls only; not GeckoLib's code.
package com.geckolib.constant;

import com.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
	/** The instance id of the animatable drawn, as the renderer's getInstanceId gives it. */
	public static final DataTicket<Long> ANIMATABLE_INSTANCE_ID = new DataTicket<>("animatable_instance_id");

	private DataTickets() {
	}
}
