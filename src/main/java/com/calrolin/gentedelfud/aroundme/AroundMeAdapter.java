/*
 * Declares an empty public class with no fields or methods.
 */
package com.calrolin.gentedelfud.aroundme;

public class AroundMeAdapter {
	
}
