/*
 * Sets each pixel's alpha to 255 times level, truncated to int, and keeps its RGB bits; level 0.5
 * gives alpha 127.
 */
package com.garlevel.annotations;

import java.awt.image.RGBImageFilter;

public class TransparentImageFilter extends RGBImageFilter
{
    private double level;

    public TransparentImageFilter(double level)
    {
        this.level = level;
    }

    public int filterRGB(int x, int y, int rgb)
    {
        return (rgb & 0xFFFFFF) | (((int) (255 * level)) << 24);
    }
} // class
