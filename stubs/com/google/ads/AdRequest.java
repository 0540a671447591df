/*
 * Stand-in for the ad service's request (see AdView): it carries nothing.
 */
package com.google.ads;

public class AdRequest
{
}
