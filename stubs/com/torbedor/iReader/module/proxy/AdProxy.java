/*
 * Stand-in for the app's ad module bridge: the ad module's command channel.
 */
package com.torbedor.iReader.module.proxy;

public interface AdProxy extends Proxy
{
}
