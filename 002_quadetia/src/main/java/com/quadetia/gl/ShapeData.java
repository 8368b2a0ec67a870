/*
 * Serializable holder for a shape's name, version, vertex array and item list; items stay null
 * unless the private setter runs.
 */
package com.quadetia.gl;

import java.io.Serializable;
import java.util.ArrayList;

public class ShapeData implements Serializable {
	private ArrayList items;
	public String name;
	public int version;
	public float[] vertices;

	public final ArrayList getItems() {
		return this.items;
	}

	private void setItems(ArrayList items) {
		this.items = items;
	}

	public ShapeData() {
	}

	private ShapeData(String name) {
		this.name = name;
	}
}
