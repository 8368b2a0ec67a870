/*
 * Holds a name set at construction plus count and value fields.
 */
package com.quadetia.gl;

public final class ShapeDataBuilder {
	private int count;
	private float[] values;
	private String name;

	private ShapeDataBuilder(String name) {
		this.name = name;
	}
}
