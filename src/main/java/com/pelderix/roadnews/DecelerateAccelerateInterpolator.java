/*
 * Maps progress through a scaled tangent so 0, 0.5 and 1 map to themselves, moving slowest at the
 * midpoint.
 */
package com.pelderix.roadnews;

import android.view.animation.Interpolator;

/**
 * 谐振型冲击插值器
 */
public class DecelerateAccelerateInterpolator implements Interpolator {  
    
	public DecelerateAccelerateInterpolator() {
	
	}


	public float getInterpolation(float input) {
        return (float) Math.tan((input * 2.0f - 1.0f) / 4.0f * Math.PI) / 2.0f + 0.5f; 
    }  
}
