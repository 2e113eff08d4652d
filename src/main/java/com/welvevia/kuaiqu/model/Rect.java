package com.welvevia.kuaiqu.model;

public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;
}
