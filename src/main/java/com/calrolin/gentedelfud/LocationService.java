/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.calrolin.gentedelfud;

public class LocationService
{
}
