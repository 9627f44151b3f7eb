// Stand-in for Mojang's Axis, written from this mod's calls only; not Mojang's code.
package com.mojang.math;

public enum Axis {
	XP, YP, ZP
}
