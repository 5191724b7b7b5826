/*
 * Stand-in for the ad module's ad view type (the ad module is not part of this program).
 */
package com.torbedor.iReader.module.idriver.ad;

public interface IAdView
{
}
